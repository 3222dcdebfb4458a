/*
 * Rating prompt shown by AppRateManager. The rate button opens the rating page and the cancel
 * button opens feedback; both store has_rated so the prompt stops appearing. Close stores it only
 * when the don't-ask text was toggled on. Each of those three buttons dismisses the dialog and
 * logs its own event.
 */
package in.fenravo.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import in.fenravo.gp.R;
import in.fenravo.utils.AppUtils;
import in.fenravo.utils.CommonUtils;

public class RateDialog extends Dialog implements View.OnClickListener {

    private View okView;
    private View cancelView;
    private View closeView;

    private TextView dontAskText;
    /**
     * Starts false and flips on each tap of the don't-ask text.
     */
    private boolean dontAskChecked;

    public RateDialog(Context context) {

        this(context, R.style.ee);
    }

    public RateDialog(Context context, int theme) {

        super(context, theme);
        initViews();
    }

    private void initViews() {

        setContentView(R.layout.d0);
        okView = findViewById(R.id.it);
        cancelView = findViewById(R.id.ir);
        closeView = findViewById(R.id.iq);

        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        dontAskText = (TextView) findViewById(R.id.xa);
        dontAskText.setVisibility(View.VISIBLE);
        dontAskText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.it:

                AppUtils.rateApp(getContext());
                AppRateManager.setHasRated(getContext(), true);
                dismiss();
                CommonUtils.logEvent("rate_positive", getContext());
                break;
            case R.id.ir:

                AppRateManager.setHasRated(getContext(), true);
                AppUtils.openFeedback(getContext());
                dismiss();
                CommonUtils.logEvent("rate_negative", getContext());
                break;
            case R.id.iq:

                // With the toggle off, has_rated stays as it was, so maybeShowRateDialog can show
                // the prompt again later.
                if (dontAskChecked) {

                    AppRateManager.setHasRated(getContext(), true);
                }
                dismiss();
                CommonUtils.logEvent("rate_close", getContext());
                break;
            case R.id.xa:

                // The new state is applied to the view before the flag flips, so the selected
                // state and the flag always match.
                dontAskText.setSelected(!dontAskChecked);
                dontAskChecked = !dontAskChecked;

                break;
        }
    }
}
