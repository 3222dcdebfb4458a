/*
 * Lists the files in StoragePaths.fenravoPicturesDir as a four-column thumbnail grid, newest
 * first, and opens ShowMediaActivity on the whole list at the tapped cell. initViews builds the
 * grid and its click handler once, while onResume reloads the directory every time the fragment
 * resumes, so files deleted in the viewer are gone on return. An empty or missing listing swaps
 * the grid for the empty view.
 */
package in.fenravo.ui.userSave;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.MediaFile;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.StoragePaths;
import in.fenravo.widget.FixGridLayoutManager;
import in.fenravo.widget.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserSavedFragment extends BaseContentFragment{
    private RecyclerView recyclerView;
    private TextView emptyView;
    private MediaAdapter adapter;


    private void loadMedia(){
        List<File> mediaFiles = CommonUtils.listFiles(StoragePaths.fenravoPicturesDir);
        if (mediaFiles != null && mediaFiles.size() > 0) {
            try{
                // A sort can throw IllegalArgumentException when the comparator breaks its
                // contract; the catch lets the load go on with the list in whatever order the sort
                // reached.
                Collections.sort(mediaFiles, new LastModifiedComparator());
            }catch (IllegalArgumentException e){
                Logger.e("sort IllegalArgumentException! ");
            }
            List<MediaFile> list = new ArrayList<>();
            for (File file : mediaFiles) {
                // The MediaFile list keeps the sorted order, so a grid position matches an index
                // here.
                list.add(MediaFile.fromFile(file));
            }
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(list);
        } else {
            showEmptyState();
        }
    }


    private void openViewer(int position){
        ArrayList<String> paths=new ArrayList<>();
        // Paths are taken from the adapter's current items in grid order, so the tapped position
        // opens the same file in the viewer.
        for (MediaFile mediaFile: adapter.getItems()){
            paths.add(mediaFile.getFilePath());
        }
        ShowMediaActivity.startWithList(getContext(),paths,position);
    }
    public static UserSavedFragment newInstance(int accountId) {
        UserSavedFragment fragment = new UserSavedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_id", accountId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        emptyView=contentView.findViewById(R.id.acy);
        recyclerView=contentView.findViewById(R.id.a1m);
        adapter = new MediaAdapter(getActivity());
        // The tag is the position MediaAdapter stored on the cell when binding it.
        adapter.setOnItemClickListener(v -> openViewer((Integer) v.getTag()));
        FixGridLayoutManager gridLayoutManager =new FixGridLayoutManager(getActivity(), 4);
        int spacing=getResources().getDimensionPixelSize(R.dimen.eh);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMedia();
    }

    private void showEmptyState(){
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fj;
    }

    public class LastModifiedComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            // Orders newer files first; it returns -1 whenever lhs is not older, including equal
            // times, so it never reports two files as equal.
            if (lhs.lastModified() < rhs.lastModified()) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
