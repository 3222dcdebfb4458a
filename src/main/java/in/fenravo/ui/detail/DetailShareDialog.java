/*
 * Shows a dialog for one item with its cover image, its summary, two share buttons and a close
 * control. The views are built and filled in the constructor, so the item must be non-null there.
 * Both share buttons build a ShareInfo from the item and pass it to SocialManager.share, differing
 * only in the channel number. The Activity reference is dropped when the window detaches.
 */
package in.fenravo.ui.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.MediaLoader;

public class DetailShareDialog extends Dialog {

    private Activity activity;
    private FenravoItem item;

    private ImageView coverImage;
    private TextView titleView;
    private TextView firstShareButton;
    private TextView secondShareButton;

    public DetailShareDialog(Context context, FenravoItem item) {
        this(context, R.style.ee, item);
    }

    public DetailShareDialog(Context context, int themeResId, FenravoItem item) {
        super(context, themeResId);
        // The context is cast to Activity, so any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.item = item;

        initViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases the Activity so the detached dialog does not keep it alive.
        activity = null;
        super.onDetachedFromWindow();
    }

    private void initViews() {
        setContentView(R.layout.c9);
        coverImage = (ImageView) findViewById(R.id.o4);
        titleView = (TextView) findViewById(R.id.o3);
        firstShareButton = (TextView) findViewById(R.id.kr);
        secondShareButton = (TextView) findViewById(R.id.aem);
        firstShareButton.setOnClickListener(v -> {
            share(true);
        });
        secondShareButton.setOnClickListener(v -> {
            share(false);
        });
        findViewById(R.id.ou).setOnClickListener(v -> {
            dismiss();
        });
        loadImage();
        // The title is left unset when summary is null; it gets a background only for fenravoType
        // values other than 1.
        if (item.summary != null) {
            titleView.setText(item.summary);
            if (item.fenravoType != 1) {
                titleView.setBackgroundResource(R.drawable.im);
            }
        }
    }

    private void loadImage() {
        String imageUrl = null;
        // For multi-image types the field holds a comma-separated list, and its first entry is
        // the cover; for example, "a,b" gives "a".
        if (AppConstants.isMultiImageType(item.fenravoType)) {
            imageUrl = item.mediaPreUrlOriginal.split(",")[0];
        } else {
            imageUrl = item.mediaPreUrlOriginal;
        }
        Logger.d("loadFenravoImage imageUrl:" + imageUrl);
        // Null URLs, or URLs of at most two characters, get a placeholder image instead of a
        // network load.
        if (imageUrl == null || imageUrl.length() <= 2) {
            coverImage.setImageResource(R.drawable.aa);
            // item.param must hold a decimal color resource id; anything else makes parseInt throw
            // NumberFormatException.
            final int color = ContextCompat.getColor(activity, Integer.parseInt(item.param));
            coverImage.setBackgroundColor(color);
        } else {
            MediaLoader.loadBitmap(activity, coverImage, imageUrl, null, 0);
        }
    }

    /**
     * The shared image is chosen by the same first-entry rule that loadImage uses for the cover.
     */
    private void share(boolean firstButton) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setFenravoID(item.fenravoId);
        shareInfo.setContent(item.summary);
        if (AppConstants.isMultiImageType(item.fenravoType)) {
            shareInfo.setImageUrl(item.mediaPreUrlOriginal.split(",")[0]);
        } else {
            shareInfo.setImageUrl(item.mediaPreUrlOriginal);
        }
        shareInfo.setTitle(item.title);
        shareInfo.setUrl(item.shareUrl);
        Logger.d("shareFenravo shareInfo:" + shareInfo);
        // The first button shares through channel 1, the second through channel 4.
        if (firstButton) {
            SocialManager.getInstance().share(activity, 1, shareInfo);
        } else {
            SocialManager.getInstance().share(activity, 4, shareInfo);
        }
    }
}
