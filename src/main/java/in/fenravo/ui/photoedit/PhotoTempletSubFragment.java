/*
 * Shows one page of edit templates as a horizontal list for the photo at the path given to
 * newInstance, and reports picks to the parent PhotoTempletFragment. setTemplet must run before
 * the view is created, since the list items are read from it only in initRecyclerView. A plain
 * pick goes to notifyTempletSelected, a pick that carries a bitmap goes to notifyStickerSelected.
 */
package in.fenravo.ui.photoedit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.ImageEditConfig;
import in.fenravo.data.network.entity.ImageEditTemplate;
import in.fenravo.gp.R;
import in.fenravo.widget.CustomLinearLayoutManager;

public class PhotoTempletSubFragment extends BaseFragment {

    private String photoPath;

    private ImageEditConfig templet;
    private PhotoMaterialAdapter adapter;
    private RecyclerView recyclerView;
    private PhotoTempletFragment templetFragment;

    /**
     * Puts the path into the fragment arguments under "photo_path", where onCreate reads it back.
     */
    public static PhotoTempletSubFragment newInstance(String photoPath) {
        PhotoTempletSubFragment fragment = new PhotoTempletSubFragment();
        Bundle args = new Bundle();
        args.putString("photo_path", photoPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoPath = getArguments().getString("photo_path");
        // The cast requires this fragment to be nested in a PhotoTempletFragment; with no parent
        // it stays null and clicks are dropped by the checks below.
        templetFragment = (PhotoTempletFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ey, container, false);
        initRecyclerView(view);

        return view;
    }

    public void setTemplet(ImageEditConfig templet) {
        this.templet = templet;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.a7b);
        LinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        // The adapter gets the photo path as well, and is filled only when a templet was set
        // beforehand; a later setTemplet call does not update it.
        adapter = new PhotoMaterialAdapter(getContext(), photoPath);
        if(templet != null) {
            adapter.setItems(templet.getImageEditTemplateList());
        }
        adapter.setOnItemClickListener(new PhotoMaterialAdapter.OnItemClickListener() {

            @Override
            public void onItemSelected(ImageEditTemplate template) {
                if(templetFragment != null) {
                    templetFragment.notifyTempletSelected(template);
                }
            }

            @Override
            public void onItemSelectedWithBitmap(ImageEditTemplate template, Bitmap bitmap) {
                if (templetFragment != null) {
                    templetFragment.notifyStickerSelected(bitmap);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


}
