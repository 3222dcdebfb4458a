/*
 * Shows a swipeable full-screen viewer over a list of media file paths and offers close, delete,
 * share, WhatsApp share, post and save actions on the page being viewed. One of three static
 * starters packs the paths, the start index and flags into the intent; onCreate builds the views
 * and then applyIntentExtras reads those extras, hands the list to MediaPagerAdapter and decides
 * which buttons are visible. The position field, updated on each page change, is the index every
 * action reads from mediaPaths, and the activity and adapter share that one list object, so a
 * delete shows up in both. Saving runs as RxJava work on a new thread and reports a toast on the
 * main thread.
 */
package in.fenravo.ui.userSave;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.FileItem;
import in.fenravo.bean.MediaFile;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.ContributeActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.PhotoViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ShowMediaActivity extends BaseActivity implements View.OnClickListener {

    private MediaPagerAdapter mediaAdapter;
    private PhotoViewPager viewPager;
    /**
     * Index of the page on screen, first taken from the position extra and then replaced on every
     * page selection.
     */
    private int position;
    /**
     * The page shown before the last selection, kept only to tell whether a video page was just
     * left.
     */
    private int prePosition;
    /**
     * Comes straight from the intent and is the same list object the pager adapter holds, so
     * removing an entry here removes it from the pager too.
     */
    private ArrayList<String> mediaPaths;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView whatsappButton;
    private ImageView postButton;
    private ImageView saveButton;
    private ImageView closeButton;
    /**
     * Set by the is_status extra; it selects the post button over delete and share, and gates the
     * WhatsApp share event.
     */
    private boolean isStatus = false;
    /**
     * Set by the show_save extra; it shows the save button and hides delete, whatever isStatus
     * says.
     */
    private boolean showSave = false;

    /**
     * With neither is_status nor show_save in the intent, applyIntentExtras shows delete and share
     * and hides post and save.
     */
    public static void startWithList(Context context, ArrayList<String> list, int position) {
        Intent intent = new Intent(context, ShowMediaActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("media_path_list", list);
        context.startActivity(intent);
    }

    /**
     * Opens one file with delete and share hidden. The visibility rules in applyIntentExtras still
     * apply afterwards.
     */
    public static void startWithSingle(Context context, String path) {
        Intent intent = new Intent(context, ShowMediaActivity.class);
        intent.putExtra("position", 0);
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        intent.putStringArrayListExtra("media_path_list", list);
        intent.putExtra("hide_media_share", true);
        context.startActivity(intent);
    }


    /**
     * Flattens the FileItem list into paths in the same order, so position still indexes the same
     * file.
     */
    public static void startForStatus(Context context, List<FileItem> list, int position, boolean showSave) {
        Intent intent = new Intent(context, ShowMediaActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (FileItem item : list) {
            paths.add(item.getPath());
        }
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("media_path_list", paths);
        intent.putExtra("is_status", true);
        intent.putExtra("show_save", showSave);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before applyIntentExtras, which reads the buttons, adapter and
        // pager that it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);
        initViews();
        applyIntentExtras();
    }

    private void initViews() {
        applySystemBarStyle("", "");
        setViewPadding(findViewById(R.id.vp), false, true);
        viewPager = (PhotoViewPager) findViewById(R.id.vs);
        mediaAdapter = new MediaPagerAdapter(this);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(mediaAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedPage) {
                // Example: swiping from page 2 to page 3 sets prePosition to 2 and position to 3,
                // and if the file at 2 resolves to type 5 every player is released. The size check
                // skips the lookup when prePosition lies past the end after deletions have
                // shortened the list.
                prePosition = position;
                position = selectedPage;
                Logger.d("onPageSelected position:" + position + " mPrePosition:" + prePosition);
                // 离开视频页时暂停播放（5 为视频类型）
                if (prePosition < mediaPaths.size() && MediaFile.resolveMediaType(mediaPaths.get(prePosition), -1) == 5) {
                    mediaAdapter.pauseVideo(mediaPaths.get(prePosition));
                }
            }
        });
        deleteButton = (ImageView) findViewById(R.id.vl);
        deleteButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.vq);
        shareButton.setOnClickListener(this);
        whatsappButton = (ImageView) findViewById(R.id.aem);
        whatsappButton.setOnClickListener(this);
        postButton = (ImageView) findViewById(R.id.a71);
        // Made visible here, but applyIntentExtras sets it again from isStatus.
        postButton.setVisibility(View.VISIBLE);
        postButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.a74);
        saveButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.vi);
        closeButton.setOnClickListener(this);
    }

    private void applyIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            mediaPaths = intent.getStringArrayListExtra("media_path_list");
            isStatus = intent.getBooleanExtra("is_status", false);
            showSave = intent.getBooleanExtra("show_save", false);
            boolean hideMediaShare = intent.getBooleanExtra("hide_media_share", false);
            // This flag hides three buttons, but the isStatus branch and the showSave line below
            // set delete and share again; for startWithSingle, which sends neither flag, delete
            // and share end up visible and only WhatsApp stays hidden.
            if (hideMediaShare) {
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                whatsappButton.setVisibility(View.GONE);
            }
            // setMediaPaths does not notify, so the explicit notifyDataSetChanged is what makes
            // the pager see the new count before setCurrentItem moves to the start index.
            mediaAdapter.setMediaPaths(mediaPaths);
            mediaAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position);
            if (isStatus) {
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                postButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                postButton.setVisibility(View.GONE);
            }
            // The last write wins for delete: showSave true hides it even outside status mode, and
            // showSave false shows it even in status mode. Example: startForStatus with showSave
            // false ends with delete visible, share hidden, post visible and save hidden.
            saveButton.setVisibility(showSave ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(showSave ? View.GONE : View.VISIBLE);
            Logger.d("isStatus  " + isStatus + " isShowStatusSave " + showSave);
        }
    }

    // 处理相片删除、分享等
    @Override
    public void onClick(View v) {
        // Post and save also log an analytics event named after the action right after starting
        // it; the WhatsApp branch logs its own event inside shareByWhatsApp.
        switch (v.getId()) {
            case R.id.vi:
                finish();
                break;
            case R.id.vl: // 删除
                deleteCurrentMedia();
                break;
            case R.id.vq: // 分享
                shareMedia();
                break;
            case R.id.aem: // whatsApp 分享
                shareByWhatsApp();
                break;
            case R.id.a71: // 点击post 按钮
                postToContribute();
                trackEvent("post_status");
                break;
            case R.id.a74://点击save 按钮
                saveCurrentMedia();
                trackEvent("save_status");
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Stops any active player before the normal back handling finishes the activity.
        if (JCVideoPlayerManager.getCurrentJcvd() != null) {
            JCVideoPlayer.releaseAllVideos();
        }
        super.onBackPressed();
    }

    private void deleteCurrentMedia() {
        // Guards against a missing list and against a position left past the end by earlier
        // removals.
        if (mediaPaths == null || position >= mediaPaths.size()) {
            Logger.e("deleteMedia size error, " + position);
            return;
        }
        String path = mediaPaths.get(position);
        File file = new File(path);
        // The entry leaves the list and the pager even when the file is already gone; the
        // media-scanner update and toast happen only when the file existed.
        mediaPaths.remove(position);
        mediaAdapter.setMediaPaths(mediaPaths);
        mediaAdapter.notifyDataSetChanged();
        Logger.d("deleteMedia: " + file);
        if (file.exists()) {
            file.delete();
            CommonUtils.notifyMediaScanner(this, file);
            Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
        }
        // Removing the last entry closes the viewer, since there is no page left to show.
        if (mediaPaths.size() == 0) {
            finish();
        }
    }

    private void shareMedia() {
        String path = mediaPaths.get(position);
        File file = new File(path);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            uri = Uri.fromFile(file);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/*");

        startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
    }

    // 通过 whatsApp 分享
    private void shareByWhatsApp() {
        String path = mediaPaths.get(position);
        File file = new File(path);
        Uri uri = null;
        // The intent is restricted to this one package; when it is not installed startActivity
        // throws ActivityNotFoundException and a toast is shown instead.
        String whatsappPackage = "com.whatsapp";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        } catch (IllegalArgumentException e) {
            Logger.e("shareByWhatsApp IllegalArgumentException");
            return;
        }
        String shareText = getResources().getString(R.string.whatsapp_share);
        // The link is the base URL with its http: scheme switched to https:, followed by
        // /gp/galleryshare/ and the user's link id; it is appended straight after the share text
        // with no separator.
        String fullUrl = AppConstants.baseUrl.replace("http:", "https:") + "/gp/galleryshare/" + SocialManager.getInstance().getLinkId();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, shareText + fullUrl);
        share.setType("image/*");
        share.setPackage(whatsappPackage);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Logger.e("ActivityNotFoundException, intent:" + share.toString());
            Toast.makeText(this, R.string.not_found_application, Toast.LENGTH_SHORT).show();
        }
        // The event is logged only in status mode, and also when WhatsApp could not be opened.
        if (isStatus) {
            trackEvent("share_status_whatsapp");
        }
    }

    //跳入发表界面
    private void postToContribute() {
        // An ACTION_SEND intent sent explicitly to ContributeActivity with the file as its stream,
        // a video or image type chosen by CommonUtils.isVideoFile, and a contribute_status flag.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(this, ContributeActivity.class);
        if (CommonUtils.isVideoFile(mediaPaths.get(position))) {
            intent.setType("video/*");
        } else
            intent.setType("image/*");// 设置分享内容的类型
        intent.putExtra("contribute_status", true);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mediaPaths.get(position))));
        startActivity(intent);

    }

    private void saveCurrentMedia() {
        // Every branch writes into StoragePaths.fenravoStatusDir under the source file's name and
        // shows the same success or error toast on the main thread. Videos are copied byte for
        // byte, paths ending in lowercase gif are fetched through BpgGlide and copied, and
        // anything else is decoded, given the drawable watermark and saved as a bitmap.
        String path = mediaPaths.get(position);
        Action1<File> onSuccess = file -> Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
        Action1<Throwable> onError = throwable -> Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
        if (CommonUtils.isVideoFile(path)) {//视频
            copyFile(path, StoragePaths.fenravoStatusDir, new File(path).getName()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
        } else if (path.endsWith("gif")) {//gif
            saveGif(path, StoragePaths.fenravoStatusDir, new File(path).getName()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
        } else {
            // A file that BitmapFactory cannot decode gives null here, which ends the save with
            // the error toast and no background work.
            Bitmap curBitmap = BitmapFactory.decodeFile(path);
            if (curBitmap == null) {
                Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.o7);
            Bitmap newBitmap = CommonUtils.addWatermark(curBitmap, watermark);
            saveBitmap(newBitmap, StoragePaths.fenravoStatusDir, new File(path).getName()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
        }
    }

    private void trackEvent(final String type) {

        // Without cached user info no event is sent, since the bundle needs its account id.
        if (SocialManager.getInstance().getCachedUserInfo() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("accountId", String.valueOf(SocialManager.getInstance().getCachedUserInfo().getAccountId()));
        bundle.putString("versionCode", "V3.2.9");
        bundle.putString("uuid", app.sdk.core.collect.device.DeviceUtils.getDeviceId(this));
        bundle.putString("content_type", type);
        // The type string serves both as the event name and as its content_type parameter.
        FirebaseAnalytics.getInstance(this).logEvent(type, bundle);
    }

    public Observable<File> saveBitmap(final Bitmap bitmap, final String path, final String name) {
        // The work runs only when subscribed, on a new thread chosen by subscribeOn, and reaches
        // the caller's callbacks through its observeOn main-thread scheduler.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                if (bitmap != null) {
                    // A null return from the save counts as failure and reaches the caller's error
                    // toast; a null bitmap emits neither a value nor an error.
                    File saveFile = CommonUtils.saveBitmapToSdcard(path, name, bitmap);
                    if (saveFile != null) {
                        CommonUtils.notifyMediaScanner(ShowMediaActivity.this, saveFile);
                        subscriber.onNext(saveFile);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable("save Fail"));
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread());
    }


    private Observable<File> saveGif(final String sourcePath, final String path, final String name) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    // future.get blocks this background thread until the loader has the file;
                    // interruption or a failed load is passed to onError.
                    Future<File> future = BpgGlide.with(ShowMediaActivity.this).load(sourcePath)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    File saveFile = null;
                    if (future != null) {
                        saveFile = CommonUtils.copyFileToSdcard(path, name, future.get());
                        Logger.d("saveGif saveFile:" + saveFile);
                        if (saveFile != null) {
                            CommonUtils.notifyMediaScanner(ShowMediaActivity.this, saveFile);
                        }
                    }
                    subscriber.onNext(saveFile);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    common.util.log.Logger.error(e);
                    subscriber.onError(e);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    common.util.log.Logger.error(e);
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread());
    }

    public Observable<File> copyFile(final String sourcePath, final String path, final String name) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {

                try {
                    // The destination directory is created first if missing, then the source is
                    // copied through a 1 KB buffer to path/name.
                    File sourceFile = new File(sourcePath);
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    // When the source file does not exist nothing is emitted, neither a value nor
                    // an error; any exception from opening, reading or writing goes to onError.
                    if (sourceFile.exists()) {// 文件存在时
                        InputStream inStream = new FileInputStream(sourcePath);
                        /* 存到指定的位置 */
                        FileOutputStream fs = new FileOutputStream(path + File.separatorChar + name);

                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, length);
                        }
                        fs.flush();
                        fs.close();
                        inStream.close();
                        if (new File(path).exists()) {
                            subscriber.onNext(new File(path));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("save error"));
                        }
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread());
    }
}
