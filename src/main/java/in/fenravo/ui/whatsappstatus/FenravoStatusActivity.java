package in.fenravo.ui.whatsappstatus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;

public class FenravoStatusActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, FenravoStatusActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a3);
        // Runs after setContentView so the views it looks up already exist in the inflated layout.
        initViews();
    }

    /**
     * Applies the skin colours to the system bars and adds the status fragment.
     */
    private void initViews() {
        // System bars
        final View mainContainer = findViewById(R.id.os);
        // The night bar colour is used when SkinManager.getInstance().needChangeSkin() is true, otherwise the day colour;
        // both use the same baseUiFlags.
        if (SkinManager.getInstance().needChangeSkin()) {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
        } else {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
        }
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(mainContainer);

        // Initialize fragment
        setViewPadding(findViewById(R.id.lx), true, true);
        findViewById(R.id.no).setVisibility(View.GONE);
        if (getSupportFragmentManager().findFragmentById(R.id.lx) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.lx, FenravoStatusFragment.newInstance())
                    .commit();
        }
    }
}
