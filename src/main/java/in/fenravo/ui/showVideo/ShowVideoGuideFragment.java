/*
 * Shows a guide layout as a frameless, full-screen dialog that closes itself after 3000 ms or when
 * tapped. newInstance records the layout. onCreateView inflates it, starts the dismiss timer and
 * notifies the listener. dismissGuide cancels the timer, records that the first-open guide was
 * seen, and dismisses. show adds the fragment with a state-loss-tolerant commit, and onDismiss
 * forwards to the listener.
 */
package in.fenravo.ui.showVideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import in.fenravo.gp.R;
import in.fenravo.utils.SharedPrefsUtils;

import java.lang.reflect.Field;

public class ShowVideoGuideFragment extends DialogFragment {

    private View guideView;
    /**
     * Captured in onCreateView and used by dismissGuide to write shared preferences.
     */
    private Context context;
    private OnGuideListener listener;
    /**
     * The message code used both for scheduling the auto-dismiss and for cancelling it.
     */
    private int dismissMessageWhat = 0;
    private int layoutResId = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismissMessageWhat) {
                dismissGuide();
            }
        }
    };

    private void dismissGuide() {
        // Clears any pending timer, so a tap followed by the timer does not dismiss twice.
        handler.removeMessages(dismissMessageWhat);
        // Only the default layout, 0 or fn, marks the first-open guide as seen; a guide such as fm
        // leaves the flag unchanged.
        if (layoutResId == 0 || layoutResId == R.layout.fn) {
            SharedPrefsUtils.putBoolean3(context, "fenravo_prefs", "first_video_show", false);
        }
        // Dismissing only while the fragment is attached and its activity is still running.
        if (isAdded() && !getActivity().isFinishing()) {
            dismissAllowingStateLoss();
        }
    }

    public static ShowVideoGuideFragment newInstance(int layoutResId) {

        ShowVideoGuideFragment fragment = new ShowVideoGuideFragment();
        // Kept in a field rather than in the arguments, so an instance the system recreates has 0,
        // and createGuideView then uses fn.
        fragment.layoutResId = layoutResId;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // On Lollipop and later the content extends under the system bars, and the status bar
            // is drawn transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog frame, with theme ej applied.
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Sets the two DialogFragment fields the way the normal show would, then commits
            // allowing state loss, so showing after the state is saved does not throw. Any
            // reflection failure falls back to the normal show.
            Field dismissed = getClass().getSuperclass().getDeclaredField("mDismissed");
            Field shownByMe = getClass().getSuperclass().getDeclaredField("mShownByMe");

            dismissed.setAccessible(true);
            shownByMe.setAccessible(true);
            dismissed.setBoolean(this, false);
            shownByMe.setBoolean(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.show(manager, tag);
        }
    }

    private View createGuideView(LayoutInflater inflater, ViewGroup content) {
        guideView = inflater.inflate(layoutResId == 0 ? R.layout.fn : layoutResId, content);
        guideView.findViewById(R.id.mo);
        guideView.setOnClickListener(v -> dismissGuide());

        // Starts the 3000 ms auto-dismiss as soon as the view exists.
        handler.sendEmptyMessageDelayed(dismissMessageWhat, 3000);

        if (listener != null) {
            // The listener gets the inflated view right after inflation, before it is returned.
            listener.onGuideShown(guideView);
        }
        return guideView;
    }

    public void setListener(OnGuideListener listener) {
        this.listener = listener;
    }

    public interface OnGuideListener {
        void onGuideShown(View view);

        void onDismiss(DialogInterface dialog);
    }
}
