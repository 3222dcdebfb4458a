/*
 * Drives the label screen by fetching from a LabelRepository and handing results to a LabelView on
 * the Android main thread. The view and repository come from the constructor and can be swapped
 * later through the register methods. Each label load returns at once when either is null, and
 * when the view is not ready it releases the view and stops. Otherwise the load turns refreshing
 * on, and the subscriber turns it off on completion or error. Join and leave requests report back
 * to the view only when they fail.
 */
package in.fenravo.ui.play;

import common.util.log.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.social.SocialManager;

import java.util.List;

public class LabelPresenterImpl implements LabelPresenter {

  private LabelRepository model;
  private LabelView view;

  public LabelPresenterImpl(LabelView view, LabelRepository model) {
    this.view = view;
    this.model = model;
  }

  /**
   * Resetting only asks the view to prepare; requests already sent are left running.
   */
  @Override public void reset() {
    if (view != null) {
      view.prepare();
    }
  }

  /**
   * Only a LabelRepository replaces the model; any other Refreshable is ignored.
   */
  @Override public void register(Refreshable refreshable) {
    if (refreshable instanceof LabelRepository) {
      model = (LabelRepository) refreshable;
    }
  }

  /**
   * Only a LabelView replaces the view; any other Playable is ignored.
   */
  @Override public void register(Playable playable) {
    if (playable instanceof LabelView) {
      view = (LabelView) playable;
    }
  }

  @Override
  public void loadLabels(int accountId, int type, int page, int viewType, int sortType) {
    if (view == null || model == null) {
      return;
    }
    Logger.debug("subscribeNetLabelItems status:" + type);
    // A view that is not ready is released instead of loaded, and refreshing is never turned on
    // for it.
    if (!view.isReady()) {
      view.release();
      return;
    }
    view.setRefreshing(true);

    // Results are observed on the main thread because every callback touches the view.
    model.getLabelList(type, accountId, page, viewType, sortType)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<Label>>() {
          @Override
          public void onNext(List<Label> list) {
            Logger.debug("request net label size:" + list.size() + " status:" + type);
            if (list == null || view == null || model == null) {
              return;
            }
            // Passes the requested type back so the view can tell which list the results belong
            // to.
            view.showLabels(type, list);
          }

          @Override public void onCompleted() {
            if (view != null) {
              view.setRefreshing(false);
              view.hideLoading();
            }
            unsubscribe();

          }

          @Override public void onError(Throwable e) {
            Logger.debug("subscribeNetLabelItems onError: " + e.getLocalizedMessage());
            if (view != null) {
              view.onLoadFailed();
              view.setRefreshing(false);
            }
            unsubscribe();
          }
        });
  }

  @Override public void loadAllLabels(int pageNum, int viewType, int sortType) {
    if (view == null || model == null) {
      return;
    }
    Logger.debug("subscribeNetAllLabelItems");
    if (!view.isReady()) {
      view.release();
      return;
    }
    int accountId;
    // With no cached user, the request goes out with account id 0.
    UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
    if (userInfo == null) {
      accountId = 0;
    } else {
      accountId = userInfo.getAccountId();
    }
    view.setRefreshing(true);
    view.showLoading();
    model.getAllLabelList(accountId, pageNum, viewType, sortType)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(
        new Subscriber<List<Label>>() {
          @Override
          public void onNext(List<Label> list) {
            Logger.debug("request label List size = " + list.size());
            if (list == null || view == null || model == null) {
              return;
            }

            // Results of the all-labels load are always shown as type 0.
            view.showLabels(0, list);
          }

          @Override public void onCompleted() {
            if (view != null) {
              view.hideLoading();
              view.setRefreshing(false);
            }
            unsubscribe();
          }

          @Override public void onError(Throwable e) {
            Logger.debug("subscribeNetAllLabelItems onError: " + e.getLocalizedMessage());

            if (view != null) {
              view.onLoadFailed();
              view.setRefreshing(false);
            }
            unsubscribe();
          }
        });
  }

  @Override public void sendLabelAction(int actionType, int labelId) {
    if (view == null || model == null) {
      return;
    }
    Logger.debug("sendLabelAction");
    if (!view.isReady()) {
      view.release();
      return;
    }
    UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();

    int accountId;
    if (userInfo == null) {
      accountId = 0;
    } else {
      accountId = userInfo.getAccountId();
    }
    // A response status other than 1, or an error, disables the action; a status of 1 leaves the
    // view as it is.
    model.sendLabelAction(actionType, accountId, labelId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(serverResponse -> {
          if (serverResponse.getStatus() != 1 && view != null) {
            view.setActionEnabled(false);
          }
        }, throwable -> {
          if (view != null) {
            view.setActionEnabled(false);
          }
        });
  }

  @Override public void loadRecommend(int adPlace, int adType) {
    // The account id comes straight from SocialManager, errors are only logged, and a null result
    // is not shown.
    model.getRecommend(SocialManager.getInstance().getAccountId(), adPlace)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RecommendList>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            Logger.error(e);
          }

          @Override
          public void onNext(RecommendList recommendList) {
            Logger.debug("onNext recommend:" + recommendList);
            if (view != null && recommendList != null) {
              view.showRecommend(recommendList);
            }
          }
        });
  }
}
