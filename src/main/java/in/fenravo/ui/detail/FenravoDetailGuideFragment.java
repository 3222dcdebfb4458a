/*
 * A frameless dialog fragment that shows a guide layout over the detail page. On Lollipop and
 * later, it lets the content extend under a transparent status bar. Tapping the tips view stores
 * first_show_detail as false in fenravo_prefs and dismisses the dialog.
 */
package in.fenravo.ui.detail;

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

public class FenravoDetailGuideFragment extends DialogFragment {

    private Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // Clears the translucent bar flags, lays the content out behind the status and
            // navigation bars, and paints the status bar transparent; older versions keep the
            // default window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                        .FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                        .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ej);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept for the click handler, which writes preferences long after this call returns.
        context = getActivity();
        return createView(inflater, container);
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dw, container);
        View tips = view.findViewById(R.id.mo);
        tips.setOnClickListener(v -> {
            // The flag is written before dismissing. Dismissal happens only while attached and
            // while the activity isn't finishing, and dismissAllowingStateLoss still works after
            // the state has been saved.
            SharedPrefsUtils.putBoolean(context, "fenravo_prefs", "first_show_detail",
                    false);
            if (isAdded() && !getActivity().isFinishing()) {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }
}
