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

import c.a.a.p.o.h;
import c.a.a.p.o.o;
import c.a.a.s.f_2;
import c.g.a.a_2;

import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.entity.AdEntity;
import com.alsatec.fineadsdk.entity.AdError;

import e.a.a.c_2;

import f.i;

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

/**
 * Compresses the selfie, checks that it holds one face, plays a scan animation, then moves to the
 * result with a number from 1 to 10.
 */
public class FaceFortuneScanFragment extends BaseFragment {
    private View rootView;
    private ImageView backButton, selfieImage, scanLine;
    private TextView titleText;
    private String selfieMediaPath;
    private FaceDetectHelper faceFinder;
    private FaceDetector.Face detectedFace;
    private TranslateAnimation scanAnimation;
    private String fileNamePrefix = "Fenravo_face_fortune_";
    private int cameraRequestCode = 1;
    /**
     * True means the file is app-owned (camera) and is deleted after use; false keeps a gallery
     * picture.
     */
    private boolean deleteSelfie = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets handleEvent receive MessageEvents; paired with the call in onDestroy.
        EventBus.c().c(this);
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

        EventBus.c().e(this);
        if (faceFinder != null) {
            faceFinder.release();
        }

        if (scanAnimation != null) {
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
                NavHostFragment.a(FaceFortuneScanFragment.this).g();
            }
        });
        scanLine = rootView.findViewById(R.id.kp);

        if (getArguments() != null) {
            selfieMediaPath = getArguments().getString("photo_path");
            deleteSelfie = getArguments().getBoolean("extra_face_fortune_delete_selfie", true);
        }

        a_2.b("FaceFortuneScanFragment selfieMediaPath " + selfieMediaPath);
        // Compression starts as soon as the views exist; without storage permission, request 120
        // is raised and event 18 retries.
        checkStoragePermissionThenCompress();
    }

    private void checkStoragePermissionThenCompress() {
        if (c_2.a(getActivity(), AppConstants.storagePermissions)) {
            compressSelfie();
        } else {
            c_2.a(getActivity(), "Need Camera Permission.",
                    120, AppConstants.storagePermissions);
        }
    }

    private void compressSelfie() {
        if (!TextUtils.isEmpty(selfieMediaPath)) {
            ImageCompressor.compressImage(getActivity(), selfieMediaPath, StoragePaths.cacheDir).a(new i<File>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    a_2.b("compressImage onError:" + e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onNext(File imageFile) {
                    if (imageFile != null) {
                        a_2.b("compressImage onNext:" + imageFile);
                        loadSelfieImage(imageFile);
                    }
                }
            });
        } else {
            // With no path there is nothing to scan, so the screen pops back.
            NavHostFragment.a(this).g();
        }
    }

    private void loadSelfieImage(File imageFile) {
        // Loaded at a third of the root view's size; RGB_565 is requested because
        // android.media.FaceDetector accepts only that bitmap format.
        c.a.a.e_2.a(this).a().a(imageFile).a(f_2.b(h.b).
                a(c.a.a.p.b_2.PREFER_RGB_565).
                a((rootView.getWidth() / 3), (rootView.getHeight() / 3))).
                a(new c.a.a.s.e_2<Bitmap>() {
                    @Override
                    public boolean a(Bitmap resource, Object model, c.a.a.s.j.i<Bitmap> target, c.a.a.p.a_2 dataSource, boolean isFirstResource) {
                        a_2.b("onResourceReady " + resource.getHeight() + " " + resource.getWidth());
                        // Detection runs right after on this same call, so detectedFace is set, or
                        // the dialog shown, long before the 3 s animation ends.
                        startScanAnimation();
                        detectFaces(resource);
                        return false;
                    }

                    @Override
                    public boolean a(o e, Object model, c.a.a.s.j.i<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                }).
                a(selfieImage);
    }

    private void detectFaces(Bitmap resource) {
        // maxFaces 1 means the count is only ever 0 or 1.
        faceFinder = new FaceDetectHelper(resource, 1);
        int findFaceCount = faceFinder.detectFaces();
        a_2.b("findFaceCount:" + findFaceCount);

        // Exactly one face is required; zero shows the retake dialog.
        if (findFaceCount == 1) {
            detectedFace = faceFinder.getFaces()[0];
        } else {
            showNoFaceDialog();
        }
    }

    private void showNoFaceDialog() {
        new AlertDialog.Builder(getActivity()).
                setTitle("It may not a selfie, please take selfie again.").
                setPositiveButton("OK", (dialogInterface, which) -> {
                    // Deletes the rejected camera file before a new capture replaces
                    // selfieMediaPath.
                    deleteSelfieFile();
                    checkCameraPermissionThenCapture();
                    dialogInterface.dismiss();
                }).
                setNegativeButton("Cancel", (dialogInterface, which) -> {
                    // Deletes the camera file and pops back to the previous screen.
                    deleteSelfieFile();
                    NavHostFragment.a(FaceFortuneScanFragment.this).g();
                }).
                create().show();

        // detectedFace stays null on this path, so onAnimationEnd, if it still fires after cancel,
        // does not navigate.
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
        // The line starts one own height above its place, hidden, and travels down to the parent's
        // full height.
        scanAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_PARENT, 1.0f);
        // 3 repeats in REVERSE make 4 passes of 750 ms, 3000 ms in all, ending back where it
        // started.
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
                    // The cast applies before %: an eye distance of 47.8 gives 47 % 10 + 1 = 8, so
                    // a non-negative distance yields 1 to 10.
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
        // The photo is no longer needed once the number is derived.
        deleteSelfieFile();

        // The interstitial loads asynchronously and shows itself whenever ready, independent of
        // the navigation below.
        loadInterstitialAd();

        Bundle bundle = new Bundle();
        bundle.putInt("extra_face_fortune_number", faceResult);

        // Navigation is skipped once the fragment has no FragmentManager.
        if (getFragmentManager() != null) {
            NavHostFragment.a(FaceFortuneScanFragment.this).a(R.id.a9l, bundle);
        }
    }

    // 加载插屏广告
    private void loadInterstitialAd() {
        App.getInstance().getAdManager().loadAd("0383", new AdEventListener() {
            @Override
            public void onFineAdLoadError(AdEntity adEntity, AdError adError) {
                a_2.c("onFineAdLoadError:" + adError);
            }

            @Override
            public void onFineAdLoadSuccess(AdEntity adEntity) {
                a_2.c("onFineAdLoadSuccess" + adEntity);

                Object nativeAd = adEntity.adObject;
                // Only an InterstitialAd is shown; other ad objects are ignored.
                if (nativeAd instanceof InterstitialAd) {
                    try {
                        ((InterstitialAd) nativeAd).show();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFineAdListLoadSuccess(List<AdEntity> adEntities) {
                a_2.c("onFineAdLoadSuccess" + adEntities);
            }

            @Override
            public void onFineAdEvent(AdEntity adEntity) {

            }
        });
    }

    private void deleteSelfieFile() {
        // Gallery pictures are never deleted; when deleteSelfie is true, selfieMediaPath must be
        // non-null or new File throws.
        if (!deleteSelfie) return;

        File selfieFile = new File(selfieMediaPath);
        if (selfieFile.exists()) {
            selfieFile.delete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        if (event != null) {
            if (event.getMessageId() == 18) {
                compressSelfie();
            }
        }
    }

    private void captureSelfie() {
        Intent captureIntent = new Intent();
        String fileName = buildFileName("") + ".jpg";
        captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        selfieMediaPath = Environment.getExternalStorageDirectory() + "/Fenravo/" + fileName;

        // Android 7.0 及以上需通过 FileProvider 提供文件 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
        if (resultCode == Activity.RESULT_OK) {
            a_2.b("onActivityResult " + selfieMediaPath);
            // A retaken photo is always a camera file, even if the first one came from the
            // gallery.
            deleteSelfie = true;
            checkStoragePermissionThenCompress();
        }
    }

    private void checkCameraPermissionThenCapture() {
        String[] permission = {Manifest.permission.CAMERA};
        if (c_2.a(getContext(), permission)) {
            captureSelfie();
        } else {
            c_2.a(getActivity(), "Need Camera Permission.",
                    119, AppConstants.cameraPermissions);
        }
    }

    /**
     * Same pattern as FaceFortuneIndexFragment.buildFileName: prefix, yyyyMMdd_HHmmss stamp, then
     * fileType.
     */
    public final String buildFileName(String fileType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        return fileNamePrefix + date + fileType;
    }
}
