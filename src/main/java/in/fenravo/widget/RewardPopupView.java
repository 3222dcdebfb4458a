/*
 * Shows a small overlay window in the top right corner with a "+points" count, added directly
 * through WindowManager. One lazily created instance holds the window, its views and the pending
 * auto-hide timer. showRewardPoint either creates the popup or, if one is already up, updates the
 * number and restarts the three second timer. The popup is removed by the timer, by a tap that
 * opens the income page, or by hideIfShown or hidePopupWindow. Hiding clears all held views, so
 * the next show inflates fresh ones.
 */
package in.fenravo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.log.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import in.fenravo.App;
import in.fenravo.gp.R;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;

import java.util.concurrent.TimeUnit;

/**
 * 获取到游豆时候弹出的View
 */

public class RewardPopupView implements RelativeLayout.OnClickListener
{
	private WindowManager windowManager;
	private RelativeLayout popupView;
	
	private TextView pointsText;
	/**
	 * Subscriber of the current auto-hide timer. It is replaced on every schedule and cleared when
	 * the window is removed.
	 */
	private Subscriber<Object> subscription;
	
	/**
	 * True from just before addView until hidePopupWindow. It stops a second window from being
	 * added.
	 */
	private boolean popupShown = false;
	
	private static RewardPopupView instance;
	public static RewardPopupView getInstance()
	{
		// Lazy creation with no locking.
		if (instance==null) instance=new RewardPopupView();
		return instance;
	}

	private RewardPopupView()
	{
	}

	private void createPopupView(Context context, int point) {
        Logger.info("RewardPopupView", "createPopupView isPopupShown:" + popupShown + ", point:" + point);
        if (popupShown) {
            return;
        }
        Context appContext = context.getApplicationContext();
	    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // On API 25 and up the window is TYPE_APPLICATION, which needs an Activity's window token,
        // so any other context aborts here. Older versions use TYPE_TOAST or TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // 只能挂在Activity上
            if (!(context instanceof Activity)) {
                Logger.warn("not support TYPE_APPLICATION!");
                return;
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            // On the older branches the window manager and inflater come from the application
            // context rather than from the caller's context.
            context = appContext;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
            context = appContext;
	}
		// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input, and touches outside the popup, reach
		// the windows underneath.
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    
	    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    // Vertical offset from the top edge, taken from a dimension resource. Gravity keeps the
	    // popup on the right.
	    params.y = context.getResources().getDimensionPixelSize(R.dimen.gh);
        params.gravity = Gravity.TOP|Gravity.RIGHT;
        params.format = PixelFormat.TRANSPARENT;

	    params.windowAnimations = R.style.f0;
	    
	    initPopupView(context);

        // The flag is set before addView so that hidePopupWindow, when called from the catch
        // block, does not return early. It then resets the flag and drops the half-built views.
        popupShown = true;
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(popupView, params);
            setPoints(point);
            scheduleAutoHide();
        } catch (WindowManager.BadTokenException e) {
            Logger.warn("createPopupView error: " + e.getLocalizedMessage());
            hidePopupWindow();
        }
	}

	public boolean isPopupShown() {
        return popupShown;
    }

    /**
     * Only removes the popup on API 25 and up, where it sits on an Activity window. On older
     * versions the popup stays until its timer or a tap removes it.
     */
    public void hideIfShown() {
        if (!popupShown) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            hidePopupWindow();
        }
    }
	
	@Override
	public void onClick(View view)
	{
		// A click that arrives after the popup was hidden is ignored.
		if (isPopupShown()) {
            Logger.warn("onClick");
            Context context = view.getContext();
            // Opens the income page with its title, then removes the popup.
            FenravoWebViewActivity.startNewTask(context, AppConstants.todayIncomeUrl, context.getString(R.string.today_income));
            hidePopupWindow();
        }
	}
	
	private void setPoints(int points) {
		// For example, 15 shows "+15".
		pointsText.setText("+" + String.valueOf(points));
	}
	
	public void showRewardPoint(Context context, int point) {
		// User type 0 never sees the popup. A point count of 0 or less is dropped below.
		if (App.getInstance().getUserType() == 0) {
			return;
		}
        if (point <= 0) {
            Logger.info("showRewardPoint point error");
            return;
        }
		
		Logger.info("showRewardPoint point:" + point);
        // While a popup is up, its number is updated instead of adding a second window.
        if (isPopupShown()) {
            updatePopupWindow(point);
        } else {
            createPopupView(context, point);
        }
	}
	
	/**
	 * Emits one item after three seconds and delivers it on the main thread, where it hides the
	 * popup if it is still shown.
	 */
	void scheduleAutoHide() {
        subscription = new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                // The popup may already be gone after a tap or hideIfShown.
                if (popupShown) {
                    hidePopupWindow();
                }
            }
        };

        // 3秒后自动隐藏
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> subscriber.onNext(""))
          .delay(3L, TimeUnit.SECONDS)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(subscription);
    }
	
	private void initPopupView(Context context)
	{
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attach set to true, inflate returns the new RelativeLayout root, and that root is
        // the view added to the window.
        popupView = (RelativeLayout) li.inflate(R.layout.hv, new RelativeLayout(context), true);
		pointsText = popupView.findViewById(R.id.z6);
		popupView.setOnClickListener(this);
	}
	
	private void updatePopupWindow(int point) {
        setPoints(point);
        // Cancelling the old timer means the popup stays for three seconds after the latest
        // update. For example, points at 0 s and 2 s hide it at 5 s.
        subscription.unsubscribe();
        subscription = null;
        scheduleAutoHide();
        Logger.info("RewardPopupView", "updatePopupWindow point:" + point);
	}
	
	public void hidePopupWindow() {
        Logger.debug("RewardPopupView", "hidePopupWindow isPopupShown:" + popupShown);
        if (!popupShown) {
            return;
        }
        // The flag is cleared first, so repeated calls return at the check above.
        popupShown = false;
        if (windowManager != null && popupView != null) {
            Logger.warn("hidePopupWindow, status" + popupView.getRootView());
            // The timer is cancelled and the view removed only while it is still attached. The
            // references are dropped in either case.
            if (popupView.getRootView() != null && popupView.isAttachedToWindow()) {
                if (subscription != null) {
                    subscription.unsubscribe();
                    subscription = null;
                }
                windowManager.removeView(popupView);
            }
            popupView = null;
            pointsText = null;
            windowManager = null;
        }
	}
}
