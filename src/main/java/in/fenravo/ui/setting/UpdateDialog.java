/*
 * Dialog that presents an UpgradeInfo built by the settings screen. The constructor finds the
 * views before filling them, because bindData writes into views that initViews looks up. The OK
 * button hands the info to the PackageUpdate instance. Every click, OK included, dismisses the
 * dialog.
 */
package in.fenravo.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.center.update.PackageUpdate;
import com.alsatec.center.update.UpgradeInfo;

import in.fenravo.gp.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private TextView okButton;
    private TextView cancelButton;
    private TextView versionText;
    private TextView notesText;
    private View closeView;
    private ImageView iconView;

    /**
     * Supplied by the caller with its listener already set; this class only calls updatePackage on
     * it.
     */
    private PackageUpdate updater;
    private UpgradeInfo updateInfo;

    public UpdateDialog(Context context, PackageUpdate updater, UpgradeInfo updateInfo) {

        super(context, R.style.ee);
        this.updater = updater;
        this.updateInfo = updateInfo;
        initViews(context);
        bindData(context);
    }

    private void bindData(Context context) {

        // The version name, for example V4.1.2, is inserted into the setting_update_new_version
        // format string.
        String version = String.format(context.getString(R.string.setting_update_new_version), updateInfo.getVersionName());
        String notes = updateInfo.getUpgradeContent();

        versionText.setText(version);
        okButton.setText(R.string.setting_update_btn_ok);
        cancelButton.setText(R.string.setting_update_btn_cancel);
        iconView.setImageResource(R.drawable.nb);

        // A null or empty note hides the notes view instead of leaving a blank area.
        if (notes != null && !"".equals(notes)) {

            notesText.setText(notes);
            notesText.setVisibility(View.VISIBLE);
        } else {

            notesText.setVisibility(View.GONE);
        }
    }

    private void initViews(Context context) {

        setContentView(R.layout.d0);
        okButton = (TextView) findViewById(R.id.it);
        cancelButton = (TextView) findViewById(R.id.ir);
        versionText = (TextView) findViewById(R.id.iv);
        notesText = (TextView) findViewById(R.id.ix);
        closeView = findViewById(R.id.iq);
        iconView = (ImageView) findViewById(R.id.j4);

        // A fixed color resource is applied to the cancel, version and notes text, together with a
        // background for the cancel button.
        int textColor = ContextCompat.getColor(getContext(), R.color.base_text_day);
        cancelButton.setBackgroundResource(R.drawable.bd);
        cancelButton.setTextColor(textColor);
        versionText.setTextColor(textColor);
        notesText.setTextColor(textColor);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.it) {

            updater.updatePackage(updateInfo);
        }
        dismiss();
    }
}
