/*
 * Shows a two-page ranking screen: a toolbar with back navigation sits above tabs bound to a
 * ViewPager that RankPagerAdapter fills. onCreate reads the starting page from the intent, then
 * initViews builds the adapter, gives it its tabs and selects that page.
 */
package in.fenravo.ui.rank;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class FenravoRankActivity extends BaseActivity {
    private RankPagerAdapter pagerAdapter;
    /**
     * Index of the page selected after setup. It is 0 (the weekly tab) unless the "sub_tab_id"
     * extra says otherwise, for example 1 opens the daily tab.
     */
    private int subTabIndex = 0;

    private void initViews() {
        View coordinatorLayout = this.findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(coordinatorLayout);
        setViewPadding(coordinatorLayout, true, false);
        Toolbar toolbar = this.findViewById(R.id.p0);
        toolbar.setTitle(R.string.top_author);
        applyFitsSystemWindows(toolbar);
        // The toolbar's navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener(v -> FenravoRankActivity.this.onBackPressed());
        TabLayout tabLayout = coordinatorLayout.findViewById(R.id.oz);
        ViewPager viewPager = coordinatorLayout.findViewById(R.id.oh);
        pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setViewPadding(viewPager, false, true);
        // The adapter has no pages until its tabs are set, so this must run after it is attached
        // and before setCurrentItem picks a page.
        setupTabs();
        viewPager.setCurrentItem(subTabIndex);
    }

    // 113 is the weekly ranking tab, 114 the daily one
    private void setupTabs() {
        List<TabInfo> tabInfos = new ArrayList<>();
        tabInfos.add(new TabInfo(113, getString(R.string.last_week)));
        tabInfos.add(new TabInfo(114, getString(R.string.last_day)));
        pagerAdapter.setTabs(tabInfos);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        if (getIntent() != null) {
            // A missing extra falls back to 0, the first tab.
            subTabIndex = getIntent().getIntExtra("sub_tab_id", 0);
        }
        initViews();
    }

}
