/*
 * Builds a bottom sheet of actions for one feed item and runs the action the user taps. The nested
 * builder turns a FenravoItem into a ShareInfo and passes it, the item and an optional listener to
 * a new dialog, and setShareInfo then hides views that don't apply to that item. onClick
 * dispatches on the tapped view's id. Share branches first pass through refreshShareUrl, which may
 * swap the URL, and then call SocialManager.share. The collect and dislike branches check the
 * login state first. The dialog keeps shareInfo, item and listener as shared state: they are set
 * once before show and read later by the click branches.
 */
package in.fenravo.social.u;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.changeskin.SkinManager;
import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Labels;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.gp.R;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.social.SocialManager;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.LabelDialog;
import in.fenravo.ui.report.FenravoReportActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.EventTracker;
import in.fenravo.utils.FenravoHelper;

import java.util.List;

/**
 * Bottom sheet with the share, copy link, collect, save, report and dislike actions of an item.
 */
public class ItemActionDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Must be set before any share, copy, collect, save or report click, since those branches read
     * it without a null check.
     */
    private ShareInfo shareInfo;

    /**
     * May be null; the dislike branch checks it before use.
     */
    private HomeItemListener dislikeListener;
    /**
     * Only the dislike branch reads it, and that branch does nothing further when it is null.
     */
    private FenravoItem item;

    /**
     * Comes from a cast of the constructor's context, so the dialog must be created from a
     * BaseActivity; any other Context type throws ClassCastException.
     */
    private BaseActivity activity;

    public ItemActionDialog(Context context) {
        // A theme of 0 lets BottomSheetDialog resolve its own default theme.
        this(context, 0);
    }

    public ItemActionDialog(Context context, int theme) {
        super(context, theme);
        // The layout must be set before initViews, because findViewById only finds views in the
        // content already set.
        setContentView(R.layout.d2);

        activity = (BaseActivity) context;
        initViews();
    }

    /**
     * Kept as fields so setShareInfo can hide them after construction.
     */
    private View facebookView;
    private View saveView;
    private TextView saveLabel;

    /**
     * Each of the ten ids registered here has its own case in onClick, so adding a view here also
     * needs a case there, or its taps fall to the default no-op.
     */
    private void initViews() {
        findViewById(R.id.a4u).setOnClickListener(this);
        facebookView = findViewById(R.id.a4r);
        facebookView.setOnClickListener(this);
        findViewById(R.id.a4y).setOnClickListener(this);
        findViewById(R.id.hk).setOnClickListener(this);
        findViewById(R.id.rk).setOnClickListener(this);
        findViewById(R.id.rn).setOnClickListener(this);
        saveView = findViewById(R.id.rp);
        saveView.setOnClickListener(this);
        saveLabel = (TextView) findViewById(R.id.a3c);
        findViewById(R.id.a4n).setOnClickListener(this);
        findViewById(R.id.a4x).setOnClickListener(this);
        findViewById(R.id.j8).setOnClickListener(this);

        // Lets SkinManager apply the active skin to that view and its children.
        SkinManager.getInstance().injectSkin(findViewById(R.id.a4z));
    }

    /**
     * Returns true only when the device has a network and either no user exists or the user is
     * logged in. The network is checked first, so when offline only the toast shows and the login
     * sheet never opens. Example: with hasNoUser() false and isLoggedIn() false,
     * SocialOptionsDialog opens and the caller stops.
     */
    protected boolean checkPrerequisites() {
        if (!CommonUtils.isNetworkConnected(getContext())) {
            Toast.makeText(activity, R.string.network_unable, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
            new SocialOptionsDialog(activity, false).show();
            return false;
        }

        return true;
    }

    private void collectFenravo() {
        // Same login test as checkPrerequisites, but this path has no network check.
        if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
            new SocialOptionsDialog(activity, false).show();
        } else {
            int userId = SocialManager.getInstance().getAccountId();
            // Results are observed on the main thread because the callbacks show toasts. The
            // toasts use the application context because onClick dismisses this dialog as soon as
            // this method returns.
            App.getInstance().getSettings()
                    .collectJoke(shareInfo.getFenravoID(), userId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(App.getInstance().getApplicationContext(), R.string.collect_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(ServerResponse serverResponse) {
                            // A response that reports no success gets the same failure toast as an
                            // error.
                            if (serverResponse.getSuccess()) {
                                Toast.makeText(App.getInstance().getApplicationContext(), R.string.collect_success, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(App.getInstance().getApplicationContext(), R.string.collect_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            // Tracked as soon as the request is started, before and regardless of its outcome.
            EventTracker.trackAddFavourite(shareInfo.getFenravoID());
        }
    }

    /**
     * if the logged in user is the author of the item, share it through the invite url instead
     */
    public void refreshShareUrl() {
        if (SocialManager.getInstance().isLoggedIn()) {
            int userId = SocialManager.getInstance().getAccountId();
            // Nothing changes when no one is logged in or the author differs. The URL is rebuilt
            // from inviteUrl and the id on every call, so repeated calls give the same value. For
            // example, id 42 becomes inviteUrl followed by "42". The item's own shareUrl is not
            // put back afterwards.
            if (shareInfo.getAuthorId() == userId) {
                shareInfo.setUrl(AppConstants.inviteUrl + shareInfo.getFenravoID());
                com.orhanobut.logger.Logger.d("checkShareUrl switch url:" + shareInfo.getUrl());
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every branch except the dislike branch and the default closes the sheet after its work.
        switch (v.getId()) {
            case R.id.hk:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label. This branch does not call refreshShareUrl, so an
                // author copies the item's shareUrl, not the invite URL.
                ClipData clip = ClipData.newPlainText(null, shareInfo.getUrl());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.j8:
                // Returns early when offline or when the login sheet opened. Unlike the other
                // branches, this one leaves the sheet open.
                if(!checkPrerequisites()) break;
                if (item != null) {
                    // An anonymous item with no labels is removed at once and reported as a
                    // success, with no call made here. Otherwise LabelDialog takes over and
                    // reports its result through the callback.
                    if (item.isAnonymous && item.labels == null) {
                        if(dislikeListener!=null){
                            dislikeListener.onItemDismissed(item);
                        }

                        Toast.makeText(getContext(), R.string.dislike_success, Toast.LENGTH_SHORT).show();
                    } else {
                        LabelDialog dialog = new LabelDialog(getContext(), item);
                        // The listener is told only on success, but a toast shows in both cases.
                        dialog.setListener(success -> {
                            if (success && dislikeListener != null) {
                                dislikeListener.onItemDismissed(item);
                            }

                            Toast.makeText(getContext(), success ? R.string.dislike_success : R.string.dislike_fail, Toast.LENGTH_SHORT).show();
                        });
                        dialog.show();
                    }
                }
                break;
            case R.id.a4u:
                // The share branches refresh the URL first, so an author's own item goes out with
                // the invite URL. The integer is passed unchanged to SocialManager.share to pick
                // the channel there.
                refreshShareUrl();
                SocialManager.getInstance().share(activity, 8, shareInfo);
                dismiss();
                break;
            case R.id.a4r:
                refreshShareUrl();
                SocialManager.getInstance().share(activity, 1, shareInfo);
                dismiss();
                break;
            case R.id.a4x:
                refreshShareUrl();
                SocialManager.getInstance().share(activity, 7, shareInfo);
                dismiss();
                break;
            case R.id.a4y:
                refreshShareUrl();
                // Only this branch clears imageUrl, so SocialManager.share receives channel 5 with
                // no image URL. The change stays on shareInfo.
                shareInfo.setImageUrl(null);
                SocialManager.getInstance().share(activity, 5, shareInfo);
                dismiss();
                break;
            case R.id.rk:
                // collectFenravo may show the login dialog instead of collecting. The sheet is
                // dismissed either way.
                collectFenravo();
                dismiss();
                break;
            case R.id.rp:
                // FenravoHelper.saveShareImage gets the whole shareInfo, whose saveImageUrl
                // withItem chose per type.
                FenravoHelper.saveShareImage(activity, shareInfo);
                dismiss();
                break;
            // Only closes the sheet.
            case R.id.a4n:
                dismiss();
                break;
            case R.id.rn:
                // The report screen receives only the item id, under "fenravo_id".
                Intent intent = new Intent(activity, FenravoReportActivity.class);
                intent.putExtra("fenravo_id", shareInfo.getFenravoID());
                activity.startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setItem(FenravoItem item) {
        this.item = item;
    }

    public void setDislikeListener(HomeItemListener dislikeListener) {
        this.dislikeListener = dislikeListener;

    }

    /**
     * Touches views, so it only works after the constructor has run. The first label whose id, as
     * a string, is in filterLabelIds marks the item age18 and hides Facebook. For example, id 7 is
     * looked up as "7".
     */
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        com.orhanobut.logger.Logger.d("setShareInfo fenravo type:" + shareInfo.getFenravoType());
        List<Labels> labels = shareInfo.getLabels();
        if (labels != null) {
            for (Labels label : labels) {
                if (AppConstants.filterLabelIds.contains(String.valueOf(label.getLabelId()))) {
                    shareInfo.setAge18(true);
                    facebookView.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // Types 2, 12 and 13 share one label. Any type not listed hides the save view; for
        // example, type 4 leaves no save action. Views here are only hidden and never shown again,
        // so a second call keeps earlier hiding.
        switch (shareInfo.getFenravoType()) {
            case 1:
                saveLabel.setText(R.string.save_joke);
                break;
            case 2:
            case 12:
            case 13:
                saveLabel.setText(R.string.save_image);
                break;
            case 3:
                saveLabel.setText(R.string.save_gif);
                break;
            case 5:
                saveLabel.setText(R.string.save_video);
                break;
            default:
                saveView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * withItem must be called before build for the dialog to get any data. Without it, build
     * leaves shareInfo, item and listener all unset, even if withListener was called.
     */
    public static class ItemActionDialogBuilder {
        private BaseActivity activity;
        private ShareInfo shareInfo;
        private FenravoItem item;

        private HomeItemListener listener;

        public ItemActionDialogBuilder(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * Fills a fresh ShareInfo on each call, so calling it twice keeps only the last item.
         */
        public ItemActionDialogBuilder withItem(FenravoItem item) {
            this.item = item;

            shareInfo = new ShareInfo();
            shareInfo.setFenravoID(item.fenravoId);
            shareInfo.setContent(item.summary);

            // For types that isMultiImageType accepts, only the first entry of each
            // comma-separated list is used: "a.jpg,b.jpg" gives "a.jpg", and a string with no
            // comma is kept whole. A null URL field throws NullPointerException here. Type 13 also
            // saves the preview URL, while other types save mediaUrlOriginal.
            if (AppConstants.isMultiImageType(item.fenravoType)) {
                shareInfo.setImageUrl(item.mediaPreUrlOriginal.split(",")[0]);
                shareInfo.setSaveImageUrl(item.mediaUrlOriginal.split(",")[0]);
            } else if (item.fenravoType == 13) {
                shareInfo.setImageUrl(item.mediaPreUrlOriginal);
                shareInfo.setSaveImageUrl(item.mediaPreUrlOriginal);
            } else {
                shareInfo.setImageUrl(item.mediaPreUrlOriginal);
                shareInfo.setSaveImageUrl(item.mediaUrlOriginal);
            }

            shareInfo.setFenravoType(item.fenravoType);
            shareInfo.setTitle(item.title);
            shareInfo.setUrl(item.shareUrl);
            // Receives shareInfo after the id, content, image URLs, type, title and URL are
            // filled, but before labels and author id are.
            FenravoHelper.appendShareId(shareInfo);

            shareInfo.setLabels(item.labels);
            // setShareInfo reads these labels, and refreshShareUrl compares this author id with
            // the logged-in account.
            shareInfo.setAuthorId(item.authorId);

            return this;
        }

        public ItemActionDialogBuilder withListener(HomeItemListener listener) {
            this.listener = listener;
            return this;
        }

        public ItemActionDialog build() {
            // setShareInfo must come after construction, because it changes views that initViews
            // looked up.
            ItemActionDialog dialog = new ItemActionDialog(activity);
            if (shareInfo != null) {
                dialog.setShareInfo(shareInfo);
                dialog.setItem(item);
                dialog.setDislikeListener(listener);
            }
            return dialog;
        }
    }
}
