/*
 * Shows one label's templates through a FakeCardFragment, titled with the label name from the
 * intent. start opens it for a result with request code 500 and puts the label name, numeric id
 * and custom flag in the intent, where the fragment reads the id and flag. The toolbar title can
 * be replaced later through setTitle.
 */
package in.fenravo.ui.fakebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import common.util.log.Logger;

import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.FakeLabel;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;

public class FakeCardActivity extends BaseActivity {

	private String title;
	private Toolbar toolbar;
	private int enterMode;
	
	private void initViews() {
        View topView = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(topView);
        setViewPadding(topView, true, true);

        toolbar = findViewById(R.id.p0);
        // A null title keeps whatever title the toolbar already has.
        if (this.title != null) {
        	toolbar.setTitle(this.title);
        }
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
	
	@Override
    public void onBackPressed() {
        // enter_mode defaults to 0 and start never sets it, so only launches that pass 1 also open
        // FenravoActivity before going back.
        if (enterMode == 1) {
            startActivity(new Intent(this, FenravoActivity.class));
        }
        super.onBackPressed();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a3);
		
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			enterMode = getIntent().getIntExtra("enter_mode", 0);
		}

        initViews();
		// On recreation the fragment manager restores the old fragment itself, so adding another
		// would stack a second one in the container.
		if (savedInstanceState == null) {
			FakeCardFragment fakeCardFragment = FakeCardFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.lx, fakeCardFragment).commit();
		}
	}
	
    /**
     * Called by FakeCardFragment once the label loads; a null title is ignored, and the toolbar
     * must already be set by initViews.
     */
    public void setTitle(String title) {
        if (title != null) {
            toolbar.setTitle(title);
        }
    }
	
	public static void start(BaseFragment fragment, FakeLabel label) {
        Intent intent = new Intent(fragment.getContext(), FakeCardActivity.class);
        intent.putExtra("title", label.getLabelName());
        // FakeCardFragment reads "label_id" with a default of -1 and "is_custom" with a default of
        // 0.
        intent.putExtra("label_id", label.getLabelIdInt());
        intent.putExtra("is_custom", label.getIsCustom());
		Logger.info("startFakeCardActivity label name:" + label.getLabelName());
        fragment.startActivityForResult(intent, 500);
    }
}
