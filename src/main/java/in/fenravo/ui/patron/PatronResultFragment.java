/*
 * Shows a patron result for the user_name argument and lets the user share its image to WhatsApp
 * (type 4) or Facebook (any other type). onCreate requires a non-empty name and registers with
 * EventBus, and each onCreateView shows a placeholder drawable and requests the patron. A share
 * first checks storage permission. With permission the image is downloaded and passed to
 * shareImage. Without it the type is stored and permission is requested, and a MessageEvent with
 * id 15 later replays the share. shareImage chooses between a share that also attaches the update
 * APK and a single-image share.
 */
package in.fenravo.ui.patron;

import android.os.Bundle;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import com.alsatec.fineadsdk.ui.ADCardLayout;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.bean.Patron;
import in.fenravo.data.network.entity.Config;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.ShareUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatronResultFragment extends BaseFragment {

    private View rootView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView posterImage;
    private TextView messageView;
    private LinearLayout whatsappShareButton;
    private LinearLayout facebookShareButton;
    private Group contentGroup;
    private ADCardLayout adCard;

    private String userName;
    private Patron patron;

    /**
     * The share type that waits for storage permission; it is 0 until a share is requested without
     * permission.
     */
    private int pendingShareType;

    /**
     * The language is fixed to "en". Errors are only logged, so the placeholder stays and patron
     * stays null, and every share click then returns early.
     */
    private void loadPatron() {
        App.getInstance()
                .getSettings()
                .fetchCalendarPatron("en", userName)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Patron>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.d("getUserPatron error " + e.getMessage());
                    }

                    @Override
                    public void onNext(Patron patron) {
                        Logger.d("getUserPatron onNext " + patron);
                        // A result without an image URL is ignored entirely, because the image is
                        // what gets shared.
                        if (patron != null && !TextUtils.isEmpty(patron.getImageUrl())) {
                            PatronResultFragment.this.patron = patron;
                            titleView.setText(patron.getTitle());
                            messageView.setText(patron.getMessage());
                            // The title and message are already set before this check; only
                            // loading the image needs a Context.
                            if (getContext() == null) return;
                            ViewGroup.LayoutParams layoutParams = posterImage.getLayoutParams();
                            // The poster gets a fixed height of dpToPx(200) before the remote
                            // image replaces the placeholder.
                            layoutParams.height = CommonUtils.dpToPx(200.0F);
                            posterImage.setLayoutParams(layoutParams);
                            MediaLoader.loadBitmap(getContext(), posterImage,
                                    patron.getImageUrl(), null, 0);
                        }
                    }
                });
    }

    private void initViews(View root) {
        titleView = root.findViewById(R.id.yj);
        backButton = root.findViewById(R.id.yg);
        posterImage = root.findViewById(R.id.yh);
        messageView = root.findViewById(R.id.yi);
        whatsappShareButton = root.findViewById(R.id.yl);
        facebookShareButton = root.findViewById(R.id.yk);
        contentGroup = root.findViewById(R.id.yc);
        adCard = root.findViewById(R.id.y9);

        Glide.with(getContext())
                .load(R.drawable.eq)
                .into(posterImage);
        backButton.setOnClickListener(v -> NavHostFragment.findNavController(this).navigateUp());

        // Because initViews runs on each onCreateView, a new request is sent even when rootView is
        // reused.
        loadPatron();

        whatsappShareButton.setOnClickListener(v -> downloadAndShare(4));
        facebookShareButton.setOnClickListener(v -> downloadAndShare(1));
    }

    private void downloadAndShare(int type) {
        Logger.d("tryDownLoad " + type + " " + patron);
        if (getContext() == null) return;
        // With permission, both a null patron and a download error end without sharing; a download
        // error only shows a toast.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            if (patron == null) return;
            MediaLoader.saveMediaWithProgressDialog(getContext(), patron.getImageUrl(),
                    getString(R.string.share),
                    file -> shareImage(type, file.getAbsolutePath()),
                    error -> {
                        if (getContext() != null)
                            Toast.makeText(getContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    });
        } else {
            if (patron != null) {
                // Remember the share target so it can be retried once the permission is granted
                pendingShareType = type;
                EasyPermissions.requestPermissions(getActivity(), getActivity().getResources().getString(R.string.permisison_request_msg),
                        115, AppConstants.storagePermissions);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
        }

        // Checked after the arguments are read, so a missing bundle and an empty name both make
        // creation fail.
        if (TextUtils.isEmpty(userName)) {
            throw new IllegalArgumentException("invalid user Name");
        }

        // The fragment stays registered until onDestroy, so events can arrive while no view
        // exists; downloadAndShare returns early when getContext() is null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ev, container, false);
        }

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        Logger.d("handleEvent " + event);
        // Event 15 replays the stored type; if no share was pending the type is 0, which the share
        // builders send to Facebook because only 4 selects WhatsApp.
        if (event != null && event.getMessageId() == 15) {
            downloadAndShare(pendingShareType);
        }
    }

    private void shareImage(int type, String path) {
        Config config = App.getInstance().getConfig();
        Logger.d(" tryShare " + type + " "
                + (!TextUtils.isEmpty(App.getInstance().getUpdateApkPath()) && config != null && config.getVersionSimpleRecords() != null));
        // The single-image share is used when there is no update APK path, no config, or no
        // version records.
        if (TextUtils.isEmpty(App.getInstance().getUpdateApkPath()) || config == null || config.getVersionSimpleRecords() == null) {
            shareWithContext(type, path);
        } else {
            List<Config.VersionSimpleRecord> versionSimpleRecords = config.getVersionSimpleRecords();
            // An empty record list ends the share with nothing sent.
            if (versionSimpleRecords == null || versionSimpleRecords.isEmpty()) return;
            Config.VersionSimpleRecord versionSimpleRecord = versionSimpleRecords.get(0);
            // Only the first record's flag decides: the value 1 adds the APK to the share, and any
            // other value shares the image alone.
            if (versionSimpleRecord.getDisplayUpgradeHint() == 1) {
                shareWithActivity(type, path);
            } else {
                shareWithContext(type, path);
            }
        }
    }

    private void shareWithActivity(int type, String path) {
        ShareUtils.Builder shareUtilsBuilder = new ShareUtils.Builder();
        // The invite link is the base URL with http switched to https, followed by the user's link
        // id.
        shareUtilsBuilder.setText("\uD83D\uDE01Hey! I just found my patron god of 2019. Join Fenravo app and see yours!\n" +
                "\uD83D\uDCF2 \uD83D\uDC49Download it now!\n" +
                AppConstants.baseUrl.replace("http://", "https://") + "/gp/godinvite/" +
                SocialManager.getInstance().getLinkId());
        shareUtilsBuilder.setPath(path);
        shareUtilsBuilder.setAuthority(getActivity().getPackageName() + ".fileProvider");
        shareUtilsBuilder.setTargetPackage(type == 4 ?
                "com.whatsapp" : "com.facebook.katana");
        // Shows a toast naming the app, chosen by the same type test as the target package.
        shareUtilsBuilder.setFallbackCallback(err -> {
            Toast.makeText(getContext(), type == 4 ? R.string.whatsapp_no_install : R.string.facebook_no_install, Toast.LENGTH_SHORT).show();
        });
        shareUtilsBuilder.setRequestCode(11009);
        // The APK path is added as a second file next to the image passed to setPath, and
        // shareMultiple sends both.
        shareUtilsBuilder.addPath(App.getInstance().getUpdateApkPath());
        shareUtilsBuilder.build().shareMultiple(getActivity());
    }

    private void shareWithContext(int type, String path) {
        ShareUtils.Builder shareUtilsBuilder = new ShareUtils.Builder();
        shareUtilsBuilder.setText("\uD83D\uDE01Hey! I just found my patron god of 2019. Join Fenravo app and see yours!\n" +
                "\uD83D\uDCF2 \uD83D\uDC49Download it now!\n" +
                AppConstants.baseUrl.replace("http://", "https://") + "/gp/godinvite/" +
                SocialManager.getInstance().getLinkId());
        shareUtilsBuilder.setPath(path);
        // The FileProvider authority is built from the Context's package name, the same value the
        // activity-based share uses.
        shareUtilsBuilder.setAuthority(getContext().getPackageName() + ".fileProvider");
        shareUtilsBuilder.setTargetPackage(type == 4 ?
                "com.whatsapp" : "com.facebook.katana");
        shareUtilsBuilder.setFallbackCallback(err -> {
            Toast.makeText(getContext(), type == 4 ? R.string.whatsapp_no_install : R.string.facebook_no_install, Toast.LENGTH_SHORT).show();
        });
        shareUtilsBuilder.build().share(getContext());
    }
}
