/*
 * Shows a lucky number fetched for the birthday in its arguments, and lets the user share a
 * bundled image with an invite link. onCreate requires the birthday, and onCreateView binds the
 * views and starts the fetch. The fetch callback fills in the number and replaces the placeholder
 * banner with the returned image. A share goes to WhatsApp or Facebook according to a type code,
 * and the app config decides between two paths: one that also attaches the update APK and one that
 * sends the image alone.
 */
package in.fenravo.ui.luckynumber;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.LuckyNumberResult;
import in.fenravo.data.network.entity.Config;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.ShareUtils;

import java.util.List;

public class LuckyNumberResultFragment extends BaseFragment {

    private View rootView;
    private ImageView backButton;
    private TextView titleText;
    private ImageView bannerImage;
    private TextView numberText;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private ADCardLayout adCard;
    private Group resultGroup;

    private String birthday;

    /**
     * Requests the result for the stored birthday with "en" as the language argument, and
     * callbacks run on the main thread; errors are only logged, so the placeholder stays.
     */
    private void loadLuckyNumber() {
        App.getInstance().getSettings().fetchLuckyNumber("en", birthday)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<LuckyNumberResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Logger.d("getUserLuckyNumber onError :" + e.getMessage());
            }

            @Override
            public void onNext(LuckyNumberResult luckyNumberResult) {
                Logger.d("getUserLuckyNumber onNext :" + luckyNumberResult);
                // A result without an image URL is dropped whole, including its number, so the
                // number text is left as laid out.
                if (luckyNumberResult == null || TextUtils.isEmpty(luckyNumberResult.getImageUrl())) {
                    return;
                }
                numberText.setText(luckyNumberResult.getResult());
                // The view changes run only while an activity is attached, because MediaLoader
                // uses it as its context.
                if (getActivity() != null) {
                    ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
                    // The banner is resized to 200dp before the remote image loads into it in
                    // place of the placeholder set in bindViews.
                    params.height = CommonUtils.dpToPx(200.0F);
                    bannerImage.setLayoutParams(params);
                    MediaLoader.loadBitmap(getActivity(), bannerImage, luckyNumberResult.getImageUrl(), null, 0);
                }
            }
        });
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.v_);
        titleText = view.findViewById(R.id.vc);
        bannerImage = view.findViewById(R.id.va);
        numberText = view.findViewById(R.id.vb);
        whatsappButton = view.findViewById(R.id.v8);
        facebookButton = view.findViewById(R.id.v7);
        adCard = view.findViewById(R.id.y9);
        resultGroup = view.findViewById(R.id.v0);

        Glide.with(getContext())
                .load(R.drawable.eq)
                .into(bannerImage);

        backButton.setOnClickListener(v -> NavHostFragment.findNavController(this).navigateUp());
        // 4 shares to WhatsApp, 1 to Facebook
        whatsappButton.setOnClickListener(v -> {
            if (getContext() == null) return;
            shareResult(4);
        });
        facebookButton.setOnClickListener(v -> {
            if (getContext() == null) return;
            shareResult(1);
        });

        // This runs on every onCreateView, so the number is fetched again whenever the view is
        // recreated, even when the root view is reused.
        loadLuckyNumber();
    }

    /**
     * Decodes the bundled share image and writes it out through CommonUtils. When an update APK
     * path exists and the config has version records, a hint flag of 1 on the first record selects
     * shareLinkedImage and any other value selects shareImage. With no APK path, no config or no
     * record list, shareImage is used. With an empty record list, nothing is shared.
     */
    private void shareResult(int shareType) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.l7);
        if (bitmap != null) {
            // If decoding gives null or saving gives an empty path, the method returns without
            // sharing or telling the user.
            String path = CommonUtils.saveBitmapAsWebp(getContext(), bitmap, "lucky_share.jpg");
            if (!TextUtils.isEmpty(path)) {
                Config appConfig = App.getInstance().getConfig();
                if (!TextUtils.isEmpty(App.getInstance().getUpdateApkPath()) && appConfig != null && appConfig.getVersionSimpleRecords() != null) {
                    List<Config.VersionSimpleRecord> records = appConfig.getVersionSimpleRecords();
                    if (records != null && !records.isEmpty()) {
                        if (records.get(0).getDisplayUpgradeHint() == 1) {
                            shareLinkedImage(path, shareType);
                        } else {
                            shareImage(path, shareType);
                        }
                    }
                } else {
                    shareImage(path, shareType);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the birthday stays null and the check below throws, so this fragment
        // can only be opened with the birthday argument.
        if (getArguments() != null) {
            birthday = getArguments().getString("extra_user_birthday");
        }

        if (TextUtils.isEmpty(birthday)) {
            throw new IllegalArgumentException("invalid user Name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.er, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    /**
     * Sends the saved image together with App's update APK file through shareMultiple; the invite
     * link ends in the link id of the cached user info.
     */
    private void shareLinkedImage(String path, int shareType) {
        ShareUtils.Builder builder = new ShareUtils.Builder();
        builder.setText("\uD83D\uDE01Hurry up! I just got my lucky number \uD83C\uDFB0. Use your birthday to test your lucky number in Injoy app.\n\uD83D\uDCF2 \uD83D\uDC49Download it now!\n"
                + AppConstants.baseUrl.replace("http://", "https://") + "/gp/numberinvite/" + SocialManager.getInstance().getCachedUserInfo().getLinkId());

        builder.setPath(path);
        builder.setAuthority(getContext().getPackageName() + ".fileProvider");
        // Type 4 targets WhatsApp, and any other value targets Facebook.
        builder.setTargetPackage(shareType == 4 ? "com.whatsapp" : "com.facebook.katana");
        // The fallback shows the not-installed toast for whichever app was targeted.
        builder.setFallbackCallback(packageName -> Toast.makeText(getContext(), shareType == 4 ? R.string.whatsapp_no_install
                : R.string.facebook_no_install, Toast.LENGTH_SHORT).show());
        builder.setRequestCode(11009);
        builder.addPath(App.getInstance().getUpdateApkPath());
        builder.build().shareMultiple(getActivity());
    }

    /**
     * Uses the same text and target choice as shareLinkedImage but sends only the one image, and
     * takes the link id straight from SocialManager instead of from its cached user info.
     */
    private void shareImage(String path, int shareType) {
        ShareUtils.Builder builder = new ShareUtils.Builder();
        builder.setText("\uD83D\uDE01Hurry up! I just got my lucky number \uD83C\uDFB0. Use your birthday to test your lucky number in Injoy app.\n\uD83D\uDCF2 \uD83D\uDC49Download it now!\n"
                + AppConstants.baseUrl.replace("http://", "https://") + "/gp/numberinvite/" + SocialManager.getInstance().getLinkId());

        builder.setPath(path);
        builder.setAuthority(getActivity().getPackageName() + ".fileProvider");
        builder.setTargetPackage(shareType == 4 ? "com.whatsapp" : "com.facebook.katana");
        builder.setFallbackCallback(packageName -> Toast.makeText(getContext(), shareType == 4 ? R.string.whatsapp_no_install : R.string.facebook_no_install,
                Toast.LENGTH_SHORT).show());
        builder.setRequestCode(11009);
        builder.build().share(getActivity());
    }
}
