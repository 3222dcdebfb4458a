package app.collect;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Logs a named event with its string attributes to the app's analytics.
 */
public class EventCollector {
    /**
     * Each attribute becomes a string parameter of the event. A null context logs nothing.
     */
    public static void onEvent(Context context, String event, Map<String, String> attributes) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
