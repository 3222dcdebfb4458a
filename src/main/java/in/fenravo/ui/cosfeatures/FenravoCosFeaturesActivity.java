/*
 * Hosts CosFeatureFragment full screen, styling the system bars and padding the content beneath
 * them. The fragment is added only on a fresh start, because after recreation the fragment manager
 * restores the existing one and a second add would stack a duplicate. onResume picks the night or
 * day bar colour on every resume, so a skin change made elsewhere shows on return.
 */
package in.fenravo.ui.cosfeatures;

import android.os.Bundle;
import android.view.View;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class FenravoCosFeaturesActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        findViewById(R.id.no).setVisibility(View.GONE);

        View rootContentView = findViewById(R.id.os);

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(rootContentView);

        findViewById(R.id.no).setVisibility(View.GONE);
        setViewPadding(rootContentView, true, false);
        setViewPadding(findViewById(R.id.lx), true, false);
        findViewById(R.id.no).setVisibility(View.GONE);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.lx, CosFeatureFragment.createInstance())
                    .commit();
        }
    }

    @Override protected void onResume() {
        super.onResume();

        if (SkinManager.getInstance().needChangeSkin()) {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
        } else {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
        }
    }
}
