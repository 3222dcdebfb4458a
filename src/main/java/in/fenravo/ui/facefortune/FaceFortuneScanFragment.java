/*
 * Scans the chosen photo for one face and turns it into a fortune number. After a storage
 * permission check, the image is compressed into the cache directory and loaded by Glide into a
 * small bitmap. That bitmap is shown and handed to FaceDetectHelper while a scan line animates. If
 * a face was found when the animation ends, a number derived from eyesDistance goes to the result
 * screen, the camera file is deleted, and an interstitial ad is requested. With no face, a dialog
 * offers a new camera shot or going back; EventBus message 18 re-runs compression.
 */
package in.fenravo.ui.facefortune;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.FaceDetector;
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;

import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MessageEvent;
import in.fenravo.gp.R;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.ImageCompressor;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceFortuneScanFragment extends BaseFragment {
    private View rootView;
    private ImageView backButton, selfieImage, scanLine;
    private TextView titleText;
    /**
     * Path of the photo being scanned; captureSelfie replaces it when the user retakes a photo.
     */
    private String selfieMediaPath;
    private FaceDetectHelper faceFinder;
    /**
     * Set only when detection finds exactly one face; onAnimationEnd reads it to decide whether to
     * navigate.
     */
    private FaceDetector.Face detectedFace;
    private TranslateAnimation scanAnimation;
    private String fileNamePrefix = "Fenravo_face_fortune_";
    private int cameraRequestCode = 1;
    /**
     * True for camera shots and false for gallery picks, as passed by the index screen. It selects
     * the analytics event and decides whether deleteSelfieFile removes the file.
     */
    private boolean deleteSelfie = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.e0, null);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // release drops the helper's bitmap reference.
        if (faceFinder != null) {
            faceFinder.release();
        }

        if (scanAnimation != null) {
            // The listener is cleared before cancel, because cancelling a running animation calls
            // onAnimationEnd, which could otherwise navigate from a destroyed fragment.
            scanAnimation.setAnimationListener(null);
            scanAnimation.cancel();
        }
    }

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.km);
        selfieImage = rootView.findViewById(R.id.kn);
        titleText = rootView.findViewById(R.id.ko);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(FaceFortuneScanFragment.this).navigateUp();
            }
        });
        scanLine = rootView.findViewById(R.id.kp);

        if (getArguments() != null) {
            selfieMediaPath = getArguments().getString("photo_path");
            // A missing flag defaults to true, so the photo is treated as a camera shot that may
            // be deleted.
            deleteSelfie = getArguments().getBoolean("extra_face_fortune_delete_selfie", true);
        }

        Logger.d("FaceFortuneScanFragment selfieMediaPath " + selfieMediaPath);
        // Runs on every view creation, so a recreated view compresses and scans the photo again.
        checkStoragePermissionThenCompress();
    }

    private void checkStoragePermissionThenCompress() {
        if (EasyPermissions.hasPermissions(getActivity(), AppConstants.storagePermissions)) {
            compressSelfie();
        } else {
            // Without permission it only requests it, with code 120; compression does not start in
            // this call.
            EasyPermissions.requestPermissions(getActivity(), "Need Camera Permission.",
                    120, AppConstants.storagePermissions);
        }
    }

    private void compressSelfie() {
        // With no path there is nothing to scan, so the screen goes back.
        if (!TextUtils.isEmpty(selfieMediaPath)) {
            ImageCompressor.compressImage(getActivity(), selfieMediaPath, StoragePaths.cacheDir).subscribe(new Subscriber<File>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Logger.d("compressImage onError:" + e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onNext(File imageFile) {
                    if (imageFile != null) {
                        Logger.d("compressImage onNext:" + imageFile);
                        loadSelfieImage(imageFile);
                    }
                }
            });
        } else {
            NavHostFragment.findNavController(this).navigateUp();
        }
    }

    private void loadSelfieImage(File imageFile) {
        // Caching is off, so each load decodes the freshly compressed file. The bitmap is asked
        // for in RGB_565, the format FaceDetector works on, and at a third of the root view's
        // size: 1080×1920 gives 360×640.
        com.bumptech.glide.Glide.with(this).asBitmap().load(imageFile).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).
                format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).
                override((rootView.getWidth() / 3), (rootView.getHeight() / 3))).
                listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        Logger.d("onResourceReady " + resource.getHeight() + " " + resource.getWidth());
                        startScanAnimation();
                        detectFaces(resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                }).
                into(selfieImage);
    }

    private void detectFaces(Bitmap resource) {
        // With maxFaces 1 the count can only be 0 or 1.
        faceFinder = new FaceDetectHelper(resource, 1);
        int findFaceCount = faceFinder.detectFaces();
        Logger.d("findFaceCount:" + findFaceCount);

        if (findFaceCount == 1) {
            // getFaces returns the array that detectFaces just filled, so detection does not run a
            // second time.
            detectedFace = faceFinder.getFaces()[0];
        } else {
            // Shown when no face was found; it also stops the scan line that was started before
            // detection.
            showNoFaceDialog();
        }
    }

    private void showNoFaceDialog() {
        new AlertDialog.Builder(getActivity()).
                setTitle("It may not a selfie, please take selfie again.").
                setPositiveButton("OK", (dialogInterface, which) -> {
                    // OK deletes the rejected camera shot and opens the camera again;
                    // deleteSelfieFile checks the flag, so a gallery pick is never deleted here.
                    deleteSelfieFile();
                    checkCameraPermissionThenCapture();
                    dialogInterface.dismiss();
                }).
                setNegativeButton("Cancel", (dialogInterface, which) -> {
                    // Cancel also deletes a camera shot before returning to the previous screen.
                    deleteSelfieFile();
                    NavHostFragment.findNavController(FaceFortuneScanFragment.this).navigateUp();
                }).
                create().show();

        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
        scanLine.setVisibility(View.GONE);
    }

    private void startScanAnimation() {
        if (deleteSelfie) {
            CommonUtils.logEvent("SelfieFortune_Camera_Scan", getContext());
        } else {
            CommonUtils.logEvent("SelfieFortune_Gallery_Scan", getContext());
        }

        scanLine.setVisibility(View.VISIBLE);
        // X stays fixed. Y moves from one line height above its start to a full parent height
        // below, so the line sweeps over the whole photo.
        scanAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_PARENT, 1.0f);
        // Three reversed repeats make four passes of 750 ms each (down, up, down, up), about three
        // seconds before onAnimationEnd.
        scanAnimation.setRepeatCount(3);
        scanAnimation.setDuration(750);
        scanAnimation.setRepeatMode(Animation.REVERSE);
        scanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanLine.setVisibility(View.GONE);

                if (detectedFace != null) {
                    // The int cast binds before %, so the decimals are dropped first: an
                    // eyesDistance of 63.8 gives 63 % 10 + 1 = 4. For a non-negative distance the
                    // result is always between 1 and 10.
                    int faceResult = (int) detectedFace.eyesDistance() % 10 + 1;
                    navigateToResult(faceResult);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scanLine.setAnimation(scanAnimation);
        scanAnimation.start();
    }

    private void navigateToResult(int faceResult) {
        // The camera file is deleted before leaving, since the result screen needs only the
        // number.
        deleteSelfieFile();

        // The ad loads asynchronously and shows itself when ready, possibly over the result
        // screen.
        loadInterstitialAd();

        Bundle bundle = new Bundle();
        bundle.putInt("extra_face_fortune_number", faceResult);

        // A null fragment manager means the fragment is detached, and then it does not navigate.
        if (getFragmentManager() != null) {
            NavHostFragment.findNavController(FaceFortuneScanFragment.this).navigate(R.id.a9l, bundle);
        }
    }

    // 加载插屏广告
    private void loadInterstitialAd() {
        App.getInstance().getAdManager().loadNetAd("0383", new AdEventListener() {
            @Override
            public void onAdLoadError(AdEntity adEntity, FineAdError adError) {
                Logger.e("onFineAdLoadError:" + adError);
            }

            @Override
            public void onAdLoaded(AdEntity adEntity) {
                Logger.e("onFineAdLoadSuccess" + adEntity);

                Object nativeAd = adEntity.oriEntity;
                // Only an underlying Facebook InterstitialAd is shown; other loaded ads are only
                // logged.
                if (nativeAd instanceof InterstitialAd) {
                    try {
                        ((InterstitialAd) nativeAd).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdsLoaded(List<AdEntity> adEntities) {
                Logger.e("onFineAdLoadSuccess" + adEntities);
            }

            @Override
            public void onAdClicked(AdEntity adEntity) {

            }
        });
    }

    private void deleteSelfieFile() {
        // Gallery picks are left in place.
        if (!deleteSelfie) return;

        File selfieFile = new File(selfieMediaPath);
        if (selfieFile.exists()) {
            selfieFile.delete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        if (event != null) {
            // Only message id 18 acts, and it restarts compression of the current path.
            if (event.getMessageId() == 18) {
                compressSelfie();
            }
        }
    }

    private void captureSelfie() {
        Intent captureIntent = new Intent();
        String fileName = buildFileName("") + ".jpg";
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Overwrites the scanned path, so the photo from this capture is the one compressed next.
        selfieMediaPath = Environment.getExternalStorageDirectory() + "/Fenravo/" + fileName;

        // Android 7.0 及以上需通过 FileProvider 提供文件 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same FileProvider authority as the index screen; the camera app writes to this Uri.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileProvider", new File(selfieMediaPath));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            Uri uri = Uri.fromFile(new File(selfieMediaPath));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivityForResult(captureIntent, cameraRequestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is treated as a new camera shot, whatever the request code, so the file
        // becomes deletable and the scan restarts.
        if (resultCode == Activity.RESULT_OK) {
            Logger.d("onActivityResult " + selfieMediaPath);
            deleteSelfie = true;
            checkStoragePermissionThenCompress();
        }
    }

    private void checkCameraPermissionThenCapture() {
        String[] permission = {Manifest.permission.CAMERA};
        // Checks the CAMERA permission directly; without it, only a request with code 119 is made.
        if (EasyPermissions.hasPermissions(getContext(), permission)) {
            captureSelfie();
        } else {
            EasyPermissions.requestPermissions(getActivity(), "Need Camera Permission.",
                    119, AppConstants.cameraPermissions);
        }
    }

    /**
     * Same form as the index screen: prefix, then a yyyyMMdd_HHmmss stamp, then fileType.
     */
    public final String buildFileName(String fileType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        return fileNamePrefix + date + fileType;
    }
}
