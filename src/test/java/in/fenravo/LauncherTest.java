/*
 * Checks under Robolectric that the manifest resolves exactly one launcher activity for the app's
 * package, that this activity is the splash screen, and that the app name string loads from
 * resources. The stub server is started once before any test of the class runs.
 */
package in.fenravo;

import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import in.fenravo.gp.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /** The app reads the server's address once per sandbox: every test class points it at the stub server first. */
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    @Test
    public void manifestLauncherIsSplashAndResourcesLoad() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Restricting the launcher intent to this package keeps launcher activities of other
        // packages out of the count of one asserted below.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals("in.fenravo.ui.splash.SplashActivity", found.get(0).activityInfo.name);
        assertEquals("Fenravo", context.getString(R.string.app_name));
    }
}
