/*
 * Checks when the push service polls and which notification channel each message type gets. polled
 * simulates a new process for an unseen account with a chosen last-poll time and either a plain
 * start or a power-plug broadcast. It reports whether the server's "New memes" notification
 * appeared. The first test's calls bound the poll interval and the limit on forced polls. The
 * second posts one message of each type and reads back each channel.
 */
package in.fenravo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alsatec.center.push.service.FPushService;
import com.alsatec.center.push.service.MessageModel;

import app.push.PushManager;

import in.fenravo.Harness;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** When the push service polls, and which notification style each message type gets. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    /**
     * Static and incremented before use, so each polled call, across all tests of the class, runs
     * as a new account; the first uses 7101.
     */
    private static int account = 7100;

    private Application app;
    private NotificationManager notifications;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pollsWaitTheIntervalAndForcedPollsAQuarterHour() throws Exception {
        // Null means no stored poll time; negative cases wait only 1 s, while positive ones allow
        // 5 s for the notification's image.
        assertFalse("a fresh install waits for its first poll", polled(null, false, 1000));
        assertFalse(polled(4 * HOUR + 59 * MINUTE, false, 1000));
        // Together with the line above, this puts the poll interval between 4 h 59 min and 5 h 1
        // min.
        assertTrue(polled(5 * HOUR + MINUTE, false, 5000));
        assertFalse("plugging in forces a poll, but not twice in 15 minutes", polled(14 * MINUTE, true, 1000));
        // The plug forces a poll once 16 minutes have passed, so the limit lies between 14 and 16
        // minutes.
        assertTrue(polled(16 * MINUTE, true, 5000));
    }

    @Test
    public void eachMessageTypeHasItsChannel() {
        // Ids 500 to 503 keep each notification separate, and the title "type N" doubles as the
        // ticker that await looks up.
        int[] types = {1, 2, 4, 7};
        for (int i = 0; i < types.length; i++) {
            FPushService.showPushMessage(app, 500L + i, types[i], "#Intent;action=android.intent.action.VIEW;end",
                    "type " + types[i], Harness.server() + "/files/picture.png", "text");
        }
        List<String> channels = new ArrayList<>();
        for (int type : types) {
            Notification shown = PushServiceTest.await(app, "type " + type, 5000);
            // A missing notification is kept as null, so the mismatch shows which type failed.
            channels.add(shown == null ? null : shown.getChannelId());
        }
        // Types 4 and 7 share the same channel.
        assertEquals(Arrays.asList("1003", "1001", "1004", "1004"), channels);
    }

    /**
     * Runs the service of a new process for a new account whose last poll was ago ms back (null:
     * never), started plainly or, when plugged, by the power plug, and tells whether it posted the
     * server's push message within about waitMs.
     */
    private boolean polled(Long ago, boolean plugged, long waitMs) throws Exception {
        // Clearing both singletons makes the service act as in a new process.
        PushServiceTest.reset(MessageModel.class, "instance");
        PushServiceTest.reset(PushManager.class, "instance");
        notifications.cancelAll();
        app.getSharedPreferences("social_prefs", Context.MODE_PRIVATE).edit().putInt("user_id", ++account).commit();
        // The poll time is cleared first, so an unset ago leaves no stored time at all.
        app.getSharedPreferences("fp_config", Context.MODE_PRIVATE).edit().clear().commit();
        if (ago != null) {
            app.getSharedPreferences("fp_config", Context.MODE_PRIVATE).edit()
                    .putLong("update_time", System.currentTimeMillis() - ago).commit();
        }
        // Only create runs when plugged, so any poll then comes from the broadcast alone.
        ServiceController<FPushService> service = Robolectric.buildService(FPushService.class).create();
        if (plugged) {
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        } else {
            service.startCommand(0, 1);
        }
        // The service asks 3 s after its start, a plug 1 s after the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        boolean posted = PushServiceTest.await(app, "New memes", waitMs) != null;
        // Destroyed so the next call's service starts without this one.
        service.destroy();
        return posted;
    }
}
