/*
 * Hosts the selfie-fortune navigation graph and decides what the back key does. From the result
 * screen it restarts itself on the photo-choosing screen. From the index screen it finishes, first
 * opening FenravoActivity when it was launched with enter mode 12.
 */
package in.fenravo.ui.facefortune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.CommonUtils;

public class FaceFortuneActivity extends BaseActivity {
    /**
     * Read from the "enter_mode" extra in onCreate and 0 when the extra is absent; only the value
     * 12 changes behaviour, in onBackPressed.
     */
    private int enterMode;

    private void initViews() {
        View rootView = findViewById(R.id.os);
        setViewPadding(rootView, false, false);
        setupImmersiveStatusBar();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FaceFortuneActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Hands the up arrow to the controller of the nav host with id wz, so up follows the
        // graph's back stack.
        return Navigation.findNavController(this, R.id.wz).navigateUp();
    }

    @Override
    public void onBackPressed() {
        // Cleared only when the result screen is found; while it is true, the normal back handling
        // runs at the end.
        boolean needBack = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Walks the activity's fragments to reach the nav host, then its child fragments, which
        // are the graph's screens.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof NavHostFragment) {
                FragmentManager manager = fragment.getChildFragmentManager();
                for (Fragment navSubFragment : manager.getFragments()) {
                    if (navSubFragment instanceof FaceFortuneResultFragment) {
                        // start() passes no extras, so the restarted activity has enterMode 0 and
                        // a later back from the index screen will not open FenravoActivity.
                        start(this);
                        finish();
                        needBack = false;
                        break;
                    } else if (navSubFragment instanceof FaceFortuneIndexFragment) {
                        // Mode 12 opens FenravoActivity before finishing, so leaving lands on that
                        // screen.
                        if (enterMode == 12) {
                            startActivity(new Intent(this, FenravoActivity.class));
                        }
                        finish();
                    }
                }
            }

            // Stops the outer walk once the result screen has been handled.
            if (!needBack) {
                break;
            }
        }

        // Also reached after the index branch has already called finish().
        if (needBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);
        initViews();

        if (getIntent() != null) {
            enterMode = getIntent().getIntExtra("enter_mode", 0);
        }

        CommonUtils.logEvent("SelfieFortune_Enter", this);
    }
}
