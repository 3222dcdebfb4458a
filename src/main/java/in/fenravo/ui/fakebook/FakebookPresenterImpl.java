/*
 * Connects a FakebookView to a FakebookDataSource. Each load method subscribes to one data source
 * observable, moves the results to the Android main thread and forwards them to the view. Both
 * collaborators arrive through the register overloads, which must run before any load call,
 * because view and dataSource are used there without a null check. Feed, item and detail loads
 * show a loading state first and report onLoadFinished on data or on error. Banner and font loads
 * do neither.
 */
package in.fenravo.ui.fakebook;

import com.orhanobut.logger.Logger;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.social.SocialManager;

import java.util.List;

public class FakebookPresenterImpl implements FakebookPresenter {

    /**
     * Set by register(Refreshable); stays null until then.
     */
    private FakebookDataSource dataSource;
    /**
     * Set by register(Playable). Inside the callbacks, null checks guard it.
     */
    private FakebookView view;

    @Override
    public void loadFeedItem(int labelId, int isCustom) {
        view.showLoading();
        // observeOn moves the callbacks, not the request, to the main thread, so every view call
        // happens on the UI thread.
        dataSource.fetchFeedItem(labelId, isCustom)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FakeLabel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error shows nothing and ends the load with loaded false.
                        if (view != null) view.onLoadFinished(false);
                    }

                    @Override
                    public void onNext(FakeLabel item) {
                        // A null label still ends the load, with loaded false.
                        if (view != null) {
                            if (item != null) view.showFeedItem(item);
                            view.onLoadFinished(item != null);
                        }
                    }
                });
    }

    @Override
    public void loadFeeds() {
        view.showLoading();
        // The category id passed is always 3 here.
        dataSource.fetchFeeds(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FakeLabel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) view.onLoadFinished(false);
                    }

                    @Override
                    public void onNext(List<FakeLabel> items) {
                        if (view != null) {
                            // An empty list shows nothing but still counts as loaded, since
                            // onLoadFinished gets items != null. Only a null list reports false.
                            if (items != null && items.size() > 0) {
                                view.showFeeds(items);
                            }
                            view.onLoadFinished(items != null);
                        }
                    }
                });
    }

    @Override
    public void loadFonts() {
        // No loading indicator is shown here, and errors are ignored. A null list is passed
        // straight to showFonts.
        dataSource.fetchFonts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FontInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FontInfo> items) {
                        if (view != null) view.showFonts(items);
                    }
                });
    }

    @Override
    public void register(Playable playable) {
        // Only a FakebookView is kept. Any other Playable leaves view unchanged, and a later
        // register can replace it.
        if (playable instanceof FakebookView) view = (FakebookView) playable;
    }

    @Override
    public void register(Refreshable refreshable) {
        // Likewise, only a FakebookDataSource is kept.
        if (refreshable instanceof FakebookDataSource)
            dataSource = (FakebookDataSource) refreshable;
    }

    @Override
    public void loadFeedDetail(int templetId) {
        view.showLoading();
        dataSource.fetchFeedDetail(templetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImageTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) view.onLoadFinished(false);
                    }

                    @Override
                    public void onNext(ImageTemplate detail) {
                        if (view != null) {
                            // Same pattern as loadFeedItem: the detail is shown only if non-null,
                            // then the view is told whether it was.
                            if (detail != null) view.showFeedDetail(detail);
                            view.onLoadFinished(detail != null);
                        }
                    }
                });
    }

    @Override
    public void loadBanner(int configId, int place) {
        // The account id is read from SocialManager when the call is made, not when the results
        // arrive.
        dataSource.fetchBanners(SocialManager.getInstance().getAccountId(), configId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. The view is not told, so the banner stays as it
                        // was.
                        common.util.log.Logger.error(e);
                    }

                    @Override
                    public void onNext(RecommendList recommend) {
                        Logger.d("onNext recommend:" + recommend);
                        // A null banner is dropped without any view call.
                        if (view != null && recommend != null) {
                            view.showBanner(recommend);
                        }
                    }
                });
    }

    @Override
    public void reset() {

    }



}
