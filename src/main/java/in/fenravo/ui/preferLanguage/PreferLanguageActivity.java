/*
 * Hosts PreferLanguageFragment in a content container, with the app's status bar and navigation
 * bar styling applied first.
 */
package in.fenravo.ui.preferLanguage;

import android.os.Bundle;
import android.view.ViewGroup;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class PreferLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ao);
        ViewGroup content = (ViewGroup) findViewById(R.id.lx);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(content);
        setViewPadding(content, true, false);

        // The fragment replaces whatever the container holds and later returns the chosen language
        // text as this activity's result.
        PreferLanguageFragment fragment = PreferLanguageFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lx, fragment)
                .commit();
    }
}
