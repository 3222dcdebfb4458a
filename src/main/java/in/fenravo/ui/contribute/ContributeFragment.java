/*
 * Lets a signed-in user compose a post from text, at most one media file, an optional label and an
 * anonymity flag, and submit it. contribute() runs a fixed chain of gates: network, login,
 * announcement consent, posting ban, location permission for one label, and topic choice for
 * creator partners. With media attached, startUpload() routes the file by type to image, GIF or
 * video checks; uploadFile() sends it and stores the returned UploadFileInfo. uploadJoke() then
 * posts the text. Pickers, photo editing and label lists come back through onActivityResult, which
 * feeds the media adapter that contribute() reads. Upload progress is shared between onProgress
 * and animateProgress through lastProgress.
 */
package in.fenravo.ui.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import in.fenravo.App;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.FenravoItemVo;
import in.fenravo.bean.UserInfo;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.PartnerInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.JokeWithPoint;
import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;
import in.fenravo.social.entities.ShareInfo;
import in.fenravo.social.SocialManager;
import in.fenravo.social.SocialOptionsDialog;
import in.fenravo.ui.fakebook.FakeBookActivity;
import in.fenravo.ui.home.FenravoActivity;
import in.fenravo.ui.label.FenravoLabelListActivity;
import in.fenravo.ui.mediapicker.MediaPickerActivity;
import in.fenravo.ui.photoedit.PhotoEditActivity;
import in.fenravo.ui.userSave.ShowMediaActivity;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FilePathUtils;
import in.fenravo.utils.ImageCompressor;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.ServerSetting;
import in.fenravo.widget.SmoothCheckBox;
import in.fenravo.widget.WrapLayoutManager;
import in.fenravo.widget.RewardPopupView;
import in.fenravo.widget.ProgressAlertDialog;
import in.fenravo.widget.SpacingItemDecoration2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own click listener, dialog dismiss listener and upload progress listener.
 * createUploadApi passes it to HeaderInterceptor, and onProgress draws the bar from the byte
 * counts it receives.
 */
public class ContributeFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener, ProgressRequestBody.ProgressListener {

    private View shareButtonOne;
    /*
    * 上传文件的API
    * */
    private UploadApi uploadApi;

    /*
    * 上传文件的进度条*/
    private ProgressAlertDialog progressDialog;

    /*
   * 已上传的文件*/
    private List<UploadFileInfo> uploadFileInfos = new ArrayList<>();

    /*
    * 标签数据*/
    private Label selectedLabel;
    /**
     * Partner data from fetchPartnerInfo. It stays null if that request fails or has not answered
     * yet, and then contribute() skips the topic prompt.
     */
    private PartnerInfo topicInfo;

    private RecyclerView mediaRecycler;
    private RecyclerView labelRecycler;
    private RecyclerView tagRecycler;

    /*
         * 被选中的媒体文件路径*/
    private ContributeImageAdapter mediaAdapter;

    /*
      * 标签数据适配器*/
    private LabelAdapter labelAdapter;

    private ImageView tagIcon;
    private View mediaLayout;
    private View inputLayout;
    private View anonymousLayout;
    /*
         * 选中的joyinfo*/
    private FenravoItem editingItem;
    /*
    * 选中的语言
    * */
    private Language languageInfo;

    private SmoothCheckBox noticeCheckBox;
    private SmoothCheckBox anonymousCheckBox;
    private ImageView mediaPlaceholder;
    private View hintView;
    private TextView tipText;

    private TextView labelTextView;
    /**
     * Holds the post text. uploadJoke disables it while a submission is in flight, and onError and
     * resetView enable it again.
     */
    private EditText contentEditText;

    /*
    * 取消选择媒体时是否关闭页面
    * */
    private boolean finishOnFail = false;

    /**
     * 请求上传的进度
     */
    private int lastProgress = 0;
    /**
     * Loaded from prefs in initViews and set by the announcement dialog. contribute() refuses to
     * go further while it is false.
     */
    private boolean agreeAnnouncement;
    private View bottomView;
    private View shareButtonTwo;
    /*
  * 媒体文件的类型，默认为JOKE*/
    private int fenravoType = 1;
    /**
     * Taken from the photo editor result (code 1013). Reset to 0 by setMediaMode and resetView,
     * and here only written to the log.
     */
    private int photoEditStatus = 0;
    /**
     * Guards uploadJoke against a second submission while the first request is still open. onNext,
     * onCompleted and onError all clear it.
     */
    private boolean isCommitJoke = false;
    private boolean pendingContribute = false;

    /**
     * -1 means "not loaded yet". contribute() then reads the stored value, which defaults to 0, so
     * a user who was never banned passes the time check.
     */
    private long banTimeStamp = -1L;
    /**
     * Same lazy sentinel as banTimeStamp. It is read from prefs only when a ban is active and no
     * count is in memory yet.
     */
    private int banDay = -1;


    /**
     * Returns null after a toast when the post would be empty, or text-only with 20 characters or
     * fewer. For example, a 15-character text with no media is refused, while 21 characters pass.
     * The length counts the untrimmed text, but the empty test trims it. Only the first entry of
     * uploadFileInfos supplies the media fields. With no upload the type is forced back to 1.
     */
    private FenravoItemVo buildJokeVo() {
        Logger.d("getJoke photoEditStatus:" + photoEditStatus);

        String joke = contentEditText.getText().toString();
        boolean jokeEmpty = joke.isEmpty() || joke.trim().isEmpty();
        boolean picEmpty = uploadFileInfos.size() == 0;
        if (jokeEmpty && picEmpty) {
            Toast.makeText(getContext(), R.string.post_contents_empty, Toast.LENGTH_SHORT).show();
            return null;
        }

        if (picEmpty && joke.length() <= 20) {
            Toast.makeText(getContext(), R.string.post_summary_short, Toast.LENGTH_SHORT).show();
            return null;
        }

        FenravoItemVo jokeBean = new FenravoItemVo();
        jokeBean.setSummary(joke);
        jokeBean.setAuthorId(SocialManager.getInstance().getAccountId());

        if (uploadFileInfos.size() > 0) {
            UploadFileInfo info = uploadFileInfos.get(0);
            jokeBean.setMediaUrl(info.getUrl());
            jokeBean.setWidth(info.getWidth());
            jokeBean.setHeight(info.getHeight());
            jokeBean.setMediaPreviewUrl(info.getPreviewUrl());
            jokeBean.setMediaPreviewUrlNew(info.getMediaPreviewUrl());
            jokeBean.setMediaUrlNew(info.getMediaUrl());
            jokeBean.setMediaSize(info.getMediaSize());

            jokeBean.setParam(info.getParam());
        } else {
            fenravoType = 1;
        }
        Logger.d("getJoke fenravoType:" + fenravoType + " uploadFileInfos.size:" + uploadFileInfos.size());
        jokeBean.setFenravoType(fenravoType);
        jokeBean.setIsAnonymous(anonymousCheckBox.isChecked() ? 1 : 0);

        // set label
        List<Integer> labels = new ArrayList<>();
        // The label list is built from up to two sources: 13022 when the hosting
        // ContributeActivity reports anonymous mode, then the chosen label if its id is positive.
        // labelArr is left unset when both are absent.
        if (getActivity() != null && getActivity() instanceof ContributeActivity) {
            // This unboxes the Boolean, so isAnonymous() must not return null here.
            Boolean isAnonymous = ((ContributeActivity) getActivity()).isAnonymous();
            if (isAnonymous) labels.add(13022);
        }

        if (selectedLabel != null && selectedLabel.getLabelId() > 0) {
            labels.add(selectedLabel.getLabelId());
        }

        if (labels.size() > 0) {
            jokeBean.setLabelArr(labels.toArray(new Integer[labels.size()]));
            Logger.d("getJoke" + jokeBean.getLabelArr().toString());
        }

        // set language
        if (languageInfo != null && !TextUtils.isEmpty(languageInfo.getValue())) {
            Logger.e("language: " + languageInfo.getValue());
            jokeBean.setLanguage(languageInfo.getValue());
        }
        return jokeBean;
    }

    /**
     * Informs a creator partner that a topic is required. The OK callback only dismisses, so
     * contribute() simply stops and the user must choose a label and tap again.
     */
    private void showPickTopicDialog() {
        Dialog dialog = CommonUtils.showConfirmDialog(getActivity(), "Pick a Topic!",
                "We require our Creator Partner to pick a topic for your post. \n" +
                        "A good topic = more recommendations!\n",
                dialogInterface -> {
                    dialogInterface.dismiss();
                }, null);
        // The dialog is shown only while the activity is alive, and its views are adjusted only
        // after show(). Until then the layout views used by findViewById are not yet inflated into
        // the dialog window.
        if (dialog != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            dialog.show();
            ((TextView) dialog.findViewById(R.id.tn)).setText(android.R.string.ok);
            ((TextView) dialog.findViewById(R.id.tg)).setGravity(Gravity.START);
            dialog.findViewById(R.id.tm).setVisibility(View.GONE);
        }
    }

    /*
    * 显示免责声明，用户须知
    * */
    private void showAnnouncementDialog() {
        // Builds a consent dialog that cannot be closed by tapping outside. Its three text rows
        // pulse one after another, and agreement is accepted only once the last pulse has run.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fu, null);
        TextView action = view.findViewById(R.id.c6);
        action.setPaintFlags(action.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        action.setOnClickListener((v) -> {
            FenravoWebViewActivity.start(getActivity(), AppConstants.agreementUrl, getString(R.string.contribute_policy));
        });

        TextView agreeTv = view.findViewById(R.id.z7);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
        // The flag is shared between the delayed runnable that enables agreement and the click
        // handler that checks it. An AtomicBoolean gives both lambdas a mutable holder they can
        // capture.
        final AtomicBoolean agreeButtonClickable = new AtomicBoolean(false);
        agreeTv.setOnClickListener((v) -> {
            if (agreeButtonClickable.get()) {
                agreeAnnouncement = true;
                // Consent is saved under agree_announcement, which initViews reads, so the dialog
                // appears once per install rather than once per screen.
                SharedPrefsUtils.putBoolean3(getContext(), "fenravo_prefs", "agree_announcement", true);
                dialog.dismiss();
            } else {
                Toast.makeText(getContext(), "Pls read this carefully.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView first = view.findViewById(R.id.a2e);
        TextView second = view.findViewById(R.id.a2g);
        TextView third = view.findViewById(R.id.a2f);

        // Scales 1.0 to 1.1 around the view centre for 1000 ms, then reverses once. Each row
        // therefore pulses for about 2000 ms. The same animation and tinted drawable are reused
        // for all three rows.
        ScaleAnimation animation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.dr);
        ColorStateList colorStateList = ColorStateList.valueOf(0x18FFC000);
        final Drawable compat = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(compat, colorStateList);
        first.setBackground(compat);
        first.startAnimation(animation);

        // The rows start at 0, 2200 and 4400 ms, so each pulse ends before the next one begins.
        second.postDelayed(() -> {
            second.setBackground(compat);
            second.startAnimation(animation);
        }, 2200L);

        third.postDelayed(() -> {
            third.setBackground(compat);
            // agreeButtonClickable turns true 2000 ms after the third line starts, about 6400 ms after
            // the dialog opens. Until then the agree button only shows a toast.
            third.postOnAnimationDelayed(() -> agreeButtonClickable.set(true), 2000L);
            third.startAnimation(animation);
        }, 4400L);
    }

    /*
    * 提交一条笑话
    * */
    void uploadJoke() {
        // buildJokeVo shows its own toast on invalid input, so a null result needs no further
        // message here.
        FenravoItemVo jokeBean = buildJokeVo();
        Logger.d("commitJoke uploadJoke, isCommitJoke:" + isCommitJoke);
        if (jokeBean != null && !isCommitJoke) {
            // The login check comes after validation, so the user sees content errors first.
            if (SocialManager.getInstance().getAccountId() <= 0) {
                Toast.makeText(getContext(), R.string.fenravo_need_login, Toast.LENGTH_SHORT).show();
                return;
            }
            contentEditText.setEnabled(false);
            isCommitJoke = true;
            // Only the observer thread is set here. The thread the request runs on is left to
            // whatever getSettings().uploadJoke returns.
            App.getInstance().getSettings().uploadJoke(jokeBean)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JokeWithPoint>() {
                        @Override
                        public void onNext(JokeWithPoint jokeWithPoint) {
                            Logger.d("onNext" + jokeWithPoint);
                            isCommitJoke = false;
                            List<JokeWithPoint> jokes = new ArrayList<>();
                            // The returned item gets the author name and icons from the cached
                            // profile before it becomes the current item. This assumes
                            // getCachedUserInfo() is non-null once an account id exists.
                            UserInfo user = SocialManager.getInstance().getCachedUserInfo();
                            jokeWithPoint.setAuthorName(user.getNickName());
                            jokeWithPoint.setAuthorIcon(user.getUserImage());
                            jokeWithPoint.setAuthorIconNew(user.getUserImageNew());
                            jokes.add(jokeWithPoint);
                            RewardPopupView.getInstance()
                                    .showRewardPoint(App.getInstance(), jokeWithPoint.getPoint());

                            FenravoHelper.setupCurrentItem(jokeWithPoint);

                            /**打点记录*/
                            long registerTime = SharedPrefsUtils.getLong3(getContext(), "fenravo_prefs", "user_register_day", 0L);

                            // The new-user event fires only if the stored register day equals the
                            // start of today. The stored default of 0 never matches, so users
                            // without that key are not counted.
                            if (registerTime == CommonUtils.getTodayStartMillis()) {
                                CommonUtils.logEvent("new_user_upload_success", getContext());
                            }

                            Logger.d("jump to Hot Tab");
                            // A finished post opens FenravoActivity with enter_mode 4 and closes
                            // this screen.
                            Intent intent = new Intent(getContext(), FenravoActivity.class);
                            intent.putExtra("enter_mode", 4);
                            startActivity(intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onCompleted() {
                            unsubscribe();
                            isCommitJoke = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d(" onError " + e);
                            // A ban counts only when both the day count and the end timestamp are
                            // positive. Other errors, including a ban exception with zeros, just
                            // unsubscribe and re-enable input.
                            boolean banned = e instanceof CommitBanException && ((CommitBanException) e).getBanDays() > 0 && ((CommitBanException) e).getBanTimeStamp() > 0L;
                            if (banned) {
                                Toast.makeText(App.getInstance().getApplicationContext(),
                                        String.format(getString(R.string.post_baned), ((CommitBanException) e).getBanDays()), Toast.LENGTH_SHORT).show();

                                banTimeStamp = ((CommitBanException) e).getBanTimeStamp();
                                banDay = ((CommitBanException) e).getBanDays();

                                // Storing the ban end time and day count lets contribute() block
                                // later attempts locally, even after a restart, until
                                // System.currentTimeMillis() passes the stored time.
                                SharedPrefsUtils.putLong3(App.getInstance().getApplicationContext(),
                                        "fenravo_prefs", "fenravo_user_ban_time_stamp", banTimeStamp);
                                SharedPrefsUtils.putInt3(App.getInstance().getApplicationContext(),
                                        "fenravo_prefs", "fenravo_user_ban_day", banDay);
                            } else {
                                unsubscribe();
                            }
                            isCommitJoke = false;
                            contentEditText.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Entry point for the submit action. The gates run in order, and each one returns early, so a
     * failing check stops everything after it. For example, a user who has not agreed only sees
     * the announcement, and the ban and label checks do not run until a later tap.
     */
    public void contribute() {
        if (!CommonUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
            return;
        }

        // The login prompt appears only when a user record exists but is not logged in. With no
        // user at all, this gate is skipped and the account-id check in uploadJoke refuses later
        // instead.
        if (!SocialManager.getInstance().hasNoUser() && !SocialManager.getInstance().isLoggedIn()) {
            Dialog dialog = new SocialOptionsDialog(getContext(), false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }

        if (!agreeAnnouncement) {
            showAnnouncementDialog();
            return;
        }

        if (banTimeStamp == -1L) {
            banTimeStamp = SharedPrefsUtils.getLong3(App.getInstance().getApplicationContext(),
                    "fenravo_prefs", "fenravo_user_ban_time_stamp", 0L);
        }

        if (System.currentTimeMillis() < banTimeStamp) {
            if (banDay == -1) {
                banDay = SharedPrefsUtils.getInt3(App.getInstance().getApplicationContext(),
                        "fenravo_prefs", "fenravo_user_ban_day", 0);
            }
            Toast.makeText(App.getInstance().getApplicationContext(),
                    String.format(getString(R.string.post_baned), banDay), Toast.LENGTH_SHORT).show();
            return;
        }

        // Label 18001 asks for coarse location when the stored location way is 0 or 2.
        // requestedLocation limits this to one request per fragment, so a second tap continues
        // even if permission was denied.
        if (selectedLabel != null && selectedLabel.getLabelId() == 18001) {
            int locationWay = SharedPrefsUtils.getInt3(getContext(),
                    "fenravo_prefs",
                    "set_location_way", 0);
            Logger.d("contributeJoke locationWay:" + locationWay);
            if (locationWay == 0 ||
                    locationWay == 2) {
                String[] perms = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                if (!requestedLocation && !EasyPermissions.hasPermissions(getContext(), perms)) {
                    Logger.d("contributeJoke requestGpsLocation:");
                    ((BaseActivity)getActivity()).requestLocationPermission();
                    requestedLocation = true;

                    return;
                }
            }
        } else if (selectedLabel == null && topicInfo != null && topicInfo.getCreatorLevel() > 0) {
            showPickTopicDialog();
            return;
        }

        // The keyboard is hidden before the upload starts so the progress dialog is not covered.
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputLayout.getWindowToken(), 0);

        Logger.d("Paths " + mediaAdapter.getImagePaths().size());
        // Only the first picked path is uploaded. After uploadFile succeeds it calls uploadJoke
        // itself, so this branch must not call uploadJoke directly.
        if (mediaAdapter.getImagePaths().size() > 0) {
            startUpload(mediaAdapter.getImagePaths().get(0));
        } else {
            uploadJoke();
        }
    }
    /**
     * Set after the first location permission request, so contribute() asks at most once per
     * fragment instance.
     */
    private boolean requestedLocation;

    /*
    * 创建文件上传的API
    * */
    UploadApi createUploadApi() {
        // Both connect and read timeouts are 60 seconds to allow large video uploads. The built
        // API is also stored in uploadApi, which callers check to create it only once.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HeaderInterceptor(this));
        builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = builder.build();
        Gson gson = new GsonBuilder()
                .create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://uploads.app.example/filesystem/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        retrofitBuilder.client(okHttpClient);

        return uploadApi = retrofitBuilder.build().create(UploadApi.class);
    }

    /*
   * 加载初始数据
   * */

    public void loadInitData() {
        // Arguments come from newInstance. When it set none, for example with empty info and a
        // negative type, handleArguments is skipped but labels and partner info still load.
        Bundle args = getArguments();
        if (args != null) {
            String info = args.getString("fenravo_info");
            int type = args.getInt("fenravo_type", 2);
            boolean isEdit = args.getBoolean("fenravo_edit", false);
            Logger.d("onCreateView fenravoInfo:" + info);
            handleArguments(type, info, isEdit);
        }

        // Labels and partner info are requested in parallel, with results handled on the main
        // thread. A labels error is only logged, which leaves the label list empty.
        App.getInstance().getSettings().fetchLabels(SocialManager.getInstance().getAccountId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Label>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        common.util.log.Logger.error(e);
                    }

                    @Override
                    public void onNext(List<Label> labels) {
                        Logger.d("onNext:" + labels.size());
                        labelAdapter.setLabels(labels);
                    }
                });

        App.getInstance().getSettings().fetchPartnerInfo(SocialManager.getInstance().getAccountId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PartnerInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(PartnerInfo partnerInfo) {
                        topicInfo = partnerInfo;
                    }
                });
    }

    /**
     * 清空状态，重新开始
     */
    void resetView() {
        // Returns the form to an empty text state. The selected label is kept, so the hint still
        // follows label 12015.
        Logger.d("showInitView");
        inputLayout.setVisibility(View.VISIBLE);
        uploadFileInfos.clear();
        editingItem = null;
        photoEditStatus = 0;
        contentEditText.getText().clear();
        contentEditText.setEnabled(true);
        contentEditText.setVisibility(View.VISIBLE);

        if (selectedLabel != null && selectedLabel.getLabelId() == 12015) {
            contentEditText.setHint(R.string.contribute_secret_hint);
            hintView.setVisibility(View.GONE);
        } else {
            contentEditText.setHint(R.string.contribute_hint);
            hintView.setVisibility(View.VISIBLE);
        }

        // reset media
        mediaAdapter.clear();
        mediaRecycler.setVisibility(View.GONE);
        mediaPlaceholder.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.GONE);
    }

    /**
     * 上传文件失败
     */
    void onUploadFailed() {
        // Upload callbacks can arrive after the fragment is detached. This early return keeps the
        // toast and view changes off a dead context.
        if (getActivity() == null || !isAdded()) return;
        Toast.makeText(getContext(), R.string.uploadfile_fail, Toast.LENGTH_SHORT).show();
        // Dropping back to type 1 and clearing uploadFileInfos keeps a failed media upload from
        // leaking into the next buildJokeVo call.
        fenravoType = 1;
        uploadFileInfos.clear();
        setMediaMode(false);
        progressDialog.dismiss();
    }

    /**
     * Switches the form between text-only and media-grid states. Each switch also clears
     * photoEditStatus, and the placeholder is hidden either way.
     */
    void setMediaMode(boolean enable) {
        photoEditStatus = 0;
        hintView.setVisibility(enable ? View.GONE : View.VISIBLE);
        mediaPlaceholder.setVisibility(View.GONE);
        mediaRecycler.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes used here: 1011, 1012 and 1014 are single picks from chooseMedia; 1002 is
        // a multi-select result; 100 is the label list; 1013 is the photo editor. The activity is
        // made visible again first because handleArguments hides it while a picker opens straight
        // away.
        Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) ((ContributeActivity) getActivity()).setVisible(true);
            if (requestCode == 1011 ||
                    requestCode == 1012 ||
                    requestCode == 1014) {
                if (data == null || data.getData() == null) return;
                Uri uri = data.getData();
                if (uri == null) return;
                String path = FilePathUtils.getPath(getContext(), uri);
                if (TextUtils.isEmpty(path)) {
                    Logger.e("onActivityResult path is empty");
                    return;
                }
                putMediaPath(path);
            } else if (requestCode == 1002 && data != null) {
                List<String> mediaPaths = data.getStringArrayListExtra("select_result");
                // A single non-GIF selection goes through the photo editor first, and its output
                // comes back under 1013. Several files, or a GIF, go straight into the adapter.
                if (mediaPaths.size() == 1 && !mediaPaths.get(0).endsWith(".gif")) {
                    Intent intent = new Intent(getContext(), PhotoEditActivity.class);
                    intent.putExtra("photo_path", mediaPaths.get(0));
                    startActivityForResult(intent, 1013);
                } else {
                    putMediaPaths(mediaPaths);
                }
            } else if (requestCode == 100) {
                Logger.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
                // This assumes the label list always returns extras on RESULT_OK. A missing Bundle
                // would throw here.
                selectedLabel = data.getExtras().getParcelable("fenravo_label");
                if (selectedLabel != null) {
                    labelTextView.setVisibility(View.VISIBLE);
                    labelTextView.setText(selectedLabel.getLabelName());
                }
                if (pendingContribute) {
                    contribute();
                    pendingContribute = false;
                }
            } else if (requestCode == 1013) {
                String outputPath = data.getStringExtra("photo_path");
                putMediaPath(outputPath);
                photoEditStatus = data.getIntExtra("photo_edit_status", 0);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // finishOnFail is set only when the screen opened straight into a picker. Cancelling
            // that picker then closes the whole activity, since there is no form to return to.
            if (finishOnFail) {
                if ((requestCode == 1011 ||
                        requestCode == 1012 ||
                        requestCode == 1014) && getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Two ids open the picker with codes 1012 and 1014. Two share the current item to platforms 4
     * and 1. One opens FakeBookActivity, and c6 opens the contribution policy page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aag:
                chooseMedia(1012);
                break;
            case R.id.aaf:
                chooseMedia(1014);
                break;
            case R.id.a4p:
                shareTo(v, 4);
                break;
            case R.id.a4o:
                shareTo(v, 1);
                break;
            case R.id.aae:
                Intent intent = new Intent(getContext(), FakeBookActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.c6:
                FenravoWebViewActivity.start(getActivity(), AppConstants.agreementUrl, getString(R.string.contribute_policy));

                break;
        }
    }

    /**
     * Views must be bound by initViews before loadInitData runs, because handleArguments can write
     * into contentEditText and the media adapter straight away.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View parent = inflater.inflate(R.layout.dt, container, false);
        initViews(parent);
        loadInitData();
        return parent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any dialog that uses this fragment as its dismiss listener closes the hosting activity when
     * it goes away.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*
     * 重新选择媒体文件
     * */
    void putMediaPaths(List<String> mediaPaths) {
        // Media mode is switched on before the list is checked. validPaths only serves as a count:
        // if at least one entry is non-empty, the adapter receives mediaPaths as passed in.
        setMediaMode(true);
        List<String> validPaths = new ArrayList<>();
        for (String path : mediaPaths) {
            if (!TextUtils.isEmpty(path)) validPaths.add(path);
        }
        if (validPaths.size() > 0) {
            mediaAdapter.setImagePaths(mediaPaths);
        } else {
            Logger.e("putMediaMultiPaths, mediaPaths null");
        }
    }

    /**
     * Returns megabytes as a float, for example 5,242,880 bytes gives 5.0. It uses available() on
     * a fresh stream and returns 0 if the file cannot be opened.
     */
    private float getFileSizeMb(String path) {
        File f = new File(path);
        float size = 0;
        try {
            FileInputStream fis = new FileInputStream(f);
            size = (float) (fis.available()) / (1024.0f * 1024.0f);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without loading
     * pixels. An unreadable file reports negative sizes and is refused by the size check.
     */
    private void uploadImageWithCompress(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Logger.d("uploadImageWithCompress " + options.outWidth + " " + options.outHeight);

        // An image is refused only when both sides are under 200 px. For example, 150x300 passes.
        int longerSide = Math.max(options.outWidth, options.outHeight);
        if (longerSide < 200) {
            Toast.makeText(getContext(), R.string.upload_size_too_small, Toast.LENGTH_SHORT).show();
            return;
        }

        ImageCompressor.compressImage(getContext(), imagePath, StoragePaths.cacheDir)
                .subscribe(file -> {
                    // When the compressor emits null, this branch only prepares the API and shows
                    // the progress dialog. No upload starts from it.
                    if (file == null) {
                        if (uploadApi == null) uploadApi = createUploadApi();
                        if (progressDialog == null) {
                            progressDialog = new ProgressAlertDialog(getActivity());
                            progressDialog.setMessageText(getActivity().getString(R.string.uploading));
                        }
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                        if (getActivity() != null && !getActivity().isFinishing())
                            progressDialog.show();
                    } else {
                        Logger.d("onSuccess Compress " + file.getAbsolutePath() + " " + file.length());
                        // If the compressed file is the same length as the source, it is treated
                        // as unchanged and is not deleted after upload. Otherwise the compressed
                        // copy in the cache directory is removed once the upload succeeds.
                        if (file.length() == new File(imagePath).length())
                            uploadFile(file.getAbsolutePath(), false);
                        else
                            uploadFile(file.getAbsolutePath(), true);
                    }
                }, throwable -> {
                    Logger.d("onError compress " + throwable.getLocalizedMessage());
                    // When compression fails, the original is sent only if its size, truncated to
                    // whole MB, is at most 5. For example, 5.9 MB becomes 5 and uploads, while 6.2
                    // MB becomes 6 and is refused.
                    int bitmapFileSize = (int) (new File(imagePath).length() / (1024 * 1024.0f));
                    if (bitmapFileSize > 5) {
                        Toast.makeText(getActivity(), R.string.uploadfile_large, Toast.LENGTH_SHORT).show();
                    } else
                        uploadFile(imagePath, false);
                });
    }

    /**
     * Fills the second half of the bar after the bytes are sent. Each step waits progress - 20 ms,
     * then schedules the next. Starting at 50, steps take 30 ms up to 80 ms at 100, about 2.8
     * seconds in total, and the chain stops once progress passes 100.
     */
    private void animateProgress(final int progress) {
        if (progress > 100) return;
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                // lastProgress is shared with onProgress, so the bar is only updated when the
                // value actually changes.
                if (progressDialog != null && progress != lastProgress) {
                    progressDialog.setProgress(progress);
                    progressDialog.setMax(100);
                    lastProgress = progress;
                }
                animateProgress(progress + 1);
            }
        };

        Observable.just("")
                .delay(progress + 30 - 50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Files over 50 MB are refused before metadata is read. After that the checks run in a fixed
     * order: longer side under 240 px, then longer than 600,000 ms (10 minutes), then shorter than
     * 3000 ms. Only the first failure is reported.
     */
    private void uploadVideo(String videoPath) {
        boolean limited = getFileSizeMb(videoPath) > 50;
        if (limited) {
            Toast.makeText(getActivity(), R.string.uploadfile_large, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);

            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            Logger.d("uploadVideo " + width + " " + height + " " + durationString);

            int longerSide = Math.max(Integer.valueOf(width), Integer.valueOf(height));
            boolean tooSmall = longerSide < 240;
            boolean tooLong = Long.valueOf(durationString) > 600000;
            boolean tooShort = Long.valueOf(durationString) < 3000;

            if (tooSmall) {
                Toast.makeText(getContext(), R.string.upload_video_too_small, Toast.LENGTH_SHORT).show();
                return;
            }
            if (tooLong) {
                Toast.makeText(getContext(), R.string.upload_video_too_long, Toast.LENGTH_SHORT).show();
                return;
            }
            if (tooShort) {
                Toast.makeText(getContext(), R.string.upload_video_too_short, Toast.LENGTH_SHORT).show();
                return;
            }
            uploadFile(videoPath, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces whatever the adapter held with this one path, so the post keeps a single media
     * file.
     */
    void putMediaPath(String mediaPath) {
        setMediaMode(true);
        List<String> paths = new ArrayList<>();
        paths.add(mediaPath);
        mediaAdapter.setImagePaths(paths);
    }

    /**
     * 上传文件
     */
    void uploadFile(String path, boolean needDelete) {
        // Creates the API and progress dialog lazily and reuses them across uploads. The dialog is
        // shown only if it is not already open, since the compression path may have shown it
        // already.
        if (TextUtils.isEmpty(path)) return;

        if (uploadApi == null) uploadApi = createUploadApi();
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ProgressAlertDialog(getActivity());
            progressDialog.setMessageText(getActivity().getString(R.string.uploading));
        }
        if (progressDialog != null)
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (getActivity() != null && !getActivity().isFinishing() && !progressDialog.isShowing())
            progressDialog.show();

        File sourceFile = new File(path);
        // The current type is passed to resolveMediaType as a hint only when it is above 1. Text
        // (1) or an unset value becomes 0, leaving the decision to the path.
        fenravoType = MediaFile.resolveMediaType(path, fenravoType <= 1 ? 0 : fenravoType);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), sourceFile);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", sourceFile.getName(), requestFile);

        Logger.d("uploadFile fenravoType:" + fenravoType);
        uploadApi.upload(App.getInstance().getCountryRegion(), fenravoType, body)
                .map((response) -> {
                    Logger.d("uploadFile serverResponse:" + response);
                    return (response == null || response.getStatus() != 1) ? new UploadFileInfo() : response.getData();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadFileInfo>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError Throwable:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        unsubscribe();
                        onUploadFailed();
                    }

                    @Override
                    public void onNext(UploadFileInfo fileInfo) {
                        Logger.d("onNext UploadFileInfo:" + fileInfo);
                        if (fileInfo != null && !fileInfo.isInvalid()) {
                            // The upload result must be stored before uploadJoke runs, because
                            // buildJokeVo reads the media fields from the first entry of
                            // uploadFileInfos.
                            uploadFileInfos.add(fileInfo);
                            CommonUtils.cacheFileSize(fileInfo.getUrl(), path);
                            progressDialog.dismiss();
                            if (needDelete) new File(path).delete();
                            uploadJoke();
                        } else {
                            onUploadFailed();
                        }
                    }
                });
    }


    /**
     * Builds the share payload from editingItem: its id, summary, preview image, title and an
     * invite link ending in the item id. editingItem must be non-null when a share button is
     * tapped.
     */
    private void shareTo(View view, int platform) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setFenravoID(editingItem.fenravoId);
        shareInfo.setContent(getContext().getString(R.string.share_header) + editingItem.summary);
        shareInfo.setImageUrl(editingItem.mediaPreUrlOriginal);
        shareInfo.setTitle(editingItem.title);
        shareInfo.setUrl(AppConstants.inviteUrl + editingItem.fenravoId);
        SocialManager.getInstance().share(getActivity(), platform, shareInfo);
    }

    /**
     * The byte upload fills only the first half of the bar. For example, 3 MB of 6 MB gives 50
     * percent, drawn as 25. Reaching 100 percent hands the rest to animateProgress starting at 50.
     */
    @Override
    public void onProgress(long bytesWritten, long contentLength) {
        int percent = (int) (bytesWritten * 100 / contentLength);
        int progressInt = percent / 2;
        // 上传完成后，后半段进度用动画补齐
        if (percent == 100) animateProgress(progressInt);
        if (progressDialog != null && progressInt != lastProgress) {
            progressDialog.setProgress(progressInt);
            progressDialog.setMax(100);
            lastProgress = progressInt;
        }
    }

    /**
     * These are the types handleArguments treats as file paths. startUpload sends 2 through image
     * compression, 3 through the GIF checks and anything else through the video checks.
     */
    public boolean isMediaType(int fenravoType) {
        return fenravoType == 2 || fenravoType == 3 || fenravoType == 5;
    }


    /**
     * Pick codes 1011, 1012 and anything else map to picker item types 0, 1 and 2. The same pick
     * code comes back in onActivityResult.
     */
    public void chooseMedia(int pickType) {
        Logger.d("chooseMedia request:" + pickType);
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            Intent intent = new Intent(getContext(), MediaPickerActivity.class);
            if (pickType == 1011) {
                intent.putExtra("fenravo_item_type", 0);
            } else if (pickType == 1012) {
                intent.putExtra("fenravo_item_type", 1);
            } else {
                intent.putExtra("fenravo_item_type", 2);
            }
            try {
                startActivityForResult(intent, pickType);
            } catch (ActivityNotFoundException e) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getContext(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // Without storage permission, only a permission request is made, with codes 103, 104 or
        // 117 matching the pick type. The picker is not opened, so the user must tap again once
        // access is granted.
        int requestCode = -1;
        if (pickType == 1011) {
            requestCode = 103;
        } else if (pickType == 1012) {
            requestCode = 104;
        } else {
            requestCode = 117;
        }

        EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg), requestCode, AppConstants.storagePermissions);
    }

    /**
     * Binds views and click handlers, sets up the three-column media grid and the label list, and
     * restores announcement consent from prefs. It also applies a label passed in the activity
     * intent.
     */
    private void initViews(View view) {
        view.findViewById(R.id.aaf).setOnClickListener(this);
        view.findViewById(R.id.aag).setOnClickListener(this);
        view.findViewById(R.id.aae).setOnClickListener(this);
        hintView = view.findViewById(R.id.aad);

        mediaRecycler = view.findViewById(R.id.zb);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mediaRecycler.setLayoutManager(layoutManager);
        mediaAdapter = new ContributeImageAdapter(getContext());
        mediaAdapter.setListener(new ContributeImageAdapter.OnImageActionListener() {
            @Override
            public void onImageClicked(String url) {
                // Tapping a thumbnail opens a single-item viewer. Clearing the grid returns the
                // form to text mode through setMediaMode(false).
                ShowMediaActivity.startWithSingle(ContributeFragment.this.getContext(), url);
            }

            @Override
            public void onImagesCleared() {
                setMediaMode(false);
            }

            @Override
            public void onAddRequested(int count) {
            }
        });
        mediaRecycler.setAdapter(mediaAdapter);
        mediaRecycler.addItemDecoration(new SpacingItemDecoration2(CommonUtils.dpToPx(8), 0, CommonUtils.dpToPx(8), CommonUtils.dpToPx(10)));

        mediaPlaceholder = view.findViewById(R.id.aeu);

        contentEditText = (EditText) view.findViewById(R.id.qb);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        labelTextView = view.findViewById(R.id.pz);
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.dp);
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.cz));
        // This cast assumes the background drawable is a GradientDrawable. The corner radius is
        // set before tinting the wrapped copy.
        GradientDrawable gradientDrawable = ((GradientDrawable) background);
        gradientDrawable.setCornerRadius(CommonUtils.dpToPx(24));
        final Drawable compat = DrawableCompat.wrap(background);
        DrawableCompat.setTintList(compat, colorStateList);
        labelTextView.setBackground(compat);

        RecyclerView.LayoutManager labelLayoutManager = new WrapLayoutManager();
        labelLayoutManager.setAutoMeasureEnabled(true);
        labelRecycler = (RecyclerView) view.findViewById(R.id.s9);
        labelLayoutManager.setAutoMeasureEnabled(true);
        labelRecycler.setLayoutManager(labelLayoutManager);
        labelRecycler.addItemDecoration(new SpacingItemDecoration2(CommonUtils.dpToPx(5), 0, CommonUtils.dpToPx(5), CommonUtils.dpToPx(10)));
        labelAdapter = new LabelAdapter(getContext());
        labelAdapter.setListener(new LabelAdapter.OnLabelSelectListener() {
            @Override
            public void onLabelSelected(Label label) {
                // Picking a chip in the inline label list updates selectedLabel directly. Picking
                // from the full list arrives later under code 100 in onActivityResult.
                selectedLabel = label;
                labelTextView.setText(label.getLabelName());
                labelTextView.setTag(label.getLabelId());
                labelTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSelectLabelClicked() {
                Intent intent = new Intent(getActivity(), FenravoLabelListActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        labelRecycler.setAdapter(labelAdapter);

        inputLayout = view.findViewById(R.id.q2);
        mediaLayout = view.findViewById(R.id.hb);
        tipText = (TextView) view.findViewById(R.id.hh);
        tagIcon = (ImageView) view.findViewById(R.id.hd);
        tagRecycler = (RecyclerView) view.findViewById(R.id.he);

        noticeCheckBox = (SmoothCheckBox) view.findViewById(R.id.h_);

        bottomView = view.findViewById(R.id.a50);
        shareButtonTwo = view.findViewById(R.id.a4o);
        shareButtonTwo.setOnClickListener(this);
        shareButtonOne = view.findViewById(R.id.a4p);
        shareButtonOne.setOnClickListener(this);
        noticeCheckBox.setChecked(false);
        mediaLayout.setVisibility(View.GONE);

        anonymousLayout = view.findViewById(R.id.cc);
        anonymousCheckBox = (SmoothCheckBox) view.findViewById(R.id.cb);
        agreeAnnouncement = SharedPrefsUtils.getBoolean3(getContext(), "fenravo_prefs", "agree_announcement", false);

        // A label carried in the launching intent is selected from the start. Label 12015 also
        // hides the anonymity row and forces the checkbox on, so those posts always go out with
        // isAnonymous 1.
        selectedLabel = getActivity().getIntent().getParcelableExtra("fenravo_label");
        if (selectedLabel != null && selectedLabel.getLabelId() > 0) {
            if (selectedLabel.getLabelId() == 12015) {
                contentEditText.setHint(R.string.contribute_secret_hint);
                hintView.setVisibility(View.GONE);
                anonymousLayout.setVisibility(View.GONE);
                anonymousCheckBox.setChecked(true);
            }
            labelTextView.setText(selectedLabel.getLabelName());
            labelTextView.setTag(selectedLabel.getLabelId());
            labelTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Arguments are attached only when there is info text or a type of 0 or above. With neither,
     * loadInitData skips handleArguments, and a missing type reads back as 2 by default.
     */
    public static ContributeFragment newInstance(String fenravoInfo, int fenravoType, boolean isEdit) {
        ContributeFragment contributeFragment = new ContributeFragment();
        if (!TextUtils.isEmpty(fenravoInfo) || fenravoType >= 0) {
            Bundle args = new Bundle();
            args.putString("fenravo_info", fenravoInfo);
            args.putInt("fenravo_type", fenravoType);
            args.putBoolean("fenravo_edit", isEdit);

            contributeFragment.setArguments(args);
        }
        Logger.d("newInstance fenravoInfo:" + fenravoInfo);
        return contributeFragment;
    }

    /**
     * A GIF is refused when its longer side is under 150 px, or when it is smaller than 100/128 MB
     * (0.78125 MB, 800 KB). For example, a 600 KB GIF of 400 by 400 px is still refused for size.
     */
    private void uploadGif(String selectedPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedPath, options);
        Logger.d("upLoadGif " + options.outWidth + " " + options.outHeight);

        int longerSide = Math.max(options.outWidth, options.outHeight);
        if (longerSide < 150) {
            Toast.makeText(getContext(), R.string.upload_size_too_small, Toast.LENGTH_SHORT).show();
            return;
        }

        float fileSize = getFileSizeMb(selectedPath);
        Logger.d("upLoadGif fileSize " + fileSize);
        if (fileSize < 100 / 128f) {
            Toast.makeText(getContext(), R.string.upload_size_too_small, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadFile(selectedPath, false);
    }

    /**
     * Returns the cached language list, or null if nothing is cached. An unstored update time
     * defaults to now, so the cache counts as fresh.
     */
    public static List<Language> loadLanguages(Context context) {
        long now = System.currentTimeMillis();

        List<Language> languageList = null;
        try {
            long loadTime = SharedPrefsUtils.getLong3(context, "fenravo_prefs", "joke_language_update_time", now);
            String languagesCache = SharedPrefsUtils.getString3(context, "fenravo_prefs", "joke_languages", "");
            if (!TextUtils.isEmpty(languagesCache)) {
                Gson gson = new Gson();
                languageList = gson.fromJson(languagesCache, new TypeToken<List<Language>>() {
                }.getType());
            }

            boolean languageSelected = SharedPrefsUtils.getBoolean3(context, "fenravo_prefs", "joke_language_selected", false);
            // The cache is stale after 2 hours (7,200,000 ms). A stale list of two or more entries
            // is cut to its first entry if the user has chosen a language, and emptied otherwise.
            // Lists of one entry are never trimmed.
            boolean invalid = (now - loadTime) > (2 * 3600 * 1000);
            if (invalid && (languageList != null && languageList.size() > 1)) {
                if (languageSelected) {
                    Language en = languageList.get(0);
                    languageList.clear();
                    languageList.add(en);
                } else {
                    languageList.clear();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return languageList;
    }


    /**
     * fenravoInfo is a file path for media types 2, 3 and 5, and the text itself for type 1. Without
     * storage permission it requests code 110 and returns without loading the media.
     */
    public void handleArguments(int fenravoType, String fenravoInfo, boolean isEdit) {
        if (!TextUtils.isEmpty(fenravoInfo)) {
            if (isMediaType(fenravoType)) {
                if (!EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                    EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg), 110, AppConstants.storagePermissions);
                    return;
                }
                // A path starting with /raw// has every /raw// occurrence collapsed to a single
                // slash before use.
                if (fenravoInfo.startsWith("/raw//")) fenravoInfo = fenravoInfo.replace("/raw//", "/");
                // An image opened for editing goes through the photo editor first, and its output
                // arrives under code 1013. Other media goes straight into the grid.
                if (fenravoType == 2 && isEdit) {
                    Intent intent = new Intent(getContext(), PhotoEditActivity.class);
                    intent.putExtra("photo_path", fenravoInfo);
                    startActivityForResult(intent, 1013);
                } else
                    putMediaPath(fenravoInfo);
            } else if (fenravoType == 1) {
                contentEditText.setText(fenravoInfo);
            }
        } else if (fenravoType == 2) {
            chooseMedia(1011);
            finishOnFail = true;
            if (getActivity() != null) ((ContributeActivity) getActivity()).setVisible(false);
        } else if (fenravoType == 5) {
            chooseMedia(1012);
            finishOnFail = true;
            if (getActivity() != null) ((ContributeActivity) getActivity()).setVisible(false);
        } else if (fenravoType == 0) {
            chooseMedia(1014);
            finishOnFail = true;
            if (getActivity() != null) ((ContributeActivity) getActivity()).setVisible(false);
        }
    }

    /**
     * Re-checks that the file still exists, since it may have been removed after it was picked.
     * The type is resolved from the path alone, with hint 0, which overrides any type set earlier.
     */
    void startUpload(String path) {
        Logger.d("startUpLoad " + path);
        if (TextUtils.isEmpty(path)) return;
        if (!new File(path).exists()) {
            Toast.makeText(getActivity(), R.string.uploadfile_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        fenravoType = MediaFile.resolveMediaType(path, 0);
        Logger.d("startUpLoad : " + fenravoType);
        if (fenravoType == 2) uploadImageWithCompress(path);
        else if (fenravoType == 3) uploadGif(path);
        else uploadVideo(path);
    }
}
