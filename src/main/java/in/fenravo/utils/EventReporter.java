/*
 * Sends usage events to the analytics collector and, in one case, to the app's server. Most
 * methods differ only in the event name and which ids they attach. Ids are turned into decimal
 * strings before they go into the map. sendUserActionToServer does not use the collector: it reads
 * the account id from SocialManager and posts the action through the settings object from App.
 */
package in.fenravo.utils;

import android.content.Context;

import app.collect.EventCollector;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;

import java.util.HashMap;

/**
 * Each report builds a new map of string attributes and passes it to EventCollector.onEvent under
 * a fixed event name.
 */
public class EventReporter {
    public static void reportStarClick(Context context) {
        HashMap<String, String> attributes = new HashMap<>();
        // Every call sends "1", so one call stands for one occurrence of the event.
        attributes.put("count", "1");
        EventCollector.onEvent(context, "APPStar_click", attributes);
    }

    public static void reportStarCollection(Context context) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("count", "1");
        EventCollector.onEvent(context, "APPStar_collection", attributes);
    }

    public static void reportSplashAdShow(Context context) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("count", "1");
        EventCollector.onEvent(context, "splash_ad_show", attributes);
    }

    public static void reportSplashAdClick(Context context) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("count", "1");
        EventCollector.onEvent(context, "splash_ad_click", attributes);
    }

    public static void reportSaveMedia(Context context, int fenravoId) {
        HashMap<String, String> attributes = new HashMap<>();
        // Only the id is sent here, with no count entry, so this event has a different shape from
        // the star and splash events.
        attributes.put("fenravo_id", String.valueOf(fenravoId));
        EventCollector.onEvent(context, "save_media", attributes);
    }

    public static void reportDetailPage(Context context, int jokeId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("count", "1");
        // The int becomes its decimal string, e.g. jokeId 42 becomes "42" and -1 becomes "-1".
        attributes.put("joke_id", String.valueOf(jokeId));
        EventCollector.onEvent(context, "detail_page", attributes);
    }

    public static void reportDetailScroll(Context context, int fenravoId, int preId) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("current_fenravo_id", String.valueOf(fenravoId));
        // Both ids go in one event, so one report records the move from the last item to the
        // current one.
        attributes.put("last_fenravo_id", String.valueOf(preId));
        EventCollector.onEvent(context, "detail_scroll", attributes);
    }

    /**
     * Returns without a request when the account id is zero or less. A response is ignored, and an
     * error only goes to Logger.e.
     */
    public static void sendUserActionToServer(int jokeId, int action) {
        // The action is logged even when the account check below returns early.
        com.orhanobut.logger.Logger.d("sendUserActionToServer: " + action);
        int accountId = SocialManager.getInstance().getAccountId();
        if (accountId <= 0) {
            return;
        }

        // The subscription is not kept, so the request cannot be cancelled from here. With no
        // observeOn, the callbacks run on whatever thread postUserAction emits on.
        App.getInstance().getSettings().postUserAction(accountId, jokeId, action)
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        com.orhanobut.logger.Logger.e("onError:" + e);
                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {

                    }
                });
    }

}
