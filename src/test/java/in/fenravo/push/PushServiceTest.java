/*
 * End-to-end push checks against the Harness server. In the first test, PushLauncher asks for
 * FPushService, which the test runs from that intent. The service polls and posts "New memes".
 * Sending that notification's content intent opens the splash and schedules click-report job 1,
 * which the test runs by hand until it finishes. The second test feeds an FCM data message
 * straight to the messaging service and follows its tap to the splash. The static helpers await,
 * parameters and reset are shared with PushRulesTest.
 */
package in.fenravo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.alsatec.center.push.service.FPushService;
import com.alsatec.center.push.service.MessageModel;
import com.alsatec.center.push.service.PostActionJobService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.PushLauncher;
import app.push.PushManager;

import in.fenravo.Harness;
import in.fenravo.social.firebase.MyFirebaseMessagingService;
import in.fenravo.ui.splash.SplashActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The push centre: the service PushLauncher starts polls the push server and posts what it gets as
 * notifications, a tap opens the message's activity and reports the click; an FCM data message
 * becomes a notification too.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private Application app;

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void freshProcess() throws Exception {
        // Both singletons are cleared before every test, so no state from an earlier test carries
        // over.
        reset(MessageModel.class, "instance");
        reset(PushManager.class, "instance");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void polledMessageIsShownAndItsTapOpensAndIsReported() throws Exception {
        // Account 7001, whose last poll lies further back than the poll interval.
        app.getSharedPreferences("social_prefs", Context.MODE_PRIVATE).edit().putInt("user_id", 7001).commit();
        // A poll time 1 ms after the epoch lies far enough back that any interval has passed.
        app.getSharedPreferences("fp_config", Context.MODE_PRIVATE).edit().putLong("update_time", 1L).commit();

        PushLauncher.start(app);
        // Robolectric only records the service start, so the test builds the service from that
        // intent and drives create and startCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FPushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FPushService.class, started).create().startCommand(0, 1);

        Notification shown = notification("New memes");
        assertEquals("Fresh posts are waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Fires the PendingIntent; the activity start is recorded on the application's shadow.
        shown.contentIntent.send();
        Harness.run(300);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager makes the check hold whether the intent names the
        // class or only matches its filter.
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        // The tap schedules job 1, whose transient extras must carry user_action 100.
        JobInfo report = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(100, report.getTransientExtras().getInt("user_action"));
        assertEquals(PostActionJobService.class.getName(), report.getService().getClassName());
        // The scheduler here does not run jobs, so the job service is built and started with
        // parameters built from the pending JobInfo.
        PostActionJobService job = Robolectric.buildService(PostActionJobService.class).create().get();
        job.onStartJob(parameters(report));
        Harness.runUntil(() -> shadowOf(job).getIsJobFinished(), 5000);
        assertTrue("the server took the click report", shadowOf(job).getIsJobFinished());
        // A finished job that needs no reschedule means the report reached the server.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void fcmDataMessageBecomesANotificationThatOpensTheSplash() throws Exception {
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Data-only message: the id, type, title, body, icon and link keys are all the service
        // gets to build the notification.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("id", "9001").addData("msgType", "2")
                .addData("title", "Hot today").addData("body", "Ten new memes")
                .addData("icon", Harness.server() + "/files/picture.png")
                .addData("link", "https://www.app-site.example/share.html?fenravo_id=1")
                .build());

        Notification shown = notification("Hot today");
        assertEquals("Ten new memes", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        shown.contentIntent.send();
        Harness.run(300);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The link reaches the splash as content_url, with enter_mode set to 1.
        assertEquals(1, opened.getIntExtra("enter_mode", 0));
        assertEquals("https://www.app-site.example/share.html?fenravo_id=1", opened.getStringExtra("content_url"));
    }

    /**
     * Throws instead of returning null, so the failure names the missing ticker.
     */
    private Notification notification(String ticker) {
        Notification shown = await(app, ticker, 5000);
        if (shown == null) {
            throw new AssertionError("no notification \"" + ticker + "\"");
        }
        return shown;
    }

    /** The notification with this ticker text, once posted within about ms (images load first). */
    static Notification await(Context context, String ticker, long ms) {
        // Looks up once more after the wait, so the result is what is posted at the end, or null
        // after a timeout.
        Harness.runUntil(() -> posted(context, ticker) != null, ms);
        return posted(context, ticker);
    }

    /**
     * Scans every posted notification and returns the first whose ticker matches; String.valueOf
     * turns a null ticker into "null" instead of throwing.
     */
    private static Notification posted(Context context, String ticker) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (ticker.equals(String.valueOf(n.tickerText))) {
                return n;
            }
        }
        return null;
    }

    /** What the job scheduler hands the job it runs. */
    static JobParameters parameters(JobInfo job) {
        // Calls JobParameters' non-public constructor with the job's id, extras and transient
        // extras, and null, 0 or false for the rest; the argument list must match the constructor
        // of the Android level Robolectric runs.
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    /** Robolectric keeps the push singletons of earlier tests; a new process would not have them. */
    static void reset(Class<?> owner, String name) throws Exception {
        // The field is static, so setting it on null clears it; a wrong name throws
        // NoSuchFieldException.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
