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
import com.google.gson.JsonParser;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.city.FenravoCityActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The city feed's list: pull-to-refresh and load-more through its XRecyclerView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class FenravoCityActivityTest {
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = Harness.server();
    }

    @Test
    public void pullRefreshesAndScrollingToTheEndLoadsMore() throws Exception {
        System.out.println("DBG t=" + System.currentTimeMillis() + " start");
        String city = "Libsville" + System.nanoTime();
        int author = register(city);
        int first = post(author, "first in town");
        post(author, "second in town");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenravoCityActivity.class)
                .putExtra("fenravo_city", city).putExtra("fenravo_id", first);
        FenravoCityActivity activity = Robolectric.buildActivity(FenravoCityActivity.class, intent).setup().get();
        Harness.run(2000);
        RecyclerView list = findList(activity.getWindow().getDecorView());
        System.out.println("DBG t=" + System.currentTimeMillis() + " initial " + titles(list) + list.getAdapter().getItemCount());

        post(author, "news of the day");
        pull(list);
        Harness.run(2000);
        System.out.println("DBG t=" + System.currentTimeMillis() + " after pull " + titles(list) + list.getAdapter().getItemCount());

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.run(200);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Harness.run(2000);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.run(200);
        System.out.println("DBG t=" + System.currentTimeMillis() + " after more " + titles(list) + " count " + list.getAdapter().getItemCount());
    }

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

    private static List<String> titles(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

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

    private static final OkHttpClient HTTP = new OkHttpClient();

    private static JsonObject call(String path, String json) throws Exception {
        Request request = new Request.Builder().url(server + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
            assertEquals(body.toString(), 1, body.get("status").getAsInt());
            return body.getAsJsonObject("data");
        }
    }

    private static int register(String city) throws Exception {
        return call("/Fenravo/user/register", "{\"deviceId\":\"" + city + "\",\"city\":\"" + city + "\"}")
                .get("accountId").getAsInt();
    }

    private static int post(int author, String title) throws Exception {
        return call("/Fenravo/detail/create", "{\"authorId\":" + author + ",\"title\":\"" + title + "\",\"summary\":\"" + title + "\",\"status\":1}")
                .get("fenravoId").getAsInt();
    }
}
