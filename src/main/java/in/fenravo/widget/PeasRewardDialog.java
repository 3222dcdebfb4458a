/*
 * Dialog offering a reward of a given count. The claim button sends a request to the settings
 * service with the current user token. On a success status it records a preference flag and
 * dismisses. Back and search keys are consumed, so they cannot close it.
 */
package in.fenravo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.SharedPrefsUtils;

/**
 * 领取游豆的dialog
 */
public class PeasRewardDialog extends Dialog
{
	private TextView awardText;
	private TextView claimButton;
	
	/**
	 * Count passed in at construction, used in both text lines.
	 */
	private int peasCount;
	
	public PeasRewardDialog(Context context, int count)
	{
		super(context, R.style.ee);
		peasCount = count;
		initViews();
	}
	
	private void initViews()
	{
		setContentView(R.layout.cr);
		
		awardText = (TextView)findViewById(R.id.a2t);
		awardText.setText(String.format(getContext().getString(R.string.award_peas_info), peasCount));
		
		claimButton = (TextView)findViewById(R.id.a2s);
		claimButton.setText(String.format(getContext().getString(R.string.take_num_peas), peasCount));
		claimButton.setOnClickListener(v -> claimPeas());
		
		setOnKeyListener((dialog, keyCode, event) -> {
			// Returning true consumes back and search so they cannot cancel the dialog. Every
			// other key is passed on.
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
			{
				return true;
			}
			return false;
		});
	}
	
	private void claimPeas()
	{
		// Replaces the claim label while the request runs. It is not restored on failure.
		claimButton.setText(R.string.get_peas);
		// Once a request has been sent, touching outside no longer cancels the dialog.
		setCanceledOnTouchOutside(false);

		App.getInstance()
				.getSettings()
				.receiveLossReward(SocialManager.getInstance().getUserToken())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// Only status 1 counts as success. Any other status leaves the dialog open
					// with no toast.
					if (result.getStatus() == 1)
					{
						if (getContext() != null)
						{
							Toast.makeText(getContext(), R.string.get_peas_success, Toast.LENGTH_SHORT).show();
						}

						// Stored in the fenravo_prefs file under fenravo_has_get_loss_award.
						SharedPrefsUtils.putBoolean(App.getInstance(), "fenravo_prefs", "fenravo_has_get_loss_award", true);

						dismiss();
					}
				},
				error -> {
					// On error the dialog stays open and the click listener is still set, so the
					// user can tap again.
					Logger.debug("onError :" + error.getLocalizedMessage());
					if (getContext() != null)
					{
						Toast.makeText(getContext(), R.string.get_peas_fail, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
