/*
 * Hosts a FakeTempletFragment for one template, titled from the "templet_name" extra. onCreate
 * hides the soft keyboard, attaches KeyboardResizer above API 19, reads title and enter mode,
 * styles the bars and toolbar, puts in the fragment and registers with SkinManager, which
 * onDestroy undoes. The system bar color follows SkinManager's night or day choice. Back with
 * enter mode 1 or 11 first opens FenravoActivity, the latter with a set tab and sub-tab. A
 * permission grant with request code 111 triggers the fragment's saveTempletPicture.
 */
package in.fenravo.ui.fakebook;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.KeyboardResizer;

import java.util.List;

 public class FakeTempletActivity extends BaseActivity {

	private String title;
	private FakeTempletFragment fragment;
	private Toolbar toolbar;
	private int enterMode;
	
	private void initViews() {
        View topView = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(topView);
        setViewPadding(topView, true, false);
        setViewPadding(findViewById(R.id.lx), false, true);
        // needChangeSkin picks the night toolbar color; otherwise the day color is used.
        if (SkinManager.getInstance().needChangeSkin()) {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_night, baseUiFlags);
        } else {
            setSystemBarColorAndFlags(R.color.toolbar_tab_bg_day, baseUiFlags);
        }

        toolbar = findViewById(R.id.p0);
        if (title != null) {
        	toolbar.setTitle(title);
        }
        setupToolbar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
	 
	@Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    public void setTitle(String title) {
        // No null check, unlike FakeCardActivity.setTitle; toolbar must already be set by
        // initViews.
        this.toolbar.setTitle(title);
    }
 
     @Override
 	public void onBackPressed() {
         if (this.enterMode == 1) {
             startActivity(new Intent(this, FenravoActivity.class));
         }
 		else if (this.enterMode == 11) {
             Intent intent = new Intent(this, FenravoActivity.class);
             intent.putExtra("tab_id", 2);
             intent.putExtra("sub_tab_id", 3);
             startActivity(intent);
         }
         super.onBackPressed();
     }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.a7);

        if (Build.VERSION.SDK_INT > 19){
            KeyboardResizer.attach(this);
        }
		
		// The title must be read before initViews, which puts it on the toolbar.
		title = getIntent().getStringExtra("templet_name");
		enterMode = getIntent().getIntExtra("enter_mode", 0);

        initViews();
		fragment = FakeTempletFragment.newInstance();
		// replace rather than add means a fragment restored on recreation is swapped out instead
		// of stacked under the new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.lx, fragment).commit();
        SkinManager.getInstance().register(this);
	}
	
	/**
	 * This variant starts the screen without a result, so no onActivityResult follows.
	 */
	public static void start(Context context, int templetId, String title) {
        Intent intent = new Intent(context, FakeTempletActivity.class);
        intent.putExtra("templet_id", templetId);
        intent.putExtra("templet_name", title);
        context.startActivity(intent);
    }

	/**
	 * Request code 100 is what both FakeBookFragment and FakeCardFragment check in
	 * onActivityResult.
	 */
	public static void start(BaseFragment fragment, int templetId, String title) {
		Intent intent = new Intent(fragment.getContext(), FakeTempletActivity.class);
		intent.putExtra("templet_id", templetId);
		intent.putExtra("templet_name", title);
		fragment.startActivityForResult(intent, 100);
	}

	public String getTempletTitle() {
		return title;
	}

	@Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Only code 111 goes to the fragment; a null fragment drops the grant, and other codes
        // fall to the base class.
        if (requestCode == 111){
            if (fragment != null) {
                fragment.saveTempletPicture();
            }
        }else {
            super.onPermissionsGranted(requestCode, permissions);
        }
    }
}
