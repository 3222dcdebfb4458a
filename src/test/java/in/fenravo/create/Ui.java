package in.fenravo.create;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.utils.StoragePaths;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Screen helpers of the create and fun tests: wait for the app, find and tap shown views, sign in. */
public final class Ui {
    private Ui() {
    }

    /** Pumps the main looper until done holds; fails after about ms. */
    public static void waitFor(String what, BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Harness.run(50);
        }
    }

    /** Like waitFor(what, done, ms), and a failure lists the texts the screen shows. */
    public static void waitFor(Activity screen, String what, BooleanSupplier done, long ms) {
        try {
            waitFor(what, done, ms);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows " + Harness.texts(screen.getWindow().getDecorView()));
        }
    }

    /** Waits for text to show, scrolling the shown lists down meanwhile as a reader would. */
    public static void scrollTo(Activity screen, String text, long ms) {
        waitFor(screen, "\"" + text + "\" in a list", () -> {
            if (find(screen, text) != null) {
                return true;
            }
            scrollLists(screen.getWindow().getDecorView());
            return false;
        }, ms);
    }

    private static void scrollLists(View root) {
        if (root.getVisibility() != View.VISIBLE || !root.isShown()) {
            return;
        }
        if (root instanceof RecyclerView) {
            root.scrollBy(0, Math.max(root.getHeight() / 2, 100));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scrollLists(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** The first shown view under root whose text, trimmed, equals text, or null. */
    public static View find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown text as a finger would: on it or on the nearest clickable view around it. */
    public static void tap(Activity activity, String text) {
        View view = find(activity, text);
        assertTrue("not on screen: " + text, view != null);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The app fixes its storage folders (StoragePaths) when its classes load, as on a device, while
     * Robolectric gives each test new folders, and puts the public Pictures folder outside its
     * external storage root. This makes the root of the app's Pictures folder the external storage
     * again, for the share FileProvider's "external" root too.
     */
    public static void useAppStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.publicPicturesPath).getParent());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * A fresh start of the app for each test, whatever earlier tests of the run left: no signed-in
     * user, a data repository over this test's own files, and no recommend rows (e.g. the DIY
     * banner) that an earlier home screen loaded into the process-wide HomeDataManager.
     */
    public static void freshApp() {
        SocialManager.destroy();
        DataRepository.release();
        HomeDataManager.getInstance().setRcmdItemConfigs(new ArrayList<>());
    }

    /** Forgets the signed-in user, as a fresh install has none. */
    public static void signOut() {
        SocialManager.destroy();
    }

    /**
     * Signs in a Facebook account the way the login callback ends: the account goes to
     * SocialManager.registerUser, which registers it with the server and keeps the answer.
     */
    public static UserInfo signIn(String facebookId) {
        signOut();
        UserInfo user = new UserInfo();
        user.setThirdAccountId(facebookId);
        user.setAccountType(1);
        user.setNickName("Tester " + facebookId);
        SocialManager.getInstance().registerUser(RuntimeEnvironment.getApplication(), user);
        waitFor("sign-in of " + facebookId, () -> SocialManager.getInstance().isLoggedIn(), 10000);
        return SocialManager.getInstance().getCachedUserInfo();
    }
}
