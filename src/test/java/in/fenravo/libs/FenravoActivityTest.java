package in.fenravo.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.bean.MessageEvent;
import in.fenravo.gp.R;
import in.fenravo.ui.detail.FenravoDetailActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.StoragePaths;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/**
 * The home screen's permission results (EasyPermissions), its EventBus events and the night
 * skin switch of the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FenravoActivityTest {
    private static final String LABEL_TAG = "skin:shape_label_bg:background|skin:card_summary_text:textColor";

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** Home as the splash screen opens it, optionally on another bottom tab. */
    private static ActivityController<FenravoActivity> open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenravoActivity.class);
        if (tab != 0) {
            intent.putExtra("tab_id", tab);
        }
        ActivityController<FenravoActivity> controller = Robolectric.buildActivity(FenravoActivity.class, intent).setup();
        Harness.run(1500);
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /**
     * Robolectric gives every test new storage folders, while the app keeps the pictures folder of
     * the first test and FileProvider its first roots: put that folder back under external
     * storage, as on a device.
     */
    private static void pictureFolderOnExternalStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.publicPicturesPath).getParent());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void cameraButtonOpensTheCameraOnlyOncePermissionIsGranted() throws Exception {
        pictureFolderOnExternalStorage();
        FenravoActivity home = open(0).get();
        home.findViewById(R.id.me).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull("no permission was asked for", request);
        String[] asked = request.requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(home).clearNextStartedActivities();
        int[] denied = new int[asked.length];
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);

        // Denied while the system would still explain why: nothing opens.
        for (String permission : asked) {
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        home.onRequestPermissionsResult(request.requestCode, asked, denied);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Denied for good: the app offers its settings page.
        for (String permission : asked) {
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        home.onRequestPermissionsResult(request.requestCode, asked, denied);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), next.getComponent().getClassName());

        // Granted: the camera opens with a file to write to, for a video on the For U tab.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        home.onRequestPermissionsResult(request.requestCode, asked, granted);
        next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the camera did not open", next);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, next.getAction());
        assertNotNull(next.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The camera writes the video there and hands back that FileProvider uri: the post screen opens.
        android.net.Uri video = next.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(Paths.get(StoragePaths.fenravoPicturesDir, video.getLastPathSegment()), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(home).receiveResult(next, android.app.Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(in.fenravo.ui.contribute.ContributeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedTabEventsShowAndHideTheFloatingEntries() {
        ActivityController<FenravoActivity> controller = open(0);
        FenravoActivity home = controller.get();
        View floatButton = home.findViewById(R.id.float_button);
        View eventImage = home.findViewById(R.id.event_image);
        TabLayout tabs = home.findViewById(R.id.oz);

        tabs.getTabAt(2).select();
        Harness.run(200);
        assertEquals(View.GONE, floatButton.getVisibility());
        assertEquals(View.GONE, eventImage.getVisibility());

        tabs.getTabAt(1).select();
        Harness.run(200);
        // (the event image then also follows its own picture's load, which may fail and hide it)
        assertEquals(View.VISIBLE, floatButton.getVisibility());

        // A closed screen no longer receives the events.
        controller.pause().stop().destroy();
        EventBus.getDefault().post(MessageEvent.withId(2));
        assertEquals(View.VISIBLE, floatButton.getVisibility());
    }

    @Test
    public void nightSwitchOfTheMeTabReskinsAnOpenFeed() {
        // A post opened from a message shows its topic labels.
        Intent post = new Intent(RuntimeEnvironment.getApplication(), FenravoDetailActivity.class)
                .putExtra("enter_mode", 2).putExtra("fenravo_id", 2);
        FenravoDetailActivity feed = Robolectric.buildActivity(FenravoDetailActivity.class, post).setup().get();
        List<TextView> labels = new ArrayList<>();
        for (int i = 0; i < 40 && labels.isEmpty(); i++) {
            Harness.run(100);
            collectTagged(feed.getWindow().getDecorView(), labels);
        }
        assertTrue("the post shows no topic labels", labels.size() > 0);
        int day = ContextCompat.getColor(feed, R.color.card_summary_text_day);
        int night = ContextCompat.getColor(feed, R.color.card_summary_text_night);

        FenravoActivity me = open(3).get();
        SwitchCompat nightSwitch = me.findViewById(R.id.a9d);
        CollapsingToolbarLayout toolbar = me.findViewById(R.id.f4);

        nightSwitch.performClick();
        Harness.run(200);
        assertEquals(night, labels.get(0).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(me, R.color.toolbar_bg_night) & 0xFFFFFF, scrimColor(toolbar));

        nightSwitch.performClick();
        Harness.run(200);
        assertEquals(day, labels.get(0).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(me, R.color.toolbar_bg_day) & 0xFFFFFF, scrimColor(toolbar));
    }

    private static int scrimColor(CollapsingToolbarLayout toolbar) {
        // The scrim fades in on collapse; its colour is what the skin sets.
        return ((android.graphics.drawable.ColorDrawable) toolbar.getContentScrim()).getColor() & 0xFFFFFF;
    }

    private static void collectTagged(View view, List<TextView> out) {
        if (view instanceof TextView && LABEL_TAG.equals(view.getTag())) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTagged(group.getChildAt(i), out);
            }
        }
    }
}
