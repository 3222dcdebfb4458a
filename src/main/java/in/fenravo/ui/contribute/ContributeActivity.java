/*
 * Hosts ContributeFragment and decides what it starts with. Either an explicit enter mode with an
 * item type, or a shared ACTION_SEND image, video or text, is parsed into fenravoInfo, fenravoType
 * and isEdit before the fragment is built. onNewIntent reparses and pushes the result into the
 * existing fragment. The activity also registers itself with SocialManager, forwards activity
 * results to it, and re-supplies the media path to the fragment when user info changes.
 */
package in.fenravo.ui.contribute;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialListener;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.SocialError;
import in.fenravo.utils.FenravoHelper;

public class ContributeActivity extends BaseActivity implements SocialListener, Toolbar.OnMenuItemClickListener {

    /**
     * Becomes false only for enter mode 8.
     */
    private boolean isEdit = true;
    private int fenravoType = 0;
    private String fenravoInfo;
    /**
     * Read from the "contribute_status" extra and exposed through isAnonymous.
     */
    private boolean contributeStatus = false;
    private ContributeFragment fragment;
    /**
     * Kept from onCreateOptionsMenu so menu clicks can switch item visibility.
     */
    private Menu menu;

    private void setupWindowAndToolbar() {
        View appbar = findViewById(R.id.os);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(appbar);
        setViewPadding(appbar, true, false);
        setViewPadding(findViewById(R.id.lx), false, true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
        toolbar.setTitle(R.string.contribute);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> ContributeActivity.this.onBackPressed());
        toolbar.setOnMenuItemClickListener(this);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        Logger.d("handleIntent:" + intent);

        // Cleared on each parse so a new intent does not inherit the previous share.
        fenravoInfo = "";
        fenravoType = 0;
        int enterMode = intent.getIntExtra("enter_mode", 0);

        isEdit = enterMode != 8;
        // Mode 7 takes the type from the extra and leaves fenravoInfo empty.
        if (enterMode == 7) {
            fenravoType = intent.getIntExtra("fenravo_item_type", 0);
        } else {
            String action = intent.getAction();
            String type = intent.getType();
            Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // shared text carries no stream, so the stream is only required for media
            if (action == null || type == null)
                return;

            if (Intent.ACTION_SEND.equals(action)) {
                if (type.startsWith("image/") || type.startsWith("video/")) {
                    if (streamUri == null)
                        return;
                    // Falls back to the URI's own path when no real file path can be resolved.
                    fenravoInfo = FenravoHelper.getRealPathFromUri(this, streamUri);
                    if (fenravoInfo == null) fenravoInfo = streamUri.getPath();

                    // An initial type is guessed from the MIME type and extension: a .gif image
                    // gives 3, another image 2, and a video 5. MediaFile.resolveMediaType may then
                    // revise it from the path.
                    if (type.startsWith("image/")) {
                        if (fenravoInfo.endsWith(".gif")) {
                            fenravoType = 3;
                        } else {
                            fenravoType = 2;
                        }
                    } else {
                        fenravoType = 5;
                    }
                    fenravoType = MediaFile.resolveMediaType(fenravoInfo, fenravoType);
                } else if (type.startsWith("text/")) {
                    // Shared text becomes the content with type 1; any other action or MIME type
                    // leaves an empty content and type 0.
                    fenravoInfo = intent.getStringExtra(Intent.EXTRA_TEXT);
                    fenravoType = 1;
                }
            }
        }

        // Reached only when the share branch did not return early; those returns leave
        // contributeStatus unchanged.
        contributeStatus = intent.getBooleanExtra("contribute_status", false);
        Logger.d("handleIntent, fenravoInfo:" + fenravoInfo + ", fenravoType:" + fenravoType);
    }

    public boolean isAnonymous() {
        return contributeStatus;
    }

    @Override
    public void onSocialError(SocialError error) {
        Logger.d("onSocialError: " + error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a3);
        setupWindowAndToolbar();

        Logger.i("ContributeActivity, oncreate");

        // SocialManager is initialised only when no user is logged in, but the callback is set
        // every time and is removed in onDestroy.
        if (!SocialManager.getInstance().isLoggedIn()) {
            SocialManager.getInstance().init(this);
        }
        SocialManager.getInstance().setCallback(this);

        // The intent must be parsed first, because the fragment is built from fenravoInfo, fenravoType
        // and isEdit.
        handleIntent(getIntent());
        // The fragment replaces whatever is in the content container, so onNewIntent later reuses
        // this instance.
        fragment = ContributeFragment.newInstance(fenravoInfo, fenravoType,isEdit);
        getSupportFragmentManager().beginTransaction().replace(R.id.lx, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.a, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialManager.getInstance().unregisterCallback(this);
    }

    /**
     * vu submits through the fragment. vv resets the fragment and swaps the two items' visibility
     * so vu is offered again. Returning false reports the click as unhandled to the toolbar.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.vu: {
                fragment.contribute();
                break;
            }
            case R.id.vv: {
                fragment.resetView();
                menu.findItem(R.id.vu).setVisible(true);
                menu.findItem(R.id.vv).setVisible(false);
                break;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.i("ContributeActivity, onNewIntent:" + intent);
        handleIntent(intent);
        fragment.handleArguments(fenravoType, fenravoInfo,isEdit);
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE hides the app bar but keeps its layout space.
        findViewById(R.id.os).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onUserInfoReceived(UserInfo userInfo) {
    }

    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        Logger.d("onSocialSuccess user:" + userInfo);
        // The path is handed back only for media types with non-empty content.
        if (fragment != null && fragment.isMediaType(fenravoType) && !TextUtils.isEmpty(fenravoInfo)) {
            fragment.putMediaPath(fenravoInfo);
        }
    }
}
