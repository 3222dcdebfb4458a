/*
 * Robolectric tests of shared widgets, each driven through a screen that hosts it. The helpers
 * find views by walking the decor view tree (find, card), read drawn output from the legacy canvas
 * shadow (dots) and advance time on the main looper (idle, nextPage), while Harness.run waits for
 * loading. LEGACY graphics mode is needed because dots extracts a ShadowLegacyCanvas. Touches and
 * swipes are built as MotionEvents and dispatched straight to the view.
 */
package in.fenravo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import in.fenravo.gp.R;
import in.fenravo.repository.DataRepository;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.fakebook.FakeBookActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.link.FbLinksActivity;
import in.fenravo.ui.quiz.QuizDetailActivity;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;
import in.fenravo.widget.FenravoDetailCardLayout;
import in.fenravo.widget.NoScrollViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * The widgets' rules that screens rest on: a like shows alike on two screens through
 * LikeChangeManager, the auto-scrolling banner pages with its indicator, and NoScrollViewPager
 * turns pages only from code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WidgetsTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void noUserYet() {
        // Runs before each test, so a user signed in by an earlier test and its repository state
        // do not carry over.
        SocialManager.destroy();
        // a fresh process: the repository holds the previous test's context and stores
        DataRepository.release();
    }

    /** The post's card on a screen (other cards, e.g. ads, may hold views of the same ids). */
    private static View card(Activity screen) {
        // find returns only a shown view, so the first visible FenravoDetailCardLayout in
        // depth-first order is taken as the post's card.
        View card = find(screen.getWindow().getDecorView(), FenravoDetailCardLayout.class);
        assertNotNull("no post card", card);
        return card;
    }

    private static int iconOf(Activity screen) {
        ImageView like = card(screen).findViewById(R.id.qh);
        // The icon is compared by the resource id the drawable was created from, not by its
        // pixels.
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    private static String likesOf(Activity screen) {
        return ((TextView) card(screen).findViewById(R.id.qf)).getText().toString();
    }

    @Test
    public void likeMadeOnTheDetailShowsOnTheLinkedPost() {
        Harness.signIn("Liker");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), FenravoDetailActivity.class)
                .putExtra("enter_mode", 2).putExtra("fenravo_id", 4);
        Activity first = Robolectric.buildActivity(FenravoDetailActivity.class, detail).setup().get();
        Harness.run(3000);
        int before = Integer.parseInt(likesOf(first));
        assertTrue(iconOf(first) != R.drawable.ic_fenravo_item_up_selected);
        // The click on qg must change icon qh and count qf at once, with no time advanced.
        card(first).findViewById(R.id.qg).performClick();
        assertEquals(R.drawable.ic_fenravo_item_up_selected, iconOf(first));
        assertEquals(String.valueOf(before + 1), likesOf(first));
        Harness.run(2500);

        // The second screen reaches the same post 4 through an app-link bundle whose target_url
        // carries fenravo_id=4, and it must show the like made on the first screen.
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://www.app-site.example/share.html?fenravo_id=4");
        Activity second = Robolectric.buildActivity(FbLinksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FbLinksActivity.class)
                        .putExtra("al_applink_data", appLink)).setup().get();
        Harness.run(3000);
        assertEquals(R.drawable.ic_fenravo_item_up_selected, iconOf(second));
        assertEquals(String.valueOf(before + 1), likesOf(second));
    }

    /**
     * Depth-first search in pre-order. A view of the type is returned only if isShown(); otherwise
     * its children are still searched, and null comes back when nothing matches.
     */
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

    /** The dots the indicator draws, as [count, index of the filled (opaque white) one]. */
    private static int[] dots(CirclePageIndicator indicator) {
        // A bitmap of the indicator's own size backs the canvas, and the legacy canvas shadow
        // records each circle drawn on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // filled stays -1 if no circle is pure white, and the last white one wins if there are
        // several; the index is the position in draw order, which the tests compare with the
        // pager's page.
        int filled = -1;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            if (drawn.getDrawnCircle(i).paint.getColor() == Color.WHITE) {
                filled = i;
            }
        }
        return new int[]{drawn.getCirclePaintHistoryCount(), filled};
    }

    /** Waits (up to 3 s of the main looper's clock) for the pager to turn, and returns its page. */
    private static int nextPage(ViewPager pager) {
        int from = pager.getCurrentItem();
        // At most 12 steps of 250 ms, so 3 s. It returns as soon as the page changes, or the
        // unchanged page after the full wait.
        for (int i = 0; i < 12 && pager.getCurrentItem() == from; i++) {
            idle(250);
        }
        return pager.getCurrentItem();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single event at the view's centre, with down time and event time both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    @Test
    public void bannerTurnsItsPagesByItselfWithTheIndicatorAndPausesUnderAFinger() {
        Harness.signIn("Banner");
        // the home screen loads the recommend config that places the DIY banner
        ActivityController<FenravoActivity> home = Robolectric.buildActivity(FenravoActivity.class).setup();
        Harness.run(3000);
        home.pause().stop().destroy();
        ActivityController<FakeBookActivity> diyScreen = Robolectric.buildActivity(FakeBookActivity.class).setup();
        Activity diy = diyScreen.get();
        Harness.run(3000);
        AutoScrollViewPager banner = find(diy.getWindow().getDecorView(), AutoScrollViewPager.class);
        assertNotNull("no banner", banner);
        CirclePageIndicator indicator = find(diy.getWindow().getDecorView(), CirclePageIndicator.class);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(3, dots(indicator)[0]);
        assertEquals(banner.getCurrentItem(), dots(indicator)[1]);

        // three turns, one of them from the last page back to the first
        for (int turn = 0; turn < 3; turn++) {
            int page = banner.getCurrentItem();
            int next = nextPage(banner);
            assertEquals((page + 1) % 3, next);
            assertEquals(next, dots(indicator)[1]);
        }
        int held = banner.getCurrentItem();
        // Straight after a turn, 1.5 s of idling must leave the page alone, which shows the
        // interval is longer than 1.5 s.
        idle(1500);
        assertEquals("turned before its interval", held, banner.getCurrentItem());

        // A held ACTION_DOWN must stop turning for 3 s, as long as nextPage's longest wait; after
        // ACTION_UP the next turn must come within 3 s.
        touch(banner, MotionEvent.ACTION_DOWN);
        idle(3000);
        assertEquals("turned under a finger", held, banner.getCurrentItem());
        touch(banner, MotionEvent.ACTION_UP);
        assertEquals((held + 1) % 3, nextPage(banner));
        diyScreen.pause().stop().destroy();
    }

    /**
     * Three left swipes, each ended before the next: Robolectric never finishes a pager's smooth
     * scroll, so one swipe may only catch the page that is still settling.
     */
    private static void swipeLeft(View view) {
        // Each swipe moves from 90% to 10% of the width in ten 10 ms moves, lifts at 110 ms and
        // then idles 500 ms. For a width of 1000 the x values run 900, 820, 740 … 100.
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
        // The quiz loads for 2.5 s before its pager is read.
        Harness.run(2500);
        NoScrollViewPager pager = screen.findViewById(R.id.zz);
        // More than two pages are required, so that page 1 still has a next page for the last
        // swipe to reach.
        assertTrue(pager.getAdapter().getCount() > 2);
        assertEquals(0, pager.getCurrentItem());
        swipeLeft(pager);
        assertEquals("a swipe turned the quiz page", 0, pager.getCurrentItem());

        // Clicking a0e must move the pager exactly one page, to 1.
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
