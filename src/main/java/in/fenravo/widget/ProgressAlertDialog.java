/*
 * Wraps an AlertDialog around a horizontal progress bar with a bold percentage label, an optional
 * message, an optional extra view and a cancel button. Until onCreate inflates the layout the bar
 * does not exist, so each progress setter stores its value in a field. Once the bar is there,
 * onCreate replays those stored values through the same setters. Each change to a live bar calls
 * postProgressUpdate, which queues at most one message 0 for the handler that recomputes the
 * percentage label. setProgressStyle, setExtraViewVisible and setMessageText shape the layout only
 * when called before the dialog is first created, and both the cancel button and the back key
 * notify the CancelListener.
 */
package in.fenravo.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.gp.R;

import java.text.NumberFormat;

public class ProgressAlertDialog extends AlertDialog {

    /**
     * Used by onCreate to inflate the layout and read style attributes; dismiss clears it.
     */
    private Context     context;
    private boolean     extraViewVisible;
    private View        extraView;
    private String      messageText;
    private TextView    messageView;
    private TextView    secondaryMessageView;
    private Handler     progressHandler;        // used to posting the progress update event
    private NumberFormat percentFormat;         // used to format percentage

    private TextView    percentText;
    private ProgressBar progressBar;
    private Drawable    indeterminateDrawable;  // the indeterminate progress drawable
    private Drawable    progressDrawable;       // the full progress drawable

    private CancelListener cancelListener;
    private View           cancelButton;
    /**
     * True between onStart and onStop.
     */
    private boolean        shown;

    /**
     * Only STYLE_HORIZONTAL builds a layout in onCreate; with any other style the bar is never
     * created and every setter keeps storing values.
     */
    private int progressStyle = ProgressDialog.STYLE_HORIZONTAL;

    // progress states, set them if the progress bar is not initialised.
    private int         max;
    private int         progress;
    private int         secondaryProgress;
    private boolean     indeterminate;
    private CharSequence pendingMessage;
    /**
     * Increments made before the bar exists are summed, so calling incrementProgressBy(3) twice
     * leaves 6 to replay.
     */
    private int           pendingProgressIncrement;
    private int           pendingSecondaryIncrement;

    public ProgressAlertDialog(Context context) {
        super(context);
        this.context = context;
        setupPercentFormat();
    }

    /**
     * Increment the progress bar by the specified value
     *
     * @see ProgressBar#incrementProgressBy(int)
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            postProgressUpdate();
        } else {
            pendingProgressIncrement += diff;
        }
    }

    /**
     * Sends message 0 only for the horizontal style, only once the handler exists, and only when
     * no message 0 is already queued. A burst of updates before the handler runs therefore
     * recomputes the label once.
     */
    private void postProgressUpdate() {
        if (progressStyle == ProgressDialog.STYLE_HORIZONTAL && progressHandler != null &&
                !progressHandler.hasMessages(0)) {
            progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Increment the secondary progress bar by the specified value
     *
     * @see ProgressBar#incrementSecondaryProgressBy(int)
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            postProgressUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            postProgressUpdate();
        } else {
            this.max = max;
        }
    }

    /**
     * Like the other setters, this checks whether the bar exists. Before the bar exists, the value
     * is just stored.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            postProgressUpdate();
        } else {
            progress = value;
        }
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }


    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            postProgressUpdate();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.context = null;
    }

    /**
     * The listener is told before the base class cancels the dialog.
     */
    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed");
        if (cancelListener != null) cancelListener.onCancel();
        super.onBackPressed();
    }

    /**
     * Everything here runs before super.onCreate, because AlertDialog builds its content there and
     * must already hold the view passed to setView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        TypedArray a = this.context.obtainStyledAttributes(null, R.styleable.AlertDialog,
                                                           R.attr.af, 0);

        if (progressStyle == ProgressDialog.STYLE_HORIZONTAL) {
            // A Handler built with the no-argument constructor is bound to the thread running
            // onCreate, the main thread, so handleMessage may write to percentText.
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = progressBar.getProgress(), max = progressBar.getMax();
                    if (percentFormat != null) {
                        // Ratio of progress to max as a fraction, which the percent format turns
                        // into a whole percentage; for example, 50 of 200 gives 0.25 and a label
                        // of 25%.
                        double d = (double) progress / (double) max;
                        String string = percentFormat.format(d);
                        SpannableString spannableString = new SpannableString(string);
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                spannableString.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentText.setText(spannableString);
                    } else {
                        percentText.setText("");
                    }
                }
            };
            // layout attribute at index 11 of the AlertDialog styleable
            View view = inflater.inflate(a.getResourceId(11, R.layout.ca), null);
            progressBar = (ProgressBar) view.findViewById(R.id.zl);
            messageView = (TextView) view.findViewById(R.id.zr);
            // Text from setMessageText is shown here; when it is empty, the message view keeps the
            // visibility set in the layout.
            if (!TextUtils.isEmpty(messageText)) {
                messageView.setText(messageText);
                messageView.setVisibility(View.VISIBLE);
            }
            this.percentText = (TextView) view.findViewById(R.id.zq);
            this.extraView = view.findViewById(R.id.ea);
            // extraViewVisible is read only here, so changing it after creation has no effect.
            this.extraView.setVisibility(extraViewVisible ? View.VISIBLE : View.GONE);
            this.cancelButton = view.findViewById(R.id.e_);
            this.cancelButton.setOnClickListener(v -> onCancelClicked());

            setView(view);
        }
        a.recycle();

        // Max is replayed first so that a stored progress above the bar's default max of 100, such
        // as max 200 then progress 150, is not clamped. Only positive stored values are replayed,
        // so zero, a negative value or a negative net increment leaves the bar at its default.
        if (max > 0) setMax(max);
        if (progress > 0) setProgress(progress);
        if (secondaryProgress > 0) setSecondaryProgress(secondaryProgress);
        // Increments are applied after setProgress, so calling setProgress(10) and
        // incrementProgressBy(5) before showing gives 15 in either call order.
        if (pendingProgressIncrement > 0) incrementProgressBy(pendingProgressIncrement);
        if (pendingSecondaryIncrement > 0) incrementSecondaryProgressBy(pendingSecondaryIncrement);
        if (progressDrawable != null) setProgressDrawable(progressDrawable);
        if (indeterminateDrawable != null) setIndeterminateDrawable(indeterminateDrawable);
        if (pendingMessage != null) setMessage(pendingMessage);

        // Applied unconditionally, so the stored flag, false unless set, always reaches the bar.
        setIndeterminate(indeterminate);

        // Forces a first label update even when nothing was replayed.
        postProgressUpdate();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    /**
     * With the horizontal style the message goes to AlertDialog; before the bar exists it is
     * stored and replayed from onCreate.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (progressStyle == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                secondaryMessageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }

    /** Sets the format for percentage */
    private void setupPercentFormat() {
        // The percent instance multiplies by 100 and adds the locale's percent sign; with zero
        // fraction digits every label is a whole number.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(drawable);
        } else {
            progressDrawable = drawable;
        }
    }

    public void setIndeterminateDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(drawable);
        } else {
            indeterminateDrawable = drawable;
        }
    }

    public void setExtraViewVisible(boolean extraViewVisible) { this.extraViewVisible = extraViewVisible;}

    /**
     * Notifies the same listener as the back key, then dismisses.
     */
    private void onCancelClicked() {
        Logger.d("onCancelClick");
        if (cancelListener != null) cancelListener.onCancel();
        dismiss();
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setMessageText(String msg) { messageText = msg;}

    public void setCancelListener(CancelListener cancelListener) {this.cancelListener = cancelListener;}

    /**
     * Notified by the cancel button and by the back key before the dialog goes away.
     */
    public interface CancelListener {
        void onCancel();
    }

}
