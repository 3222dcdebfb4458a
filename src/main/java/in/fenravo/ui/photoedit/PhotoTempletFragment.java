/*
 * Shows one tab row of edit templates inside PhotoEditFragment's pager. It fetches template
 * configs for its category, builds a sub-pager from them, and fills each tab icon from a cached
 * file or downloads it and caches it. It must be a child of PhotoEditFragment, which onCreate
 * casts its parent to; template and sticker picks from sub-pages pass through it to that parent.
 */
package in.fenravo.ui.photoedit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.data.network.entity.ImageEditConfig;
import in.fenravo.data.network.entity.ImageEditTemplate;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.StoragePaths;

import java.io.File;
import java.util.List;

public class PhotoTempletFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PhotoSubPagerAdapter templetAdapter;
    private String photoPath;
    /**
     * Set from the "templet_type" argument; it stays 0 only when the fragment has no arguments.
     */
    private int templetType = 0;
    private PhotoEditFragment editFragment;// parent fragment

    /**
     * Config type picked by default when this fragment's type is 1.
     */
    public int defaultTab =1;

    public static PhotoTempletFragment newInstance(int type, String path) {
        PhotoTempletFragment fragment = new PhotoTempletFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("templet_type", type);
        bundle.putString("photo_path", path);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void loadTemplets(int type) {
        // Type 1 requests categories "1,2" together; any other type requests itself alone, e.g. 3
        // gives "3".
        String category = type == 1 ? type + "," + 2 : String.valueOf(type);
        rx.Subscriber subscriber = new rx.Subscriber<List<ImageEditConfig>>() {
            @Override
            public void onNext(List<ImageEditConfig> list) {
                Logger.d("onNext:");
                // A null or empty list leaves the pager without an adapter, so no tabs appear.
                if (list != null && list.size() > 0) {
                    setupTemplets(list);
                }
            }

            @Override
            public void onError(Throwable e) {
                common.util.log.Logger.error(e);
            }

            @Override
            public void onCompleted() {
            }
        };

        App.getInstance().getSettings()
            .fetchImageEditTemplates(category)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(subscriber);
    }

    /**
     * A new adapter is built on every call, and the tabs are re-linked before icons are set.
     */
    private void setupTemplets(List<ImageEditConfig> configs) {
        templetAdapter = new PhotoSubPagerAdapter(getChildFragmentManager());
        templetAdapter.addFragments(configs, photoPath);
        viewPager.setAdapter(templetAdapter);
        tabLayout.setupWithViewPager(viewPager);
        templetAdapter.notifyDataSetChanged();

        updateTabIcons(configs);
    }

    /**
     * Tab i is matched to config i, so the list needs at least as many entries as there are tabs.
     */
    private void updateTabIcons(List<ImageEditConfig> list) {
        int tabCount = tabLayout.getTabCount();
        Logger.d("updateTabLayout tabCount:" + tabCount + " templetType:" + templetType);

        boolean hasSelected = false;
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.g2, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.a7v);

            final String fileName = CommonUtils.getFileName(list.get(i).getImageUrl());
            File iconFile = new File(StoragePaths.iconDir + "/" + fileName);
            // A cached icon is loaded from iconDir, keyed by the image URL's file name; otherwise
            // it is downloaded and saved there under that name once loaded.
            if (iconFile.exists()) {
                MediaLoader.loadFileBitmap(getContext(), imageView, iconFile);

            } else {
                MediaLoader.loadBitmap(getContext(), imageView, list.get(i).getImageUrl(), new MediaLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Rect size, Object o) {
                        if (o instanceof Bitmap) {
                            CommonUtils.saveBitmapToSdcard(StoragePaths.iconDir, fileName, (Bitmap) o);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                }, 0);
            }

            // select an item by default
            if (templetType == 1 && list.get(i).getType() == defaultTab && !hasSelected) {
                viewPager.setCurrentItem(i);
                hasSelected = true;
            }

            if (tab != null) {
                tab.setCustomView(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // Falls back to type 1 when arguments exist but lack "templet_type".
            templetType = arg.getInt("templet_type", 1);
            photoPath = arg.getString("photo_path");
        }
        editFragment = (PhotoEditFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ex, container, false);
        bindViews(view);
        loadTemplets(templetType);
        return view;
    }

    private void bindViews(View view) {
        tabLayout = (TabLayout)view.findViewById(R.id.z3);
        viewPager = (ViewPager) view.findViewById(R.id.ado);
    }

    /**
     * Forwards a template pick to the parent editor's onTempletClick.
     */
    void notifyTempletSelected(ImageEditTemplate templet) {
        editFragment.onTempletClick(templet);
    }

    public void notifyStickerSelected(Bitmap bitmap) {
        // Null bitmaps are dropped, so the editor never receives a null sticker.
        if (bitmap != null) {
            editFragment.onStickerSelected(bitmap);
        }
    }

}
