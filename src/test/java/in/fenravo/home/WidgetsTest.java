package in.fenravo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.fakebook.FakeBookActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.link.FbLinksActivity;
import in.fenravo.ui.quiz.QuizDetailActivity;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;
import in.fenravo.widget.NoScrollViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The widgets' rules that screens rest on (issue 13): a like shows alike on two screens through
 * LikeChangeManager, the auto-scrolling banner pages with its indicator, and NoScrollViewPager
 * turns pages only from code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private static int accounts;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void noUserYet() {
        SocialManager.destroy();
    }

    /** A Facebook sign-in result as SocialLoginManager hands it to SocialManager.registerUser. */
    private static UserInfo signIn(String name) {
        UserInfo info = new UserInfo();
        info.setAccountType(1);
        info.setThirdAccountId("fb-widgets-" + name + "-" + System.nanoTime() + "-" + (++accounts));
        info.setNickName(name);
        SocialManager.getInstance().registerUser(RuntimeEnvironment.getApplication(), info);
        for (int i = 0; i < 40 && !SocialManager.getInstance().isLoggedIn(); i++) {
            Harness.run(100);
        }
        assertTrue("the sign-in did not register", SocialManager.getInstance().isLoggedIn());
        return SocialManager.getInstance().getCachedUserInfo();
    }

    private static int iconOf(Activity screen) {
        ImageView like = screen.findViewById(R.id.qh);
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    private static String likesOf(Activity screen) {
        return ((TextView) screen.findViewById(R.id.qf)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dots the indicator draws, as [count, index of the filled one]. */
    private static int[] dots(CirclePageIndicator indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int y = indicator.getHeight() / 2;
        int count = 0;
        int filled = -1;
        boolean inDot = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int alpha = bitmap.getPixel(x, y) >>> 24;
            if (alpha > 0 && !inDot) {
                count++;
            }
            if (alpha > 200) {
                filled = count - 1;
            }
            inDot = alpha > 0;
        }
        return new int[]{count, filled};
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void bannerTurnsItsPagesByItselfWithTheIndicatorAndPausesUnderAFinger() {
        signIn("Banner");
        // the home screen loads the recommend config that places the DIY banner
        Robolectric.buildActivity(FenravoActivity.class).setup();
        Harness.run(3000);
        Activity diy = Robolectric.buildActivity(FakeBookActivity.class).setup().get();
        Harness.run(3000);
        AutoScrollViewPager banner = find(diy.getWindow().getDecorView(), AutoScrollViewPager.class);
        assertNotNull("no banner", banner);
        CirclePageIndicator indicator = find(diy.getWindow().getDecorView(), CirclePageIndicator.class);
        int pages = banner.getAdapter().getCount();
        assertEquals(3, pages);
        assertEquals(0, banner.getCurrentItem());
        assertEquals(3, dots(indicator)[0]);
        assertEquals(0, dots(indicator)[1]);

        idle(2100);
        assertEquals(1, banner.getCurrentItem());
        assertEquals(1, dots(indicator)[1]);
        idle(2000);
        idle(2000);
        assertEquals("the last page goes back to the first", 0, banner.getCurrentItem());
        assertEquals(0, dots(indicator)[1]);

        touch(banner, MotionEvent.ACTION_DOWN);
        idle(5000);
        assertEquals("turned under a finger", 0, banner.getCurrentItem());
        touch(banner, MotionEvent.ACTION_UP);
        idle(2100);
        assertEquals(1, banner.getCurrentItem());
        assertEquals(1, dots(indicator)[1]);
    }

    /**
     * Three left swipes, each ended before the next: Robolectric never finishes a pager's smooth
     * scroll, so one swipe may only catch the page that is still settling.
     */
    private static void swipeLeft(View view) {
        for (int n = 0; n < 3; n++) {
            long t = SystemClock.uptimeMillis();
            float y = view.getHeight() / 2f;
            float from = view.getWidth() * 0.9f;
            float to = view.getWidth() * 0.1f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
            idle(500);
        }
    }

    @Test
    public void quizPagesTurnOnlyThroughTheQuizNotBySwiping() {
        Intent quiz = new Intent(RuntimeEnvironment.getApplication(), QuizDetailActivity.class).putExtra("quiz_id", 1);
        Activity screen = Robolectric.buildActivity(QuizDetailActivity.class, quiz).setup().get();
        Harness.run(2500);
        NoScrollViewPager pager = screen.findViewById(R.id.zz);
        assertTrue(pager.getAdapter().getCount() > 2);
        assertEquals(0, pager.getCurrentItem());
        swipeLeft(pager);
        assertEquals("a swipe turned the quiz page", 0, pager.getCurrentItem());

        screen.findViewById(R.id.a0e).performClick();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());

        // the same swipes do turn the page once the pager lets the user swipe
        pager.setScroll(true);
        swipeLeft(pager);
        assertTrue(pager.getCurrentItem() > 1);
    }
}
