/*
 * Connects a guide shown over ShowVideoActivity to that activity. The shown guide view is passed
 * with this listener to ShowVideoGuideUtil.bindGuide, and a dismissal is forwarded to the
 * activity's onGuideDismiss.
 */
package in.fenravo.ui.showVideo;

import android.content.DialogInterface;
import android.view.View;

public final class GuideDismissListener implements ShowVideoGuideFragment.OnGuideListener {

    private final ShowVideoActivity activity;

    public GuideDismissListener(ShowVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGuideShown(View view) {
        ShowVideoGuideUtil.bindGuide(this, view);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.onGuideDismiss(dialog);
    }
}
