package in.fenravo.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.fenravo.Harness;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.ui.fakebook.FakeBookActivity;
import in.fenravo.ui.fakebook.FakeTempletActivity;
import in.fenravo.ui.fakebook.TemplateShowActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DIY templates: FakeBookActivity -> FakeTempletActivity -> FakeTempletFragment -> TemplateShowActivity. */
@RunWith(RobolectricTestRunner.class)
public class FakeTempletActivityTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Before
    public void grantStorage() throws Exception {
        Ui.freshApp();
        Ui.useAppStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /**
     * Template 1 ("Good morning") is filled with a name and saved as a picture; the picture is shared
     * to WhatsApp with the DIY link, after which it can be posted through the second upload host.
     */
    @Test
    public void fillATemplateAndShareIt() {
        UserInfo me = Ui.signIn("fb-create-diy");
        Activity templet = open();
        ((EditText) templet.findViewById(R.id.m1)).setText("Asha");
        assertNotNull(Ui.find(templet.findViewById(R.id.zh), "Asha"));
        templet.findViewById(R.id.kw).performClick();

        Intent next = shadowOf(templet).getNextStartedActivity();
        assertEquals(TemplateShowActivity.class.getName(), next.getComponent().getClassName());
        File picture = new File(next.getStringExtra("extra_template_path"));
        assertTrue("the saved picture", picture.length() > 0);
        Activity show = Robolectric.buildActivity(TemplateShowActivity.class, next).setup().get();
        assertEquals(View.GONE, show.findViewById(R.id.a4t).getVisibility());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        show.findViewById(R.id.a52).performClick();
        Intent share = shadowOf(show).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .contains(AppConstants.baseUrl.replace("http:", "https:") + "/gp/diyshare/" + me.getLinkId()));

        assertEquals(View.VISIBLE, show.findViewById(R.id.a4t).getVisibility());
        show.findViewById(R.id.a4t).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.z7).performClick();
        String posted = show.getString(R.string.commit_joke_success);
        Ui.waitFor(show, "the post", () -> posted.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    /**
     * The text box of "2,2,36,8" on a 40 wide template is scaled to the card (screen width less
     * 20 dp), holds one line and at most "limit" (20) characters; an emptied field shows the
     * template's own text again.
     */
    @Test
    public void templateTextFitsItsBox() {
        Activity templet = open();
        TextView name = (TextView) Ui.find(templet.findViewById(R.id.zh), "Your name");
        double ratio = (CommonUtils.getScreenWidth() - CommonUtils.dpToPx(20f)) / 40.0;
        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) name.getLayoutParams();
        assertEquals((int) (2 * ratio), box.leftMargin);
        assertEquals((int) (2 * ratio), box.topMargin);
        assertEquals((int) (36 * ratio) - (int) (2 * ratio), box.width);
        assertEquals((int) (8 * ratio) - (int) (2 * ratio), box.height);
        assertEquals(1, name.getMaxLines());

        EditText field = templet.findViewById(R.id.m1);
        field.setText("Rajeshwari Subramaniam Iyer");
        assertEquals("Rajeshwari Subramani", name.getText().toString());
        field.setText("");
        assertEquals("Your name", name.getText().toString());

        // its row wraps the field, leaving the room below for the editor's buttons
        assertEquals(field.getHeight(), ((View) field.getParent()).getHeight());
        // a loaded template shows only its edit bar and Save; the text row has no gallery button
        assertTrue("Save shows", templet.findViewById(R.id.kw).isShown());
        for (int id : new int[]{R.id.qz, R.id.a4r, R.id.a52, R.id.a4t, R.id.m0}) {
            assertEquals(View.GONE, templet.findViewById(id).getVisibility());
        }
        assertFalse("DIY and Back show only when the template fails to load",
                templet.findViewById(R.id.xm).isShown() || templet.findViewById(R.id.xl).isShown());
    }

    /** Template 3 comes back with status 0: the editor offers DIY and Back, and no Save, as there is no card to save. */
    @Test
    public void aTemplateThatCannotLoadHasNoSave() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FakeTempletActivity.class);
        start.putExtra("templet_id", 3);
        start.putExtra("templet_name", "Withdrawn card");
        Activity templet = Robolectric.buildActivity(FakeTempletActivity.class, start).setup().get();
        Ui.waitFor(templet, "the error layout", () -> templet.findViewById(R.id.xn).isShown(), 30000);
        assertTrue("DIY shows", templet.findViewById(R.id.xm).isShown());
        assertFalse("Save shows", templet.findViewById(R.id.kw).isShown());
    }

    /**
     * Opens the DIY list as the post screen's DIY button does, taps template 1 in its topic's row,
     * and waits for the template's picture.
     */
    private static Activity open() {
        Activity book = Robolectric.buildActivity(FakeBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FakeBookActivity.class)).setup().get();
        Ui.waitFor(book, "the DIY list", () -> Ui.find(book, "Greetings") != null && Ui.find(book, "Good morning") != null, 30000);
        Ui.tap(book, "Good morning");
        Intent start = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(FakeTempletActivity.class.getName(), start.getComponent().getClassName());
        Activity templet = Robolectric.buildActivity(FakeTempletActivity.class, start).setup().get();
        Ui.waitFor(templet, "the template", () -> Ui.find(templet.findViewById(R.id.zh), "Your name") != null, 30000);
        return templet;
    }
}
