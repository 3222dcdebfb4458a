/*
 * Wires a guide the same way as GuideDismissListener: the shown guide view goes with this listener
 * to ShowVideoGuideUtil.bindGuide. A dismissal, however, is forwarded to the activity's
 * onGuideDismissOther instead of onGuideDismiss.
 */
package in.fenravo.ui.showVideo;

import android.content.DialogInterface;
import android.view.View;

public final class GuideDismissListenerAlt implements ShowVideoGuideFragment.OnGuideListener {

    private final ShowVideoActivity activity;

    public GuideDismissListenerAlt(ShowVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGuideShown(View view) {
        ShowVideoGuideUtil.bindGuide(this, view);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.onGuideDismissOther(dialog);
    }
}
