/*
 * Shows a dialog that only its close and save buttons can dismiss. It is filled from
 * SocialManager's cached user, and edits are written into the BaseUser held in userProfile.
 * Tapping the avatar chains two activity results: the picked image goes to the system crop action,
 * and the cropped file becomes userIconFile. Saving swaps the form for a progress bar. Both save
 * paths feed one shared subscriber, which caches the returned user in SocialManager, closes the
 * dialog when the save completes and brings the form back on error.
 */
package in.fenravo.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import in.fenravo.App;
import in.fenravo.repository.DataRepository;
import in.fenravo.bean.UserIcon;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.gp.R;
import in.fenravo.utils.FilePathUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Edits nickname, signature, a 0/1/2 gender and the avatar; when an avatar was picked it is uploaded
 * first, then the profile is saved.
 */
public class SocialModifyDialog extends DialogFragment implements View.OnClickListener {

    private CardView cardView;
    private ImageView closeButton;
    private CircleImageView avatarView;
    private EditText nicknameInput;
    private EditText signatureInput;
    private View typeOneTab;
    private View typeZeroTab;
    private View typeTwoTab;
    private View typeOneLabel;
    private View typeZeroLabel;
    private View typeTwoLabel;
    private ProgressBar progressBar;
    private Button saveButton;

    /**
     * Assigned in loadUserInfo during onCreateView, so it is non-null before any click handler
     * runs.
     */
    private BaseUser userProfile;
    /**
     * Non-null only after a crop result pointing to an existing file; its presence decides whether
     * saving uploads an avatar first.
     */
    private File userIconFile;
    /**
     * A fresh cache URI for each crop, used when the crop result carries no data URI.
     */
    private Uri cropOutputUri = null;

    public static SocialModifyDialog newInstance() {
        return new SocialModifyDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches do not dismiss the dialog; only the close button or a
        // completed save does.
        setCancelable(false);

        cardView = (CardView) inflater.inflate(R.layout.ct, container, false);
        // Must run before loadUserInfo, which writes into the views that bindViews looks up.
        bindViews();
        loadUserInfo();

        return cardView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void bindViews() {
        closeButton = (ImageView) cardView.findViewById(R.id.wh);
        closeButton.setOnClickListener(this);

        avatarView = (CircleImageView) cardView.findViewById(R.id.wl);
        avatarView.setOnClickListener(this);

        nicknameInput = (EditText) cardView.findViewById(R.id.wm);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        signatureInput = (EditText) cardView.findViewById(R.id.wn);
        // The signature field is offered only to logged-in users.
        if (SocialManager.getInstance().isLoggedIn()) {
            signatureInput.setVisibility(View.VISIBLE);
        } else {
            signatureInput.setVisibility(View.GONE);
        }

        typeOneTab = cardView.findViewById(R.id.m9);
        typeOneTab.setOnClickListener(this);

        typeZeroTab = cardView.findViewById(R.id.m7);
        typeZeroTab.setOnClickListener(this);
        typeTwoTab = cardView.findViewById(R.id.m_);
        typeTwoTab.setOnClickListener(this);

        typeOneLabel = cardView.findViewById(R.id.ve);
        typeZeroLabel = cardView.findViewById(R.id.l8);
        typeTwoLabel = cardView.findViewById(R.id.a40);

        progressBar = (ProgressBar) cardView.findViewById(R.id.wi);

        saveButton = (Button) cardView.findViewById(R.id.wj);
        saveButton.setOnClickListener(this);

        showForm();
    }

    private void hideKeyboard() {
        nicknameInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the card's window token, because the keyboard belongs to the dialog's window.
        imm.hideSoftInputFromWindow(cardView.getWindowToken(), 0);
    }

    private void showForm() {
        avatarView.setVisibility(View.VISIBLE);
        nicknameInput.setVisibility(View.VISIBLE);
        // The signature reappears only for logged-in users, so a logged-out user never sees it
        // after showProgress hides it.
        if (SocialManager.getInstance().isLoggedIn()) {
            signatureInput.setVisibility(View.VISIBLE);
        }
        typeOneTab.setVisibility(View.VISIBLE);
        typeZeroTab.setVisibility(View.VISIBLE);
        typeTwoTab.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        hideKeyboard();

        avatarView.setVisibility(View.GONE);
        nicknameInput.setVisibility(View.GONE);
        signatureInput.setVisibility(View.GONE);
        typeOneTab.setVisibility(View.GONE);
        typeZeroTab.setVisibility(View.GONE);
        typeTwoTab.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void saveUserInfo() {
        // A whitespace-only nickname such as "  " trims to length 0 and is rejected with a toast
        // before anything is sent.
        if (!isValidNickname(nicknameInput.getText().toString())) {
            Toast.makeText(getContext().getApplicationContext(), R.string.input_invalid, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        showProgress();

        userProfile.setNickName(nicknameInput.getText().toString());
        userProfile.setLinkIdNoop(signatureInput.getText().toString());

        final DataRepository repository = App.getInstance()
                .getSettings();

        // With a cropped avatar, the upload runs first and the profile update is chained after it;
        // otherwise the profile is sent directly.
        if (userIconFile != null) {
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), userIconFile);
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("user_image", userIconFile.getName(), requestFile);
            repository.uploadAvatar(body)
                    .flatMap((Func1<UserIcon, Observable<UserInfo>>) icon -> {
                        com.orhanobut.logger.Logger.d(icon);
                        // The profile takes the new image URLs only when the upload returns a URL;
                        // otherwise an empty UserInfo is emitted and onNext decides from its
                        // account id.
                        if (!TextUtils.isEmpty(icon.urlFile)) {
                            userProfile.setUserImage(icon.urlFile);
                            userProfile.setUserImageOriginal(icon.userImageOriginal);
                            com.orhanobut.logger.Logger.d(userProfile);
                            return repository.updateUserInfo(userProfile);
                        }
                        return Observable.just(new UserInfo());
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> saveSubscriber.onNext(info), e -> saveSubscriber.onError(e),
                            () -> saveSubscriber.onCompleted());
        } else {
            com.orhanobut.logger.Logger.d("saveUserInfo baseUser:" + userProfile);
            repository.updateUserInfo(userProfile)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> saveSubscriber.onNext(info), e -> saveSubscriber.onError(e),
                            () -> saveSubscriber.onCompleted());
        }
    }

    /**
     * Both save paths forward their events to this one subscriber through lambdas. Results arrive
     * on the main thread because of the observeOn calls above.
     */
    private Subscriber<UserInfo> saveSubscriber = new Subscriber<UserInfo>() {
        @Override
        public void onCompleted() {
            saveSubscriber.unsubscribe();

            // Skips dismiss once the fragment is no longer attached.
            if (isAdded()) {
                dismiss();
            }
        }

        @Override
        public void onError(Throwable e) {
            com.orhanobut.logger.Logger.e("onError:" + e);
            showForm();
        }

        @Override
        public void onNext(UserInfo info) {
            com.orhanobut.logger.Logger.d("onNext: " + info);
            // An account id of -1 means no usable user came back, so that user is not cached.
            if (info.getAccountId() == -1) {
                throw new IllegalStateException("null userinfo");
            } else {
                SocialManager.getInstance().updateUserInfo(getContext(), info);
            }
        }
    };

    private void loadUserInfo() {
        UserInfo info = SocialManager.getInstance().getCachedUserInfo();

        // When no user can be converted, a blank BaseUser is used so that later setters have a
        // target.
        BaseUser baseUser = UserInfo.transferToUser(info);
        com.orhanobut.logger.Logger.d("updateUserInfo account:" + baseUser);
        if (baseUser != null) {
            userProfile = baseUser;
            nicknameInput.setText(baseUser.getNickName());
            // Places the cursor after the existing nickname.
            nicknameInput.setSelection(nicknameInput.getText().length());
            // Also writes the gender back into userProfile, so it must follow the assignment
            // above.
            selectGender(userProfile.getGender());
            if (!TextUtils.isEmpty(info.getSignature())) {
                signatureInput.setText(info.getSignature());
            }

            MediaLoader.loadPlaceholderBitmap(getContext(), avatarView, userProfile.getUserImage(), null);
        } else {
            userProfile = new BaseUser();
        }

    }

    private boolean isValidNickname(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.trim().length() > 0;
    }

    /**
     * These codes let onActivityResult tell the picked image apart from the crop output.
     */
    private static final int REQUEST_LOCAL_IMAGE = 1011;
    private static final int REQUEST_CROP_PHOTO = 1012;

    private void pickImage() {
        Intent intent = new Intent();
        // Below KitKat the content chooser is used; newer versions pick directly from external
        // images.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_PICK);
        }
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // A missing picker is only logged, with no message to the user.
            startActivityForResult(intent, REQUEST_LOCAL_IMAGE);
        } catch (ActivityNotFoundException e) {
            com.orhanobut.logger.Logger.e("ActivityNotFoundException, intent:" + intent.toString());
        }
    }

    private void cropImage(String path) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        // From Android N a file URI cannot be handed to another app, so a FileProvider content URI
        // with read permission is used. getUriForFile throws IllegalArgumentException when the
        // path lies outside the provider's configured roots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = getContext().getPackageName() + ".fileProvider";
                Uri contentUri = FileProvider.getUriForFile(getContext(), authority, new File(path));
                intent.setDataAndType(contentUri, "image/*");
            } catch (IllegalArgumentException ex) {
                Toast.makeText(getActivity(), "No find image", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        }

        // Asks for a square crop scaled to 200 by 200 px.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The URI is kept in the field so the crop result can fall back on it.
        cropOutputUri = createTempImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (ActivityNotFoundException e) {
            com.orhanobut.logger.Logger.e("ActivityNotFoundException, intent:" + intent.toString());
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes the gender into the profile and selects exactly one label; a value outside 0 to 2
     * selects none.
     */
    private void selectGender(int gender) {
        userProfile.setGender(Integer.valueOf(gender));
        typeOneLabel.setSelected(gender == 1);
        typeZeroLabel.setSelected(gender == 0);
        typeTwoLabel.setSelected(gender == 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_LOCAL_IMAGE) {
            // A cancelled pick gives no data and leaves the current avatar unchanged.
            if (data == null || data.getData() == null) {
                return;
            }
            Uri imageFileUri = data.getData();
            if (imageFileUri == null) {
                return;
            }

            String path = FilePathUtils.getPath(getContext(), imageFileUri);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            com.orhanobut.logger.Logger.d(path);
            cropImage(path);
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            Uri imageUri;
            // Some crop apps return a data URI and others only write to EXTRA_OUTPUT, so the saved
            // output URI is the fallback.
            if (data != null && data.getData() != null) {
                imageUri = data.getData();
            } else {
                com.orhanobut.logger.Logger.e("onActivityResult, data.getData() null");
                imageUri = cropOutputUri;
            }
            if (imageUri != null) {
                String path = FilePathUtils.getPath(getContext(), imageUri);
                com.orhanobut.logger.Logger.d(path);
                userIconFile = TextUtils.isEmpty(path) ? null : new File(path);
                // A path that is empty or points to no file clears any earlier choice, so the next
                // save skips the upload.
                if (userIconFile != null && userIconFile.exists()) {
                    MediaLoader.loadPlaceholderBitmap(getContext(), avatarView, path, null);
                } else {
                    userIconFile = null;
                    com.orhanobut.logger.Logger.e("onActivityResult, userIconFile not exists! uri:" + imageUri);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tabs m7, m9 and m_ map to gender 0, 1 and 2.
            case R.id.m7:
                selectGender(0);
                break;
            case R.id.m9:
                selectGender(1);
                break;
            case R.id.m_:
                selectGender(2);
                break;
            case R.id.wh:
                dismiss();
                break;
            case R.id.wj:
                saveUserInfo();
                break;
            case R.id.wl:
                pickImage();
                break;
        }
    }

    private Uri createTempImageUri() {
        // Named by System.nanoTime, so each crop writes to its own cache file.
        File file = StoragePaths.getCacheFile(System.nanoTime() + ".jpg");
        return Uri.fromFile(file);
    }
}
