/*
 * Shows the language list in a RecyclerView, marks the user's current language and lets the user
 * toggle a row's check icon. The toolbar's save button sends the chosen language to the server.
 * The list comes from ContributeFragment's stored copy or from the server, and the current
 * language comes from the cached user info. After a successful save the cached user info is
 * updated. The host then either finishes with the chosen language text as its result, when it is
 * PreferLanguageActivity, or goes back.
 */
package in.fenravo.ui.preferLanguage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.AccountEntity;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.data.network.entity.Language;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.contribute.ContributeFragment;
import in.fenravo.ui.userCenter.UserSettingActivity;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CustomLinearLayoutManager;

import java.util.List;

public class PreferLanguageFragment extends BaseFragment implements LanguageAdapter2.OnLanguageClickListener {

    private ViewGroup rootView;

    private RecyclerView recyclerView;
    private LanguageAdapter2 adapter;
    /**
     * Check icon of the row most recently marked or tapped; onItemClick compares against it and
     * hides it when another row is tapped.
     */
    private View selectedView;
    private Language selectedLanguage;
    /**
     * Adapter position of the user's language found while loading, or -1. onItemClick turns it
     * into a check icon once and then resets it to -1.
     */
    private int selectedPosition = -1;
    private AccountEntity preferSelection;
    private BaseUser userInfo;


    public PreferLanguageFragment() {
        // Required empty public constructor
    }

    public static PreferLanguageFragment newInstance() {
        return new PreferLanguageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.ez, container, false);

        // setupToolbar must run before loadLanguages because it creates the adapter that
        // loadLanguages fills.
        setupToolbar(rootView);

        loadLanguages(getContext());
        UserInfo cacheUser = SocialManager.getInstance().getUserInfo(getActivity());
        // A BaseUser copy of the cached user info; saveLanguage later sends it with the new
        // language.
        userInfo = UserInfo.transferToUser(cacheUser);

        return rootView;
    }

    public void setupToolbar(ViewGroup rootView) {
        View view = rootView.findViewById(R.id.os);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.p0);
        toolbar.setTitle(R.string.prefer_language);
        if (getActivity() instanceof PreferLanguageActivity) {
            ((PreferLanguageActivity) getActivity()).initToolbar(toolbar);
        } else if (getActivity() instanceof UserSettingActivity) {
            ((UserSettingActivity) getActivity()).initToolbar(toolbar);
        }


        // Leaving through the toolbar's navigation button reports RESULT_CANCELED to the host
        // activity.
        toolbar.setNavigationOnClickListener(v -> {
            getActivity().setResult(Activity.RESULT_CANCELED, null);
            getActivity().onBackPressed();
        });

        View save = toolbar.findViewById(R.id.a_5);
        save.setOnClickListener(v -> {
            saveLanguage();
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.sj);

        adapter = new LanguageAdapter2();
        adapter.setOnItemClickListener(this);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * A local list is used only when it has at least three entries. Otherwise the list is fetched
     * from the server and stored as JSON under "joke_languages" in "fenravo_prefs".
     */
    private void loadLanguages(final Context context) {
        List<Language> list = ContributeFragment.loadLanguages(getActivity());
        if (list != null && list.size() >= 3) {
            String language = SocialManager.getInstance().getCachedUserInfo().getLanguage();
            if (!TextUtils.isEmpty(language)) {
                Language item = new Language();
                item.setValue(language);
                // indexOf matches through Language.equals against a probe that carries only the
                // value. A miss gives -1, which becomes selectedPosition.
                int index = list.indexOf(item);
                selectedPosition = index;
                adapter.setSelectedPosition(index);
            }
            adapter.setItems(list);
            selectedView = recyclerView.getChildAt(selectedPosition);
        } else {
            App.getInstance().getSettings().fetchLanguageList(SocialManager.getInstance().getAccountId())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<List<Language>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            common.util.log.Logger.error(e);
                        }

                        @Override
                        public void onNext(List<Language> languages) {
                            Logger.d("onNext:" + languages.size());
                            String json = new Gson().toJson(languages);
                            SharedPrefsUtils.putString3(context, "fenravo_prefs", "joke_languages", json);
                            String language = SocialManager.getInstance().getCachedUserInfo().getLanguage();
                            if (!TextUtils.isEmpty(language)) {
                                Language item = new Language();
                                item.setValue(language);
                                // Same lookup as the local branch, run on the server's list after
                                // it is cached.
                                selectedPosition = languages.indexOf(item);
                                adapter.setSelectedPosition(selectedPosition);
                            }
                            adapter.setItems(languages);
                        }
                    });
        }
    }

    /**
     * Sends the user's data with the chosen language value, while the display text is what goes
     * back to the host. A failure shows a toast only while the fragment is still attached and
     * keeps the choice for another try.
     */
    private void saveLanguage() {
        if (selectedLanguage == null) {
            Toast.makeText(getContext(), R.string.select_language, Toast.LENGTH_SHORT).show();
            return;
        }
        if (userInfo == null || selectedLanguage == null) return;
        userInfo.setLanguage(selectedLanguage.getValue());
        if (preferSelection != null) {
            preferSelection.setLanguage(selectedLanguage.getText());
        }
        App.getInstance().getSettings()
                .updateUserInfo(userInfo)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        common.util.log.Logger.error(e);
                        if(getContext() != null){
                            Toast.makeText(getContext(),  R.string.saved_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        Logger.d("onNext " + userInfo);
                        // The fragment may be detached by the time the response arrives; in that
                        // case nothing further is done.
                        if (getActivity() == null) return;
                        Toast.makeText(getContext(), R.string.saved_success, Toast.LENGTH_SHORT).show();

                        UserInfo cacheUserInfo = SocialManager.getInstance().getCachedUserInfo();
                        cacheUserInfo.setLanguage(userInfo.getLanguage());
                        SocialManager.getInstance().updateUserInfo(getContext(), cacheUserInfo);
                        // PreferLanguageActivity receives RESULT_OK with the display text under
                        // "prefer_language_text" and finishes; any other host just goes back.
                        if (getActivity() instanceof PreferLanguageActivity) {
                            Intent data = new Intent();
                            data.putExtra("prefer_language_text", selectedLanguage.getText());
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                });
    }

    /**
     * Tapping the row that is already marked toggles its check icon and selectedLanguage. Tapping
     * another row shows that row's icon, hides the previous one and selects its language. For
     * example, tap A then B: A is hidden, B is shown and chosen. Tap B again: B is hidden and
     * nothing is chosen.
     */
    @Override
    public void onItemClick(View view, Language language) {
        View checkIcon = view.findViewById(R.id.sp);
        // On the first tap after loading, the preselected position is turned into that row's check
        // icon through its ViewHolder. The icon is null when the row is not on screen.
        if (selectedPosition != -1) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            selectedView = holder != null ? holder.itemView.findViewById(R.id.sp) : null;
            selectedPosition = -1;
        }

        Logger.d(" onItemClick :" + (selectedView == checkIcon));
        if (selectedView == checkIcon) {

            if (checkIcon.getVisibility() == View.VISIBLE) {
                selectedLanguage = null;
                checkIcon.setVisibility(View.INVISIBLE);
            } else {
                checkIcon.setVisibility(View.VISIBLE);
                selectedLanguage = language;
            }
        } else {
            checkIcon.setVisibility(View.VISIBLE);
            if (selectedView != null) {
                selectedView.setVisibility(View.INVISIBLE);
            }
            selectedLanguage = language;
        }

        // Whatever happened above, the tapped row's icon becomes the one compared on the next tap.
        selectedView = view.findViewById(R.id.sp);
    }
}
