/*
 * A web content fragment preset to the games URL, with ad settings applied in newInstance. It also
 * offers a guide dialog that shows while a first-entry preference is still set.
 */
package in.fenravo.ui.web;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.orhanobut.logger.Logger;

import in.fenravo.ui.fakebook.FenravoGuideFragment;
import in.fenravo.utils.AppConstants;
import in.fenravo.utils.SharedPrefsUtils;

public class FenravoGameFragment extends FenravoWebViewContentFragment{

    /**
     * The URL travels in the arguments Bundle under content_url. The ad settings are set on the
     * instance, not in the Bundle.
     */
    public static FenravoGameFragment newInstance() {
        FenravoGameFragment fragment = new FenravoGameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_url", AppConstants.gamesUrl);
        fragment.setArguments(bundle);
        fragment.setAutoCloseAd(false);
        fragment.setAdType(5);
        fragment.setNativeAdId("0359");
        return fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
    }

    /**
     * The guide shows while first_show_game is true, which is also the default when the key is
     * absent; this method only reads the flag. It is skipped when no fragment manager is
     * available. It cannot be cancelled, so it closes only through its own controls.
     */
    public void showGuideIfFirst(Context context) {
        //first show fake guide dialog
        boolean isFirstEnter = SharedPrefsUtils.getBoolean3(context, "fenravo_prefs", "first_show_game", true);
        if (isFirstEnter && getFragmentManager() != null) {
            FenravoGuideFragment fakeGuideFragment = new FenravoGuideFragment();
            fakeGuideFragment.setGuideType(3);
            fakeGuideFragment.setShowsDialog(true);
            fakeGuideFragment.setCancelable(false);
            fakeGuideFragment.show(getFragmentManager(), "fakeGuide");
            Logger.i("checkShowInstructionGuide, show");
        }
    }
}
