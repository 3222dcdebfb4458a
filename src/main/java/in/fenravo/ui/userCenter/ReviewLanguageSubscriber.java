/*
 * Rx subscriber that turns a received language list into JSON with Gson and saves it through the
 * fragment's context. Errors are only logged and completion does nothing, so each onNext with a
 * long enough list overwrites the stored value.
 */
package in.fenravo.ui.userCenter;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;

import rx.Subscriber;

import in.fenravo.data.network.entity.Language;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.List;

/**
 * Caches the review language list as JSON in fenravo_prefs under review_language.
 */
class ReviewLanguageSubscriber extends Subscriber<List<Language>> {

    final UserSettingFragment fragment;

    ReviewLanguageSubscriber(UserSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onNext(List<Language> response) {
        Logger.d("onNext:" + response.size());
        // Only lists with more than two entries are stored; a shorter list leaves the value that
        // was saved before.
        if (response != null && response.size() > 2) {
            // Serialization or storage failures are printed and swallowed here so they do not
            // escape onNext.
            try {
                Gson gson = new Gson();
                String json = gson.toJson(response);
                SharedPrefsUtils.putString(fragment.getContext(), "fenravo_prefs", "review_language", json);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onError(Throwable e) {
        common.util.log.Logger.error(e);
    }

    @Override
    public void onCompleted() {

    }

}
