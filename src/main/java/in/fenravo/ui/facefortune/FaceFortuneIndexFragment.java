/*
 * Lets the user start a selfie fortune from a camera shot or a gallery pick. Button clicks, or
 * EventBus messages 17 and 19, check the needed permission and launch the camera or
 * MediaPickerActivity. onActivityResult then hands the photo path, and a flag saying whether the
 * file may be deleted later, to the next destination through the nav controller. The camera writes
 * to photoPath, which is chosen before launch, so the field is saved in the instance state and
 * survives the fragment being recreated while the camera app is in front.
 */
package in.fenravo.ui.facefortune;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.orhanobut.logger.Logger;

import pub.devrel.easypermissions.EasyPermissions;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.gp.R;
import in.fenravo.ui.mediapicker.MediaPickerActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.FilePathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择照片开始Fortune
 */
public class FaceFortuneIndexFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView backButton, settingsButton, cameraButton, galleryButton;
    private TextView cameraLabel;
    /**
     * Absolute path of the photo to scan: set before the camera launches, or replaced by the
     * resolved path of a gallery pick.
     */
    public String photoPath;
    /**
     * onActivityResult uses these codes to tell a gallery result (2) from any other result.
     */
    private int cameraRequestCode = 1, galleryRequestCode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path written before the camera launched; without it a recreated fragment
        // would see a null path and skip navigating.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("fenravo_photo_path", photoPath);
        }
        // Registered for the fragment's whole life; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fenravo_photo_path", photoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dy, null);
        bindViews(rootView);

        return rootView;
    }

    private void openGallery() {
        Logger.d("choosePicture");
        // Without storage permission it only asks for it, with request code 121; the picker is not
        // opened in that call.
        if (EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            Intent intent = new Intent(getActivity(), MediaPickerActivity.class);
            intent.putExtra("fenravo_item_type", 0);
            try {
                startActivityForResult(intent, galleryRequestCode);
            } catch (ActivityNotFoundException e) {
                Logger.e("ActivityNotFoundException, intent:" + intent.toString());
                Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.permisison_request_msg),
                    121, AppConstants.storagePermissions);
        }
    }

    private void openCamera() {
        Intent captureIntent = new Intent();
        // Gives "Fenravo_face_fortune_" plus a yyyyMMdd_HHmmss stamp plus ".jpg"; two shots in the
        // same second share a name.
        String fileName = buildFileName("") + ".jpg";
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stored before launch because the camera returns no path; with EXTRA_OUTPUT it writes the
        // image to this file.
        photoPath = Environment.getExternalStorageDirectory() + "/Fenravo/" + fileName;
        File file = new File(Environment.getExternalStorageDirectory() + "/Fenravo");
        // Creates the folder so the camera app has somewhere to write the file.
        if (!file.exists()) {
            file.mkdirs();
        }

        // Android 7.0 及以上需通过 FileProvider 提供文件 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must equal one declared for a FileProvider, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(photoPath));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Uri uri = Uri.fromFile(new File(photoPath));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Lets the camera app read and write the file behind the Uri.
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivityForResult(captureIntent, cameraRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkCameraPermissionAndCapture() {
        //检测是否有权限
        String[] permission = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(getContext(), permission)) {
            openCamera();
        } else {
            // Asks with request code 119; the camera is not opened in this call.
            EasyPermissions.requestPermissions(getActivity(), "Need Camera Permission.",
                    119, AppConstants.cameraPermissions);
        }
    }

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.km);
        settingsButton = rootView.findViewById(R.id.kh);
        cameraButton = rootView.findViewById(R.id.ki);
        cameraLabel = rootView.findViewById(R.id.kj);
        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        cameraLabel.setOnClickListener(this);

        galleryButton = rootView.findViewById(R.id.kg);
        galleryButton.setOnClickListener(this);
    }

    /**
     * Uses the device's current time in the default locale, to the second, then appends fileType.
     */
    public final String buildFileName(String fileType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        String prefix = "Fenravo_face_fortune_";
        return prefix + date + fileType;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        // Only ids 17 (camera) and 19 (gallery) act; other ids and null events are ignored.
        if (event != null) {
            if (event.getMessageId() == 17) {
                checkCameraPermissionAndCapture();
            } else if (event.getMessageId() == 19) {
                openGallery();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results do nothing and keep any earlier photoPath.
        if (resultCode == Activity.RESULT_OK) {
            boolean deleteSelfie = true;
            // Only a gallery result carries a Uri. A result with any other request code relies on
            // the photoPath that openCamera stored.
            if (requestCode == galleryRequestCode && data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                photoPath = FilePathUtils.getPath(getContext(), uri);
                // A picked gallery image belongs to the user, so it is marked not to be deleted
                // after scanning.
                deleteSelfie = false;
            }

            // Stops when the gallery Uri could not be resolved to a path or no capture path was
            // set.
            if (TextUtils.isEmpty(photoPath)) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("photo_path", photoPath);
            bundle.putBoolean("extra_face_fortune_delete_selfie", deleteSelfie);
            // Navigates only while this screen (kd) is current, so a result that arrives after the
            // graph has moved on does not fire action a9m again.
            if (NavHostFragment.findNavController(this).getCurrentDestination() != null && NavHostFragment.findNavController(this).getCurrentDestination().getId() == R.id.kd) {
                NavHostFragment.findNavController(this).navigate(R.id.a9m, bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.km:
                // getActivity() is null once the fragment is detached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.ki:
            case R.id.kj:
                checkCameraPermissionAndCapture();
                CommonUtils.logEvent("SelfieFortune_Camera_Click", getContext());
                break;
            case R.id.kg:
                openGallery();
                CommonUtils.logEvent("SelfieFortune_Gallery_Click", getContext());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
