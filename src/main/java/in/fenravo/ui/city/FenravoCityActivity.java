/*
 * Builds the city screen in onCreate. It sets the layout, attaches the keyboard resizer on newer
 * releases, and reads the city name and id extras. It stops early when the name is missing;
 * otherwise it styles the system bars and toolbar and places the city fragment in the R.id.lx
 * container.
 */
package in.fenravo.ui.city;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.util.log.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.KeyboardResizer;

/**
 * Hosts one FenravoCityFragment for the city name and id taken from the launching intent.
 */
public class FenravoCityActivity extends BaseActivity {

    private String cityName;
    private int cityId;
    private FrameLayout container;
    private FenravoCityFragment cityFragment;


    /**
     * Must run after cityName and cityId are read from the intent, because the toolbar title and
     * any newly built fragment both use them.
     */
    private void initViews() {
        View coordinatorLayout = findViewById(R.id.os);
        findViewById(R.id.lx).setBackgroundColor(ContextCompat.getColor(this, R.color.base_page_bg_day));

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        setViewPadding(coordinatorLayout, true, false );
        Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
        toolbar.setTitle(cityName);
        // Takes the toolbar's child at index 1 as its title view and gives it a 17dp square icon
        // with 5dp padding on the left.
        TextView title = (TextView) toolbar.getChildAt(1);
        Drawable leftDraw = ContextCompat.getDrawable(this, R.drawable.kt);
        leftDraw.setBounds(0, 0, CommonUtils.dpToPx(17.0F), CommonUtils.dpToPx(17.0F));
        title.setCompoundDrawables(leftDraw, null, null, null);
        title.setCompoundDrawablePadding(CommonUtils.dpToPx(5.0F));
        applyFitsSystemWindows(toolbar);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());//返回上一个界面

        container = (FrameLayout) findViewById(R.id.lx);
        // Overrides the day background set at the top of this method whenever the skin manager
        // reports that a skin change is needed.
        if(SkinManager.getInstance().needChangeSkin()) {
            container.setBackgroundColor(ContextCompat.getColor(this, R.color.base_page_bg_night));
        } else {
            container.setBackgroundColor(ContextCompat.getColor(this, R.color.base_page_bg_day));
        }
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into R.id.lx, so looking it up first keeps a second copy from being added.
        cityFragment = (FenravoCityFragment) getSupportFragmentManager().findFragmentById(R.id.lx);
        if (cityFragment == null) {
            cityFragment = FenravoCityFragment.newInstance(cityName,cityId);
            // The fragment is added only when the container does not already hold one.
            getSupportFragmentManager().beginTransaction().add(R.id.lx, cityFragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a3);
        // KeyboardResizer is attached only on API levels above KitKat (19).
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            KeyboardResizer.attach(this);
        }
        cityName = getIntent().getStringExtra("fenravo_city");
        // A missing id extra defaults to 0.
        cityId = getIntent().getIntExtra("fenravo_id", 0);
        // An empty or missing name logs an error and finishes before any view setup, so initViews
        // never runs without a title.
        if (TextUtils.isEmpty(cityName)) {
            Logger.error("start city detail fail!  bad cityname");
            finish();
            return;
        }

        initViews();

    }
}
