/*
 * Receives the language list fetched after a language choice and stores it as JSON under
 * review_language in fenravo_prefs; errors are only logged.
 */
package in.fenravo.ui.setting;

import common.util.log.Logger;

import com.google.gson.Gson;

import rx.Subscriber;

import in.fenravo.data.network.entity.Language;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.List;

class ReviewLanguageSubscriber extends Subscriber<List<Language>> {

    /**
     * Used only for its application context.
     */
    final FenravoSettingActivity activity;

    ReviewLanguageSubscriber(FenravoSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Logger.error(e);
    }

    @Override
    public void onNext(List<Language> languageList) {
        Logger.debug("onNext:" + languageList.size());

        // Lists of two or fewer entries are not stored, which leaves any earlier value.
        // Serialization failures are caught and printed.
        if (languageList != null && languageList.size() > 2) {
            try {
                Gson gson = new Gson();
                String value = gson.toJson(languageList);
                SharedPrefsUtils.putString(activity.getApplicationContext(), "fenravo_prefs", "review_language", value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
