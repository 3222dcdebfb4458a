package in.fenravo.utils;

import android.content.Context;

import app.collect.a_2;

import f.i;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;

import java.util.HashMap;

/**
 * Each report builds a new map of string attributes and passes it to a_2.a under a fixed event
 * name.
 */
public class EventReporter {
    public static void reportStarClick(Context context) {
        HashMap<String, String> attributes = new HashMap<>();
        // The count is always "1", so each call stands for one occurrence.
        attributes.put("count", "1");
        a_2.a(context, "APPStar_click", attributes);
    }

    public static void reportStarCollection(Context context) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("count", "1");
        a_2.a(context, "APPStar_collection", attributes);
    }

    public static void reportSaveMedia(Context context, int fenravoId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("fenravo_id", String.valueOf(fenravoId));
        a_2.a(context, "save_media", attributes);
    }

    public static void reportDetailPage(Context context, int jokeId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("count", "1");
        attributes.put("joke_id", String.valueOf(jokeId));
        a_2.a(context, "detail_page", attributes);
    }

    /**
     * Both ids are sent as decimal strings, e.g. 42 becomes "42".
     */
    public static void reportDetailScroll(Context context, int fenravoId, int preId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("current_fenravo_id", String.valueOf(fenravoId));
        attributes.put("last_fenravo_id", String.valueOf(preId));
        a_2.a(context, "detail_scroll", attributes);
    }

    /**
     * Returns without a request when the account id is zero or less. A response is ignored, and an
     * error only goes to c.g.a.a_2.c.
     */
    public static void sendUserActionToServer(int jokeId, int action) {
        c.g.a.a_2.b("sendUserActionToServer: " + action);
        int accountId = SocialManager.getInstance().getAccountId();
        if (accountId <= 0) {
            return;
        }

        App.getInstance().getSettings().reportUserAction(accountId, jokeId, action)
                .a(new i<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        c.g.a.a_2.c("onError:" + e);
                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {

                    }
                });
    }

}
