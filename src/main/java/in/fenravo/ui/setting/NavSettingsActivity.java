/*
 * Hosts one settings fragment chosen by the nav_settings_enter_mode extra. createFragment maps
 * mode 1003 to AboutFragment with the about-us title. Any other mode, including a missing extra
 * read as 0, yields null, and the activity finishes at once. On back, mode 1 opens FenravoActivity
 * unless open_main_activity is stored as true.
 */
package in.fenravo.ui.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.SharedPrefsUtils;

public class NavSettingsActivity extends BaseActivity {

    private Toolbar toolbar;
    private int enterMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.am);
        toolbar = (Toolbar) findViewById(R.id.a9p);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(findViewById(R.id.b6));
        // Toolbar padding is applied only on LOLLIPOP and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            setViewPadding(toolbar, true, false);
        }
        Fragment fragment = createFragment();
        // Returning here skips the transaction and the navigation listener, so nothing is
        // committed after finish.
        if (fragment == null) {

            finish();
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.x6, fragment);
        transaction.commit();

        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private Fragment createFragment() {

        Fragment fragment = null;
        Bundle args = new Bundle();

        // Stored in the field so onBackPressed can read the same mode later.
        enterMode = getIntent().getIntExtra("nav_settings_enter_mode", 0);
        switch (enterMode) {

            case 1003:

                toolbar.setTitle(R.string.setting_about_us);
                fragment = AboutFragment.newInstance();
                break;
            default:

                break;
        }

        // setupToolbar runs after any title is set, for every mode.
        setupToolbar(toolbar);
        return fragment;
    }

    @Override
    public void onBackPressed() {

        // A missing flag counts as false, so in mode 1 the main activity is started before normal
        // back handling closes this one.
        if (enterMode == 1 && !SharedPrefsUtils.getBoolean3(this, "fenravo_prefs", "open_main_activity", false)) {

            Intent intent = new Intent();
            intent.setClass(this, FenravoActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
