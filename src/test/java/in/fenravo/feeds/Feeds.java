package in.fenravo.feeds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.home.HomePagerAdapter2;
import in.fenravo.widget.FenravoItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the feed, post and topic tests share: accounts, server data and reading screens. */
final class Feeds {
    private static int count;

    private Feeds() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A name no other test of the run uses. */
    static String unique(String word) {
        return word + System.nanoTime() % 100000000 + (++count);
    }

    /** Forgets any account of an earlier test; the app registers its device user again. */
    static void signedOut() {
        SocialManager.destroy();
    }

    /** A published post made on the server by a seed author; answers its id. */
    static int newPost(int authorId, int type, String title, int label) {
        return newPost(authorId, type, title, label, 0);
    }

    /** The same in a home tab of its own. */
    static int newPost(int authorId, int type, String title, int label, int tab) {
        String media = type == 1 ? "" : "/files/picture.png";
        JsonObject body = Harness.send("/Fenravo/detail/create", "application/json", "{\"authorId\":" + authorId
                + ",\"fenravoType\":" + type + ",\"tabId\":" + tab + ",\"title\":\"" + title + "\",\"summary\":\"" + title
                + "\",\"mediaUrl\":\"" + media + "\",\"labelArr\":[" + label + "]}");
        return body.getAsJsonObject("data").get("fenravoId").getAsInt();
    }

    /** A comment on the server by a seed account; answers its id. */
    static int newComment(int accountId, int postId, String text) {
        JsonObject body = Harness.send("/Fenravo/comment/create", "application/x-www-form-urlencoded",
                "accountId=" + accountId + "&fenravoId=" + postId + "&content=" + text.replace(" ", "+"));
        return body.getAsJsonObject("data").get("commentId").getAsInt();
    }

    /** A post as the server gives it to a viewer. */
    static JsonObject post(int postId, int viewer) {
        return Harness.get("/Fenravo/detail/" + postId + "/" + viewer).getAsJsonObject("data");
    }

    /** Taps a view as a finger does (down, up, then the double-tap wait). */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Harness.run(500);
    }

    /** Clicks a control of a feed card; the cards ignore a second click within a second. */
    static void click(View view) {
        Harness.run(1100);
        view.performClick();
    }

    /** The activity the app started last. */
    static Intent next(Activity activity) {
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing was started", next);
        return next;
    }

    /** The first shown text view with this text. */
    static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().trim().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + Harness.texts(root));
    }

    /** The app's home screen, as the splash screen opens it, with the For U tab loaded. */
    static FenravoActivity home() {
        return open(FenravoActivity.class, new Intent(context(), FenravoActivity.class), 3000);
    }

    /** The pager of the home tabs (Follow, For U, Video, Meme). */
    static ViewPager tabs(FenravoActivity home) {
        for (ViewPager pager : all(home.getWindow().getDecorView(), ViewPager.class)) {
            if (pager.getAdapter() instanceof HomePagerAdapter2) {
                return pager;
            }
        }
        throw new AssertionError("no home tabs");
    }

    /** The list of the home tab on screen. */
    static RecyclerView feed(FenravoActivity home) {
        ViewPager pager = tabs(home);
        return ((HomePagerAdapter2) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.o_);
    }

    /** The texts a user sees scrolling through a whole list. */
    static List<String> listTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Harness.run(60);
            out.addAll(Harness.texts(list));
        }
        return out;
    }

    /** Scrolls the home tab on screen to the card showing this text. */
    static FenravoItemLayout card(FenravoActivity home, String text) {
        RecyclerView list = feed(home);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Harness.run(60);
            for (FenravoItemLayout item : all(list, FenravoItemLayout.class)) {
                if (item.isShown() && Harness.texts(item).toString().contains(text)) {
                    return item;
                }
            }
        }
        throw new AssertionError("no card with \"" + text + "\"");
    }

    /** Opens an activity with the intent the app started, and lets its requests come back. */
    static <T extends Activity> T open(Class<T> type, Intent intent, long ms) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Harness.run(ms);
        return activity;
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view == null) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    static String screen(Activity activity) {
        return String.join(" | ", Harness.texts(activity.getWindow().getDecorView()));
    }
}
