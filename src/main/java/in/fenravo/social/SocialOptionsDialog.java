/*
 * Requires an Activity host, because logins are started against that activity. A login button
 * first plays a circular reveal from the tapped button over the options container. Only when the
 * reveal ends does it start login type 1 or 2 through SocialManager, while the OptionListener
 * hears about the pick at once. The modify button opens SocialModifyDialog only for a BaseActivity
 * host. Changed user info may open the settings screen and then closes the dialog, an error just
 * closes it, and received info is ignored.
 */
package in.fenravo.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import in.fenravo.base.BaseActivity;
import in.fenravo.bean.UserInfo;
import in.fenravo.gp.R;
import in.fenravo.social.entities.SocialError;
import in.fenravo.ui.userCenter.UserSettingActivity;

/**
 * Options dialog offering profile editing, Facebook login and Google login. While attached to
 * a window it is the SocialManager callback.
 */
public class SocialOptionsDialog extends Dialog
    implements View.OnClickListener, SocialListener {

  private OptionListener listener;

  /**
   * Defaults to true. When set, onUserInfoChanged opens UserSettingActivity before dismissing.
   */
  private boolean promptSettings = true;

  private View optionsContainer;
  private View modifyButton;
  private View facebookLoginButton;
  private View googleLoginButton;
  private View closeButton;
  private Activity hostActivity;

  /**
   * Shows the modify button by default.
   */
  public SocialOptionsDialog(Context context) {
    this(context, R.style.ee, true);
  }

  public SocialOptionsDialog(Context context, boolean modifyIcon) {
    this(context, R.style.ee, modifyIcon);
  }

  /**
   * The login waits for the 500 ms reveal to end. The host is checked again inside the end
   * callback, so a null host at that point skips the login.
   */
  private void onOptionSelected(View view, final int socialType) {
    if (hostActivity != null) {
      CircularReveal.Builder builder = CircularReveal.builder(optionsContainer, view);
      builder.setDrawable(view.getBackground());
      builder.duration(500L);
      builder.start(() -> {
        if (hostActivity != null) {
          SocialManager.getInstance().login(hostActivity, socialType);
        }
      });
    }
  }

  public SocialOptionsDialog(Context context, int themeResId, boolean showModifyButton) {
    super(context, themeResId);
    if (!(context instanceof Activity)) {
      throw new RuntimeException(
          "param context must be a activity, otherwise login callback do not work");
    }
    hostActivity = (Activity) context;
    initViews(showModifyButton);
  }

  private void initViews(boolean modifyIcon) {
    setContentView(R.layout.cq);

    optionsContainer = findViewById(R.id.ud);
    modifyButton = findViewById(R.id.ub);
    facebookLoginButton = findViewById(R.id.u9);
    googleLoginButton = findViewById(R.id.u_);
    closeButton = findViewById(R.id.u8);

    modifyButton.setOnClickListener(this);
    facebookLoginButton.setOnClickListener(this);
    googleLoginButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    // GONE rather than INVISIBLE, so the hidden button takes no layout space.
    if (!modifyIcon) {
      modifyButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    SocialManager.getInstance().setCallback(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ub:
        openModifyDialog();
        break;
      case R.id.u9:
        onOptionSelected(view, 1);
        // Called right after the reveal starts, so listeners learn of the pick before the login
        // begins.
        if (listener != null) {
          listener.onOptionPicked(1);
        }

        break;
      case R.id.u_:
        onOptionSelected(view, 2);
        if (listener != null) {
          listener.onOptionPicked(2);
        }
        break;
      case R.id.u8:
        dismiss();
        break;
    }
  }

  @Override
  public void onDetachedFromWindow() {
    SocialManager.getInstance().unregisterCallback(this);
    super.onDetachedFromWindow();
  }

  private void openModifyDialog() {
    // For any other host the click does nothing and this dialog stays open.
    if (hostActivity instanceof BaseActivity) {
      SocialModifyDialog.newInstance()
          .show(((BaseActivity) hostActivity).getSupportFragmentManager(),
              SocialModifyDialog.class.getName());
      dismiss();
    }
  }

  @Override
  public void onUserInfoReceived(UserInfo userInfo) {

  }

  @Override
  public void onUserInfoChanged(UserInfo userInfo) {
    if (promptSettings) {
      UserSettingActivity.start(getContext(), true);
    }
    dismiss();
  }

  @Override
  public void onSocialError(SocialError socialError) {
    dismiss();
  }

  public void setListener(OptionListener listener) {
    this.listener = listener;
  }

  public void setPromptSettings(boolean promptSettings) {
    this.promptSettings = promptSettings;
  }

  /**
   * Receives 1 or 2, the same values onClick passes to the login.
   */
  public interface OptionListener {
    void onOptionPicked(int type);
  }
}
