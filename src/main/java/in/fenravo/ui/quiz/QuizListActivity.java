/*
 * Creates the list fragment only on first launch. After recreation it looks up the fragment the
 * manager restored in the same container, so the list is not added twice. System bar styling is
 * set in onCreate and then replaced on every resume.
 */
package in.fenravo.ui.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;

/**
 * Shows the quiz list. With enter mode 10, back also opens FenravoActivity.
 */
public class QuizListActivity extends BaseActivity {

    /**
     * Read from the Intent in onCreate; 10 is the value QuizDetailActivity passes when it sends
     * the user back here.
     */
    private int enterMode;
    private QuizListFragment listFragment;

    @Override
    public void onBackPressed() {
        // FenravoActivity is started before this one finishes, so the user lands there instead of on
        // the previous screen.
        if (enterMode == 10) {
            startActivity(new Intent(getApplicationContext(), FenravoActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);

        View root = findViewById(R.id.os);

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");

        applyFitsSystemWindows(root);

        setViewPadding(root, true, false);
        setViewPadding(findViewById(R.id.zx), false, true);
        setSystemBarColorAndFlags(R.color.fd, baseUiFlags);

        if (getIntent() != null) {
            enterMode = getIntent().getIntExtra("enter_mode", 0);
        }

        // A non-null state means the fragment manager has already restored the fragment, so adding
        // another would stack a second list.
        if (savedInstanceState == null) {
            listFragment = QuizListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.zx, listFragment).commit();
        } else {
            listFragment = (QuizListFragment) getSupportFragmentManager().findFragmentById(R.id.zx);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSystemBarColorAndFlags(R.color.eo, -1);
    }
}
