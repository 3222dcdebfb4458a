/*
 * Hosts a navigation graph in the R.id.wz container, styles the system bars around it, and records
 * how it was entered so that backing out can also start FenravoActivity.
 */
package in.fenravo.ui.luckynumber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;

public class LuckyNumberActivity extends BaseActivity {

    private int enterMode;

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handed to the nav controller of the R.id.wz host, so it steps back inside the
        // graph instead of finishing the activity.
        return Navigation.findNavController(this, R.id.wz).navigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Entered with enter_mode 10, backing out also starts FenravoActivity, after the default
        // back handling has already run.
        if (enterMode == 10) {
            startActivity(new Intent(this, FenravoActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        View rootContainer = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootContainer);
        setViewPadding(rootContainer, true, false);
        setViewPadding(findViewById(R.id.wz), false, true);
        // The colour and flags set here are replaced on every resume by R.color.d3 with -1.
        setSystemBarColorAndFlags(R.color.fd, baseUiFlags);
        // With no intent or no extra, enterMode stays 0, so back never starts FenravoActivity.
        if (getIntent() != null) {
            enterMode = getIntent().getIntExtra("enter_mode", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSystemBarColorAndFlags(R.color.d3, -1);
    }
}
