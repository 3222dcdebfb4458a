/*
 * Shows a bottom-sheet dialog with an optional title and message, then asks the app's ad manager
 * for one ad and places it in a container inside the sheet. show() waits 50 ms and then calls
 * loadAd() on the main thread; loadAd() starts a network request with this dialog as the listener.
 * The load callbacks turn the SDK entity into a FenravoADItem, choose one of three show methods by
 * its ad type, and cache the item and the raw entity under adId. On a load error, the cached
 * entity for adId is shown instead. dismiss() sets the dismissed flag and clears the loader's
 * listener, and every show method checks that flag and isShowing() before it changes any view.
 */
package in.fenravo.ui.web;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatec.fineadsdk.NativeAdLoader;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.FeedAdViewStub;
import in.fenravo.ad.AdViewPopulator;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.ad.NativeAdViewBinder;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the close button's click listener and as the AdEventListener handed to
 * loadNetAds, so SDK results arrive on this instance.
 */
public class FenravoAdDialog extends BottomSheetDialog implements View.OnClickListener, AdEventListener {

    /**
     * Made INVISIBLE while a network request is pending, and VISIBLE again once an ad is placed,
     * the load fails, or there is no network.
     */
    private View fallbackView;
    private ViewGroup adContainer;
    private String adId;
    private View closeButton;
    private NativeAdLoader adLoader;
    /**
     * Set only by dismiss(). The show methods and canShowAd read it so that callbacks arriving
     * after closing do nothing.
     */
    private boolean dismissed = false;
    /**
     * False only when both title and message were empty. In that case a failed load with nothing
     * cached dismisses the dialog instead of showing an empty sheet.
     */
    private boolean hasText = true;
    /**
     * Becomes true as soon as an item is built, from a fresh load or from the cache, even when its
     * type matches no show method. Only canShowAd reads it.
     */
    private boolean adLoaded = false;

    /**
     * setupViews does not read adId, so assigning it afterwards is enough; loadAd reads it only
     * later, from show().
     */
    public FenravoAdDialog(Context context, String adId, String title, String message) {
        super(context, R.style.ee);
        setupViews(title, message);
        this.adId = adId;
        dismissed = false;
        Logger.e("create dialog, adID: " + adId);
    }

    /**
     * Inflates the layout and picks one of four cases. For example, title "" and message "Hi"
     * hides the title view, shows "Hi", and keeps hasText true.
     */
    private void setupViews(String title, String message) {
        setContentView(R.layout.cu);
        final TextView contentTextView = (TextView) findViewById(R.id.iv);
        final TextView titleTextView = (TextView) findViewById(R.id.j3);

        // Touching outside the sheet does not close it.
        setCanceledOnTouchOutside(false);
        hasText = true;
        // With no text at all, the R.id.iw background becomes transparent and R.id.iz is hidden as
        // well, so only the ad area and the close button remain.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            findViewById(R.id.iw).setBackgroundColor(Color.TRANSPARENT);
            contentTextView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            findViewById(R.id.iz).setVisibility(View.GONE);
            hasText = false;
        } else {

            if (TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
                contentTextView.setText(message);
            } else if (TextUtils.isEmpty(message)) {
                contentTextView.setVisibility(View.GONE);
                titleTextView.setText(title);
            } else {
                titleTextView.setText(title);
                contentTextView.setText(message);
            }
        }

        // Every show method and loadAd use these four fields. setupViews runs in the constructor,
        // so they are set before show() can trigger any of them.
        closeButton = findViewById(R.id.e2);
        closeButton.setOnClickListener(this);
        fallbackView = findViewById(R.id.h0);
        adContainer = (ViewGroup) findViewById(R.id.pa);

    }

    /**
     * Places a type-2 item built by AdViewPopulator from layout bb and view id bo. It runs only
     * while the dialog is showing and not dismissed.
     */
    private void showBannerItem(FenravoADItem adItem) {
        if (isShowing() && !dismissed) {
            // This window check only logs; the ad is placed whether or not the root view is shown.
            if (getWindow() != null && getWindow().getDecorView() != null
                    && getWindow().getDecorView().getRootView() != null
                    && !getWindow().getDecorView().getRootView().isShown()) {
                Logger.i("dialog view not showing, isDismiss" + dismissed);
            }
            fallbackView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            Logger.i("putFenravoAdItem, aditem:" + adItem);

            ViewGroup adViewContainer = AdViewPopulator.inflateAdViewLayout(getContext(), adItem, R.layout.bb, R.id.bo);
            // A null inflation result leaves the current content in place. Clearing the container
            // before adding keeps at most one ad view in it.
            if (adViewContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adViewContainer);
            }
        } else {
            Logger.i("not show, isDismiss" + dismissed);
        }
    }

    /**
     * Same steps as showBannerItem for type-8 items, inflated by FeedAdViewStub from layout bc.
     */
    private void showSplashItem(FenravoADItem adItem) {
        if (isShowing() && !dismissed) {
            if (getWindow() != null && getWindow().getDecorView() != null
                    && getWindow().getDecorView().getRootView() != null
                    && !getWindow().getDecorView().getRootView().isShown()) {
                Logger.i("dialog view not showing, isDismiss" + dismissed);
            }
            fallbackView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            Logger.i("putFenravoAdItem, aditem:" + adItem);

            ViewGroup adViewContainer = FeedAdViewStub.inflateFeedAdLayout(getContext(), adItem, R.layout.bc);
            if (adViewContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adViewContainer);
            }
        } else {
            Logger.i("not show, isDismiss" + dismissed);
        }
    }

    /**
     * With a connection, it requests one ad (count 1) with this dialog as listener and keeps the
     * loader so dismiss() can clear its listener. Offline, no request is made and the fallback
     * view and close button stay visible so the user can close the sheet.
     */
    void loadAd() {
        boolean isNetworkConnected = CommonUtils.isNetworkConnected(getContext());
        if (isNetworkConnected) {
            adLoader = App.getInstance().getAdManager().loadNetAds(adId, 1, this);
            // Hidden until a callback arrives; each callback path makes them visible again.
            fallbackView.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            Logger.w("not show ad");
            fallbackView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets dismissed before super.dismiss(), so anything that runs during or after closing sees
     * the flag. Nulling adLoader means a second dismiss() skips clearListener.
     */
    @Override
    public void dismiss() {
        dismissed = true;
        if (adLoader != null) {
            adLoader.clearListener();
        }
        adLoader = null;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, and only its id closes the
        // dialog.
        if (v.getId() == R.id.e2) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // super.show() runs first so isShowing() is already true when the delayed load and its
        // callbacks run. RxJava's delay emits off the main thread, so observeOn brings loadAd back
        // to the main thread, where it touches views.
        super.show();
        // load the ad shortly after the dialog has been shown
        Observable.just("").delay(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        loadAd();
                    }
                });
    }

    @Override
    public void onAdClicked(AdEntity adEntity) {
        Logger.e("onFineAdClick:");
        dismiss();
    }

    /**
     * True only while the sheet is showing, not dismissed, and no item has been built yet. For
     * example, after onAdLoaded builds an item it returns false.
     */
    public boolean canShowAd() {
        return !adLoaded && !dismissed && isShowing();
    }

    /**
     * Same steps as showBannerItem for type-1 items, inflated by NativeAdViewBinder from layout
     * ba.
     */
    private void showNativeItem(FenravoADItem adItem) {
        if (isShowing() && !dismissed) {
            if (getWindow() != null && getWindow().getDecorView() != null
                    && getWindow().getDecorView().getRootView() != null
                    && !getWindow().getDecorView().getRootView().isShown()) {
                Logger.i("dialog view not showing, isDismiss" + dismissed);
            }
            fallbackView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            Logger.i("putFenravoAdItem, aditem:" + adItem);

            ViewGroup adViewContainer = NativeAdViewBinder.inflateAdViewWithLayout(getContext(), adItem, R.layout.ba);

            if (adViewContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adViewContainer);
            }
        } else {
            Logger.i("not show, isDismiss" + dismissed);
        }
    }

    @Override
    public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
        Logger.e("onFineAdLoadError:" + adError);
        if (isShowing()) {
            AdEntity cachedEntity = App.getInstance().getAdManager().getCacheAdInfo(adId);
            if (cachedEntity != null) {
                FenravoADItem item = new FenravoADItem();
                item.readFromFineAdEntity(cachedEntity);
                adLoaded = true;
                // Type 1 goes to native, 2 to banner, and 8 to splash. Any other value shows
                // nothing, yet adLoaded stays true.
                if (item.getAdType() == 1) {
                    showNativeItem(item);
                } else if (item.getAdType() == 2) {
                    showBannerItem(item);
                } else if (item.getAdType() == 8) {
                    showSplashItem(item);
                }
            } else {
                // With text present, the sheet stays open with the fallback and close button.
                // Without text, there is nothing to show, so the dialog closes.
                if (hasText) {
                    fallbackView.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {

                    if (!dismissed) {
                        // The catch keeps an IllegalArgumentException thrown by dismiss() from
                        // escaping the SDK callback.
                        try {
                            dismiss();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onAdLoaded(AdEntity adEntity) {
        Logger.d("onFineAdLoadSuccess");
        if (!isShowing()) return;

        if (adEntity != null) {
            FenravoADItem item = new FenravoADItem();
            item.readFromFineAdEntity(adEntity);
            adLoaded = true;

            if (item.getAdType() == 1) {
                showNativeItem(item);
            } else if (item.getAdType() == 2) {
                showBannerItem(item);
            } else if (item.getAdType() == 8) {
                showSplashItem(item);
            }

            App.getInstance().getAdManager().cacheFenravoItem(adId, item);
        }
        App.getInstance().getAdManager().addCacheAd(adId, adEntity);
    }

    @Override
    public void onAdsLoaded(List<AdEntity> list) {
        if (!isShowing()) return;

        if (list != null && list.size() > 0) {
            Logger.d("onFineAdLoadSuccess, size:" + list.size());
            AdEntity adEntity = list.get(0);
            if (adEntity != null) {
                FenravoADItem item = new FenravoADItem();
                item.readFromFineAdEntity(adEntity);
                adLoaded = true;

                if (item.getAdType() == 1) {
                    showNativeItem(item);
                } else if (item.getAdType() == 2) {
                    showBannerItem(item);
                } else if (item.getAdType() == 8) {
                    showSplashItem(item);
                }

                App.getInstance().getAdManager().cacheFenravoItem(adId, item);
            }
            App.getInstance().getAdManager().addCacheAd(adId, adEntity);
        }
    }
}
