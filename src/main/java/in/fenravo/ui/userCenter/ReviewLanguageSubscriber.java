package in.fenravo.ui.userCenter;

import c.g.a.a_2;

import com.google.gson.Gson;

import f.i;

import in.fenravo.data.network.entity.ReviewLanguage;
import in.fenravo.utils.PreferenceUtils;

import java.util.List;

/**
 * Caches the review language list as JSON in fenravo_prefs under review_language.
 */
class ReviewLanguageSubscriber extends i<List<ReviewLanguage>> {

    final UserSettingFragment fragment;

    ReviewLanguageSubscriber(UserSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onNext(List<ReviewLanguage> response) {
        a_2.b("onNext:" + response.size());
        // Lists of two or fewer entries are not stored, so the value cached earlier stays.
        if (response != null && response.size() > 2) {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(response);
                // Needs the fragment's context. Any failure while writing is printed and dropped.
                PreferenceUtils.putString(fragment.getContext(), "fenravo_prefs", "review_language", json);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onError(Throwable e) {
        a_2.c(e);
    }

    @Override
    public void onCompleted() {

    }

}
