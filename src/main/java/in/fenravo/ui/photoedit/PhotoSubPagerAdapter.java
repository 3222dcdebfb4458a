/*
 * Pages one PhotoTempletSubFragment per ImageEditConfig, each given the same photo path and its
 * own config; pages follow the order in which addFragments received them, and getItem returns the
 * stored instance.
 */
package in.fenravo.ui.photoedit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.fenravo.data.network.entity.ImageEditConfig;

import java.util.ArrayList;
import java.util.List;

public class PhotoSubPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public PhotoSubPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends rather than replaces, so a second call adds its configs' pages after the existing
     * ones.
     */
    public void addFragments(List<ImageEditConfig> configs, String imagePath) {
        for (ImageEditConfig config : configs) {
            PhotoTempletSubFragment fragment = PhotoTempletSubFragment.newInstance(imagePath);
            fragment.setTemplet(config);
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
