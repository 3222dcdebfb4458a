/*
 * Runs the report screen for one item. It reads the item id from the launching intent, styles the
 * status bar and toolbar, and attaches a single FenravoReportFragment. A tap on the toolbar's send
 * item passes that id to the fragment's sendReport, which checks the input and sends the request.
 */
package in.fenravo.ui.report;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class FenravoReportActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Item id taken from the "fenravo_id" extra and handed to the fragment when the send item is
     * tapped.
     */
    private int fenravoId;
    private FenravoReportFragment reportFragment;

    private void initViews() {
        View statusBar = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(statusBar);
        setViewPadding(statusBar, true, false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
        setupToolbar(toolbar);
        toolbar.setTitle(R.string.report);
        applyFitsSystemWindows(toolbar);
        // The toolbar's navigation icon acts the same as the device back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        if (getIntent() != null) {
            // Without the extra, fenravoId stays 0 and is passed on as is when the report is sent.
            fenravoId = getIntent().getIntExtra("fenravo_id", 0);
        }
        initViews();
        // The lookup by tag runs before adding. After the activity is recreated, the fragment
        // manager has already restored the fragment, so adding again would stack a second one.
        reportFragment = (FenravoReportFragment) getSupportFragmentManager().findFragmentByTag("reportFrag");
        if (reportFragment == null) {
            reportFragment = new FenravoReportFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.lx, reportFragment, "reportFrag").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.d, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.vx) {
            // The fragment does all checking; an unselected reason or signed-out user is handled
            // there.
            reportFragment.sendReport(fenravoId);
        }
        return false;
    }
}
