/*
 * Hosts FBFriendsFragment under a toolbar titled with the Facebook friends string and gives the
 * fragment a snackbar for errors. onCreate sets the layout, then prepares the system bars, padding
 * and toolbar back button. Last, it places a new fragment in the container.
 */
package in.fenravo.ui.search;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class FBFriendsSearchActivity extends BaseActivity {

    private FBFriendsFragment friendsFragment;

    private View snackbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        // Must run before any error arrives, because showSnackbar uses the snackbarView set here.
        initViews();

        friendsFragment = FBFriendsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lx, friendsFragment)
                .commit();
    }


    private void initViews() {
        snackbarView = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");

        applyFitsSystemWindows(snackbarView);
        setViewPadding(snackbarView, true, false);

        View fragmentContainer = findViewById(R.id.lx);
        setViewPadding(fragmentContainer, false, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
        toolbar.setTitle(R.string.facebook_friends);

        applyFitsSystemWindows(toolbar);
        // The toolbar navigation icon acts like the back key.
        toolbar.setNavigationOnClickListener(view ->
                onBackPressed()
        );
    }

    /**
     * Shows the message briefly, anchored to the view found in initViews.
     */
    public void showSnackbar(int errStringId) {

        Snackbar.make(snackbarView, errStringId, Snackbar.LENGTH_SHORT).show();
    }
}
