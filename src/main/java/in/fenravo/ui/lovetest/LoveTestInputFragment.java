/*
 * Collects two names and refuses to go on while either is empty. It then passes both to the result
 * screen as navigation arguments and logs the start of a test.
 */
package in.fenravo.ui.lovetest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import in.fenravo.base.BaseFragment;
import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

public class LoveTestInputFragment extends BaseFragment {
    private View rootView;
    private ImageView backButton;
    private EditText nameOneInput;
    private EditText nameTwoInput;
    private TextView submitButton;

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.us);
        nameOneInput = view.findViewById(R.id.x1);
        nameTwoInput = view.findViewById(R.id.x2);
        submitButton = view.findViewById(R.id.x0);
        backButton.setOnClickListener(v -> {
            // Back goes through the activity, so LoveTestActivity's own back handling, including
            // its enter_mode check, still applies.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        submitButton.setOnClickListener(v -> {
            // TextUtils.isEmpty treats null and zero-length text alike, so names made only of
            // spaces pass this check.
            if (TextUtils.isEmpty(nameOneInput.getText()) || TextUtils.isEmpty(nameTwoInput.getText())) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please fill the blank.", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            final String name1 = nameOneInput.getText().toString();
            final String name2 = nameTwoInput.getText().toString();
            Bundle bundle = new Bundle();
            // These keys must match the ones LoveTestResultFragment reads in onCreate, or the
            // result screen receives no names.
            bundle.putString("extra_love_test_name_1", name1);
            bundle.putString("extra_love_test_name_2", name2);
            NavHostFragment.findNavController(this).navigate(R.id.b2, bundle);
            // The start event is logged only after navigation is requested, so rejected empty
            // input is never counted.
            CommonUtils.logEvent("Love_test_start", getActivity());

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the view is recreated. bindViews still runs
        // each time and sets the listeners on the same views again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.eo, container, false);
        }
        bindViews(rootView);
        return rootView;
    }
}
