/*
 * Shows a frameless dialog with one guide text picked by guideType, drawn behind transparent
 * system bars. Tapping the back view stores a false "first show" flag for that guide in prefs and
 * dismisses the dialog. Call setGuideType before the view is built, because buildView reads the
 * type once to choose the text.
 */
package in.fenravo.ui.fakebook;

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
import android.widget.TextView;

import in.fenravo.gp.R;
import in.fenravo.utils.SharedPrefsUtils;

/**
 * @description guide dialog for the game and fakebook sections
 */

public class FenravoGuideFragment extends DialogFragment {
    private Context context;
    // 3 shows the game guide, any other value the fakebook guide
    private int guideType = 7;

    private View buildView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.e2, container);
        View backView = view.findViewById(R.id.ms);
        // The listener reads guideType at tap time, so changing it after the view exists changes
        // the prefs key written but not the text shown.
        backView.setOnClickListener(v -> {
            if (guideType == 3) {
                SharedPrefsUtils.putBoolean(context, "fenravo_prefs", "first_show_game", false);
            } else {
                SharedPrefsUtils.putBoolean(context, "fenravo_prefs", "first_show_fakebook", false);
            }
            dismiss();
        });
        TextView guideText = view.findViewById(R.id.mv);
        if (guideType == 3) {
            guideText.setText(R.string.guide_game_text);
        } else {
            guideText.setText(R.string.guide_fakebook_text);
        }
        return view;
    }

    /**
     * Only affects the text if called before onCreateView.
     */
    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No dialog exists when the fragment is embedded as a plain view, so window setup is
        // skipped.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // The system bar color calls and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21. The
            // layout flags let content extend under the status and navigation bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured here for the click listener, which writes prefs after the view exists.
        context = getActivity();
        return buildView(inflater, container);
    }
}
