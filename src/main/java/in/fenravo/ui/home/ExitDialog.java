/*
 * Confirms leaving the app and, depending on the user type, either offers two hot videos to keep
 * watching or shows how long the app has been used today. The constructor builds the views at
 * once. For user type 0 it starts an async fetch whose results are drawn into two thumbnails and
 * tagged onto their rows; otherwise it computes today's use time from the session start plus a
 * per-day stored total. Button clicks log an analytics event, call the exit listener where
 * relevant and dismiss. Dismissal drops the context and listener, so a fetch that finishes later
 * draws nothing.
 */
package in.fenravo.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zhy.changeskin.SkinManager;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Joke;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.showVideo.ShowVideoActivity;
import in.fenravo.utils.ActivityTracker;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Exit Dialog with items to show.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
    /**
     * Cleared on dismiss; showItems and openVideo check it for null, so results arriving after
     * dismissal draw nothing and open nothing.
     */
    private Context context;

    private TextView minuteView;
    private TextView secondView;
    private OnExitListener listener;
    private List<ImageView> itemImages;
    /**
     * Today's use in milliseconds, set only by initTimeViews; it stays 0 for the item layout, so
     * logExit then reports "useTime 0".
     */
    private long useTime;

    public ExitDialog(Context context, OnExitListener listener) {
        this(context, R.style.ee, listener);
    }

    public ExitDialog(Context context, int themeResId, OnExitListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        // initViews runs in the constructor, so for user type 0 the video fetch starts as soon as
        // the dialog is created, before it is shown.
        initViews();
    }

    /**
     * Milliseconds used today: today's stored total plus time since the start. With nothing stored
     * yet, counting starts at the later of local midnight and the session start. For example, with 0
     * stored at 00:05:30 and a session begun before midnight the result is 330000.
     */
    private long getElapsedTime() {
        long startTs = ActivityTracker.sessionStartTime;
        if (getTodayUseTime() == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long todayTs = calendar.getTimeInMillis();
            todayTs = (todayTs / 1000) * 1000;
            startTs = Math.max(startTs, todayTs);
        }
        long time = System.currentTimeMillis();
        return time - startTs + getTodayUseTime();
    }

    private void initViews() {
        setContentView(R.layout.cd);
        findViewById(R.id.ip).setOnClickListener(this);
        findViewById(R.id.is).setOnClickListener(this);
        // User type 0 gets the two-video layout and every other type gets the use-time layout;
        // only one stub is inflated, so only that branch looks up its views.
        if (App.getInstance().getUserType() == 0) {
            ViewStub stub = (ViewStub) findViewById(R.id.mk);
            stub.inflate();
            initItemViews();
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.xe);
            stub.inflate();
            initTimeViews();
        }

        // Runs after the stub is inflated, so whichever layout was chosen is already in the view
        // tree.
        SkinManager.getInstance().injectSkin(findViewById(R.id.k8));
    }

    private void initItemViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            findViewById(R.id.is).setBackgroundResource(R.drawable.bd);
        }
        ImageView image1 = findViewById(R.id.pj);
        ImageView image2 = findViewById(R.id.pl);
        findViewById(R.id.pk).setOnClickListener(this);
        findViewById(R.id.pm).setOnClickListener(this);

        // Two image slots, matching the count of 2 requested in loadItems; getItemImage returns
        // null for any result beyond them.
        itemImages = new ArrayList<>();
        itemImages.add(image1);
        itemImages.add(image2);
        loadItems();
    }

    public long getTodayUseTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long todayTs = calendar.getTimeInMillis();
        // calendar.set leaves the millisecond field at its current value, so truncating to whole
        // seconds makes the midnight timestamp, and with it the preference key, the same for every
        // call on one day.
        todayTs = (todayTs / 1000) * 1000;

        // The per-day total is read under the midnight timestamp as key, defaulting to 0 when that
        // day has no entry yet.
        long val = SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", String.valueOf(todayTs), 0l);
        Logger.d("getTodayUseTime :" + val);
        return val;
    }

    private void initTimeViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            findViewById(R.id.is).setBackgroundResource(R.drawable.bd);
        }

        useTime = getElapsedTime();
        String minute = formatMinutes(useTime);
        // Seconds need the whole minutes back as a number, so the padded string is parsed again;
        // e.g. 125000 ms gives "02", then 125 - 2*60 = 5, shown as "05".
        String second = formatSeconds(useTime, Integer.valueOf(minute));

        minuteView = findViewById(R.id.j1);
        secondView = findViewById(R.id.j2);
        minuteView.setText(minute);
        secondView.setText(second);
    }

    private String formatMinutes(long useTime) {
        // Minutes are not capped at 59 or folded into hours: 6000000 ms gives 100, shown as "100";
        // only values below 10 get a leading zero.
        int val = (int) (((useTime / 1000) / 60));
        if (val < 10) {
            return "0" + val;
        } else {
            return String.valueOf(val);
        }
    }

    private String formatSeconds(long useTime, int minutes) {
        int val = (int) (((useTime / 1000) - minutes * 60));
        if (val < 10) {
            return "0" + val;
        } else {
            return String.valueOf(val);
        }
    }

    private void loadItems() {
        int accountId = SocialManager.getInstance().getAccountId();
        // Asks for two hot videos for the signed-in account; results are handled on the main
        // thread because showItems touches views.
        App.getInstance().getSettings().fetchHotVideos(accountId, 2)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Joke>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        common.util.log.Logger.error(e);
                    }

                    @Override
                    public void onNext(List<Joke> jokes) {
                        if (jokes != null && jokes.size() > 0) {
                            Logger.d("onNext:" + jokes.size());
                            showItems(jokes);
                        }
                    }
                });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // With these cleared, pending fetch results and openVideo do nothing, and the dialog no
        // longer holds the host context after it closes.
        context = null;
        listener = null;
    }

    @Override
    public void onBackPressed() {
        // Back acts like the exit button but logs no analytics event.
        if (listener != null) {
            listener.onExit();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pk:
            case R.id.pm:
                // The tag is the FenravoItem that showItems set on a thumbnail's parent view;
                // until a video has loaded there is no tag, so the click is ignored and the dialog
                // stays open.
                Object tag = v.getTag();
                if (tag != null && tag instanceof FenravoItem) {
                    openVideo((FenravoItem) tag);
                    dismiss();
                }
                break;
            case R.id.ip:
                // Keep watching only logs and closes; the exit listener is not called.
                logExit("keepWatching");
                dismiss();
                break;
            case R.id.is:
                if (listener != null) {
                    listener.onExit();
                }
                logExit("exit");
                dismiss();
                break;
        }
    }

    void logExit(String action) {
        Bundle params = new Bundle();
        params.putInt("user_rank", App.getInstance().getUserType());
        params.putString("item_id", "account");
        params.putString("item_name", String.valueOf(SocialManager.getInstance().getAccountId()));
        params.putString("content_type", "useTime " + useTime);
        FirebaseAnalytics.getInstance(getContext()).logEvent("exit_dialog_" + action, params);
    }

    private void showItems(List<Joke> jokes) {
        for (int i = 0; i < jokes.size(); i++) {
            ImageView imageView = getItemImage(i);
            if (imageView != null && context != null) {
                FenravoItem joke = FenravoItem.fromEntity(jokes.get(i));
                // Entries that fail conversion or lack a preview URL are skipped, so their rows
                // stay untagged and clicks on them do nothing.
                if (joke != null && !TextUtils.isEmpty(joke.mediaPreviewUrl)) {
                    MediaLoader.loadThumbBitmap(context, imageView, joke.mediaPreviewUrl, null,
                            R.color.eb, 0, com.bumptech.glide.Priority.HIGH);
                    ((View) imageView.getParent()).setTag(joke);
                }
            }
        }
    }

    private void openVideo(FenravoItem item) {
        // The context must be an Activity, since the intent is started for a result with request
        // code 11003, which the host activity receives.
        if (context != null) {
            Intent intent = new Intent(context, ShowVideoActivity.class);
            intent.putExtra("fenravo_item", item);
            intent.putExtra("fenravo_tab_item", 0);

            StringBuilder builder = new StringBuilder();
            // Label ids are joined with commas, e.g. ids 3 and 7 give "3,7"; an empty label list
            // gives an empty string.
            for (int i = 0; i < item.labels.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(String.valueOf(item.labels.get(i).getLabelId()));
            }
            intent.putExtra("fenravo_label", builder.toString());
            ((Activity) context).startActivityForResult(intent, 11003);
        }
    }

    private ImageView getItemImage(int pos) {
        if (itemImages != null && pos < itemImages.size()) {
            return itemImages.get(pos);
        }
        return null;
    }

    public interface OnExitListener {
        void onExit();
    }
}
