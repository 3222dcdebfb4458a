/*
 * Shows one folder of status files as a thumbnail list and saves a chosen item into the app's own
 * folder. The folder comes from the fragment arguments in onCreate, and initViews builds the list
 * and a storage-permission gate. Loading starts when the page becomes visible or when the parent
 * calls loadStatuses: the folder is listed asynchronously, then loadThumbnails decodes each file
 * through Glide and fills the shared adapter and statuses list. onItemAction chooses one of three
 * save paths by the item's view type; each save runs on a new thread and reports back on the main
 * thread with a toast.
 */
package in.fenravo.ui.whatsappstatus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.sdk.core.collect.device.DeviceUtils;

import common.util.log.Logger;

import com.google.firebase.analytics.FirebaseAnalytics;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FileItem;
import in.fenravo.bpg.BpgGlide;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.home.HomeFeedAdapter;
import in.fenravo.utils.StoragePaths;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.AppConstants;
import in.fenravo.widget.LoadingIndicatorView;
import in.fenravo.widget.SpacingItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Lists the files in the folder passed as the status_path argument, builds a thumbnail list, and
 * copies a chosen item into StoragePaths.fenravoStatusDir.
 */
public class LocalStatusFragment extends BaseContentFragment implements StatusAdapter.OnItemClickListener {

    /**
     * The creator must store the folder under this key; otherwise statusPath stays null and
     * loadStatuses returns at once.
     */
    private static String PATH_KEY = "status_path";

    private LoadingIndicatorView loadingView;
    private RecyclerView recyclerView;
    private StatusAdapter adapter;
    /**
     * Holds the last non-empty thumbnail batch; each new batch replaces it completely instead of
     * adding to it.
     */
    private List<FileItem> statuses = new ArrayList<>();
    private String statusPath;

    private TextView emptyText;
    private LinearLayout noPermissionLayout;
    private TextView permissionButton;

    @Override
    protected int getLayoutId() {
        return R.layout.f6;
    }

    @Override
    protected void initViews() {

        noPermissionLayout = (LinearLayout) contentView.findViewById(R.id.aci);
        permissionButton = (TextView) contentView.findViewById(R.id.xg);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.a72);
        loadingView = (LoadingIndicatorView) contentView.findViewById(R.id.u4);
        emptyText = (TextView) contentView.findViewById(R.id.a6u);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        // The adapter starts with no data; loadThumbnails fills it later through setStatuses.
        adapter = new StatusAdapter(getActivity(), null, 0);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        int smalSpacing = CommonUtils.dpToPx(getContext(), 1.5F);
        SparseArray<SpacingItemDecoration.SpacingConfig> spacingConfigs = new SparseArray<>();
        spacingConfigs.put(0, new SpacingItemDecoration.SpacingConfig(
                smalSpacing, smalSpacing, false, false));
        // With an item-view cache size of 0, rows that scroll off screen go straight to the
        // recycled pool and are bound again when they return.
        recyclerView.setItemViewCacheSize(0);

        recyclerView.addItemDecoration(
                new HomeFeedAdapter.SpacingItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.ej)));

        // The request goes through the activity with code 109, so the permission result arrives at
        // the activity, not at this fragment.
        permissionButton.setOnClickListener(v -> {
            EasyPermissions.requestPermissions(getActivity(), getResources().getString(
                    R.string.permisison_request_msg), 109,
                    AppConstants.storagePermissions);
        });

        // Without storage permission, only the permission prompt is shown and first_enter_status
        // in fenravo_prefs is set to false; the list stays hidden until loadStatuses runs after
        // permission is granted.
        if (!EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            SharedPrefsUtils.putBoolean(getContext(), "fenravo_prefs",
                    "first_enter_status", false);
        }
    }


    /**
     * This can run many times, from onVisibleChanged and from the parent's onLoad. It returns
     * silently and leaves the views unchanged when the path is empty or permission is missing;
     * otherwise each call starts a new listing.
     */
    public void loadStatuses() {
        Logger.debug("initData ");
        if(TextUtils.isEmpty(statusPath))
        {
            return;
        }

        if (!EasyPermissions.hasPermissions(getActivity(), AppConstants.storagePermissions)) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        noPermissionLayout.setVisibility(View.GONE);
        // Results are observed on the main thread because both callbacks change views directly.
        CommonUtils.listFilesAsync(statusPath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<File>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("onError : " + e);
                        // getResources needs an attached fragment, so a listing that fails after
                        // detaching changes nothing.
                        if (isAdded()) {
                            loadingView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getResources().getString(R.string.no_status));
                        }
                    }

                    @Override
                    public void onNext(List<File> files) {
                        Logger.debug("onNext :" + files);
                        // With files present, the loading indicator stays on; it is hidden only
                        // after a non-empty thumbnail batch arrives or the thumbnail stream fails.
                        if (files != null && !files.isEmpty()) {
                            emptyText.setVisibility(View.GONE);
                            loadThumbnails(files);
                        } else if (isAdded()) {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getResources().getString(R.string.no_status));
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The null checks cover calls made before initViews. noPermissionLayout is set in the same
     * method, so it is non-null whenever these two are.
     */
    public void showEmptyState() {
        if (emptyText != null && loadingView != null) {
            noPermissionLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.no_status));
        }
    }

    public void logStatusCount(int count)
    {
        Bundle bundle = new Bundle();
        bundle.putString("accountId",String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString("versionCode" , "V3.2.9");
        bundle.putString("uuid",DeviceUtils.getDeviceId(getContext()));
        bundle.putString("status_count",String.valueOf(count));
        FirebaseAnalytics.getInstance(getContext()).logEvent("local_status_count",bundle);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Only becoming visible triggers a load; hiding the page keeps the current list.
        if (visible) {
            loadStatuses();
            setDataLoaded(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            statusPath = getArguments().getString(LocalStatusFragment.PATH_KEY);
        }
        Logger.debug("onCreate :" + statusPath);
    }

    public void loadThumbnails(List<File> files) {
        // The create lambda only starts one Glide load per file. Any emission comes from
        // LocalPhotoTarget, which gets the emitter, a fileItems list shared by every target, and
        // the full file list. Because Glide.with(this) ties the loads to this fragment, they
        // follow its lifecycle.
        Observable.<List<FileItem>>create(e -> {
            List<FileItem> fileItems = new ArrayList<>();
            for (File file : files) {
                Glide
                        .with(this)
                        .asBitmap().load(file)
                        .into(new LocalPhotoTarget(this, file, fileItems, files, e));
            }
        }).subscribe(new Subscriber<List<FileItem>>() {
            @Override
            public void onCompleted() {
                Logger.debug("onCompleted wrapper");
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("onError wrapper");
                e.printStackTrace();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(List<FileItem> fileItems) {
                Logger.debug("onNext wrapper" + fileItems.size());
                // An empty batch leaves the previous list and the loading indicator as they were.
                if (fileItems != null && !fileItems.isEmpty()) {
                    statuses.clear();
                    statuses.addAll(fileItems);
                    // The adapter receives fileItems itself, while statuses keeps its own copy of
                    // the same items.
                    adapter.setStatuses(fileItems);
                    adapter.notifyDataSetChanged();
                    // The count is logged for every non-empty batch, so a reload logs again.
                    logStatusCount(fileItems.size());
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void logContentType(String type)
    {
        Bundle bundle = new Bundle();
        bundle.putString("accountId",String.valueOf(SocialManager.getInstance().getAccountId()));
        bundle.putString("versionCode" , "V3.2.9");
        bundle.putString("uuid",DeviceUtils.getDeviceId(getContext()));
        bundle.putString("content_type",type);
        FirebaseAnalytics.getInstance(getContext()).logEvent(type,bundle);
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * View type 5 copies the file byte for byte, type 3 fetches it through BpgGlide and copies the
     * result, and any other type decodes it, watermarks it with R.drawable.o7 and re-encodes it.
     * Every path writes under the source file's own name.
     */
    @Override
    public void onItemAction(View v, int position, FileItem item, int itemViewType) {

        String path = item.getPath();
        if (itemViewType == 5) {
            saveFile(path, StoragePaths.fenravoStatusDir, new File(path).getName()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(files -> {
                        // The save finishes on another thread, and the fragment may have detached
                        // by then, so the toast is shown only while a context exists.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "save success", Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "save error", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (itemViewType == 3) {
            saveGif(path, StoragePaths.fenravoStatusDir, new File(path).getName()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(files -> {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "save success", Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "save error", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // The source and watermark are decoded here, on the calling thread; only the write in
            // saveBitmap moves to a new thread.
            saveBitmap(CommonUtils.addWatermark(
                    BitmapFactory.decodeFile(path), BitmapFactory.decodeResource(getResources(), R.drawable.o7)),
                    StoragePaths.fenravoStatusDir,
                    new File(path).getName())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(files -> {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "save success", Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "save error", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        // This logs once per action, right after the save is subscribed, so it does not reflect
        // whether the save worked.
        logContentType("save_local_status");

    }

    /**
     * futureFile.get() blocks until the file is ready, so this work is subscribed on
     * Schedulers.newThread() rather than run on the caller's thread. When the future or the copy yields
     * null, null is emitted.
     */
    private Observable<File> saveGif(String url, String dirPath, String filename) {
        return Observable.<File>create(e -> {
            File saveFile = null;
            try {
                Future futureFile = BpgGlide.with(this).load(url)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                if (futureFile != null) {
                    // futureFile.get() blocks this background thread until BpgGlide has the file;
                    // the copy then goes into dirPath under filename.
                    saveFile = CommonUtils.copyFileToSdcard(dirPath, filename, (File) futureFile.get());
                    Logger.debug("saveGif saveFile:" + saveFile);
                    // The media-scanner call runs only when the copy produced a file.
                    if (saveFile != null) {
                        CommonUtils.notifyMediaScanner(getContext(), saveFile);
                    }
                }
                e.onNext(saveFile);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                Logger.error(e1);
                e.onError(e1);
            } catch (ExecutionException e1) {
                e1.printStackTrace();
                Logger.error(e1);
                e.onError(e1);
            }
            e.onCompleted();
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * A file the helper fails to write becomes the "save Fail" error, which the caller shows as
     * the error toast.
     */
    public Observable<File> saveBitmap(Bitmap bitmap, String dirPath, String filename) {
        return Observable.<File>create(e -> {
            //save picture
            if (bitmap != null) {
                File saveFile = CommonUtils.saveBitmapToSdcard(dirPath, filename, bitmap);
                if (saveFile != null) {
                    CommonUtils.notifyMediaScanner(getContext(), saveFile);
                }
                if (saveFile != null) {
                    e.onNext(saveFile);
                    e.onCompleted();
                } else {
                    e.onError(new Throwable("save Fail"));
                }
            }
        }).subscribeOn(Schedulers.newThread());

    }

    /**
     * The destination folder is created when missing, and the output path is dirPath plus "/" plus
     * filename, so an existing file with that name is overwritten.
     */
    public Observable<File> saveFile(String source, String dirPath, String filename) {
        return Observable.<File>create(e -> {
            try {
                File sourceFile = new File(source);
                File destDir = new File(dirPath);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                if (sourceFile.exists()) {
                    InputStream is = new FileInputStream(source);
                    FileOutputStream fos = new FileOutputStream(dirPath + "/" + filename);
                    byte buffer[] = new byte[1024];
                    int count = 0;
                    // Only count bytes are written from each read because the last read can be
                    // short; a 2500-byte file is written as 1024, 1024 and 452 bytes.
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    File targetFile = new File(dirPath);
                    if (targetFile.exists()) {
                        e.onNext(targetFile);
                        e.onCompleted();
                    } else {
                        e.onError(new Throwable("save error"));
                    }
                }
            } catch (Exception ex) {
                // Any exception during the copy is passed on as an error, and the caller shows it
                // as the error toast.
                e.onError(ex);
                ex.printStackTrace();
            }
        }).subscribeOn(Schedulers.newThread());
    }

}
