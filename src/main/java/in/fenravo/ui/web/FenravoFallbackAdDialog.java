/*
 * Shows an ad dialog on a plain Dialog with layout ce, following the same load sequence as
 * FenravoAdDialog: show() waits 50 ms, loadAd() requests one ad for adId, and the callbacks
 * dispatch on ad type 1, 2 or 8 to the matching show method. Successful loads cache the built item
 * and the raw entity under the fixed key "0316", while the error path reads the cache under the
 * fixed key "0312"; neither uses adId. dismiss() sets the dismissed flag and clears the loader's
 * listener, and every show method checks that flag and isShowing() before touching views.
 */
package in.fenravo.ui.web;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.NativeAdLoader;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.AdViewPopulator;
import in.fenravo.ad.FeedAdViewStub;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.ad.NativeAdViewBinder;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plain-dialog counterpart of FenravoAdDialog. Title and message are hidden independently. A failed
 * load with no cached ad leaves the placeholder and close button visible rather than dismissing
 * the dialog.
 */
public class FenravoFallbackAdDialog extends Dialog implements View.OnClickListener, AdEventListener {

    /**
     * Made INVISIBLE while a request is pending, and VISIBLE once an ad is placed, the load fails,
     * or there is no network.
     */
    private View placeholderView;
    private ViewGroup adContainer;
    private String adId;
    private View closeButton;
    private NativeAdLoader adLoader;
    /**
     * Set only by dismiss(); the show methods and canShowAd read it so late callbacks do nothing.
     */
    private boolean dismissed = false;
    /**
     * True once any item has been built, even one whose type matches no show method. Only
     * canShowAd reads it.
     */
    private boolean adLoaded = false;

    /**
     * Here adId is assigned before setupViews, which does not use it; loadAd reads it later.
     */
    public FenravoFallbackAdDialog(Context context, String adId, String title, String message) {
        super(context, R.style.ee);
        this.adId = adId;
        this.dismissed = false;
        this.setupViews(title, message);
        Logger.i("create dialog, adID: " + adId);
    }

    /**
     * Title and message are handled separately. For example, an empty title with message "Hi"
     * hides only the title view. Unlike the bottom-sheet dialog, empty text changes no background
     * and sets no flag.
     */
    private void setupViews(String title, String message) {
        this.setContentView(R.layout.ce);
        // Taps outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
        TextView contentTextView = (TextView) this.findViewById(R.id.iv);
        TextView titleTextView = (TextView) this.findViewById(R.id.j3);
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            contentTextView.setVisibility(View.GONE);
        } else {
            contentTextView.setText(message);
        }

        // Every show method and loadAd use these fields; the constructor sets them before show()
        // can call any of them.
        this.closeButton = this.findViewById(R.id.e2);
        this.closeButton.setOnClickListener(this);
        this.placeholderView = this.findViewById(R.id.h0);
        this.adContainer = (ViewGroup) this.findViewById(R.id.pa);
    }

    /**
     * Places a type-2 item built by AdViewPopulator from layout bd and view id by, but only while
     * showing and not dismissed.
     */
    private void showBannerItem(FenravoADItem adItem) {
        if (this.isShowing() && !this.dismissed) {
            // This window check only logs; placement goes ahead regardless.
            if (this.getWindow() != null && this.getWindow().getDecorView() != null
                    && this.getWindow().getDecorView().getRootView() != null
                    && !this.getWindow().getDecorView().getRootView().isShown()) {
                Logger.i("dialog view not showing, isDismiss" + this.dismissed);
            }
            this.placeholderView.setVisibility(View.VISIBLE);
            this.closeButton.setVisibility(View.VISIBLE);
            this.adContainer.setVisibility(View.VISIBLE);
            Logger.i("putFenravoAdItem, aditem:" + adItem);

            ViewGroup adViewContainer = AdViewPopulator.inflateAdViewLayout(this.getContext(), adItem, R.layout.bd, R.id.by);
            // Clearing the container before adding keeps a single ad view in it.
            if (this.adContainer != null) {
                this.adContainer.removeAllViews();
                this.adContainer.addView(adViewContainer);
            }
        } else {
            Logger.i("not show, isDismiss" + this.dismissed);
        }
    }

    /**
     * Same steps as showBannerItem for type-8 items, inflated by FeedAdViewStub from layout be.
     */
    private void showSplashItem(FenravoADItem adItem) {
        if (this.isShowing() && !this.dismissed) {
            if (this.getWindow() != null && this.getWindow().getDecorView() != null
                    && this.getWindow().getDecorView().getRootView() != null
                    && !this.getWindow().getDecorView().getRootView().isShown()) {
                Logger.i("dialog view not showing, isDismiss" + this.dismissed);
            }
            this.placeholderView.setVisibility(View.VISIBLE);
            this.closeButton.setVisibility(View.VISIBLE);
            this.adContainer.setVisibility(View.VISIBLE);
            Logger.i("putFenravoAdItem, aditem:" + adItem);

            ViewGroup adViewContainer = FeedAdViewStub.inflateFeedAdLayout(this.getContext(), adItem, R.layout.be);
            if (this.adContainer != null) {
                this.adContainer.removeAllViews();
                this.adContainer.addView(adViewContainer);
            }
        } else {
            Logger.i("not show, isDismiss" + this.dismissed);
        }
    }

    /**
     * Same steps as showBannerItem for type-1 items, inflated by NativeAdViewBinder from layout
     * b_.
     */
    private void showNativeItem(FenravoADItem adItem) {
        if (this.isShowing() && !this.dismissed) {
            if (this.getWindow() != null && this.getWindow().getDecorView() != null
                    && this.getWindow().getDecorView().getRootView() != null
                    && !this.getWindow().getDecorView().getRootView().isShown()) {
                Logger.i("dialog view not showing, isDismiss" + this.dismissed);
            }
            this.placeholderView.setVisibility(View.VISIBLE);
            this.closeButton.setVisibility(View.VISIBLE);
            this.adContainer.setVisibility(View.VISIBLE);
            Logger.i("putFenravoAdItem, aditem:" + adItem);

            ViewGroup adViewContainer = NativeAdViewBinder.inflateAdViewWithLayout(this.getContext(), adItem, R.layout.b_);
            if (this.adContainer != null) {
                this.adContainer.removeAllViews();
                this.adContainer.addView(adViewContainer);
            }
        } else {
            Logger.i("not show, isDismiss" + this.dismissed);
        }
    }


    /**
     * With a connection, it requests one ad for adId with this dialog as listener and stores the
     * loader for dismiss(). Offline, the placeholder and close button stay visible and no request
     * is made.
     */
    void loadAd() {
        boolean isNetworkConnected = CommonUtils.isNetworkConnected(this.getContext());
        if (isNetworkConnected) {
            this.adLoader = App.getInstance()
                    .getAdManager()
                    .loadNetAds(this.adId, 1, this);
            // Hidden while waiting; every callback path shows them again.
            this.placeholderView.setVisibility(View.INVISIBLE);
            this.closeButton.setVisibility(View.INVISIBLE);
        } else {
            Logger.w("not show ad");
            this.placeholderView.setVisibility(View.VISIBLE);
            this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdClicked(AdEntity adEntity) {
        Logger.e("onFineAdClick:");
        this.dismiss();
    }

    @Override
    public void dismiss() {
        this.dismissed = true;
        if (this.adLoader != null) {
            this.adLoader.clearListener();
        }
        this.adLoader = null;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the close button's id closes the dialog; other views are not registered here.
        if (v.getId() == R.id.e2) {
            this.dismiss();
        }
    }

    @Override
    public void show() {
        // super.show() first makes isShowing() true for the callbacks. The delay emits off the
        // main thread, so observeOn returns to it before loadAd touches views.
        super.show();
        // load the ad shortly after the dialog has been shown
        Observable.just("").delay(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(String n) {
                        FenravoFallbackAdDialog.this.loadAd();
                    }
                });
    }

    @Override
    public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
        Logger.e("onFineAdLoadError:" + adError);
        if (this.isShowing()) {
            AdEntity cachedEntity = App.getInstance().getAdManager().getCacheAdInfo("0312");
            if (cachedEntity != null) {
                FenravoADItem item = new FenravoADItem();
                item.readFromFineAdEntity(cachedEntity);
                this.adLoaded = true;
                // Type 1 goes to native, 2 to banner, and 8 to splash. Other values show nothing
                // but still set adLoaded.
                if (item.getAdType() == 1) {
                    this.showNativeItem(item);
                } else if (item.getAdType() == 2) {
                    this.showBannerItem(item);
                } else if (item.getAdType() == 8) {
                    this.showSplashItem(item);
                }
            } else {
                this.placeholderView.setVisibility(View.VISIBLE);
                this.closeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAdLoaded(AdEntity adEntity) {
        Logger.d("onFineAdLoadSuccess");
        if (!this.isShowing()) return;

        if (adEntity != null) {
            FenravoADItem item = new FenravoADItem();
            item.readFromFineAdEntity(adEntity);
            this.adLoaded = true;

            if (item.getAdType() == 1) {
                this.showNativeItem(item);
            } else if (item.getAdType() == 2) {
                this.showBannerItem(item);
            } else if (item.getAdType() == 8) {
                this.showSplashItem(item);
            }

            App.getInstance().getAdManager().cacheFenravoItem("0316", item);
        }
        App.getInstance().getAdManager().addCacheAd("0316", adEntity);
    }

    @Override
    public void onAdsLoaded(List<AdEntity> list) {
        if (!this.isShowing()) return;

        if (list != null && list.size() > 0) {
            Logger.d("onFineAdLoadSuccess, size:" + list.size());
            AdEntity adEntity = list.get(0);
            if (adEntity != null) {
                FenravoADItem item = new FenravoADItem();
                item.readFromFineAdEntity(adEntity);
                this.adLoaded = true;
                if (item.getAdType() == 1) {
                    this.showNativeItem(item);
                } else if (item.getAdType() == 2) {
                    this.showBannerItem(item);
                } else if (item.getAdType() == 8) {
                    this.showSplashItem(item);
                }

                App.getInstance().getAdManager().cacheFenravoItem("0316", item);
            }
            App.getInstance().getAdManager().addCacheAd("0316", adEntity);
        }
    }

    /**
     * True only while showing, not dismissed, and before any item has been built.
     */
    public boolean canShowAd() {
        return !this.adLoaded && !this.dismissed && this.isShowing();
    }
}
