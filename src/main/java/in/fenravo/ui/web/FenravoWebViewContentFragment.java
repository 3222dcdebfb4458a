/*
 * Holds off loading its page and its ad until the fragment is visible to the user, and then loads
 * them once. Each loading override forwards to the superclass only while userVisible is true and
 * loaded is false. handleVisibleChange(true) loads the content URL and then an ad chosen by
 * adType, and sets loaded last so both calls pass the gate. onCreateView and setUserVisibleHint
 * trigger it, and onDestroy clears loaded.
 */
package in.fenravo.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

public class FenravoWebViewContentFragment extends FenravoWebViewFragment {

    /**
     * Set by a true visibility hint; cleared only in the else branch of setUserVisibleHint.
     */
    private boolean userVisible = false;
    public boolean loaded = false;
    protected View contentView;

    /**
     * Presets adType to 5, so handleVisibleChange takes the banner branch unless adType is changed
     * later.
     */
    public static FenravoWebViewContentFragment newInstance(String h5Url, String nativeAdId) {
        FenravoWebViewContentFragment fragment = new FenravoWebViewContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_url", h5Url);
        fragment.setArguments(bundle);
        fragment.setNativeAdId(nativeAdId);
        fragment.setAdType(5);
        return fragment;
    }

    @Override
    protected void loadBannerAd(String adId) {
        if (userVisible && !loaded) {
            Logger.w("loadBannerAd, h5Url:" + adId);
            super.loadBannerAd(adId);
        } else {
            Logger.e("loadBannerAd ignore, bad state! adId:" + adId);
        }
    }

    @Override
    protected void loadSplashAd(String adId) {
        if (userVisible && !loaded) {
            Logger.w("loadSplashAd, h5Url:" + adId);
            super.loadSplashAd(adId);
        } else {
            Logger.e("loadSplashAd ignore, bad state! adId:" + adId);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (userVisible && !loaded) {
            Logger.w("loadWebPage, h5Url:" + url);
            super.loadUrl(url);
        } else {
            Logger.e("loadWebPage ignore, bad state! h5Url:" + url);
        }
    }

    /**
     * setLoaded(true) must come after the URL and ad calls; otherwise their own gates would reject
     * them. A false argument only logs.
     */
    protected void handleVisibleChange(boolean isVisibleToUser) {
        Logger.i("onFragmentVisibleChange" + isVisibleToUser + " " + nativeAdId);
        if (isVisibleToUser) {
            loadUrl(getContentUrl());
            if (!TextUtils.isEmpty(nativeAdId)) {
                // 8: splash ad, 5: banner ad, anything else: native ad
                if (adType == 8) {
                    loadSplashAd(nativeAdId);
                } else if (adType == 5) {
                    // A banner is requested only while the superclass's adTimes is zero.
                    if (adTimes == 0) {
                        loadBannerAd(nativeAdId);
                    }
                } else {
                    loadNativeAd(nativeAdId, 1, null, null);
                }
            }
            setLoaded(true);
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
            loaded = false;
        }
        if (userVisible && !loaded) {
            handleVisibleChange(true);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
        }
        if (contentView == null) {
            return;
        }
        if (userVisible && !loaded) {
            handleVisibleChange(true);
        } else if (userVisible) {
            handleVisibleChange(false);
            userVisible = false;
        }
    }

    @Override
    protected void loadNativeAd(String adId, int adType, String userId, String summary) {
        if (userVisible && !loaded) {
            Logger.w("loadNativeAd, h5Url:" + adId);
            super.loadNativeAd(adId, adType, userId, summary);
        } else {
            Logger.e("loadNativeAd ignore, bad state! adId:" + adId);
        }
    }
}
