/*
 * Hosts the photo editor screen: it sets up the layout and system-bar styling, attaches a keyboard
 * resizer on API levels above KITKAT, and adds one PhotoEditFragment, which does all the editing
 * work.
 */
package in.fenravo.ui.photoedit;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.utils.KeyboardResizer;

public class PhotoEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        // KeyboardResizer is attached only when the SDK level is above KITKAT (API 19).
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            KeyboardResizer.attach(this);
        }

        initViews();
        // On recreation the fragment manager restores the existing PhotoEditFragment, so it is
        // added only on a fresh start to avoid stacking a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.lx, PhotoEditFragment.newInstance()).commit();
        }
    }

    private void initViews() {
        //system bar backgrounds, paddings of the root and the fragment container, then hide the header
        View root = findViewById(R.id.os);
        setSystemBarColor("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(root);
        setViewPadding(root, true, false);
        setViewPadding(findViewById(R.id.lx), false, true);
        findViewById(R.id.p0).setVisibility(View.GONE);
    }
}
