/*
 * Shows the result of a check-in with the points earned, then fills the lower part of the dialog
 * with a native ad. show() starts one ad request through the app's ad manager, with this dialog as
 * the listener. While that request is pending, refreshAd hides the content, the close button and
 * the points. The load callbacks then build an item from the returned entity and render it with
 * one of two binders, which makes those views visible again. If loading fails, a cached entity is
 * used instead. If there is none, only the views are restored. dismiss, isShowing and isDismiss
 * together stop rendering once the dialog is closed.
 */
package in.fenravo.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.AdmobViewBinder;
import com.alsatec.fineadsdk.FacebookAdBinder;
import com.alsatec.fineadsdk.NativeAdLoader;
import com.alsatec.fineadsdk.admob.AdmobNativeEntity;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.facebook.FacebookAdEntity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Passed as the AdEventListener to loadNetAds, so the three load callbacks below decide what the
 * dialog ends up showing.
 */
public class CheckInDialog extends Dialog implements AdEventListener {

  private ViewGroup adContainer;

  private View closeButton;

  /**
   * A positive value selects the success title, the tips text and a "+N" label with its icon. For
   * example, 5 shows "+5". Zero or a negative value shows the fail title and keeps the icon
   * invisible on every later path.
   */
  private int points;
  private TextView pointsView;
  private View pointsIcon;

  /**
   * The loader returned by loadNetAds. It is kept only so dismiss can call clearListener on it and
   * drop the reference.
   */
  private NativeAdLoader adRequest;
  /**
   * Only the two-argument constructor sets this, and dismiss clears it. showFacebookAd refuses to
   * render while it is null.
   */
  private Context ownerContext;

  private View contentLayout;
  /**
   * Set by dismiss and not cleared afterwards in this class. Both render methods check it together
   * with isShowing.
   */
  private boolean isDismiss = false;

  /**
   * The three-argument constructor, including initViews, runs before ownerContext is assigned.
   */
  public CheckInDialog(Context context, int points) {
    this(context, R.style.ee, points);
    ownerContext = context;
  }

  /**
   * Reads the points field, so callers must assign it before calling this. The three-argument
   * constructor does that right after setContentView, so the lookups find the inflated views.
   */
  private void initViews() {
    pointsIcon = findViewById(R.id.j4);
    TextView titleTextView = (TextView) findViewById(R.id.iv);
    TextView tipsTextView = (TextView) findViewById(R.id.em);

    pointsView = (TextView) findViewById(R.id.j0);

    if (points > 0) {
      titleTextView.setText(R.string.check_in_success);
      tipsTextView.setText(getContext().getResources().getString(R.string.check_in_tips, points));
      pointsView.setText("+" + String.valueOf(points));
    } else {
      titleTextView.setText(R.string.check_in_fail);
      pointsIcon.setVisibility(View.INVISIBLE);
    }

    closeButton = findViewById(R.id.e2);
    // Goes through the overridden dismiss, so closing by button also detaches the ad listener.
    closeButton.setOnClickListener(v -> dismiss());
    contentLayout = findViewById(R.id.h0);
    adContainer = (ViewGroup) findViewById(R.id.pa);
  }

  @Override
  public void onAdClicked(AdEntity adEntity) {
    Logger.e("onFineAdClick:");
    dismiss();
  }

  @Override
  public void dismiss() {
    // All state is cleared before super.dismiss, so a callback that arrives later sees isDismiss
    // set and a null context.
    ownerContext = null;
    isDismiss = true;
    if (adRequest != null) {
      adRequest.clearListener();
    }
    adRequest = null;
    super.dismiss();
  }

  @Override
  public void show() {
    // The dialog must already be showing when refreshAd's callbacks run, because both render
    // methods require isShowing.
    super.show();

    // request the ad shortly after the dialog is shown, on the main thread
    Observable.just("").delay(50, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override
          public void onNext(String s) {
            refreshAd();
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
          }

          @Override
          public void onCompleted() {
          }
        });
  }

  /**
   * With a network connection, this asks for one ad under key "0316" and hides the content until a
   * callback restores it. Without a connection, it shows the content right away and never creates
   * a loader. The icon comes back only for a positive point count.
   */
  void refreshAd() {
    if (CommonUtils.isNetworkConnected(getContext())) {
      adRequest = App.getInstance().getAdManager().loadNetAds("0316", 1, this);
      contentLayout.setVisibility(View.INVISIBLE);
      closeButton.setVisibility(View.INVISIBLE);
      pointsView.setVisibility(View.INVISIBLE);
      pointsIcon.setVisibility(View.INVISIBLE);
    } else {
      Logger.w("not show ad");
      contentLayout.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.VISIBLE);
      pointsView.setVisibility(View.VISIBLE);
      if (points > 0) {
        pointsIcon.setVisibility(View.VISIBLE);
      }
    }
  }

  public CheckInDialog(Context context, int themeResId, int points) {
    super(context, themeResId);
    setContentView(R.layout.c8);
    this.points = points;
    initViews();
  }

  private void showAdmobAd(FenravoADItem fenravoADItem) {
    if (this.isShowing() && !isDismiss) {
      // This check only logs. Rendering goes ahead even when the root view reports it is not
      // shown.
      if (getWindow() != null &&
          getWindow().getDecorView() != null &&
          getWindow().getDecorView().getRootView() != null &&
          !getWindow().getDecorView().getRootView().isShown()) {
        Logger.i("dialog view not showing, isDismiss" + isDismiss);
      }

      // The content, close button, ad container and points text come back on this path, and the
      // icon only for a positive point count.
      contentLayout.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.VISIBLE);
      adContainer.setVisibility(View.VISIBLE);
      pointsView.setVisibility(View.VISIBLE);
      if (points > 0) {
        pointsIcon.setVisibility(View.VISIBLE);
      }

      Logger.i("putFenravoAdItem, aditem:" + fenravoADItem);
      AdmobNativeEntity adEntity =
          new AdmobNativeEntity<>(fenravoADItem.getNativeAd());
      ViewGroup adView =
          AdmobViewBinder.inflateContentAd(getContext(), adEntity, R.layout.b_);
      if (adContainer != null) {
        // Clearing first means a second render replaces the earlier ad view instead of stacking
        // under it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
      }
    } else {
      Logger.i("not show, isDismiss" + isDismiss);
    }
  }

  /**
   * Works like showAdmobAd, plus two early returns: one when ownerContext is null and one when it
   * is an Activity that is finishing. Both returns happen before any view's visibility is changed.
   */
  private void showFacebookAd(FenravoADItem fenravoADItem) {
    if (this.isShowing() && !isDismiss) {

      if (ownerContext == null) {
        Logger.i("not show, isDismiss" + isDismiss);
        return;
      }
      if (ownerContext instanceof Activity) {
        if (((Activity) ownerContext).isFinishing()) {
          Logger.i("not show, activity destroy");
          return;
        }
      }
      contentLayout.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.VISIBLE);
      adContainer.setVisibility(View.VISIBLE);
      pointsView.setVisibility(View.VISIBLE);
      if (points > 0) {
        pointsIcon.setVisibility(View.VISIBLE);
      }

      Logger.i("putFenravoAdItem, aditem:" + fenravoADItem);
      FacebookAdEntity adEntity =
          new FacebookAdEntity<>(fenravoADItem.getNativeAd());
      ViewGroup adView =
          FacebookAdBinder.inflateFbAd(getContext(), adEntity, R.layout.bd, R.id.by);
      if (adContainer != null) {
        adContainer.removeAllViews();
        adContainer.addView(adView);
      }
    } else {
      Logger.i("not show, isDismiss" + isDismiss);
    }
  }

  @Override
  public void onAdLoadError(AdEntity adEntity, FineAdError error) {
    Logger.e("onFineAdLoadError:" + error);
    {
      if (this.isShowing()) {
        AdEntity cachedAdEntity = App.getInstance().getAdManager().getCacheAdInfo("0312");
        if (cachedAdEntity != null) {
          FenravoADItem fenravoADItem = new FenravoADItem();
          fenravoADItem.readFromFineAdEntity(cachedAdEntity);
          // Type 1 goes to showAdmobAd, and any other type goes to showFacebookAd. onAdLoaded and
          // onAdsLoaded dispatch the same way.
          if (fenravoADItem.getAdType() == 1) {
            showAdmobAd(fenravoADItem);
          } else {
            showFacebookAd(fenravoADItem);
          }
        } else {
          contentLayout.setVisibility(View.VISIBLE);
          closeButton.setVisibility(View.VISIBLE);
          pointsView.setVisibility(View.VISIBLE);
          if (points > 0) {
            pointsIcon.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }

  @Override
  public void onAdLoaded(AdEntity adEntity) {
    Logger.d("onFineAdLoadSuccess");
    if (adEntity != null) {
      FenravoADItem fenravoADItem = new FenravoADItem();
      fenravoADItem.readFromFineAdEntity(adEntity);
      if (fenravoADItem.getAdType() == 1) {
        showAdmobAd(fenravoADItem);
      } else {
        showFacebookAd(fenravoADItem);
      }

      App.getInstance().getAdManager().cacheFenravoItem("0316", fenravoADItem);
    }

    App.getInstance().getAdManager().addCacheAd("0316", adEntity);
  }

  @Override
  public void onAdsLoaded(List<AdEntity> adEntities) {
    if (adEntities != null && adEntities.size() > 0) {
      Logger.d("onFineAdLoadSuccess, size:" + adEntities.size());
      AdEntity adEntity = adEntities.get(0);
      if (adEntity != null) {
        FenravoADItem fenravoADItem = new FenravoADItem();
        fenravoADItem.readFromFineAdEntity(adEntity);
        if (fenravoADItem.getAdType() == 1) {
          showAdmobAd(fenravoADItem);
        } else {
          showFacebookAd(fenravoADItem);
        }

        App.getInstance().getAdManager().cacheFenravoItem("0316", fenravoADItem);
      }

      App.getInstance().getAdManager().addCacheAd("0316", adEntity);
    }
  }
}
