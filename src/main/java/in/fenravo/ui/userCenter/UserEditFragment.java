/*
 * Edits one field of the user's profile, nickname, gender or signature, chosen by the mode passed
 * to newInstance. onCreateView reads the mode from the arguments, and initViews shows either the
 * text input or the gender panel and fills it from the UserInfo given through setUserInfo.
 * saveChanges copies the edited value into that same UserInfo, sends it through the app settings'
 * updateUserInfo, and on success onSaveSuccess updates SocialManager and goes back; on failure it
 * hides the loading dialog and shows a toast. setUserInfo has to be called before the view is
 * created for the fields to be filled, and before any save.
 */
package in.fenravo.ui.userCenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.CommonUtils;
import in.fenravo.widget.LoadingDialog;

/**
 * Description: User edit fragment, modify nickname, gender, signature, etc.
 *
 */

public class UserEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key written by newInstance and read back in onCreateView.
     */
    private static final String EDIT_MODE = "edit_mode";

    private Toolbar toolbar;
    private View saveButton;
    private View genderPanel;
    private View maleOption;
    private View femaleOption;
    private View otherGenderOption;
    private View inputPanel;
    private EditText inputField;
    private TextView hintText;

    // 1: nick name, 2: gender, 3: signature
    private int editMode = 1;
    /**
     * Created on the first save and reused for later ones.
     */
    private LoadingDialog loadingDialog;
    private UserInfo userInfo;
    /**
     * Holds the last value passed to selectGender; if nothing was ever selected it is 0, so saving
     * in gender mode then writes 0.
     */
    private int gender;

    /**
     * Recolors only when SkinManager reports the night skin; otherwise the layout's own colors
     * stay.
     */
    private void applyNightTheme(View rootView) {
        if (SkinManager.getInstance().needChangeSkin()) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
            rootView.findViewById(R.id.ab8).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
            rootView.findViewById(R.id.ab4).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
            rootView.findViewById(R.id.ab5).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_page_bg_night));

            genderPanel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            inputPanel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.base_list_item_bg_night));
            inputField.setHintTextColor(ContextCompat.getColor(getContext(), R.color.base_edit_hint_night));
            inputField.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text_night));
        }
    }

    /**
     * Casts the host activity to UserSettingActivity, so the fragment fails if attached to any
     * other activity.
     */
    private void initViews(View rootView) {
        toolbar = rootView.findViewById(R.id.p0);
        ((UserSettingActivity) getActivity()).initToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            // The keyboard is hidden before going back so it does not stay open over the previous
            // screen.
            hideKeyboard();
            getActivity().onBackPressed();
        });
        // updateTitle needs the toolbar found and editMode already read from the arguments.
        updateTitle();

        saveButton = rootView.findViewById(R.id.a_5);
        saveButton.setOnClickListener(v -> saveChanges());

        genderPanel = rootView.findViewById(R.id.m8);
        maleOption = rootView.findViewById(R.id.ve);
        femaleOption = rootView.findViewById(R.id.l8);
        otherGenderOption = rootView.findViewById(R.id.aa6);
        rootView.findViewById(R.id.vd).setOnClickListener(this);
        rootView.findViewById(R.id.l7).setOnClickListener(this);
        rootView.findViewById(R.id.aa5).setOnClickListener(this);

        inputPanel = rootView.findViewById(R.id.jo);
        inputField = rootView.findViewById(R.id.jm);
        hintText = rootView.findViewById(R.id.js);

        // Runs after every view is looked up, because it recolors genderPanel, inputPanel and
        // inputField.
        applyNightTheme(rootView);
        // Without userInfo, or with a mode outside 1 to 3, the panels keep their layout visibility
        // and nothing is filled in.
        if (userInfo != null) {
            switch (editMode) {
                case 1:
                    genderPanel.setVisibility(View.GONE);
                    inputPanel.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    inputField.setText(userInfo.getNickName());
                    break;
                case 2:
                    genderPanel.setVisibility(View.VISIBLE);
                    inputPanel.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    // A null gender marks no option and leaves the gender field at 0.
                    if (userInfo.getGender() != null) {
                        selectGender(userInfo.getGender());
                    }
                    break;
                case 3:
                    genderPanel.setVisibility(View.GONE);
                    inputPanel.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.signature_tips);
                    inputField.setHint(R.string.signature_default);
                    inputField.setText(userInfo.getSignature());
                    // Only signature mode resizes the input, to 80dp; the other modes keep the
                    // layout's height.
                    inputField.getLayoutParams().height = CommonUtils.dpToPx(80.0F);
                    break;
            }
        }

    }

    public static UserEditFragment newInstance(int editMode) {
        UserEditFragment fragment = new UserEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EDIT_MODE, editMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Marks one option: maleOption for 1, femaleOption for 0, otherGenderOption for 2; any other
     * value hides all three but is still stored.
     */
    private void selectGender(int gender) {
        maleOption.setVisibility(gender == 1 ? View.VISIBLE : View.INVISIBLE);
        femaleOption.setVisibility(gender == 0 ? View.VISIBLE : View.INVISIBLE);
        otherGenderOption.setVisibility(gender == 2 ? View.VISIBLE : View.INVISIBLE);
        this.gender = gender;
    }

    public void hideKeyboard() {
        if (inputField.getVisibility() == View.VISIBLE) {
            inputField.clearFocus();
            // The keyboard is hidden using the input field's window token after it loses focus.
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(inputField.getWindowToken(), 0); //强制隐藏键盘
        }
    }

    /**
     * Requires userInfo to be set. The edited value is written into the shared UserInfo before the
     * server replies, so after a failed save that object still holds the new value.
     */
    public void saveChanges() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
        // The mode picks the one field copied from the screen; the default branch copies nothing
        // but the request is still sent.
        switch (editMode) {
            case 1:
                String nickName = inputField.getText().toString();
                userInfo.setNickName(nickName);
                break;
            case 2:
                userInfo.setGender(gender);
                break;
            case 3:
                String signature = inputField.getText().toString();
                userInfo.setSignature(signature);
                break;
            default:
                break;
        }
        Logger.d("getUserImage: " + userInfo.getUserImage() + " getUserImageNew:" + userInfo.getUserImageNew() + " getUserImageOriginal:" + userInfo.getUserImageOriginal());

        // Results are observed on the main thread so the callbacks can touch the dialog, toasts
        // and the activity.
        BaseUser user = UserInfo.transferToUser(userInfo);
        App.getInstance().getSettings()
                .updateUserInfo(user)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                        // onNext has already run onSaveSuccess by the time the stream completes;
                        // this only closes the dialog.
                        loadingDialog.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        common.util.log.Logger.error(e);
                        loadingDialog.hide();
                        // The fragment may be detached when the error arrives; the toast needs a
                        // context.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.saved_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(UserInfo account) {
                        onSaveSuccess(account);
                    }

                });
    }

    public void updateTitle() {
        switch (editMode) {
            case 1:
                toolbar.setTitle(R.string.nick_name);
                break;
            case 2:
                toolbar.setTitle(R.string.gender);
                break;
            case 3:
                toolbar.setTitle(R.string.signature);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The three row views map to 1, 0 and 2 in selectGender; clicks on any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.vd:
                selectGender(1);
                break;
            case R.id.l7:
                selectGender(0);
                break;
            case R.id.aa5:
                selectGender(2);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fd, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments editMode stays 1, the nickname mode.
            editMode = bundle.getInt(EDIT_MODE);
        }
        initViews(view);
        return view;
    }

    private void onSaveSuccess(UserInfo info) {
        // The fragment may be detached when the result arrives; there is then nothing to close.
        if (getContext() == null || getActivity() == null) {
            return;
        }
        Toast.makeText(getContext(), R.string.saved_success, Toast.LENGTH_SHORT).show();
        hideKeyboard();
        // SocialManager gets the UserInfo returned by the server, not the locally edited one.
        SocialManager.getInstance().updateUserInfo(getContext(), info);
        getActivity().onBackPressed();
    }

    /**
     * Keeps the given object itself; saveChanges later modifies this same instance.
     */
    public void setUserInfo(UserInfo info) {
        Logger.d("updateUserInfo info:" + info);
        this.userInfo = info;
    }
}
