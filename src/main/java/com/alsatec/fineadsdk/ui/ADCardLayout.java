/*
 * A RelativeLayout that shows one native ad card from AdMob, Facebook or Mintegral. When inflated
 * from XML it reads the ad id, the theme flag and a dark/light layout pair per network, then
 * starts a network load with itself as the AdEventListener. onAdLoaded and onAdsLoaded both end in
 * renderAd, which inflates the layout for the entity's adType and theme, binds it with that
 * network's binder and replaces the previous child. With an AdDialogListener set, shows and clicks
 * are reported and share lastEventId, so a click carries the id of the last shown ad.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.alsatec.fineadsdk.AdContainerHelper;
import com.alsatec.fineadsdk.AdmobViewBinder;
import com.alsatec.fineadsdk.FacebookAdBinder;
import com.alsatec.fineadsdk.NativeAdLoader;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdInfoVo;
import com.alsatec.fineadsdk.model.FineAdError;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;
import java.util.UUID;

public class ADCardLayout extends RelativeLayout implements AdEventListener {

    /**
     * Ad placement id given to NativeAdLoader; when it is null or empty, loadFineAd returns
     * without loading.
     */
    public String fineAdId;
    /**
     * eventId of the last entity rendered while an AdDialogListener was set; onAdClicked copies it
     * onto the clicked entity.
     */
    private String lastEventId;
    /**
     * Dark and light start as the same resource for each network, so unless attributes or setters
     * change them the theme flag makes no visible difference.
     */
    private int admobDarkLayout = R.layout.fine_ad_feed_list_admob;
    private int admobLightLayout = R.layout.fine_ad_feed_list_admob;
    private int facebookDarkLayout = R.layout.fine_ad_feed_list_facebook;
    private int facebookLightLayout = R.layout.fine_ad_feed_list_facebook;
    private int mintegralDarkLayout = R.layout.fine_ad_feed_list_mintegral;
    private int mintegralLightLayout = R.layout.fine_ad_feed_list_mintegral;
    /**
     * Forwarded to FacebookAdBinder on each Facebook render; stays 0 until setFacebookLayouts sets
     * it.
     */
    private int adContainerId = 0;
    /**
     * Selects the dark layout of each pair in renderAd. It defaults to true when attributes are
     * given and keeps Java's false when the view is built in code.
     */
    public boolean darkTheme;

    private AdDialogListener adListener;

    public ADCardLayout(Context context) {
        this(context, null);
    }

    public ADCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        // Only XML inflation reads attributes and loads automatically; a view built in code must
        // call setFineAdId or setFineAdEntity to show anything.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ADCardLayout);
            fineAdId = typedArray.getString(R.styleable.ADCardLayout_fineAdId);
            darkTheme = typedArray.getBoolean(R.styleable.ADCardLayout_isDark, true);
            admobDarkLayout = typedArray.getResourceId(R.styleable.ADCardLayout_admobDarkLayout, R.layout.fine_ad_feed_list_admob);
            // The light layout defaults to the already resolved dark one, so setting only the dark
            // attribute applies it to both themes.
            admobLightLayout = typedArray.getResourceId(R.styleable.ADCardLayout_admobLightLayout, admobDarkLayout);
            facebookDarkLayout = typedArray.getResourceId(R.styleable.ADCardLayout_facebookDarkLayout, R.layout.fine_ad_feed_list_facebook);
            facebookLightLayout = typedArray.getResourceId(R.styleable.ADCardLayout_facebookLightLayout, facebookDarkLayout);
            mintegralDarkLayout = typedArray.getResourceId(R.styleable.ADCardLayout_mintegralDarkLayout, R.layout.fine_ad_feed_list_mintegral);
            mintegralLightLayout = typedArray.getResourceId(R.styleable.ADCardLayout_mintegralLightLayout, mintegralDarkLayout);
            // Loads during construction, after all attributes are read; layout setters called
            // later affect only renders that happen after them.
            loadFineAd();
        }
    }

    public void setMintegralLayouts(int darkLayOutId, int lightLayOutId) {
        mintegralDarkLayout = darkLayOutId;
        mintegralLightLayout = lightLayOutId;
    }

    @Override
    protected int getRightPaddingOffset() {
        return super.getRightPaddingOffset();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setAdDialogListener(AdDialogListener listener) {
        this.adListener = listener;
    }

    /**
     * Starts a load with this view as the listener, so results arrive through onAdLoaded or
     * onAdsLoaded. With no id it returns silently, and when offline it only logs, keeping whatever
     * is shown.
     */
    public void loadFineAd() {
        if (TextUtils.isEmpty(fineAdId)) {
            return;
        }
        AdUtils.logError("initFineAdData, fineAdId:" + fineAdId);
        if (AdUtils.isNetworkAvailable(getContext())) {
            new NativeAdLoader(getContext(), fineAdId, 0, this, 1).loadNetAds();
        } else {
            AdUtils.logWarn("not show ad");
        }
    }

    /**
     * Clears the current card before loading, so the view stays empty until a new ad renders, or
     * stays empty if the id is empty or the network is down.
     */
    public void setFineAdId(String fineAdId) {
        this.fineAdId = fineAdId;
        removeAllViews();
        loadFineAd();
    }

    public void setAdmobLayouts(int darkLayOutId, int lightLayOutId) {
        admobDarkLayout = darkLayOutId;
        admobLightLayout = lightLayOutId;
    }

    /**
     * adContainerId is passed to FacebookAdBinder on every Facebook render.
     */
    public void setFacebookLayouts(int darkLayOutId, int lightLayOutId, int adContainerId) {
        facebookDarkLayout = darkLayOutId;
        facebookLightLayout = lightLayOutId;
        this.adContainerId = adContainerId;
    }

    @Override
    public void onAdLoadError(AdEntity entity, FineAdError error) {
        AdUtils.logError("onFineAdLoadError:" + error);
    }

    @Override
    public void onAdLoaded(AdEntity entity) {
        AdUtils.logDebug("onFineAdLoadSuccess");
        renderAd(entity);
    }

    @Override
    public void onAdsLoaded(List<AdEntity> entities) {
        if (entities != null && entities.size() > 0) {
            AdUtils.logDebug("onFineAdLoadSuccess, size:" + entities.size());
            renderAd(entities.get(0));
        }
    }

    /**
     * Renders an entity that is already loaded, with no network request, replacing the current
     * content.
     */
    public void setFineAdEntity(AdEntity entity) {
        removeAllViews();
        renderAd(entity);
    }

    /**
     * adType picks the layout and binder. Each binder casts oriEntity to that network's class, so
     * an adType that doesn't match oriEntity throws ClassCastException.
     */
    public void renderAd(AdEntity adEntity) {
        if (adEntity == null) {
            return;
        }
        // ad type 1: AdMob, 2: Facebook, 8: Mintegral
        ViewGroup view = null;
        if (adEntity.adType == 1) {
            view = (ViewGroup) LayoutInflater.from(getContext()).inflate(darkTheme ? admobDarkLayout : admobLightLayout, null, false);
            AdmobViewBinder.bindContentAd(getContext(), (NativeContentAd) adEntity.oriEntity, (NativeContentAdView) view);
        } else if (adEntity.adType == AdInfoVo.SOURCE_FACEBOOK) {
            view = (ViewGroup) LayoutInflater.from(getContext()).inflate(darkTheme ? facebookDarkLayout : facebookLightLayout, null, false);
            FacebookAdBinder.bindFbAd(view, adEntity, (NativeAd) adEntity.oriEntity, adContainerId);
        } else if (adEntity.adType == 8) {
            view = (ViewGroup) LayoutInflater.from(getContext()).inflate(darkTheme ? mintegralDarkLayout : mintegralLightLayout, null, false);
            AdContainerHelper.resolveGroup(getContext(), view, adEntity);
        }

        // An unknown adType leaves view null, so the current child and visibility stay as they
        // were.
        if (view != null) {
            setVisibility(VISIBLE);
            removeAllViews();
            // The card fills this layout's width and takes its own content's height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            addView(view, params);
        }
        // This runs even when nothing was inflated. An eventId is assigned once per entity and
        // remembered, so the next click can be tied to this show.
        if (adListener != null) {
            if (TextUtils.isEmpty(adEntity.eventId)) {
                adEntity.eventId = UUID.randomUUID().toString();
            }
            lastEventId = adEntity.eventId;
            adListener.onAdDialogShow(adEntity);
        }
    }

    @Override
    public void onAdClicked(AdEntity entity) {
        AdUtils.logError("onFineAdClick:");
        // Without an AdDialogListener the click is only logged.
        if (adListener != null) {
            // Overwrites the clicked entity's eventId with the eventId of the most recently rendered ad.
            entity.eventId = lastEventId;
            adListener.onAdDialogClick(entity);
        }
    }
}
