/*
 * Shows a frameless first-run guide dialog over the review screen. Its single button stores
 * first_show_review as false, which stops FenravoReviewActivity.showGuideIfFirst from showing it
 * again, then closes the dialog.
 */
package in.fenravo.ui.review;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import in.fenravo.gp.R;
import in.fenravo.utils.SharedPrefsUtils;

public class FenravoReviewGuideFragment extends android.support.v4.app.DialogFragment {
    /**
     * Captured in onCreateView so the click listener can write preferences after the view exists.
     */
    private Context context;

    private View createGuideView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.f5, container);
        root.findViewById(R.id.mt).setOnClickListener(v -> {
            SharedPrefsUtils.putBoolean3(context, "fenravo_prefs",
                    "first_show_review", false);
            dismiss();
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // The status bar color and the window flags need API 21 (Lollipop). Older versions
            // keep the default window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is created, for the frame and theme to
        // apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ej);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        return createGuideView(inflater, container);
    }
}
