/*
 * Two-tab pager adapter: page 0 is a PhotoTempletFragment built with type 1 and titled memes, and
 * page 1 is one built with type 3 and titled stickers; both get the same photo path.
 */
package in.fenravo.ui.photoedit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;

import in.fenravo.App;
import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoTempletTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public PhotoTempletTabAdapter(FragmentManager fm, String photoPath) {
        super(fm);
        Logger.i("create, this:"+this);
        reloadFragments(photoPath);
    }

    public void reloadFragments(String photoPath) {
        // Clearing first keeps the list at exactly two fragments after each reload, with the new
        // instances replacing the old ones by position.
        fragments.clear();
        fragments.add(PhotoTempletFragment.newInstance(1, photoPath));
        fragments.add(PhotoTempletFragment.newInstance(3, photoPath));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return App.getInstance().getString(R.string.memes);
            case 1:
            // Any position other than 0 gets the stickers title.
            default:
                return App.getInstance().getString(R.string.stickers);
        }
    }
}
