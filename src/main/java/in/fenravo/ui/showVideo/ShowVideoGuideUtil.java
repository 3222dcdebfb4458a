/*
 * Static helper whose bindGuide takes a guide listener and a view and does nothing.
 */
package in.fenravo.ui.showVideo;

import android.view.View;

public final class ShowVideoGuideUtil {

    public static void bindGuide(ShowVideoGuideFragment.OnGuideListener listener, View view_to_highlight) {
    }
}
