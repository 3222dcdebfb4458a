/*
 * Static entry points that return Glide's singleton and request managers typed as
 * BpgRequestManager, so callers can chain the BPG builder methods directly. Each with overload
 * passes its argument to Glide.with and casts the result.
 */
package in.fenravo.bpg;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public final class BpgGlide {

    public static com.bumptech.glide.Glide getGlide(Context context) {
        return com.bumptech.glide.Glide.get(context);
    }

    public static BpgRequestManager with(Context context) {
        // The cast throws ClassCastException whenever Glide hands back a RequestManager that is
        // not a BpgRequestManager.
        return (BpgRequestManager) com.bumptech.glide.Glide.with(context);
    }

    public static BpgRequestManager with(Activity activity) {
        return (BpgRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    public static BpgRequestManager with(FragmentActivity activity) {
        return (BpgRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    public static BpgRequestManager with(Fragment fragment) {
        return (BpgRequestManager) com.bumptech.glide.Glide.with(fragment);
    }
}
