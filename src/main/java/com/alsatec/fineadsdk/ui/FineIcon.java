/*
 * A clickable LinearLayout that shows one item of a stored cos booth as an image with an optional
 * title. Each constructor calls initView, which inflates getLayoutId, looks up the image and text
 * views and, when attributes are given, reads cosId and runs initCosData. Subclasses override
 * getLayoutId, getCosType, setUpLayout, initView or loadCosData to change the layout, the booth
 * type they accept and how items are shown. initCosData fetches the booth from AdManager and
 * passes it to loadCosData only when its adType matches getCosType. A click tracks the item,
 * notifies the CosActionListener, opens its action, counts the click, saves the booth to
 * SharedPreferences and reloads after one second.
 */
package com.alsatec.fineadsdk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.CosActionListener;
import com.alsatec.fineadsdk.model.AdDataItem;
import com.alsatec.fineadsdk.model.CosAd;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

public class FineIcon extends LinearLayout implements View.OnClickListener {

    /**
     * Package-visible so subclasses can resize it in setUpLayout.
     */
    ImageView imageView;
    private TextView textView;
    /**
     * Booth id used for lookup and passed to Integer.valueOf on click, so it must be a decimal
     * integer once an item is shown.
     */
    String cosId = "";
    private CosActionListener cosClickListener;
    /**
     * The item currently shown; it stays null until loadCosData picks one, so clicks before that
     * do nothing.
     */
    private AdDataItem cosInfo;

    public FineIcon(Context context) {
        super(context);
        initView(context, null);
    }

    public FineIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FineIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Called from every constructor, so a subclass override runs before that subclass's field
     * initializers; fields it sets must not have initializers, or they are overwritten.
     */
    protected void initView(Context context, AttributeSet attrs) {
        // Hidden until loadCosData finds an item with an image URL.
        setVisibility(GONE);
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        imageView = getCosImageView();
        textView = getCosTextView();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FineIcon);
            // getString returns null when the attribute is missing, and initCosData then returns
            // early.
            cosId = typedArray.getString(R.styleable.FineIcon_cosId);
            initCosData();
        }

        // The whole view is the click target; onClick ignores v and acts on cosInfo.
        setOnClickListener(this);
    }

    public int getLayoutId() {
        return R.layout.fine_icon_layout;
    }

    public ImageView getCosImageView() {
        return (ImageView) findViewById(R.id.fine_icon_image);
    }

    public TextView getCosTextView() {
        return (TextView) findViewById(R.id.fine_icon_text);
    }

    @Override
    public void onClick(View v) {
        AdUtils.logDebug("onClick");
        if (cosInfo != null) {
            AdManager.trackAdShow(getContext(), cosInfo, Integer.valueOf(cosId), 0);
            if (cosClickListener != null) {
                cosClickListener.onCosAction(cosId, cosInfo, 0);
            }
            if (!TextUtils.isEmpty(cosInfo.action)) {
                // Play Store detail links open in the Play app; any other action is parsed as an
                // intent URI.
                if (cosInfo.action.contains("play.google.com/store/apps/detail")) {
                    launchGooglePlay(getContext(), cosInfo.action);
                } else {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(cosInfo.action, Intent.URI_INTENT_SCHEME);
                        // BROWSABLE plus a cleared component and selector keeps the parsed intent
                        // from naming an explicit target.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivitySafely(getContext(), intent);
                    } catch (URISyntaxException e) {
                        AdUtils.logError("URISyntaxException, action:" + cosInfo.action);
                    }
                }
            }
            // Incremented in memory before updateShow saves the booth.
            cosInfo.clickCount = cosInfo.clickCount + 1;
            updateShow();
        }
    }

    @SuppressLint("CheckResult")
    void updateShow() {
        AdUtils.logDebug("updateShow " + cosInfo.clickCount + " " + cosInfo.adId);
        saveCosInfo(getContext(), cosId);
        if (cosInfo.showType == 999) {
            AdUtils.logWarn("not need update! COS_SHOW_ALWAYS");
        } else {
            resetShowState();
            // reload the cos data after one second, on the main thread
            rx.Observable.just("").subscribeOn(rx.schedulers.Schedulers.io()).delay(1L, TimeUnit.SECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<String>() {
                        @Override
                        public void onNext(String result) {
                            initCosData();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
        }
    }

    private void resetShowState() {

    }

    /**
     * Loads data for the new id at once; nothing is cleared first, so if no matching booth is
     * found the old content stays.
     */
    public void setCosId(String cosId) {
        this.cosId = cosId;
        initCosData();
    }

    /**
     * The base version ignores width and height and stretches the image to fill its parent;
     * subclasses size it from the item's dimensions.
     */
    public void setUpLayout(int width, int height) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        AdUtils.logError("Icon setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(layoutParams);
        AdUtils.logError("Icon setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height);
    }

    public void initCosData() {
        AdUtils.logDebug("initFineAdData");
        if (TextUtils.isEmpty(cosId)) {
            AdUtils.logDebug("empty cosId !!!!");
            return;
        }
        CosAd cosInfo = AdManager.getInstance(getContext()).getCosInfo(cosId);
        // Booths of another type are skipped, so an id read by the wrong view class shows nothing;
        // missing data also leaves the view unchanged.
        if (cosInfo != null && cosInfo.adType == getCosType()) {
            AdUtils.logDebug("" + cosInfo);
            loadCosData(cosInfo);
        }
    }

    void loadCosData(CosAd cosAd) {
        if (cosAd == null) {
            return;
        }
        boolean shown = false;
        AdUtils.logDebug("loadCosData, " + cosAd);
        // A booth with no item list hides the view.
        if (cosAd.adItems == null) {
            AdUtils.logDebug("loadCosData, hide view");
            setVisibility(GONE);
            return;
        }
        for (AdDataItem cos : cosAd.adItems) {
            // type 1 shows until clicked once, type 999 always shows
            boolean show = (cos.showType == 1 && cos.clickCount == 0) || (cos.showType == 999);
            if (show) {
                AdUtils.logDebug("loadCosData, show:" + cos);
                // A null textView, for layouts without the text id, means the title is skipped.
                if (TextUtils.isEmpty(cos.adTitle)) {
                    if (textView != null) {
                        textView.setVisibility(GONE);
                    }
                } else {
                    if (textView != null) {
                        textView.setText(cos.adTitle);
                    }
                }

                setUpLayout(cos.width, cos.height);
                // Without an image URL the item still becomes cosInfo, but visibility is left
                // unchanged.
                if (!TextUtils.isEmpty(cos.imageUrl)) {
                    setVisibility(VISIBLE);
                    AdManager.loadImage(imageView, cos.imageUrl);
                }
                cosInfo = cos;
                shown = true;
                // Only the first eligible item is shown.
                break;
            }
        }

        // Hides only when no item was shown and the list is empty; a non-empty list with no
        // eligible item leaves visibility as it was.
        boolean hide = !shown && (cosAd.adItems == null || cosAd.adItems.isEmpty());
        if (hide) {
            AdUtils.logDebug("loadCosData, hide view");
            setVisibility(GONE);
        }
    }

    /**
     * Serializes the booth returned by AdManager to JSON with Gson and stores it in the private
     * cos_configs preferences under its boothId. apply writes in the background, and a missing
     * booth is skipped.
     */
    public static void saveCosInfo(Context context, String cosId) {
        CosAd cosAd = AdManager.getInstance(context).getCosInfo(cosId);
        AdUtils.logDebug("updateShow saveCOSInfo:" + cosAd);
        if (cosAd == null) {
            return;
        }
        Gson gson = new Gson();
        String cosStr = gson.toJson(cosAd);
        SharedPreferences preferences = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE);
        preferences.edit()
                .putString(cosAd.boothId, cosStr)
                .apply();
    }


    public CosActionListener getCosClickListener() {
        return cosClickListener;
    }

    public void setOnCosClickListener(CosActionListener cosClickListener) {
        this.cosClickListener = cosClickListener;
    }

    public int getCosType() {
        return 1001;
    }

    /**
     * Takes the text between the first 'id=' and any second one as the package name and opens it
     * in the Play Store app through a market link. Any exception, such as no 'id=' in the URL or a
     * null launch intent when the store app is absent, falls back to a VIEW intent on the original
     * URL.
     */
    public static void launchGooglePlay(Context context, String googlePlayUrl) {
        try {
            String[] split = googlePlayUrl.split("id=");
            String pkgName = split[1];
            AdUtils.logDebug("launchGooglePlay, pkgName:" + pkgName);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
            // NEW_TASK lets the launch work from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivitySafely(context, intent);
        }
    }

    /**
     * Launch failures are logged instead of thrown, so a click cannot crash on a missing handler.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdUtils.logError("ActivityNotFoundException, intent:" + intent.toString());
        } catch (Exception e) {
            AdUtils.logError("startActivitySafely Exception" + e.getLocalizedMessage());
        }
    }
}
