/*
 * Shows a full-screen dialog with an animated vector drawable above a text view, and runs the
 * animation only while the dialog is up. The constructor builds the window, inflates the layout
 * and puts the drawable in the text view's top compound slot. show and hide read the drawable back
 * from that slot, so they rely on the constructor having put it there.
 */
package in.fenravo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import in.fenravo.gp.R;

public class LoadingDialog {
    private Dialog dialog = null;
    private TextView loadingView = null;

    public LoadingDialog(Context context) {
        //Dialog初始化
        dialog = new Dialog(context, R.style.eg);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FLAG_LAYOUT_NO_LIMITS with FLAG_LAYOUT_IN_SCREEN lets the window extend past the screen
        // decorations, so together with MATCH_PARENT it covers the whole display.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.cp);
        loadingView = (TextView) dialog.findViewById(R.id.aa0);
        Drawable loadingDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.a_);
        // The drawable goes in the top slot, which is index 1 of start, top, end, bottom. show and
        // hide read that same index.
        loadingView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, loadingDrawable, null, null);
        ((TextView) dialog.findViewById(R.id.aa1)).setVisibility(View.GONE);
        checkSdkVersion(context);
    }

    private void checkSdkVersion(Context context) {
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
        // If AnimatedVectorDrawableCompat.create returned null, this slot is null and the dialog
        // shows without animation.
        Drawable loadingDrawable = loadingView.getCompoundDrawablesRelative()[1];
        if (loadingDrawable != null){
            if (loadingDrawable instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) loadingDrawable).start();
            }
        }
    }

    public void hide() {
        Drawable loadingDrawable = loadingView.getCompoundDrawablesRelative()[1];
        if (loadingDrawable != null){
            if (loadingDrawable instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) loadingDrawable).stop();
            }
        }

        // The animation is stopped before dismissing, so it does not keep running while the dialog
        // is hidden.
        dialog.dismiss();
    }
}
