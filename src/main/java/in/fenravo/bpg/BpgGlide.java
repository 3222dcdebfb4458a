package in.fenravo.bpg;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Static entry points. Each with() casts the returned manager, so a ClassCastException follows if
 * it is not a BpgRequestManager.
 */
public final class BpgGlide {

    public static c.a.a.e_2 getGlide(Context context) {
        return c.a.a.e_2.b(context);
    }

    public static BpgRequestManager with(Context context) {
        return (BpgRequestManager) c.a.a.e_2.e(context);
    }

    public static BpgRequestManager with(Activity activity) {
        return (BpgRequestManager) c.a.a.e_2.a(activity);
    }

    public static BpgRequestManager with(FragmentActivity activity) {
        return (BpgRequestManager) c.a.a.e_2.a(activity);
    }

    public static BpgRequestManager with(Fragment fragment) {
        return (BpgRequestManager) c.a.a.e_2.a(fragment);
    }
}
