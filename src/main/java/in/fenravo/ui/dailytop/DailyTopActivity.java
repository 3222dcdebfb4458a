/*
 * Hosts the daily top screen. It inflates the layout, styles the system bars and places a
 * DailyTopicFragment in the container. Leaving by back press goes through openHomeAndFinish, which
 * opens FenravoActivity with tab_id 5 and finishes this activity.
 */
package in.fenravo.ui.dailytop;

import android.content.Intent;
import android.os.Bundle;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;

public class DailyTopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        initViews();
    }

    private void initViews() {

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        setViewPadding(findViewById(R.id.lx), false, false);
        setupImmersiveStatusBar();
        setSystemBarColorAndFlags(R.color.fd, baseUiFlags);

        // The null check keeps a recreated activity from adding a second fragment on top of the
        // one the fragment manager restores into the container.
        if (getSupportFragmentManager().findFragmentById(R.id.lx) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lx, DailyTopicFragment.newInstance())
                    .commit();
        }
    }

    public void openHomeAndFinish() {
        Intent intent = new Intent(this, FenravoActivity.class);
        intent.putExtra("tab_id", 5);
        startActivity(intent);

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openHomeAndFinish();
    }
}
