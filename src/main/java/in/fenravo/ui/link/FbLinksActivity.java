/*
 * Turns an inbound app link into a single-item screen. onCreate builds the views first, then
 * initData reads the link target; a positive fenravo_id starts loadItem. loadItem's RxJava
 * subscriber shows the item through showItem and reports success or failure through
 * handleLoadResult, which also hides the loading dialog. With no link target, the intent data goes
 * to FenravoHelper or the home activity is opened, and this screen finishes. Leaving by back
 * always reopens the home activity first.
 */
package in.fenravo.ui.link;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.AppLinks;

import rx.Subscriber;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.social.u.ItemActionDialog;
import in.fenravo.ui.detail.FenravoDetailFragment;
import in.fenravo.ui.home.HomeDataManager;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.KeyboardResizer;
import in.fenravo.widget.CommentBarHelper;
import in.fenravo.widget.FenravoDetailCommentBar;
import in.fenravo.widget.LoadingDialog;

/**
 * Landing screen for an incoming link that carries an fenravo_id query parameter. It loads that item
 * and shows it in a detail fragment with a comment bar.
 */
public class FbLinksActivity extends BaseActivity implements OnClickListener {

    /**
     * Set only by showItem once a load delivers an item and null until then; the share dialog is
     * built from it.
     */
    private FenravoItem fenravoItem;
    /**
     * Parsed from the link; 0 means no usable id, since the load starts only for values above 0.
     */
    private int fenravoId;

    private ImageView shareButton;
    private LoadingDialog progressDialog;
    private TextView statusText;
    private View detailContainer;
    private Fragment detailFragment;
    private FenravoDetailCommentBar commentBar;
    private CoordinatorLayout coordinatorLayout;


    /**
     * Must run after initView, because loadItem and showItem use statusText and the detail views.
     * Example: a link with fenravo_id=42 loads item 42, while fenravo_id=0, a negative value or
     * text that fails parsing leaves fenravoId at 0, so no request is made and no error text
     * appears.
     */
    private void initData() {
        SocialManager.getInstance().init(this);

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        com.orhanobut.logger.Logger.d("initData targetUrl:" + targetUrl);
        if(targetUrl != null) {
            String fenravoIdString = targetUrl.getQueryParameter("fenravo_id");
            if(!TextUtils.isEmpty(fenravoIdString)) {
                try {
                    // Non-numeric or out-of-int-range text throws and is only logged, so fenravoId
                    // keeps its default of 0.
                    fenravoId = Integer.valueOf(fenravoIdString);
                }catch (NumberFormatException e) {
                    common.util.log.Logger.error(e);
                }
            }

            if(fenravoId > 0) {
                loadItem();
            }
        } else {
            // Without an App Links target, the raw intent data goes to FenravoHelper; either way
            // this activity finishes, opening the home activity only when the helper returns
            // false.
            Uri uri = getIntent().getData();
            if(FenravoHelper.launchFenravoUri(this, uri)) {
                finish();
            } else {
                startActivity(new Intent(this, FenravoActivity.class));
                finish();
            }
        }
    }

    private void initView() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.l3);

        applySystemBarStyle("statusbar_bg", "navigationbar_bg");
        applyFitsSystemWindows(coordinatorLayout);
        setViewPadding(coordinatorLayout, true, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.l4);
        toolbar.setTitle(R.string.detail_title);
        pauseVideoIn(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        shareButton = (ImageView) findViewById(R.id.a_0);
        shareButton.setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.l2);
        detailContainer = findViewById(R.id.fj);
        commentBar = (FenravoDetailCommentBar) findViewById(R.id.fk);
        commentBar.setFragmentManager(getSupportFragmentManager());
        commentBar.setDetailCommentListener(new FenravoDetailCommentBar.DetailCommentListener() {
            @Override
            public void onEditRequested() {

            }

            @Override
            public void onPostComment(String commentContent) {
                // Comments are forwarded only when a detail fragment was created, which showItem
                // skips for type 0 items.
                if(detailFragment instanceof FenravoDetailFragment) {
                    ((FenravoDetailFragment)detailFragment).postComment(commentContent);
                }
            }

            @Override
            public void onShareClick() {
                CommentBarHelper.handleShareClick(this);
            }

            @Override
            public void onGiftClick() {
                CommentBarHelper.handleGiftClick(this);
            }
        });

        setViewPadding(commentBar, false, true);
    }

    /**
     * Hides any earlier error text and reuses one dialog across loads.
     */
    private void showLoading() {
        statusText.setVisibility(View.GONE);
        if(progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }

        progressDialog.show();
    }

    /**
     * On failure shows the error text; in both cases the dialog is only hidden, not dismissed, so
     * showLoading can show it again.
     */
    private void handleLoadResult(boolean isSuccess) {
        if(!isSuccess) {
            statusText.setText(R.string.fenravo_tab_loading_error);
            statusText.setVisibility(View.VISIBLE);
        }

        if(progressDialog != null) {
            progressDialog.hide();
        }
    }

    public void resetCommentBar() {
        commentBar.clearInput();
    }

    /**
     * Requests the item for the cached user and delivers results on the main thread so the views
     * can be touched. A null item in onNext counts as a failure and shows the error text; onError
     * does the same after logging.
     */
    void loadItem() {
        showLoading();
        UserInfo userInfo = SocialManager.getInstance().getCachedUserInfo();
        HomeDataManager.getInstance().requestFenravoItem(userInfo, fenravoId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FenravoItem>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                        com.orhanobut.logger.Logger.d("onError " + e.getLocalizedMessage());
                        handleLoadResult(false);
                    }

                    @Override
                    public void onNext(FenravoItem fenravoItem) {
                        com.orhanobut.logger.Logger.d("onNext fenravo: " + fenravoItem);
                        if (fenravoItem != null) {
                            showItem(fenravoItem);
                        }
                        handleLoadResult(fenravoItem != null);
                    }
                });
    }

    public void hideCommentBarAndShare() {
        commentBar.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
    }


    /**
     * Opens the home activity before finishing, so leaving a link-launched screen lands on home.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(this, FenravoActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the item action dialog for the loaded item.
            case R.id.a_0:
                ItemActionDialog.ItemActionDialogBuilder builder = new ItemActionDialog.ItemActionDialogBuilder(this);
                builder.withItem(fenravoItem);
                builder.build().show();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        // Keyboard resizing is attached only on API levels above KITKAT.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            KeyboardResizer.attach(this);
        }

        initView();
        initData();
    }

    /**
     * Stores the item for the share dialog even for type 0, where the detail views are left as
     * they are.
     */
    private void showItem(FenravoItem fenravoItem) {
        this.fenravoItem = fenravoItem;
        if(fenravoItem.fenravoType != 0) {
            // items of type 0 get no detail fragment
            detailFragment = FenravoDetailFragment.newInstance(-100, fenravoItem);
            // commitAllowingStateLoss lets the add go through even if the result arrives after the
            // activity saved its state, where commit would throw.
            getSupportFragmentManager().beginTransaction().add(R.id.ly, detailFragment).commitAllowingStateLoss();
            detailContainer.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }
}
