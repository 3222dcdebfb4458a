/*
 * A feed row for a daily collection item: a cover image sized to the screen width, a title and a
 * summary, all of which open the collection screen when tapped. bind always refreshes the texts.
 * It resizes the image container and reloads the thumbnail only when the item differs from the one
 * last stored. A tap builds an intent from the item's fields and appends the cached user's account
 * id to the item's param. When param is empty or no user is cached, the tap only logs an error.
 */
package in.fenravo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

public class FenravoItemDailyLayout extends LinearLayout implements ItemCallback, View.OnClickListener {
    /**
     * Reused between binds to hold the item's width and height.
     */
    private Rect imageRect;

    private RelativeLayout imageContainer;
    private ImageView coverImage;
    private TextView titleText;
    private TextView summaryText;

    /**
     * The last bound item. It is compared with equals to skip repeated image work, and the click
     * handler reads it.
     */
    private FenravoItem item;

    public FenravoItemDailyLayout(Context context) {
        this(context, null);
    }

    public FenravoItemDailyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemDailyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setItemListener(HomeItemListener listener) {

    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void onDetachedFromList(boolean from) {

    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType) {
        // The texts are set before the equality check, so they stay current even when image work
        // is skipped.
        titleText.setText(item.title);
        summaryText.setText(item.summary);

        // An equal item keeps the current size and image, so rebinding the same item does not
        // restart the thumbnail load.
        if (item.equals(this.item)) {
            Logger.d("same injoyitem");
            return;
        }

        this.item = item;
        // Both steps read this.item rather than the parameter, so the assignment must come first.
        updateImageSize();
        loadImage();
    }

    private void updateImageSize() {
        if (imageRect == null) {
            imageRect = new Rect();
        }
        // The rect starts at the origin, so width() and height() return the item's own dimensions.
        imageRect.set(0, 0, item.width, item.height);

        Logger.d(imageRect);

        // Full screen width scaled by the item's aspect ratio. For example,
        // screen 1080 and item 600x800 give 1080*800/600 = 1440. The math is in float, so a zero
        // item width gives infinity, which the int cast turns into Integer.MAX_VALUE. Zero width
        // and zero height give NaN, which casts to 0.
        int scaledHeight = (int) (1.0f * CommonUtils.getLastScreenWidth()
                * imageRect.height() / imageRect.width());
        ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        params.width = CommonUtils.getLastScreenWidth();
        // Caps the height at 10000 px. This also bounds the Integer.MAX_VALUE case that a zero
        // item width produces.
        params.height = Math.min(scaledHeight, 10000);
        imageContainer.setLayoutParams(params);
    }

    void loadImage() {
        // Loads mediaPreviewUrl at normal priority. The intent later carries mediaPreUrlOriginal,
        // which is a different field.
        MediaLoader.loadThumbBitmap(getContext(), coverImage, item.mediaPreviewUrl,
                null, 0, R.drawable.oz, Priority.NORMAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageContainer = (RelativeLayout) findViewById(R.id.q4);
        coverImage = (ImageView) findViewById(R.id.q8);
        // The cover, the title, the summary and the row itself all share this one handler, so
        // every tap area opens the same screen.
        coverImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.q7);
        titleText.setOnClickListener(this);
        summaryText = (TextView) findViewById(R.id.pi);
        summaryText.setOnClickListener(this);

        setOnClickListener(this);
    }

    void openDailyActivity() {
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        // Both conditions are needed because the URL is built from param and the account id
        // together.
        if (!TextUtils.isEmpty(item.param) && userInfo != null) {
            // The activity is chosen by a custom action name. startActivity throws if no activity
            // handles it.
            Intent intent = new Intent("android.intent.action.FENRAVO_DAILY_COLLECTION");
            intent.putExtra("fenravo_id", item.fenravoId);
            intent.putExtra("fenravo_daily_name", item.title);
            // For example, param "a?b=1" and account id 42 give "a?b=1&account_id=42". The
            // separator is always "&".
            intent.putExtra("fenravo_daily_url", item.param + "&account_id=" + userInfo.getAccountId());
            intent.putExtra("fenravo_daily_summary", item.summary);
            intent.putExtra("fenravo_daily_imageurl", item.mediaPreUrlOriginal);
            intent.putExtra("enter_mode", 0);
            getContext().startActivity(intent);
        } else {
            Logger.e("startDailyActivity error daily url!");
        }
    }

    @Override
    public void onClick(View v) {
        openDailyActivity();
    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType, boolean flag) {
        // The extra flag is ignored, and the call delegates to the five-argument bind.
        bind(position, item, update, hidden, hiddenType);
    }
}
