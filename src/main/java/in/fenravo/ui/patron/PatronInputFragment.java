/*
 * Collects a name and navigates with it to the next destination under the key user_name; an empty
 * field shows a toast instead. The root view is inflated once and kept, but initViews runs on
 * every onCreateView, rebinding views and listeners and refilling the field with the nickname of
 * the logged-in social user.
 */
package in.fenravo.ui.patron;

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

import com.alsatec.fineadsdk.ui.ADCardLayout;

import in.fenravo.base.BaseFragment;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;

public class PatronInputFragment extends BaseFragment {

    private View rootView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView iconView;
    private TextView subtitleView;
    private EditText nameInput;
    private TextView confirmButton;
    private ADCardLayout adCard;

    private void initViews(View root) {
        titleView = root.findViewById(R.id.ym);
        backButton = root.findViewById(R.id.ya);
        iconView = root.findViewById(R.id.yd);
        subtitleView = root.findViewById(R.id.ye);
        nameInput = root.findViewById(R.id.yf);
        confirmButton = root.findViewById(R.id.yb);
        adCard = root.findViewById(R.id.y9);

        confirmButton.setOnClickListener(v -> {
            // TextUtils.isEmpty treats null and zero-length text alike; a name made only of spaces
            // passes.
            if (TextUtils.isEmpty(nameInput.getText())) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), R.string.name_no_input, Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            // The key matches the one PatronResultFragment reads in onCreate, where an empty value
            // throws.
            bundle.putString("user_name", nameInput.getText().toString());
            NavHostFragment.findNavController(this)
                    .navigate(R.id.b3, bundle);
        });

        backButton.setOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });

        // Runs on each onCreateView, so returning to this fragment replaces any typed text with
        // the nickname again.
        if (SocialManager.getInstance().isLoggedIn()) {
            nameInput.setText(SocialManager.getInstance().getUserInfo(getActivity()).getNickName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the kept view avoids inflating the layout again when the fragment returns from
        // the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.eu, container, false);
        }
        initViews(rootView);
        return rootView;
    }
}
