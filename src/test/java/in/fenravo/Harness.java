package in.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.fenravo.bean.UserInfo;
import in.fenravo.social.SocialManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

import stubs.server.FenravoServer;

/**
 * One stub server for the whole test run, and a main-looper pump that lets the app's background
 * requests come back. The server is set as fenravo.server before the app's classes read it.
 */
public final class Harness {
    private static String url;
    private static int accounts;

    private Harness() {
    }

    /**
     * Starts the stub server once and points the app at it. Call from @BeforeClass. Test classes
     * of another Robolectric sandbox (e.g. another graphics mode) load this class anew but share
     * the system property, so they reuse the server it names instead of moving the app to a second one.
     */
    public static synchronized String server() {
        if (url == null && System.getProperty("fenravo.server") != null) {
            url = System.getProperty("fenravo.server");
        }
        if (url == null) {
            try {
                url = new FenravoServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("fenravo.server", url);
        }
        return url;
    }

    /** A POST of text (of the given media type, e.g. "application/json") to the stub server, or a GET where type is null; its answer. */
    public static JsonObject send(String path, String type, String text) {
        Request.Builder request = new Request.Builder().url(server() + path);
        if (type != null) {
            request.post(RequestBody.create(MediaType.parse(type), text));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject get(String path) {
        return send(path, null, null);
    }

    /**
     * Registers a new third-party account as a sign-in result hands it to SocialManager.registerUser,
     * so that the app is logged in; answers the account. A fresh account holds the server's registration coins.
     */
    public static UserInfo signIn(String name) {
        SocialManager.destroy();
        UserInfo info = new UserInfo();
        info.setAccountType(1);
        info.setThirdAccountId("fb-" + name + "-" + System.nanoTime() + "-" + (++accounts));
        info.setNickName(name);
        SocialManager.getInstance().registerUser(RuntimeEnvironment.getApplication(), info);
        runUntil(() -> SocialManager.getInstance().isLoggedIn(), 4000);
        if (!SocialManager.getInstance().isLoggedIn()) {
            throw new AssertionError("the sign-in did not register");
        }
        return SocialManager.getInstance().getCachedUserInfo();
    }

    /** The texts, trimmed, of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The change notices the adapters send their lists from now on, in order: "all", "changed
     * start+count" or "inserted start+count".
     */
    public static List<String> notices(RecyclerView.Adapter<?>... adapters) {
        List<String> out = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                out.add("all");
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                out.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                out.add("inserted " + start + "+" + count);
            }
        };
        for (RecyclerView.Adapter<?> adapter : adapters) {
            adapter.registerAdapterDataObserver(observer);
        }
        return out;
    }

    /** Runs the main looper until done says so or about maxMs milliseconds have passed. */
    public static void runUntil(java.util.function.BooleanSupplier done, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
    }

    /** Runs the main looper for about ms milliseconds of wall time, moving its clock along too. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** A content provider that tests answer only queries of: the rest does nothing. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
