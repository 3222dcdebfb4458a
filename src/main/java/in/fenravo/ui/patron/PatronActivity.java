/*
 * Hosts a navigation graph in the view R.id.wz, styles the system bars and reads the enter_mode
 * extra, which defaults to 0. Up navigation is delegated to that graph's controller.
 */
package in.fenravo.ui.patron;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;

public class PatronActivity extends BaseActivity {

    private int enterMode;

    @Override
    public boolean onSupportNavigateUp() {
        return Navigation.findNavController(PatronActivity.this, R.id.wz)
                .navigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first. Only enter mode 10 then opens FenravoActivity as
        // well.
        if (enterMode == 10) {
            startActivity(new Intent(this, FenravoActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an);
        View content = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(content);
        setViewPadding(content, true, false);
        setViewPadding(findViewById(R.id.wz), false, true);
        setSystemBarColorAndFlags(R.color.fd, baseUiFlags);
        if (getIntent() != null) {
            // A missing extra leaves enterMode at 0, so back press then does only the default
            // handling.
            enterMode = getIntent().getIntExtra("enter_mode", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate, so the colour set here replaces R.color.fd from
        // onCreate, and -1 is passed as the flags argument.
        setSystemBarColorAndFlags(R.color.e9, -1);
    }
}
