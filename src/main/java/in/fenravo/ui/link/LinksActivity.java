/*
 * Routes an incoming link: CommonUtils.handleAppLink gets the intent data, and when it reports
 * false the home activity is opened; the screen finishes in both cases.
 */
package in.fenravo.ui.link;

import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseActivity;
import in.fenravo.gp.R;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.CommonUtils;

public class LinksActivity extends BaseActivity {

    /**
     * Shared by onCreate and onBackPressed so both exits can land on home.
     */
    private void openHome() {
        Intent intent = new Intent();
        intent.setClass(this, FenravoActivity.class);
        startActivity(intent);
    }

    /**
     * Back also reopens home before finishing.
     */
    @Override
    public void onBackPressed() {
        Logger.i("onBackPressed");
        openHome();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        if(CommonUtils.handleAppLink(this, getIntent().getData())) {
            finish();
        }
        else {
            openHome();
            finish();
        }
    }
}
