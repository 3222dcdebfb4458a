/*
 * Shows the fake-book list for one fixed home tab inside a toolbar screen. onCreate sets the
 * layout and styles the bars and toolbar, then swaps a FakeBookFragment into the content container
 * synchronously and asks it whether to show the first-run guide.
 */
package in.fenravo.ui.fakebook;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoHomeTab;
import in.fenravo.gp.R;

public class FakeBookActivity extends BaseActivity {

	private FakeBookFragment bookFragment;
	
	private void initViews() {
        View topView = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(topView);
        setViewPadding(topView, true, false);

        View bottomView = findViewById(R.id.lx);
        setViewPadding(bottomView, false, true);

        Toolbar toolbar = findViewById(R.id.p0);
        toolbar.setTitle(R.string.tab_fakebook);
        setupToolbar(toolbar);
        // The toolbar's back arrow goes through onBackPressed, so back key and arrow behave the
        // same.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.a3);

        initViews();
        
        bookFragment = FakeBookFragment.newInstance(new FenravoHomeTab("DIY", 7));
        // commitNow rather than commit is needed here because checkShowGuide only shows its dialog
        // when getActivity() is non-null, which needs the fragment attached before the next line.
        getSupportFragmentManager().beginTransaction().replace(R.id.lx, bookFragment).commitNow();

        // commitNow() attaches the fragment at once, but its onCreateView has not run yet. The preference
        // is therefore read here, using this activity as the context.
        bookFragment.checkShowGuide(this);
    }
}
