/*
 * Lets the user pick one of three auto-play options and returns the choice to the caller. start
 * launches the activity for a result, with the current option in an extra. onCreate reads that
 * extra into selectedState before initViews draws the matching check mark. Tapping a row moves the
 * check mark, the confirm button returns the choice with RESULT_OK, and the navigation button
 * cancels.
 */
package in.fenravo.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;

/**
 * Activity to choose the auto-play option.
 */
public class AutoPlaySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key of the selected option
     */
    public static String EXTRA_CURRENT_STATE = "extra_current_state";

    /**
     * Rows and check marks pair by index: 0 with never, 1 with Wi-Fi only, and 2 with any network.
     */
    private RelativeLayout layoutOption0;
    private ImageView checkOption0;
    private RelativeLayout layoutOption1;
    private ImageView checkOption1;
    private RelativeLayout layoutOption2;
    private ImageView checkOption2;

    /**
     * -1 means nothing is selected. It is also the default when the launching intent lacks the
     * extra.
     */
    private int selectedState = -1;

    private void confirmSelection() {
        // With no choice made, the activity stays open and shows a toast instead of returning -1.
        if (selectedState == -1) {
            Toast.makeText(this, R.string.option_none_select, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        // The result uses the same extra key that carried the starting option in.
        intent.putExtra(EXTRA_CURRENT_STATE, selectedState);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Open {@link AutoPlaySettingActivity} for result with the current option preselected.
     *
     * @param activity The activity who startup {@link AutoPlaySettingActivity}.
     * @param requestCode the request code to be used in {@link Activity#startActivityForResult(Intent, int)}
     */
    public static void start(Activity activity, int currentState, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AutoPlaySettingActivity.class);
        intent.putExtra(EXTRA_CURRENT_STATE, currentState);
        activity.startActivityForResult(intent, requestCode);
    }

    public void initViews() {
        // The root view gets system bar styling, window fitting and padding before the toolbar
        // inside it is set up.
        final ViewGroup bgView = (ViewGroup) findViewById(R.id.co);

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(bgView);


        setViewPadding(bgView, true, false);

        Toolbar toolbar = (Toolbar) bgView.findViewById(R.id.p0);
        toolbar.setTitle(R.string.prefer_language);


        pauseVideoIn(toolbar);
        // Sets RESULT_CANCELED with no data and goes back, so the caller receives no option.
        toolbar.setNavigationOnClickListener((View v) -> {
            setResult(Activity.RESULT_CANCELED, null);
            onBackPressed();
        });

        toolbar.findViewById(R.id.a_5).setOnClickListener((View v) -> {
            confirmSelection();
        });

        layoutOption0 = (RelativeLayout) findViewById(R.id.cm);
        checkOption0 = (ImageView) findViewById(R.id.cn);
        layoutOption0.setOnClickListener(this);
        layoutOption1 = (RelativeLayout) findViewById(R.id.cp);
        checkOption1 = (ImageView) findViewById(R.id.cr);
        layoutOption1.setOnClickListener(this);
        layoutOption2 = (RelativeLayout) findViewById(R.id.cs);
        checkOption2 = (ImageView) findViewById(R.id.cq);
        layoutOption2.setOnClickListener(this);

        // A starting value that matches none of the three constants, such as -1, leaves every
        // check mark as the layout defines it.
        if (selectedState == AppConstants.autoPlayNever) {
            checkOption0.setVisibility(View.VISIBLE);
            checkOption1.setVisibility(View.GONE);
            checkOption2.setVisibility(View.GONE);
        } else if (selectedState == AppConstants.autoPlayWifi) {
            checkOption0.setVisibility(View.GONE);
            checkOption1.setVisibility(View.VISIBLE);
            checkOption2.setVisibility(View.GONE);
        } else if (selectedState == AppConstants.autoPlayAnyNetwork) {
            checkOption0.setVisibility(View.GONE);
            checkOption1.setVisibility(View.GONE);
            checkOption2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case shows exactly one check mark. The choice only leaves the activity when
        // confirmSelection runs.
        switch (v.getId()) {
            case R.id.cm:
                checkOption0.setVisibility(View.VISIBLE);
                checkOption1.setVisibility(View.GONE);
                checkOption2.setVisibility(View.GONE);
                selectedState = AppConstants.autoPlayNever;
                break;
            case R.id.cp:
                checkOption0.setVisibility(View.GONE);
                checkOption1.setVisibility(View.VISIBLE);
                checkOption2.setVisibility(View.GONE);
                selectedState = AppConstants.autoPlayWifi;
                break;
            case R.id.cs:
                checkOption0.setVisibility(View.GONE);
                checkOption1.setVisibility(View.GONE);
                checkOption2.setVisibility(View.VISIBLE);
                selectedState = AppConstants.autoPlayAnyNetwork;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a2);
        if (getIntent() != null) {
            selectedState = getIntent().getIntExtra(EXTRA_CURRENT_STATE, -1);
        }
        // initViews must run after selectedState is read, because it draws the first check mark
        // from that value.
        initViews();
    }



}
