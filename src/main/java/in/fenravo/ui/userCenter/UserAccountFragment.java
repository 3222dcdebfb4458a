/*
 * Screen for entering and saving a Paytm value (typed twice) and a WhatsApp value, backed by a
 * presenter that loads and posts the account. onCreateView wires the views and asks the presenter
 * for the stored account when none is cached. The presenter answers through showUserAccount, which
 * caches the result and refreshes the fields. A tap on the confirm button runs validateAndSubmit;
 * after the user confirms, encryptAndSubmit RSA-encrypts both values, shows a loading dialog and
 * posts them. onPostResult then hides the dialog and reports the outcome with a toast.
 */
package in.fenravo.ui.userCenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import common.util.log.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.ResultStatus;
import in.fenravo.bean.UpdateResult;
import in.fenravo.bean.UserPaymentAccount;
import in.fenravo.gp.R;
import in.fenravo.utils.CipherUtils.Base64Codec;
import in.fenravo.utils.CipherUtils.KeyReader;
import in.fenravo.utils.CipherUtils.RsaCipher;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.LoadingDialog;

public class UserAccountFragment extends BaseFragment implements UserAccountView, View.OnClickListener {

    private Toolbar toolbar;
    private TextView confirmButton;
    private EditText paytmInput;
    private EditText confirmPaytmInput;
    private EditText whatsappInput;
    private View contentView;
    private LoadingDialog loadingDialog;

    /**
     * Set once showUserAccount has run. It lets updateViews tell a load that found no account
     * (show hints) from one that hasn't answered yet (leave the fields alone).
     */
    private boolean accountLoaded = false;
    private UserAccountPresenter presenter;
    /**
     * Null until the presenter returns an account with a non-empty Paytm value, or until
     * validateAndSubmit creates one.
     */
    private UserPaymentAccount account;

    public static UserAccountFragment newInstance() {
        return new UserAccountFragment();
    }

    @Override
    public void prepare() {

    }

    /**
     * Readiness depends only on network connectivity at the moment of the call.
     */
    @Override
    public boolean isReady() {
        return CommonUtils.isNetworkConnected(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account, container, false);

        initViews(view);

        // The presenter is kept in a field, so if this fragment instance gets its view recreated,
        // the existing presenter is reused instead of built again.
        if (presenter == null) {
            presenter = new UserAccountPresenterImpl(this, UserAccountRepository.getInstance());
        }

        Logger.info("onCreateView");
        // No request is made when an account is already cached, for example after the view is
        // recreated; onResume then fills the fields from the cache.
        if (account == null ) {
            presenter.requestUserAccount();
        }

        SkinManager.getInstance().injectSkin(view);

        return view;
    }

    /**
     * Colours change only when SkinManager.getInstance().needChangeSkin() is true. Nothing here resets them otherwise.
     */
    private void applyNightSkin(View rootView) {
        if (SkinManager.getInstance().needChangeSkin()) {
            toolbar.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
            rootView.findViewById(R.id.yr).setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            rootView.findViewById(R.id.ys).setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            rootView.findViewById(R.id.aek).setBackground(
                    ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            ((TextView) rootView.findViewById(R.id.yt)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView) rootView.findViewById(R.id.yu)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
            ((TextView) rootView.findViewById(R.id.aen)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.navigation_text_night));
        }
    }

    /**
     * The activity is cast to UserSettingActivity, so hosting this fragment in any other activity
     * throws ClassCastException here.
     */
    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.p0);
        toolbar.setTitle(R.string.payment_account);

        ((UserSettingActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        contentView = view.findViewById(R.id.ot);

        paytmInput = (EditText) view.findViewById(R.id.yn);
        confirmPaytmInput = (EditText) view.findViewById(R.id.yo);
        whatsappInput = (EditText) view.findViewById(R.id.aeh);

        confirmButton = (TextView) view.findViewById(R.id.e5);
        confirmButton.setOnClickListener(this);

        // Runs last because applyNightSkin uses the toolbar field assigned above.
        applyNightSkin(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
        updateViews();
    }

    /**
     * Only non-empty cached values overwrite the inputs. Because onResume calls this, every resume
     * rewrites those fields from the cached account. Hints are set only after a load that returned
     * no usable account.
     */
    private void updateViews() {
        Logger.debug("updateView account:" + account);
        if (account != null) {
            if (!TextUtils.isEmpty(account.getPaytm())) {
                paytmInput.setText(account.getPaytm());
                confirmPaytmInput.setText(account.getPaytm());
            }
            if (!TextUtils.isEmpty(account.getWhatsapp())) {
                whatsappInput.setText(account.getWhatsapp());
            }
        } else {
            if (accountLoaded) {
                paytmInput.setHint(R.string.paytm_hint);
                confirmPaytmInput.setHint(R.string.paytm_hint);
                whatsappInput.setHint(R.string.whatsapp_hint);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.e5:
                validateAndSubmit();
                break;
        }
    }

    /**
     * Checks run in this order: WhatsApp empty, either Paytm field empty, Paytm fields different,
     * WhatsApp shorter than 10, then Paytm shorter than 10. The first failure shows one toast and
     * stops.
     */
    private void validateAndSubmit() {
        hideKeyboard();
        Logger.debug("updateUserAccount");

        String whatsapp = whatsappInput.getText().toString();;
        String paytm = paytmInput.getText().toString();;
        String confirmPaytm = confirmPaytmInput.getText().toString();;

        // Zero means no error. Resource ids are positive, so a value above zero marks which field
        // is missing.
        int stringId = 0;
        if (TextUtils.isEmpty(whatsapp)){
            stringId = R.string.whatsapp;
        } else if (TextUtils.isEmpty(paytm) || TextUtils.isEmpty(confirmPaytm)) {
            stringId = R.string.paytm;
        }
        if (stringId > 0) {
            // Example: a blank WhatsApp field gives setting_account_empty formatted with the
            // whatsapp label.
            String text = getString(R.string.setting_account_empty, getString(stringId));
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(paytm, confirmPaytm)) {
            Toast.makeText(getContext(), R.string.paytm_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // The cached account takes the new values before the length checks. A value rejected below
        // therefore stays in account, and the next onResume shows it.
        if (account == null) {
            account = new UserPaymentAccount();
        }
        account.setWhatsapp(whatsapp);
        account.setPaytm(paytm);
        stringId = 0;
        // Length is counted in chars: a 9-character value fails and a 10-character one passes.
        if (account.getWhatsapp().length() < 10) {
            stringId = R.string.whatsapp_tips;
        } else if (account.getPaytm().length() < 10) {
            stringId = R.string.paytm_tips;
        }
        if (stringId > 0) {
            Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is sent until the user taps submit. Cancel just closes the dialog, and touching
        // outside does not dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.paytm_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        encryptAndSubmit();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * isAdded guards against the dialog callback arriving after the fragment has detached, when
     * getResources would throw.
     */
    private void encryptAndSubmit() {
        if (isAdded()) {
            String paytm;
            String whatsapp;
            if (account != null) {

                paytm = account.getPaytm();
                whatsapp = account.getWhatsapp();


                // The key is read from the fenravo.rsa asset and the cipher is set up again on
                // every submission. Each value's default-charset bytes are encrypted and
                // Base64-encoded, and CR and LF are stripped so each result is one line.
                try {
                    RsaCipher cipher = RsaCipher.getInstance();
                    cipher.init(KeyReader.readKey(getResources().getAssets().open("fenravo.rsa")),
                            null, true);

                    paytm = Base64Codec.encode(cipher.encrypt(paytm.getBytes()));
                    paytm = paytm.replace("\r", "").replace("\n", "");
                    whatsapp = Base64Codec.encode(cipher.encrypt(whatsapp.getBytes()));
                    whatsapp = whatsapp.replace("\r", "").replace("\n", "");
                    Logger.info("doUpdateUserAccount paytm: " + paytm + ", whatsapp: " + whatsapp);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // One dialog is reused across submissions. onPostResult hides it, and onDestroy
                // drops it.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getContext());
                }
                loadingDialog.show();
                // The outcome comes back through onPostResult, which hides the dialog shown above.
                presenter.postUserAccount(whatsapp, paytm);
            }
        }
    }

    @Override
    public void showUserAccount(UserPaymentAccount account) {
        // An account with an empty Paytm value is treated as no account, so updateViews shows
        // hints instead of text.
        if (account != null && !TextUtils.isEmpty(account.getPaytm())) {
            this.account = account;
        } else {
            this.account = null;
        }
        accountLoaded = true;

        updateViews();
    }

    @Override
    public void onPostResult(UpdateResult result) {
        // hide keeps the instance so it can be shown again. The check covers a result that arrives
        // while no dialog is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }

        Logger.warn("showPostUserAccountResult, " + result);

        // getContext is null once the fragment has detached; then no toast appears, but the dialog
        // has already been hidden.
        if (getContext() != null) {
            // SUCCESS also relabels the confirm button. BUSINESS_SHOW_MSG_ERROR shows the server
            // message when there is one and the generic failure otherwise. Any other status shows
            // the generic failure.
            if (result.status == ResultStatus.SUCCESS) {
                Toast.makeText(getContext(), R.string.saved_success, Toast.LENGTH_SHORT).show();
                confirmButton.setText(R.string.account_confirm);
            } else  if (result.status == ResultStatus.BUSINESS_ERROR) {
                Toast.makeText(getContext(), R.string.paytm_incorrect, Toast.LENGTH_SHORT).show();
            } else  if (result.status == ResultStatus.BUSINESS_SHOW_MSG_ERROR) {
                if (TextUtils.isEmpty(result.message)) {
                    Toast.makeText(getContext(), R.string.saved_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.saved_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void release() {
        // Shows only the network-unavailable toast.
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    /**
     * The window token comes from contentView, so this needs onCreateView to have run first.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(contentView.getWindowToken(),0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before the fragment detaches, so getContext is still available to
        // hideKeyboard here.
        hideKeyboard();
        // Dropping the reference makes the next submission build a new dialog.
        loadingDialog = null;
    }
}
