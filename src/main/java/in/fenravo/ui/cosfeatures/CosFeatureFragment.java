/*
 * Inflates a static features page whose back control forwards to the hosting activity's back
 * handling. The null check skips this when the fragment is no longer attached.
 */
package in.fenravo.ui.cosfeatures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.fenravo.base.BaseFragment;
import in.fenravo.gp.R;

public class CosFeatureFragment extends BaseFragment {
    private View rootView;

    public static CosFeatureFragment createInstance() {
        return new CosFeatureFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.du, null);

        rootView.findViewById(R.id.ho).setOnClickListener(view -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });

        return rootView;
    }
}
