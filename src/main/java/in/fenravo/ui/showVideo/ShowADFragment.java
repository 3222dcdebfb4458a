/*
 * Shows one ad item in a fragment, choosing a layout from the item's ad type and binding the ad
 * into contentView when the fragment is reported visible. newInstance sets the item directly and
 * also puts it into the arguments. onCreate takes it back from the arguments only when no item is
 * set and the parcel is a FenravoADItem.
 */
package in.fenravo.ui.showVideo;

import android.os.Bundle;

import in.fenravo.ad.AdViewPopulator;
import in.fenravo.ad.FeedAdViewStub;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.ad.NativeAdViewBinder;
import in.fenravo.base.BaseContentFragment;
import in.fenravo.gp.R;

public class ShowADFragment extends BaseContentFragment {

    /**
     * Can be null, and getLayoutId and onVisibleChanged both handle that case.
     */
    private FenravoADItem item;

    public static ShowADFragment newInstance(FenravoADItem item) {
        ShowADFragment fragment = new ShowADFragment();
        fragment.setItem(item);
        Bundle args = new Bundle();
        args.putParcelable("fenravo_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // Without an item the layout falls back to f9, the same one used for unlisted types.
        if (item == null){
            return R.layout.f9;
        }else {
            int adType = item.getAdType();
            // Type 1 uses f8 and type 8 uses f_; any other value, type 2 included, uses f9.
            switch (adType){
                case 1:
                    return R.layout.f8;
                case 8:
                    return R.layout.f_;
                default:
                    return R.layout.f9;
            }
        }

    }

    @Override
    protected void initViews() {

    }

    public void setItem(FenravoADItem item) {
        this.item = item;
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        com.orhanobut.logger.Logger.i("onFragmentVisibleChange" + isVisible);

        // Binding runs each time the fragment turns visible, and the binder used matches the ad
        // type: 1, 2 or 8. Any other type binds nothing.
        if (isVisible) {
            if (null != item) {
                if (item.getAdType() == 1) {
                    NativeAdViewBinder.bindAdView(getContext(),item,contentView);
                }else if (item.getAdType() == 2){
                    AdViewPopulator.bindNativeAdWithMediaSize(getContext(), item, contentView);
                }else if (item.getAdType() == 8){
                    FeedAdViewStub.bindFeedAdView(getContext(),item,contentView);
                }
            } else {
                com.orhanobut.logger.Logger.e("bad fenravoADItem!");
            }
            // The fragment is marked loaded whether or not an item was bound.
            setDataLoaded(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parcelled copy comes back as a plain FenravoItem without its ad, so it is not taken.
        if (item == null && getArguments() != null
                && getArguments().getParcelable("fenravo_item") instanceof FenravoADItem) {
            item = getArguments().getParcelable("fenravo_item");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.orhanobut.logger.Logger.e("onDestroy");
    }
}
