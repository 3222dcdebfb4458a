/*
 * Shows the app's version name and three underlined links. Each link opens a web page in the
 * in-app web view with a matching title. onCreateView inflates the layout and calls initViews,
 * which finds and wires the views. onClick then dispatches on the clicked view's id.
 */
package in.fenravo.ui.setting;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.fenravo.base.BaseFragment;
import in.fenravo.gp.R;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.AppConstants;

public class AboutFragment extends BaseFragment implements View.OnClickListener {


    private TextView versionView;
    private TextView privacyView;
    private TextView contributeView;
    private TextView copyrightView;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    public AboutFragment() {

    }

    private void initViews(View rootView) {


        versionView = (TextView) rootView.findViewById(R.id.af);
        // The version name comes from the package manager's entry for this app. If the lookup
        // fails, the layout's text stays and the error is only printed.
        try {
            String info = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionView.setText(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        privacyView = (TextView) rootView.findViewById(R.id.zk);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps any paint flags already set and adds the underline.
        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyView.setOnClickListener(this);

        contributeView = (TextView) rootView.findViewById(R.id.hc);
        // The flags are read from privacyView, which already carries the underline, so this view
        // is underlined too.
        contributeView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        contributeView.setOnClickListener(this);

        copyrightView = (TextView) rootView.findViewById(R.id.hl);
        copyrightView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        copyrightView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each case must match an id wired in initViews. A click from any other view falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.zk:
                FenravoWebViewActivity.start(getActivity(), AppConstants.privacyUrl, getString(R.string.privacy_policy));
                break;
            case R.id.hc:
                FenravoWebViewActivity.start(getActivity(), AppConstants.agreementUrl, getString(R.string.contribute_policy));
                break;
            case R.id.hl:
                FenravoWebViewActivity.start(getActivity(), AppConstants.copyrightUrl, getString(R.string.copyright_policy));
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.dn, container, false);


        initViews(rootView);


        return rootView;
    }
}
