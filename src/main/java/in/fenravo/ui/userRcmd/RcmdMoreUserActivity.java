/*
 * Hosts the recommended-users screen: it styles the system bars and toolbar, then places one
 * RcmdMoreUserFragment in its container.
 */
package in.fenravo.ui.userRcmd;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class RcmdMoreUserActivity extends BaseActivity{
    public RcmdMoreUserFragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);
        initViews();
        // After recreation the FragmentManager has already restored the fragment, so it is looked
        // up rather than added again, which would stack a second list.
        if (savedInstanceState != null) {
            fragment = (RcmdMoreUserFragment) getSupportFragmentManager().findFragmentById(R.id.lx);
        }
        if (fragment == null) {
            fragment = RcmdMoreUserFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.lx,fragment).commit();
        }
    }
    private void initViews() {
        final View rootView = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootView);
        setViewPadding(rootView, true, false);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
        toolbar.setTitle(R.string.recommend_more_user);
        applyFitsSystemWindows(toolbar);
        // The toolbar's navigation icon acts as the back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
