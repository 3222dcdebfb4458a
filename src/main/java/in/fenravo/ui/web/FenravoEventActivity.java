/*
 * Opens the event or mission center page on top of FenravoWebViewActivity's full setup. It then
 * removes the root view's padding, pulls the root view's bottom edge down by the navigation bar
 * height, and turns on the immersive status bar.
 */
package in.fenravo.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import in.fenravo.App;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;

public class FenravoEventActivity extends FenravoWebViewActivity {

    /**
     * User types 0 and -1 open the event center URL. Every other type opens the mission center.
     * The extra keys must match those read by FenravoWebViewActivity.
     */
    public static void startEvent(Context context, String title) {
        String url = AppConstants.missionCenterUrl;
        if (App.getInstance().getUserType() == 0 || App.getInstance().getUserType() == -1) {
            url = AppConstants.eventCenterUrl;
        }

        Intent intent = new Intent(context, FenravoEventActivity.class);
        intent.putExtra("content_url", url);
        intent.putExtra("toolbar_title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate so the layout exists and the parent's padding and margins
        // are overridden. The bottom margin is the negative navigation bar height, so with a 48 px
        // bar it becomes -48 and the root extends under the bar. The cast requires the root's
        // parent to be a FrameLayout.
        View rootView = findViewById(R.id.os);
        setViewPadding(rootView, false, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)findViewById(R.id.os).getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.rightMargin, -CommonUtils.getNavigationBarHeight());
        findViewById(R.id.os).setLayoutParams(layoutParams);

        setupImmersiveStatusBar();
    }
}
