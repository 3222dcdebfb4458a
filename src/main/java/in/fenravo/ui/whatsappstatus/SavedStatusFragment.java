/*
 * Shows the files of one directory as a two-column grid and keeps that grid in step with the
 * directory. newInstance stores the directory and the save flag as arguments, and onCreate reads
 * them and starts a FileObserver on that directory. Each time the fragment becomes visible,
 * loadStatuses lists the files off the main thread. loadThumbnails then decodes each file through
 * SavedPhotoTarget to get sizes, and the sorted result replaces both the adapter data and
 * statusList. Create and delete events from the observer insert or remove single items on the main
 * thread. statusList mirrors the adapter's order so that a clicked position can index it.
 */
package in.fenravo.ui.whatsappstatus;

import android.os.Bundle;
import android.os.FileObserver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.FileItem;
import in.fenravo.gp.R;
import in.fenravo.ui.userSave.ShowMediaActivity;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.LoadingIndicatorView;
import in.fenravo.widget.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * whatsapp status fragment
 *
 */

public class SavedStatusFragment extends BaseContentFragment implements StatusAdapter.OnItemClickListener {
    /**
     * These argument keys are written by newInstance and read back by onCreate.
     */
    private static String PATH_ARG = "status_path";
    private static String SHOW_SAVE_ARG = "show_save";

    private RecyclerView recyclerView;
    private TextView emptyText;
    private StatusAdapter adapter;
    private String path;
    private boolean showSave;
    private TextView permissionButton;
    private LoadingIndicatorView loadingView;
    private LinearLayout noPermissionLayout;
    private StatusFileObserver observer;

    /**
     * Holds the same items in the same order as the adapter, because onItemClick passes the
     * adapter position straight into this list. loadThumbnails, onStatusAdded and onStatusRemoved
     * each update both.
     */
    private List<FileItem> statusList = new ArrayList<>();

    /**
     * Builds the grid with an adapter that starts empty, wires the permission button, and switches
     * to the permission prompt when storage access is missing.
     */
    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.a72);
        loadingView = (LoadingIndicatorView) contentView.findViewById(R.id.u4);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Any non-zero view type makes the adapter create StatusViewHolder items with a thumbnail,
        // a video badge and a checkbox.
        adapter = new StatusAdapter(getActivity(), null, 1);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // The 1.5 dp gap is converted to pixels once and used for both spacing values of the
        // single config.
        int space = CommonUtils.dpToPx(getContext(), 1.5f);
        SparseArray<SpacingItemDecoration.SpacingConfig> spacingConfigs = new SparseArray<>();
        spacingConfigs.put(0, new SpacingItemDecoration.SpacingConfig(space, space, false, false));
        recyclerView.setItemViewCacheSize(0);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingConfigs));
        emptyText = (TextView) contentView.findViewById(R.id.a6u);
        noPermissionLayout = (LinearLayout) contentView.findViewById(R.id.aci);
        permissionButton = (TextView) contentView.findViewById(R.id.xg);
        // The request goes through the activity, so the permission result is delivered to the
        // activity and not to this fragment.
        permissionButton.setOnClickListener(v -> {
            EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.permisison_request_msg),
                109, AppConstants.storagePermissions);
        });
        // Without permission, only the prompt layout stays visible, and the first_enter_status
        // preference is set to false.
        if (!EasyPermissions.hasPermissions(getContext(), AppConstants.storagePermissions)) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            SharedPrefsUtils.putBoolean(getContext(),
                "fenravo_prefs", "first_enter_status", false);
        }
    }

    /**
     * Returns early with no path, and does nothing without permission, leaving the views as
     * initViews set them. Otherwise it shows the loader and lists the directory.
     */
    public void loadStatuses() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (EasyPermissions.hasPermissions(getActivity(), AppConstants.storagePermissions)) {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            noPermissionLayout.setVisibility(View.GONE);
            // The directory is listed asynchronously and the result is moved to the main thread,
            // because onNext and onError change views.
            CommonUtils.listFilesAsync(path)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<File>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d("onError : " + e);
                        // getResources needs the fragment to be attached, so a late error after
                        // detaching is only logged.
                        if (isAdded()) {
                            loadingView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getResources().getString(R.string.no_status));
                        }
                    }

                    @Override
                    public void onNext(List<File> files) {
                        Logger.d("onNext :" + files);
                        // A null or empty listing shows the no_status text and hides the loader.
                        // Otherwise the loader stays visible until loadThumbnails delivers or
                        // fails.
                        if (files == null || files.isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(R.string.no_status);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                            loadThumbnails(files);
                        }
                    }
                });
        }
    }

    /**
     * Does nothing when the views have not been created yet, which is why emptyText is checked for
     * null.
     */
    public void showEmptyState() {
        if (emptyText != null) {
            noPermissionLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.no_status));
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Reloads every time the fragment becomes visible, so files changed while it was hidden
        // are picked up.
        if (visible) {
            loadStatuses();
            setDataLoaded(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, path stays null, no observer is started, and loadStatuses returns at
        // once. showSave defaults to true when its key is absent.
        if (getArguments() != null) {
            path = getArguments().getString(PATH_ARG);
            showSave = getArguments().getBoolean(SHOW_SAVE_ARG, true);
        }
        Logger.d("onCreate :" + path);
        if (!TextUtils.isEmpty(path)) {
            observer = new StatusFileObserver(path);
            // FileObserver reports events on its own background thread, which is why onStatusAdded
            // and onStatusRemoved move back to the main thread before touching views.
            observer.startWatching();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the observer ends the event callbacks once the fragment is destroyed.
        if (observer != null) {
            observer.stopWatching();
        }
    }

    /**
     * Loads every file as a bitmap only to learn its size. All targets share one new list and the
     * source file list, so the subscriber's onNext runs once, after the last bitmap is ready.
     */
    public void loadThumbnails(List<File> files) {
        rx.Observable.create((rx.Observable.OnSubscribe<List<FileItem>>) emitter -> {
            List statusList = new ArrayList();
            for (File file : files) {
                // Glide.with(this) ties each request to this fragment's lifecycle.
                com.bumptech.glide.Glide.with(this).asBitmap().load(file).into(new SavedPhotoTarget(this, file, statusList, files, emitter));
            }
        }).subscribe(new Subscriber<List<FileItem>>() {
            @Override
            public void onNext(List<FileItem> fileItems) {
                Logger.d("onNext wrapper" + fileItems.size());
                // An empty result keeps whatever the grid already shows.
                if (fileItems == null || fileItems.isEmpty()) {
                    return;
                }
                // statusList is refilled before the adapter, and in the same sorted order, so
                // click positions keep matching it.
                statusList.clear();
                statusList.addAll(fileItems);
                adapter.setStatuses(fileItems);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onCompleted() {
                Logger.d("onCompleted wrapper");
            }

            @Override
            public void onError(Throwable e) {
                Logger.d("onError wrapper");
                e.printStackTrace();
                // On failure the loader is hidden and the previous grid contents are left in
                // place.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public static SavedStatusFragment newInstance(String path, boolean showSave) {
        Logger.d("SavedStatusFragment getIns");
        SavedStatusFragment fragment = new SavedStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH_ARG, path);
        bundle.putBoolean(SHOW_SAVE_ARG, showSave);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Observable.just with an unused value only moves the work to the main thread. The new item
     * carries only a path under fenravoStatusDir and goes in at position 0 of both the adapter and
     * statusList, in line with the newest-first order.
     */
    public void onStatusAdded(String name) {
        rx.Observable.just("")
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String item) {
                final FileItem statusItem = new FileItem();
                statusItem.setPath(StoragePaths.fenravoStatusDir + File.separatorChar + name);
                adapter.addStatus(statusItem);
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                statusList.add(0, statusItem);
            }
        });
    }

    /**
     * Also moves to the main thread. It then looks for an item built from the same path under
     * fenravoStatusDir.
     */
    public void onStatusRemoved(String name) {
        rx.Observable.just("")
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String item) {
                final FileItem statusInfo = new FileItem();
                statusInfo.setPath(StoragePaths.fenravoStatusDir + File.separatorChar + name);
                // Matching uses FileItem.equals against an item that has only its path set. A name
                // not in the list is ignored.
                if (statusList != null && statusList.indexOf(statusInfo) >= 0) {
                    statusList.remove(statusInfo);
                    adapter.removeStatus(statusInfo);
                    // The empty text appears only when the last item is removed.
                    if (statusList.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f6;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Passes the whole list with the clicked position so the viewer can page through every
        // status.
        ShowMediaActivity.startForStatus(getActivity(), statusList, position, showSave);
    }

    @Override
    public void onItemAction(View view, int position, FileItem item, int action) {

    }

    class StatusFileObserver extends FileObserver {

        public StatusFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            // Masking with ALL_EVENTS keeps only the event-type bits, so extra flag bits cannot
            // stop the cases from matching. Here path is the file name relative to the watched
            // directory, and events other than create and delete are ignored.
            switch (event & FileObserver.ALL_EVENTS) {
                case FileObserver.DELETE:
                    if (!TextUtils.isEmpty(path)) {
                        onStatusRemoved(path);
                    }
                    break;
                case FileObserver.CREATE:
                    if (!TextUtils.isEmpty(path)) {
                        onStatusAdded(path);
                    }
                    break;
            }

        }
    }

}
