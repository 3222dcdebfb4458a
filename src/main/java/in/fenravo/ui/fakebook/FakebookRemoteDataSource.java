/*
 * Fetches banner, feed, template detail and font data from the app's settings service. Each
 * observable is returned unchanged, except that feed labels pass through
 * FakeLabel.withValidTemplates, and in the list form any label it turns into null is dropped. A
 * single shared instance holds no state, so every call goes straight to the service.
 */
package in.fenravo.ui.fakebook;

import rx.Observable;
import rx.functions.Func1;

import in.fenravo.App;
import in.fenravo.data.network.entity.RecommendList;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.data.network.entity.FontInfo;
import in.fenravo.data.network.entity.ImageTemplate;
import in.fenravo.social.SocialManager;

import java.util.ArrayList;
import java.util.List;

public class FakebookRemoteDataSource implements FakebookDataSource {
    private static FakebookRemoteDataSource instance;

    private FakebookRemoteDataSource() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FakebookRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new FakebookRemoteDataSource();
        }
        return instance;
    }

    @Override
    public void refresh() {
    }

    @Override
    public Observable<RecommendList> fetchBanners(int accountId, int configId) {
        // Unlike the other fetches, this one gets the account id from the caller.
        return App.getInstance().getSettings().fetchRecommendDetail(accountId, configId);
    }

    @Override
    public Observable<FakeLabel> fetchFeedItem(int labelId, int isCustom) {
        // The signed-in account from SocialManager goes first, and labelId goes second.
        return App.getInstance().getSettings().fetchTemplateLabel(SocialManager.getInstance().getAccountId(), labelId, isCustom)
                .map(new Func1<FakeLabel, FakeLabel>() {
                    @Override
                    public FakeLabel call(FakeLabel item) {
                        // The result may be null, and the presenter treats a null label as a
                        // failed load.
                        return FakeLabel.withValidTemplates(item);
                    }
                });
    }

    @Override
    public Observable<ImageTemplate> fetchFeedDetail(int templetId) {
        return App.getInstance().getSettings().fetchTemplateDetail(SocialManager.getInstance().getAccountId(), templetId);
    }

    @Override
    public Observable<List<FakeLabel>> fetchFeeds(int categoryId) {
        return App.getInstance().getSettings().fetchTemplateList(SocialManager.getInstance().getAccountId(), categoryId)
                .map(new Func1<List<FakeLabel>, List<FakeLabel>>() {
                    @Override
                    public List<FakeLabel> call(List<FakeLabel> labels) {
                        // Example: three labels where the second maps to null give a two-item list
                        // in the original order. An empty input gives an empty result.
                        List<FakeLabel> result = new ArrayList<>();
                        for (FakeLabel item : labels) {
                            FakeLabel label = FakeLabel.withValidTemplates(item);
                            if (label != null) result.add(label);
                        }
                        return result;
                    }
                });
    }

    @Override
    public Observable<List<FontInfo>> fetchFonts() {
        // The font list is passed on without filtering.
        return App.getInstance().getSettings().fetchFontList(SocialManager.getInstance().getAccountId());
    }
}
