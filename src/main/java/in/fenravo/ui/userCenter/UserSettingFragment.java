/*
 * Shows and edits the signed-in user's profile. Rows are filled from a UserInfo given through
 * setUserInfo, and tapping a row opens an edit, location, account or language screen. Changing the
 * avatar runs through onActivityResult: a gallery pick or camera shot becomes a file path for the
 * system crop activity, and the cropped file is uploaded and then saved with the whole profile.
 * Request codes 1011, 1012 and 1013 route each started activity back to its branch.
 */
package in.fenravo.ui.userCenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.changeskin.SkinManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserIcon;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.preferLanguage.LanguageDialog;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FilePathUtils;
import in.fenravo.utils.FenravoHelper;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.CircleImageView;
import in.fenravo.widget.LoadingDialog;

import java.io.File;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人资料设置页面
 */
public class UserSettingFragment extends BaseFragment implements View.OnClickListener {

    private Toolbar toolbar;

    /**
     * Where the camera is told to write; read back in the 1013 branch when the result carries no
     * data, and kept in the saved state so it survives recreation.
     */
    private Uri cameraPhotoUri;
    private LoadingDialog loadingDialog;

    /**
     * Set by cropImage just before the crop starts and used by the 1012 branch when the crop
     * result has no data Uri.
     */
    private Uri cropOutputUri = null;
    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView genderView;
    private TextView signatureView;
    private TextView cityView;
    private TextView languageView;
    private RelativeLayout languageRow;
    private View avatarRow;
    private View nicknameRow;
    private View genderRow;
    private View signatureRow;
    private View locationRow;
    private View accountRow;

    /**
     * Expected from setUserInfo before the view is built; if still null at updateView, an empty
     * UserInfo takes its place so later edits and the upload have an object to write into.
     */
    private UserInfo userInfo;
    private File userIconFile;

    public static UserSettingFragment newInstance() {
        return new UserSettingFragment();
    }

    /**
     * nanoTime gives each crop a fresh file name in the cache directory.
     */
    private Uri createTempImageUri() {
        return Uri.fromFile(StoragePaths.getCacheFile((System.nanoTime()) + ".jpg"));
    }

    private void showLanguagePicker() {
        // No dialog is shown on an activity that is absent, finishing or destroyed.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        // The callback gets the chosen Language or null. On a choice it updates the row, logs an
        // analytics event with country and language, and fetches detail languages for the account
        // through ReviewLanguageSubscriber.
        LanguageDialog languageDialog = new LanguageDialog(getActivity(), false, language -> {
            if (language == null) {
                return;
            }
            languageView.setText(language.getText());

            Bundle bundle = new Bundle();
            bundle.putString("user_country", App.getInstance().getUserCountry());
            bundle.putString("user_area", App.getInstance().getUserCountry());
            bundle.putString("user_language", (language == null) ? "none" : language.getValue());
            CommonUtils.logEventWithBundle("user_select_language", getContext(), bundle);

            App.getInstance().getSettings().fetchDetailLanguages(SocialManager.getInstance().getAccountId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ReviewLanguageSubscriber(this));
        });
        languageDialog.show();
    }

    private void updateLanguageView() {
        // A dialect code, matched lower-cased, is shown as stored. Otherwise the stored value is
        // looked up in languageLabels and the entry at the same index of languageNames is shown,
        // so that array must be at least as long. A value in neither list leaves the text
        // unchanged.
        if (SocialManager.getInstance().getCachedUserInfo() != null && !TextUtils.isEmpty(SocialManager.getInstance().getCachedUserInfo().getLanguage())) {
            if (Arrays.asList(AppConstants.dialectCodes).contains(SocialManager.getInstance().getCachedUserInfo().getLanguage().toLowerCase())) {
                languageView.setText(SocialManager.getInstance().getCachedUserInfo().getLanguage());
            } else {
                int index = Arrays.asList(AppConstants.languageLabels).indexOf(SocialManager.getInstance().getCachedUserInfo().getLanguage());
                if (index != -1) {
                    String name = Arrays.asList(AppConstants.languageNames).get(index);
                    if (!TextUtils.isEmpty(name)) {
                        languageView.setText(name);
                    }
                }
            }
        } else {
            languageView.setText(R.string.unknown);
        }

        // The language row stays visible only when getCountryRegion() returns 1.
        if (App.getInstance().getCountryRegion() != 1) {
            languageRow.setVisibility(View.GONE);
        }
    }

    private void launchCamera() {
        try {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // The pictures directory is created first, because the camera app writes the photo
            // into a file inside it.
            File cameraPath = new File(StoragePaths.fenravoPicturesDir);
            if (!cameraPath.exists()) {
                cameraPath.mkdirs();
            }
            File photo = new File(StoragePaths.fenravoPicturesDir, System.currentTimeMillis() +".jpg");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraPhotoUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", photo);
            } else {
                cameraPhotoUri = Uri.fromFile(photo);
            }

            com.orhanobut.logger.Logger.d("launchCamera photoUri:" + cameraPhotoUri);

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
            // Grants the camera app read and write access to the Uri it must write the photo to.
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(captureIntent, 1013);
        } catch (Exception e) {
            com.orhanobut.logger.Logger.e("launchCamera Exception:" + e);
        }
    }

    private void showPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getContext(), R.layout.d7, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Each option starts its own flow and then dismisses the dialog; the third button only
        // dismisses.
        dialogView.findViewById(R.id.a42).setOnClickListener(v -> {
            pickImageFromGallery();
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.a43).setOnClickListener(v -> {
            takePhotoWithPermission();
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.e8).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Recolors only when SkinManager.getInstance().needChangeSkin() is true; otherwise the layout's own colors stay.
     */
    private void applyNightTheme(View rootView) {
        if (SkinManager.getInstance().needChangeSkin()) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
            rootView.findViewById(R.id.ot).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
            rootView.findViewById(R.id.acf).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));

            avatarRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            nicknameRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            genderRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            signatureRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            locationRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            accountRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));

            ((TextView)rootView.findViewById(R.id.abx)).setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView)rootView.findViewById(R.id.ach)).setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView)rootView.findViewById(R.id.abm)).setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView)rootView.findViewById(R.id.ad2)).setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView)rootView.findViewById(R.id.ac_)).setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView)rootView.findViewById(R.id.aak)).setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_text_night));
        }
    }

    private void initViews(View rootView) {
        toolbar = rootView.findViewById(R.id.p0);
        toolbar.setTitle(R.string.user_center);
        ((UserSettingActivity)getActivity()).setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener((v)-> getActivity().onBackPressed());

        avatarView = rootView.findViewById(R.id.abu);
        avatarRow = rootView.findViewById(R.id.abw);
        avatarRow.setOnClickListener(this);
        nicknameView = rootView.findViewById(R.id.acd);
        nicknameRow = rootView.findViewById(R.id.acg);
        nicknameRow.setOnClickListener(this);
        genderView = rootView.findViewById(R.id.abj);
        genderRow = rootView.findViewById(R.id.abl);
        genderRow.setOnClickListener(this);
        signatureView = rootView.findViewById(R.id.acz);
        signatureRow = rootView.findViewById(R.id.ad1);
        signatureRow.setOnClickListener(this);
        cityView = rootView.findViewById(R.id.aan);
        locationRow = rootView.findViewById(R.id.ac8);
        locationRow.setOnClickListener(this);
        accountRow = rootView.findViewById(R.id.aaj);
        accountRow.setOnClickListener(this);

        languageView = rootView.findViewById(R.id.aco);
        languageRow = rootView.findViewById(R.id.acp);
        languageRow.setOnClickListener(this);
        updateLanguageView();

        // The account row is shown only when the user country equals "in"; any other value,
        // including null, hides it.
        if (TextUtils.equals(App.getInstance().getUserCountry(), "in")) {
            accountRow.setVisibility(View.VISIBLE);
        } else {
            accountRow.setVisibility(View.GONE);
        }

        // Theme and data are applied only after every view field is assigned, because both use
        // those fields.
        applyNightTheme(rootView);
        // true loads the avatar here; onResume passes false, so returning from another screen
        // refreshes the text rows without reloading the image.
        updateView(true);
    }

    /**
     * Opens the edit fragment to edit the user infomation
     * @param type
     */
    private void openEditPage(int type) {
        // Does nothing while userInfo is null; type selects which field UserEditFragment edits, as
        // onClick passes 1, 2 and 3 for the nickname, gender and signature rows.
        if (userInfo != null) {
            UserEditFragment editFragment = UserEditFragment.newInstance(type);
            editFragment.setUserInfo(userInfo);
            ((UserSettingActivity)getActivity()).switchFragment(editFragment);
        }
    }

    private void updateGenderView(int gender) {
        // 0 : 女
        // 1 : 男
        // -1 : 未知
        if (gender == 1) {
            genderView.setText(R.string.male);
        } else if (gender == 0) {
            genderView.setText(R.string.female);
        } else {
            genderView.setText(R.string.unknown);
        }
    }

    private void updateView(boolean loadAvatar) {
        com.orhanobut.logger.Logger.d("updateView account:" + userInfo);
        if (userInfo != null) {
            nicknameView.setText(userInfo.getNickName());

            Integer gender = userInfo.getGender();
            // A null gender is passed as -1.
            updateGenderView((gender == null ? -1 : gender));

            // An empty signature leaves whatever text the row already had.
            if (!TextUtils.isEmpty(userInfo.getSignature())) {
                signatureView.setText(userInfo.getSignature());
            }

            if (loadAvatar) {
                MediaLoader.loadPlaceholderBitmap(getContext(), avatarView, userInfo.getUserImage(), null);
            }

            com.orhanobut.logger.Logger.d("updateView getCity:" + userInfo.getCity());
            // An empty or null city shows the unknown string.
            if (TextUtils.isEmpty(userInfo.getCity())) {
                cityView.setText(R.string.unknown);
            } else {
                cityView.setText(userInfo.getCity());
            }
        } else {
            userInfo = new UserInfo();
        }
    }

    /**
     * Picks an image from the gallery
     */
    public void pickImageFromGallery() {
        // Without storage permission it requests that permission with code 106 instead of opening
        // the picker.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            try {
                startActivityForResult(intent, 1011);
            } catch (ActivityNotFoundException e) {
                com.orhanobut.logger.Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.permisison_request_msg), 106, AppConstants.storagePermissions);
        }
    }

    /**
     * Takes a photo using the camera with permission
     */
    public void takePhotoWithPermission() {
        // Camera and storage are both needed, and only the missing ones are requested with code
        // 107. For example, with storage granted and camera not, only CAMERA is asked for.
        String[] permission = new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] neededPermission;
        if (EasyPermissions.hasPermissions(getContext(), permission)) {
            launchCamera();
        } else {
            if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
                neededPermission = new String[] {Manifest.permission.CAMERA};
            } else if (EasyPermissions.hasPermissions(getContext(), new String[]{Manifest.permission.CAMERA})) {
                neededPermission = AppConstants.storagePermissions;
            } else {
                neededPermission = permission;
            }
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.permisison_request_msg), 107, neededPermission);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled pick, crop or capture, goes to the superclass and
        // stops the flow.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        com.orhanobut.logger.Logger.d("onActivityResult requestCode:" + requestCode + " data:" + data);
        switch (requestCode) {
            case 1011:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    if (uri != null && getContext() != null) {
                        String path = FilePathUtils.getPath(getContext(), uri);
                        // A Uri that cannot be turned into a path ends the flow with no message.
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }

                        com.orhanobut.logger.Logger.d(path);
                        cropImage(path); // 调用系统裁剪图片
                    }
                }
                break;

            case 1012:
                // Fall back to the crop output Uri when the result carries no data
                Uri uri;
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else {
                    uri = cropOutputUri;
                    com.orhanobut.logger.Logger.e("onActivityResult, data.getData() null");
                }
                if (uri != null) {
                    // An IllegalArgumentException while resolving the path is printed and the
                    // upload is skipped.
                    try {
                        String iconFilePath = FilePathUtils.getPath(getContext(), uri);
                        com.orhanobut.logger.Logger.d(iconFilePath);

                        if (iconFilePath != null) {
                            uploadUserIcon(iconFilePath);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1013:
                // Falls back to cameraPhotoUri when the camera result has no data, which is why
                // that Uri is kept across recreation.
                Uri photoUri = (data != null && data.getData() != null) ? data.getData() : cameraPhotoUri;
                if (photoUri != null) {
                    String photoPath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Android 7.0+ gives a FileProvider content Uri, resolve it to a file path
                        photoPath = FenravoHelper.copyUriToCache(getContext(), photoUri);
                    } else {
                        photoPath = photoUri.getPath();
                    }
                    com.orhanobut.logger.Logger.d("KEY_REQUEST_CAPTURE_IMAGE photoPath:" + photoPath);
                    cropImage(photoPath);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each id matches a row registered as click target in initViews; the location screen also
        // receives userInfo, the account screen gets nothing.
        switch (v.getId()) {
            case R.id.abw:
                showPhotoDialog();
                break;

            case R.id.acg:
                openEditPage(1);
                break;

            case R.id.abl:
                openEditPage(2);
                break;

            case R.id.ad1:
                openEditPage(3);
                break;

            case R.id.ac8:
                UserLocationFragment userLocationFragment = UserLocationFragment.newInstance();
                userLocationFragment.setUserInfo(userInfo);
                ((UserSettingActivity)getActivity()).switchFragment(userLocationFragment);

                break;

            case R.id.aaj:
                UserAccountFragment accountFragment = UserAccountFragment.newInstance();
                ((UserSettingActivity)getActivity()).switchFragment(accountFragment);
                break;

            case R.id.acp:
                showLanguagePicker();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores cameraPhotoUri so that a capture result delivered after recreation still finds
        // the photo.
        if (savedInstanceState != null) {
            cameraPhotoUri = savedInstanceState.getParcelable("fenravo_camera_photo_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; getParcelable then restores null.
        outState.putParcelable("fenravo_camera_photo_uri", cameraPhotoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fk, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        common.util.log.Logger.trace();
        // Reloads the text rows from userInfo, which an edit screen may have changed, without
        // reloading the avatar.
        updateView(false);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 上传并保存头像，并更新到对应的View中
     * @param userIconPath
     */
    private void uploadUserIcon(String userIconPath) {
        // The file is kept in a field and set back to null when the path does not exist.
        userIconFile = new File(userIconPath);
        if (userIconFile.exists()) {
            // Firstly, show the file bitmap
            MediaLoader.loadFileBitmap(getContext(), avatarView, userIconFile);

            // The loading dialog is created once and reused for later uploads.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext());
            }
            loadingDialog.show();

            // Secondly, upload the user image to server
            com.orhanobut.logger.Logger.d("uploadAndSaveIcon userIconFile:" + userIconFile);
            if (userIconFile != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), userIconFile);
                // The file is sent as multipart form field user_image under its own file name.
                MultipartBody.Part body = MultipartBody.Part.createFormData("user_image", userIconFile.getName(), requestFile);

                // Upload, then update. A non-empty urlFile copies the three image fields into
                // userInfo and sends the whole profile. An empty urlFile completes with no user
                // and no second request.
                App.getInstance().getSettings().uploadAvatar(body).flatMap((Func1<UserIcon, rx.Observable<UserInfo>>) icon -> {
                    com.orhanobut.logger.Logger.d(icon);
                    if (!TextUtils.isEmpty(icon.urlFile)) {
                        userInfo.setUserImage(icon.urlFile);
                        userInfo.setUserImageNew(icon.userImageNew);
                        userInfo.setUserImageOriginal(icon.userImageOriginal);
                        com.orhanobut.logger.Logger.d("urlFile: " + icon.urlFile + " userImageOriginal:" + icon.userImageOriginal + " userImageNew:" + icon.userImageNew);

                        BaseUser baseAccount = UserInfo.transferToUser(userInfo);
                        return App.getInstance().getSettings().updateUserInfo(baseAccount);
                    }
                    return rx.Observable.<UserInfo>empty();
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<UserInfo>() {

                    @Override
                    public void onNext(UserInfo updatedAccount) {
                        // Stores the profile the server returned in the SocialManager cache.
                        SocialManager.getInstance().updateUserInfo(getContext(), updatedAccount);
                    }

                    @Override
                    public void onCompleted() {
                        // The dialog is hidden, not dismissed, so the same instance can be shown
                        // again on the next upload.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.hide();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.hide();
                            }
                        }
                    }
                });
            }
        } else {
            com.orhanobut.logger.Logger.e("userIconFile not exists!");
            userIconFile = null;
        }
    }

    /**
     * 系统调用裁剪
     * @param inputImagePath
     */
    private void cropImage(String inputImagePath) {
        // 调用系统裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The crop app reads the input through a FileProvider Uri, so read permission is
                // granted on the intent.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(inputImagePath));
                intent.setDataAndType(contentUri, "image/*");
            } catch (IllegalArgumentException e) {
                Toast.makeText(getActivity(), "No find image", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(inputImagePath)), "image/*");
        }

        // A 1:1 aspect with 200 by 200 output gives a square avatar, scaled up when the source is
        // smaller.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // A fresh output file for each crop, remembered for the 1012 branch.
        cropOutputUri = createTempImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        try {
            startActivityForResult(intent, 1012);
        } catch (ActivityNotFoundException e) {
            // With no activity handling the crop action, the user sees a toast and the avatar
            // stays unchanged.
            com.orhanobut.logger.Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    public void setLanguageText(Language language) {
        // Does nothing before onCreateView has run; a null language throws NullPointerException
        // here.
        if (languageView != null) {
            languageView.setText(language.getText());
        }
    }
}
