/*
 * Checks the settings screen from the outside by clicking views and reading labels. Persistence is
 * proved by building a fresh FenravoSettingActivity and reading the same view again. The auto-play
 * choice is tested as a request-result pair: the test captures the intent the settings screen
 * starts, builds AutoPlaySettingActivity with it, and feeds that activity's result back through
 * the shadow. The language, push-switch and cache tests each follow the same pattern of act, run
 * the clock, then assert.
 */
package in.fenravo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.gp.R;
import in.fenravo.ui.preferLanguage.PreferLanguageActivity;
import in.fenravo.ui.setting.AutoPlaySettingActivity;
import in.fenravo.ui.setting.FenravoSettingActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: setting/FenravoSettingActivity, its auto-play choice and cache clearing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /**
     * setup() takes the activity through create, start and resume. The 500 ms run follows, so each
     * test reads the labels only after that.
     */
    private static FenravoSettingActivity openSettings() {
        FenravoSettingActivity settings = Robolectric.buildActivity(FenravoSettingActivity.class).setup().get();
        Harness.run(500);
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void autoPlayChoiceIsShownAndKept() {
        FenravoSettingActivity settings = openSettings();
        // The a48 row must start AutoPlaySettingActivity for a result. The intent it recorded is
        // reused below to build that screen.
        settings.findViewById(R.id.a48).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AutoPlaySettingActivity.class.getName(), request.intent.getComponent().getClassName());

        AutoPlaySettingActivity choice = Robolectric.buildActivity(AutoPlaySettingActivity.class, request.intent).setup().get();
        // cs picks an option and a_5 saves. Saving finishes the choice screen, and receiveResult
        // then delivers its result code and intent to the settings screen as the system would.
        choice.findViewById(R.id.cs).performClick();
        choice.findViewById(R.id.a_5).performClick();
        assertTrue(choice.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals(settings.getString(R.string.auto_play_wifi_4g), text(settings, R.id.a4_));
        settings.finish();
        // A newly built settings screen shows the same label, so the choice is stored and not only
        // held in the old view.
        assertEquals(settings.getString(R.string.auto_play_wifi_4g), text(openSettings(), R.id.a4_));
    }

    @Test
    public void autoPlayScreenRefusesToSaveWithoutAChoice() {
        Intent intent = new Intent(Accounts.context(), AutoPlaySettingActivity.class);
        AutoPlaySettingActivity choice = Robolectric.buildActivity(AutoPlaySettingActivity.class, intent).setup().get();
        // Saving with no option picked keeps the screen open and shows the option_none_select
        // toast.
        choice.findViewById(R.id.a_5).performClick();
        assertFalse(choice.isFinishing());
        assertEquals(choice.getString(R.string.option_none_select), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The preferred-language screen, as a page opens it: a tapped language is saved. */
    @Test
    public void tappedPreferredLanguageIsSaved() {
        Harness.signIn("Polyglot");
        PreferLanguageActivity screen = Robolectric.buildActivity(PreferLanguageActivity.class).setup().get();
        Harness.run(1500);
        // The first row's language text is remembered before its sq view is clicked, so it can be
        // compared with the text the screen returns.
        View row = ((RecyclerView) screen.findViewById(R.id.sj)).getChildAt(0);
        String language = ((TextView) row.findViewById(R.id.ss)).getText().toString();
        row.findViewById(R.id.sq).performClick();
        ImageView tick = row.findViewById(R.id.sp);
        // The tick counts as shown only if it is visible and actually has a drawable.
        assertTrue(tick.getVisibility() == View.VISIBLE && tick.getDrawable() != null);
        screen.findViewById(R.id.a_5).performClick();
        Harness.run(1500);
        // a_5 ends the screen with RESULT_OK and the chosen language under the
        // prefer_language_text extra.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(language, shadowOf(screen).getResultIntent().getStringExtra("prefer_language_text"));
    }

    @Test
    public void pushPostsSwitchKeepsItsState() {
        FenravoSettingActivity settings = openSettings();
        SwitchCompat push = settings.findViewById(R.id.zs);
        // Push starts checked. Clicking it opens a dialog, and its negative button is the one that
        // turns push off, as the reopened screen shows it unchecked.
        assertTrue(push.isChecked());
        push.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.run(200);
        Toolbar bar = settings.findViewById(R.id.a9p);
        assertNotNull("a back icon", bar.getNavigationIcon());
        bar.getChildAt(0).performClick(); // its navigation button
        assertTrue(settings.isFinishing());
        assertFalse(((SwitchCompat) openSettings().findViewById(R.id.zs)).isChecked());
    }

    @Test
    public void cacheSizeIsShownAndClearingEmptiesTheCache() throws Exception {
        // 1536 bytes is 1.5 × 1024, which the screen must show as "1.5K".
        File cached = new File(Accounts.context().getCacheDir(), "pictures/one.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        FenravoSettingActivity settings = openSettings();
        assertEquals("1.5K", text(settings, R.id.a4b));

        settings.findViewById(R.id.a4a).performClick();
        // The size label switches to the clearing text at once. After 2800 ms the file is gone and
        // the label reads formatFileSize(0).
        assertEquals(settings.getString(R.string.clearing), text(settings, R.id.a4b));
        Harness.run(2800);
        assertFalse(cached.exists());
        assertEquals(CommonUtils.formatFileSize(0), text(settings, R.id.a4b));
        // After clearing, each path in StoragePaths.mediaDirs must exist again as a directory.
        for (String dir : StoragePaths.mediaDirs) {
            assertTrue(dir + " is recreated", new File(dir).isDirectory());
        }
    }
}
