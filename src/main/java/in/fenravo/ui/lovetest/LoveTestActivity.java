/*
 * Hosts the love-test screens inside a navigation host and applies the immersive status bar. It
 * records how it was launched so that pressing back can also open FenravoActivity.
 */
package in.fenravo.ui.lovetest;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.Navigation;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;

public class LoveTestActivity extends BaseActivity {

    private int enterMode;

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled by the navigation controller found at R.id.wz, which returns false when
        // there is no screen to go up to.
        return Navigation.findNavController(this, R.id.wz).navigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The usual back handling runs first. Only when the activity was started with enter_mode
        // 10 does back also open FenravoActivity.
        if (enterMode == 10) {
            startActivity(new Intent(this, FenravoActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);

        setViewPadding(findViewById(R.id.os), false, false);
        setupImmersiveStatusBar();

        if (getIntent() != null) {
            // The value is 0 when the extra is absent, which keeps the FenravoActivity shortcut
            // off.
            enterMode = getIntent().getIntExtra("enter_mode", 0);
        }

    }
}
