/*
 * Shows the pass, decline and report controls for an item under review and draws the up/down
 * result as two animated bars with percentages. bind only stores the item and its up and down
 * counts. Taps go to onClick, which either opens a reason dialog or reports action 2 straight to
 * the HomeItemListener. The reason dialogs report the chosen reason code together with the action
 * of their button. applyVote, called with the review result, adds that vote to the stored counts,
 * shows the split and sets hasClicked, which stops later direct action-2 reports.
 */
package in.fenravo.widget;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;
import in.fenravo.utils.CommonUtils;

public class FenravoReviewPassLayout extends RelativeLayout implements ItemCallback,
                                                                     View.OnClickListener {
    private View progressPlaceholder;
    private View resultView;
    private ImageView upIcon, downIcon;
    private TextView upPercentText, downPercentText;
    /**
     * Reason code picked in the open dialog; -1 means none and blocks the report.
     */
    private int selectedReason = -1;
    protected HomeItemListener itemListener;
    /**
     * Pixel width shared by the two bars, fixed once after inflation; upPercent is kept so the
     * animation end step can read it.
     */
    private int totalBarLength, upPercent;
    /**
     * Copied from the item in bind and incremented locally by applyVote; the item's own int fields
     * stay unchanged.
     */
    private int upCount, downCount;
    private FenravoItem item;

    /**
     * Set by applyVote; once true, a tap on the a2l view no longer reports action 2.
     */
    private boolean hasClicked = false;

    public FenravoReviewPassLayout(Context context) {
        this(context, null);
    }

    public FenravoReviewPassLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoReviewPassLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.a2j).setOnClickListener(this);
        findViewById(R.id.a2c).setOnClickListener(this);
        findViewById(R.id.a2_).setOnClickListener(this);
        findViewById(R.id.a2l).setOnClickListener(this);

        progressPlaceholder = findViewById(R.id.a26);
        resultView = findViewById(R.id.a2k);
        upIcon = (ImageView) findViewById(R.id.y5);
        downIcon = (ImageView) findViewById(R.id.ks);
        upPercentText = (TextView) findViewById(R.id.y6);
        downPercentText = (TextView) findViewById(R.id.kt);
        // Screen width less 174 dp; e.g. a 1080 px screen at 3x density gives 1080 − 522 = 558 px.
        totalBarLength = CommonUtils.getScreenWidth() - CommonUtils.dpToPx(174);
        Logger.d("onFinishInflate totalBarLength:" + totalBarLength);
    }

    @Override
    public void setItemListener(HomeItemListener listener) {
        itemListener = listener;
    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void bind(int position, FenravoItem item, boolean visibleLoad, boolean hideTopics, int mode) {
        Logger.d(
                "bindFenravoItem fenravoItem up:" + item.upCount + " down:" + item.downCount
                        + " position:"
                        + position);
        this.upCount = item.upCount;
        this.downCount = item.downCount;
        this.item = item;
    }

    @Override
    public void bind(int position, FenravoItem fenravoItem, boolean visibleLoad, boolean hideTopics, int mode,
                                    boolean hideCity) {
        bind(position, fenravoItem, visibleLoad, hideTopics, mode);
    }

    @Override
    public void onDetachedFromList(boolean isNight) {

    }

    @Override
    public void onClick(View v) {
        // The default action 2 survives only for the a2l view; the three dialog branches and any
        // unknown id set -1, so this method sends nothing directly for them.
        int userAction = 2;
        Resources res = getContext().getResources();
        int resId = v.getId();
        if (resId == R.id.a2j) {
            String[] items = new String[]{ res.getString(R.string.porn),
                    res.getString(R.string.violence),
                    res.getString(R.string.ads)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            TextView customTitle = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.reason_dialog_title, null);
            customTitle.setText(R.string.report);
            builder.setCustomTitle(customTitle);
            // Row i of the report dialog maps to reportReasons[i], so the porn, violence and ads
            // rows send 5, 4 and 3.
            int[] reportReasons = new int[]{5, 4, 3};
            // Cleared so that a choice left over from an earlier dialog is not sent when OK is
            // pressed without a new pick.
            selectedReason = -1;
            builder.setSingleChoiceItems(items,
                                         -1,
                                         (dialog, which) -> selectedReason = reportReasons[which])
                       .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                       .setPositiveButton(R.string.ok, (dialog, which) -> {
                           dialog.dismiss();
                           // The report is sent with action 3 only after OK, and only if a row was
                           // chosen.
                           if (itemListener != null && selectedReason > 0) {
                               itemListener.onItemAction(selectedReason, item, 3);
                           }
                       })
                       .show();
            userAction = -1;
        } else if (resId == R.id.a2c) {
            String[] items = new String[]{ res.getString(R.string.review_pass_reason_funny),
                    res.getString(R.string.review_pass_reason_amazing) };
            // Pass reasons send 31 or 32 with action 0 as soon as a row is tapped.
            int[] reportReasons = new int[]{31, 32};
            showReasonDialog(R.string.review_pass_reason_title, 0, items, reportReasons);
            userAction = -1;
        } else if (resId == R.id.a2_) {
            userAction = -1;
            // Decline rows are shown with bold titles; the list order greeting, watermark, boring
            // lines up with codes 26, 24 and 21, which are sent with action 1.
            String greeting = res.getString(R.string.review_decline_reason_greeting);
            SpannableString greetingStr =  new SpannableString(greeting);
            greetingStr.setSpan(new StyleSpan(Typeface.BOLD), 0, greeting.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String boring = res.getString(R.string.review_decline_reason_boring);
            SpannableString boringStr =  new SpannableString(boring);
            boringStr.setSpan(new StyleSpan(Typeface.BOLD), 0, boring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String watermark = res.getString(R.string.review_decline_reason_watermark);
            SpannableString watermarkStr =  new SpannableString(watermark);
            // only the first line of the watermark reason is bold
            int index = watermark.indexOf("\n");
            // The watermark resource needs a line break, since indexOf returns -1 without one and
            // setSpan does not accept that end.
            watermarkStr.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence[] items = new CharSequence[]{ greetingStr, watermarkStr, boringStr };
            int[] reportReasons = new int[]{ 26, 24, 21};
            showReasonDialog(R.string.review_decline_reason_title, 1, items, reportReasons);
        } else if (resId != R.id.a2l) {
            userAction = -1;
        }
        Logger.i("onClick,  userAction:" + userAction + ", hasClicked:" + hasClicked);
        // Only action 2 reaches the listener here, with -1 as the reason, and only before any vote
        // result has been shown.
        if (userAction >= 0 && !hasClicked) {
            if (itemListener != null) {
                itemListener.onItemAction(-1, item, userAction);
            }
        }
    }

    /**
     * Row i of reasonTexts maps to reportReasons[i]. Tapping a row reports it with userAction at
     * once and closes the dialog; there is no OK button.
     */
    public void showReasonDialog(int titleResId, int userAction, CharSequence[] reasonTexts,
                                 int[] reportReasons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        ArrayAdapter<CharSequence> reasonAdapter =
                new ArrayAdapter<>(getContext(), R.layout.ig, R.id.a2i,
                                   reasonTexts);
        TextView title = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.reason_dialog_title, null);
        title.setText(titleResId);
        // Title text and close icon share a FrameLayout so the 14 dp icon can sit at the end, 20
        // dp from the top and 16 dp from the right.
        FrameLayout titleContainer = new FrameLayout(getContext());
        titleContainer.addView(title);
        ImageView closeView = new ImageView(getContext());
        closeView.setImageResource(R.drawable.ix);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                CommonUtils.dpToPx(14), CommonUtils.dpToPx(14));
        lp.gravity = Gravity.END;
        lp.topMargin = CommonUtils.dpToPx(20);
        lp.rightMargin = CommonUtils.dpToPx(16);
        titleContainer.addView(closeView, lp);
        AlertDialog alertDialog = builder.setCustomTitle(titleContainer)
                                         .setSingleChoiceItems(reasonAdapter,
                                                               -1,
                                                               (dialog, which) -> {
                                                                   selectedReason = reportReasons[which];
                                                                   if (itemListener != null
                                                                           && selectedReason > 0) {
                                                                       itemListener.onItemAction(selectedReason,
                                                                                                 item,
                                                                                                 userAction);
                                                                   }
                                                                   dialog.dismiss();
                                                               })
                                         .create();
        alertDialog.show();
        alertDialog.getListView().setDivider(ContextCompat.getDrawable(getContext(), R.drawable.cx));
        alertDialog.getListView().setFooterDividersEnabled(false);
        alertDialog.getListView().setOverscrollFooter(new ColorDrawable(
                ContextCompat.getColor(getContext(), android.R.color.transparent)));
        // Set last because the lambda needs the created dialog.
        closeView.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Results 0 and 1 count as an up and a down vote; any other value returns before touching the
     * views.
     */
    public void applyVote(int reviewResult) {
        boolean upVote;
        if (reviewResult == 0) {
            upVote = true;
        } else if (reviewResult == 1) {
            upVote = false;
        } else {
            return;
        }
        progressPlaceholder.setVisibility(GONE);
        resultView.setVisibility(VISIBLE);
        if (upVote) {
            this.upCount++;
        } else {
            this.downCount++;
        }
        Logger.d("bindFenravoItem pass:" + upVote + " upCount:" + upCount + " downCount:" + downCount);
        // Integer percent, truncated: up 2 and down 1 after the vote give 200 / 3 = 66, so the
        // texts read 66% and 34%. The increment above makes the sum at least 1 as long as the
        // stored counts are not negative.
        this.upPercent = this.upCount * 100 / (this.upCount + this.downCount);
        upPercentText.setText(String.valueOf(upPercent) + '%');
        downPercentText.setText(String.valueOf(100 - upPercent) + '%');

        // E.g. 558 px at 66% gives an up bar of 368 px and a down bar of 190 px; the two always
        // add up to the full length.
        int upBarLength = this.totalBarLength * upPercent / 100;
        int downBarLength = this.totalBarLength - upBarLength;
        // At 100% or 0% only the winning bar animates, 6 dp shorter; the other icon is tinted and
        // shown when that animation reaches its end.
        if (upPercent == 100) {
            animateBar(upIcon, 0, upBarLength - CommonUtils.dpToPx(6));
            upIcon.setVisibility(VISIBLE);
        } else if (upPercent == 0) {
            animateBar(downIcon, 0, downBarLength - CommonUtils.dpToPx(6));
            downIcon.setVisibility(VISIBLE);
        } else {
            animateBar(upIcon, 0, upBarLength);
            animateBar(downIcon, 0, downBarLength);
            upIcon.setVisibility(VISIBLE);
            downIcon.setVisibility(VISIBLE);
        }
        upPercentText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.o));
        downPercentText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.o));
        upPercentText.setVisibility(VISIBLE);
        downPercentText.setVisibility(VISIBLE);
        hasClicked = true;
    }

    private void animateBar(final View theView, final int startValue, final int endValue) {
        // Runs from 1 to 100 over 500 ms at an accelerating pace. Each step sets the width to
        // start + fraction × (end − start), so for an end of 368 the first frame is 3 px and the
        // last is 368.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(1, 100);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) ((Integer) animation.getAnimatedValue()).intValue() / 100.0f;
                theView.getLayoutParams().width = mEvaluator.evaluate(fraction, startValue, endValue);
                theView.requestLayout();
                // Only the last frame reaches fraction 1.0, since 100 / 100 is exact. Both bars
                // run this check, but only the one-sided cases at 100% or 0% act on it.
                if (fraction == 1.0) {
                    if (upPercent == 100) {
                        downIcon.setColorFilter(
                                ContextCompat.getColor(getContext(), R.color.a1));
                        downIcon.setVisibility(VISIBLE);
                    } else if (upPercent == 0) {
                        upIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.z));
                        upIcon.setVisibility(VISIBLE);
                    }
                }
            }
        });
        widthAnimator.setInterpolator(new AccelerateInterpolator());
        widthAnimator.setDuration(500).start();
    }
}
