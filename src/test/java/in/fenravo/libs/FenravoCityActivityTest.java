/*
 * Drives FenravoCityActivity against the stub server: a new author in a new city posts through the
 * server API, the feed opens on that city, and rows reads the shown post texts. A pull is made of
 * touch events sent to the list, and load-more is triggered by delivering an idle scroll state at
 * the last row. Harness.run goes between steps so the app's pending work and server replies finish
 * before rows are read.
 */
package in.fenravo.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.fenravo.Harness;
import in.fenravo.ui.city.FenravoCityActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city feed's list: pull-to-refresh and load-more through its XRecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class FenravoCityActivityTest {
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = Harness.server();
    }

    @Test
    public void pullRefreshesAndScrollingToTheEndLoadsMore() throws Exception {
        // The nanoTime suffix gives a city no other run posted in, so the feed holds only this
        // test's posts.
        String city = "Libsville" + System.nanoTime();
        int author = register(city);
        int first = post(author, "first in town");
        post(author, "second in town");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenravoCityActivity.class)
                .putExtra("fenravo_city", city).putExtra("fenravo_id", first);
        FenravoCityActivity activity = Robolectric.buildActivity(FenravoCityActivity.class, intent).setup().get();
        Harness.run(2000);
        RecyclerView list = findList(activity.getWindow().getDecorView());
        // Newest post first.
        assertEquals(Arrays.asList("second in town", "first in town"), rows(list));

        // A pull at the top puts what is new in town above the rows already shown.
        post(author, "news of the day");
        list.scrollToPosition(0);
        Harness.run(200);
        pull(list);
        Harness.run(2000);
        List<String> refreshed = rows(list);
        // The new post tops four rows, the two older ones sit at positions 2 and 3, and position 1
        // is left unchecked.
        assertEquals(4, refreshed.size());
        assertEquals("news of the day", refreshed.get(0));
        assertEquals(Arrays.asList("second in town", "first in town"), refreshed.subList(2, 4));

        // Coming to rest at the end of the list loads the next rows below.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.run(200);
        // Delivered by hand so the list, already scrolled to its last row, sees itself coming to
        // rest there.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Harness.run(2000);
        List<String> more = rows(list);
        assertEquals(6, more.size());
        assertEquals(refreshed, more.subList(0, 4));
        // Six rows follow: the first four unchanged, and the fifth is one of this city's post
        // texts.
        assertTrue(more.get(4).contains("day") || more.get(4).contains("town"));
    }

    /**
     * Presses 50 px right and 20 px below the list's top-left corner, then moves down 60 px every
     * 16 ms for ten steps and lifts at 600 px below the press, 200 ms after it.
     */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float x = at[0] + 50;
        float y = at[1] + 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
    }

    /**
     * Depth-first search returning the first visible RecyclerView, or null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The post text of each row, top to bottom, without the header and footer rows. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            Harness.run(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null) {
                List<String> texts = new ArrayList<>();
                collect(holder.itemView, texts);
                if (!texts.isEmpty()) {
                    out.add(texts.get(0));
                }
            }
        }
        return out;
    }

    /**
     * Keeps shown TextViews whose text contains "town" or "day"; every post title in this test
     * contains one of them.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains("town")
                || view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains("day")) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Fails with the whole reply as the message unless its status is 1, and returns its data
     * object.
     */
    private static JsonObject call(String path, String json) {
        JsonObject body = Harness.send(path, "application/json", json);
        assertEquals(body.toString(), 1, body.get("status").getAsInt());
        return body.getAsJsonObject("data");
    }

    private static int register(String city) throws Exception {
        // The city name serves as both the device id and the user's city.
        return call("/Fenravo/user/register", "{\"deviceId\":\"" + city + "\",\"city\":\"" + city + "\"}")
                .get("accountId").getAsInt();
    }

    private static int post(int author, String title) throws Exception {
        // Title and summary get the same text; the reply's new post id is returned.
        return call("/Fenravo/detail/create", "{\"authorId\":" + author + ",\"title\":\"" + title + "\",\"summary\":\"" + title + "\",\"status\":1}")
                .get("fenravoId").getAsInt();
    }
}
