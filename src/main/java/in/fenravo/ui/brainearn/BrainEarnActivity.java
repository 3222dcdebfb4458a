/*
 * Hosts one quiz session. It styles the system bars, reads the session id, entry mode and optional
 * active id from the launching intent, and places a BrainEarnFragment in the container. Back
 * presses go to that fragment's exit, so leaving mid-quiz passes through its confirmation.
 */
package in.fenravo.ui.brainearn;

import android.os.Bundle;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class BrainEarnActivity extends BaseActivity {

    int enterMode;
    /**
     * Read by the fragments. When it is null or empty, no answers or scores are sent to the server
     * and the reward row is hidden.
     */
    String activeId;


    private BrainEarnFragment brainEarnFragment;
    private int brainEarnId;

    @Override
    public void onBackPressed() {
        if (brainEarnFragment != null) {
            brainEarnFragment.exit();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        View root = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(root);
        setViewPadding(root, true, false);
        setViewPadding(findViewById(R.id.ds), false, true);
        setSystemBarColorAndFlags(R.color.fd, baseUiFlags);

        enterMode = getIntent().getIntExtra("enter_mode", 0);
        brainEarnId = getIntent().getIntExtra("extra_brain_earn_id", 1);
        activeId = getIntent().getStringExtra("extra_active_id");
        brainEarnFragment = BrainEarnFragment.newInstance(brainEarnId, enterMode);
        getSupportFragmentManager().beginTransaction().replace(R.id.ds, brainEarnFragment).commit();
    }
}
