package in.fenravo.home;

import org.junit.BeforeClass;
import in.fenravo.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import in.fenravo.gp.R;
import in.fenravo.age.FenravoAgeActivity;
import in.fenravo.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The age reveal (age/FenravoAgeActivity), opened as FenravoHotFragment opens it when the user
 * property call returns a positive age: back does not leave it, a tap does, and each opening is
 * counted.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeRevealTest {
    /** The app reads the server's address once per sandbox: every test class points it at the stub server first. */
    @BeforeClass
    public static void server() {
        Harness.server();
    }

    @Test
    public void ageRevealIgnoresBackAndClosesOnATap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenravoAgeActivity.class).putExtra("fenravo_age", 3);
        for (int opening = 1; opening <= 2; opening++) {
            Activity age = Robolectric.buildActivity(FenravoAgeActivity.class, intent).setup().get();
            View particles = age.findViewById(R.id.xx);
            assertEquals(View.VISIBLE, particles.getVisibility());
            age.onBackPressed();
            assertFalse(age.isFinishing());
            particles.performClick();
            assertTrue(age.isFinishing());
            assertEquals(opening, SharedPrefsUtils.getInt3(age, "fenravo_prefs", "fenravo_age_animation", 0));
        }
    }
}
