/*
 * Collects a birthday through a date picker and passes it to the next navigation destination. The
 * birthday label holds the value: the picker writes the formatted date into it, and the next
 * button reads it back, refuses it while it is empty or still shows the hint, and then navigates
 * with it as an argument.
 */
package in.fenravo.ui.luckynumber;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import com.alsatec.fineadsdk.ui.ADCardLayout;

import in.fenravo.base.BaseFragment;
import in.fenravo.gp.R;

import java.util.Calendar;

public class LuckyNumberFragment extends BaseFragment {

    private View rootView;
    private ImageView backButton;
    private ImageView avatarImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView birthdayText;
    private TextView nextButton;
    private ADCardLayout adCard;

    /**
     * Looks up the views and attaches every click handler; it runs on each onCreateView, so a
     * reused root view gets its listeners set again.
     */
    private void bindViews(View view) {
        titleText = view.findViewById(R.id.v9);
        backButton = view.findViewById(R.id.uz);
        avatarImage = view.findViewById(R.id.v3);
        subtitleText = view.findViewById(R.id.v4);
        birthdayText = view.findViewById(R.id.d_);
        nextButton = view.findViewById(R.id.d9);
        adCard = view.findViewById(R.id.uy);

        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        birthdayText.setOnClickListener(v -> {
            if (getActivity() == null) return;

            // The picker opens on today's date each time, not on a date already chosen.
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
                // DatePickerDialog counts months from 0, so January arrives as 0 and is shown as
                // 1.
                birthdayText.setText(String.format(getResources().getString(R.string.lucky_time_format), dayOfMonth, month + 1, year));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        nextButton.setOnClickListener(v -> {
            // The hint is compared because the label shows it before any date is picked, so its
            // text is not empty then.
            if (TextUtils.isEmpty(birthdayText.getText()) || TextUtils.equals(birthdayText.getText(), getResources().getString(R.string.birthday_input_hint))) {
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), R.string.birthday_no_input, Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle bundle = new Bundle();
            // Every " - " is removed from the label text; the key matches the one
            // LuckyNumberResultFragment requires in onCreate.
            bundle.putString("extra_user_birthday", birthdayText.getText().toString().replace(" - ", ""));
            NavHostFragment.findNavController(this).navigate(R.id.ai, bundle);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so coming back to this fragment shows the same label with the
        // chosen date.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.eq, container, false);
        }
        bindViews(rootView);
        return rootView;
    }
}
