/*
 * Persists the event list as one Gson string and marks each event as seen by storing its id under
 * a key built from its show count and id. hideReadEvent writes that marker and hasUnreadEvent
 * reads it back, so both must build the key through buildReadKey with the same prefix.
 * updateUnreadTab keeps a separate one-shot flag for tab type 5.
 */
package in.fenravo.event.prefs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import in.fenravo.data.network.entity.Event;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.List;

/**
 * Stores the event list as JSON plus per-event read markers, all in the "fenravo_prefs" file.
 */
public class EventPrefs {
	/**
	 * Returns null when the stored text is not valid JSON for an event list, so callers must
	 * handle a null list.
	 */
	public static List<Event> loadEvents(Context context) {
		List<Event> list = null;
		try{
			String str = SharedPrefsUtils.getString(context, "fenravo_prefs", "fenravo_event", "");
			list = new Gson().fromJson(str, new TypeToken<List<Event>>(){}.getType());
		}catch(JsonSyntaxException e){
			e.printStackTrace();
		}
		return list;
	}

	public static void saveEvents(Context context, List<Event> events) {
		try {
			SharedPrefsUtils.putString(context, "fenravo_prefs", "fenravo_event", new Gson().toJson(events));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void hideReadEvent(Context context, View view, Event event) {
		// Action type 1 keeps the view shown and records nothing; any other type hides the view
		// and stores the event's id as its read marker.
		if (event.getActionType() == 1) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
			SharedPrefsUtils.putInt(context, "fenravo_prefs",
					EventPrefs.buildReadKey("fenravo_event_read_id", event), event.getEventId());
		}
	}
	
	/**
	 * Only a switch from 0 to 2 or from 2 to 1 passes; for example (2, 0) returns false.
	 */
	public static boolean isValidTabSwitch(int src, int target) {
		return ((src == 0) && target == 2)
				|| (src == 2 && (target == 1));
	}
	
	public static void updateUnreadTab(Context context, TextView unreadHint, int tabType, boolean isRedEnvelopeTabSelected) {
		if (tabType == 5) {
			String red_packet_dot_key = "fenravo_event_unread_tab_" + tabType;
			// The flag defaults to true, so the hint shows while the tab is selected until the
			// first call with the tab unselected clears it; after that the hint stays hidden.
			// Other tab types change nothing.
			boolean showRedEnvelopesTab = SharedPrefsUtils.getBoolean(context, "fenravo_prefs", red_packet_dot_key, true);
			if (showRedEnvelopesTab && isRedEnvelopeTabSelected) {
				unreadHint.setVisibility(View.VISIBLE);
			} else {
				unreadHint.setVisibility(View.GONE);
			}
			if (showRedEnvelopesTab && !isRedEnvelopeTabSelected) {
				SharedPrefsUtils.putBoolean(context, "fenravo_prefs", red_packet_dot_key, false);
			}
		}
	}
	
	public static boolean hasUnreadEvent(Context context, Event event) {
		// A missing marker reads as -1. Because the key holds the show count, an event with id 7
		// read at show count 3 counts as unread again at show count 4.
		int eventId = SharedPrefsUtils.getInt(context, "fenravo_prefs", EventPrefs.buildReadKey("fenravo_event_read_id", event), -1);
		if (eventId != event.getEventId()) {
			return true;
		}
		return false;
	}
	
	public static String buildReadKey(String prefix, Event event) {
		// For event id 7 at show count 3 this yields prefix + "_3_7".
		return prefix + "_" + event.getShowTimes() + "_" + event.getEventId();
	}
}
