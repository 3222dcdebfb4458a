/*
 * Lets the user pick a region from a built-in list or from search results and save it as the city
 * in their profile. The host must call setUserInfo before the view is built. initViews then puts
 * the user's current city first if it is not already in the list and marks it as selected. Each
 * edit to the search box runs filterCities against the CityDatabase, which is opened in onCreate
 * and closed in onDestroy. The save button calls saveCity, which sends the changed userInfo
 * through the settings service. On success it records that the city was chosen by hand, updates
 * the local user and leaves the screen; on error it restores the previous city.
 */
package in.fenravo.ui.userCenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.changeskin.SkinManager;

import rx.Subscriber;

import in.fenravo.App;
import in.fenravo.core.db.city.CityDatabase;
import in.fenravo.base.BaseActivity;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.BaseUser;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CustomLinearLayoutManager;
import in.fenravo.widget.LoadingDialog;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserLocationFragment extends BaseFragment {

    private Toolbar toolbar;
    private EditText searchInput;
    private RecyclerView resultList;
    private LabelAdapter adapter;
    private TextView emptyView;
    private UserInfo userInfo;
    private LoadingDialog loadingDialog;

    /**
     * Shown when the search box is empty. It is mutable because initViews may insert the user's
     * own city at index 0.
     */
    private List<String> cities = new ArrayList<>(Arrays.asList(
            "Andra Pradesh",
            "Arunachal Pradesh",
            "Assam",
            "Bihar",
            "Chhattisgarh",
            "Goa",
            "Gujarat",
            "Haryana",
            "Himachal Pradesh",
            "Jammu and Kashmir",
            "Jharkhand",
            "Karnataka",
            "Kerala",
            "Madya Pradesh",
            "Maharashtra",
            "Manipur",
            "Meghalaya",
            "Mizoram",
            "Nagaland",
            "Orissa",
            "Punjab",
            "Rajasthan",
            "Sikkim",
            "Tamil Nadu",
            "Telagana",
            "Tripura",
            "Uttaranchal",
            "Uttar Pradesh",
            "West Bengal",
            "Andaman and Nicobar Islands",
            "Chandigarh",
            "Dadar and Nagar Haveli",
            "Daman and Diu",
            "Delhi",
            "Lakshadeep",
            "Pondicherry"
    ));
    /**
     * Replaced by the database result on each non-empty query.
     */
    private List<String> matchedCities = new ArrayList<>();
    private CityDatabase cityService;

    public static UserLocationFragment newInstance() {
        return new UserLocationFragment();
    }

    /**
     * Runs on the main thread, only after the server has accepted the update and only while the
     * fragment is still added.
     */
    private void onSaveSuccess() {
        Toast.makeText(getContext(), R.string.saved_success, Toast.LENGTH_SHORT).show();
        hideKeyboard();

        // Way 1 tells UserSettingActivity.checkLocationPermission not to request location permission
        // again, because the city was chosen by hand.
        SharedPrefsUtils.putInt3(getContext(), "fenravo_prefs", "set_location_way", 1);
        // The local copy is updated only after the server has accepted the change, and then the
        // screen is popped.
        SocialManager.getInstance().updateUserInfo(getContext(), userInfo);
        getActivity().onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityService = new CityDatabase(getContext());
        cityService.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fh, container, false);
        initViews(view);
        return view;
    }

    /**
     * The night skin recolors only the toolbar and the page background; in day mode the layout's
     * own colors are kept.
     */
    private void applyNightTheme(View view) {
        boolean nightMode = SkinManager.getInstance().needChangeSkin();
        if (nightMode) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_bg_night));
            view.findViewById(R.id.ac9).setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.base_page_bg_night));
        }
    }

    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.p0);

        ((BaseActivity) getActivity()).applyFitsSystemWindows(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitle(R.string.location);
        // The save button sends the current selection through saveCity.
        view.findViewById(R.id.a_5).setOnClickListener((l) -> {
            saveCity();
        });

        searchInput = (EditText) view.findViewById(R.id.er);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key only closes the keyboard, because filtering already happens on
                // every text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger.d("afterTextChanged: " + editable.toString());
                filterCities(editable.toString());
            }
        });
        resultList = (RecyclerView) view.findViewById(R.id.a1m);
        resultList.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        adapter = new LabelAdapter(getContext());
        resultList.setAdapter(adapter);

        // The cities field outlives the view, so the contains check stops a rebuilt view from
        // inserting the same city twice.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getCity()) &&
                !cities.contains(userInfo.getCity())) {
            try {
                cities.add(0, userInfo.getCity());
            } catch (Exception e) {
                common.util.log.Logger.error(e);
            }
        }
        adapter.setLabels(cities);
        if (userInfo != null) {
            // Selection is made by label text, so the user's city is marked wherever it appears in
            // the list.
            adapter.setSelectedLabel(userInfo.getCity());
        }
        emptyView = (TextView) view.findViewById(R.id.k1);
        applyNightTheme(view);
    }

    public void hideKeyboard() {
        searchInput.clearFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    public void saveCity() {
        // The selection may come from either the full list or the filtered search results.
        String city = adapter.getSelectedLabel();
        if (TextUtils.isEmpty(city)) {
            Logger.e("saveUserData city empty!");
            return;
        }
        // userInfo must be set here, unlike in initViews where it is checked. Picking the current
        // city again only shows a toast and sends no request.
        if (city.equals(userInfo.getCity())) {
            Toast.makeText(getContext(), R.string.same_city, Toast.LENGTH_SHORT).show();
            return;
        }

        // One dialog is created lazily and reused for later saves.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
        // The old city is kept so onError can put it back, which keeps userInfo in line with what
        // was last saved.
        final String previousCity = userInfo.getCity();
        userInfo.setCountry(App.getInstance().getUserCountry());
        userInfo.setCity(city);
        BaseUser baseUser = UserInfo.transferToUser(userInfo);
        Logger.d("saveUserData city:" + city);
        // Callbacks are moved to the main thread so they can show toasts and touch the fragment.
        App.getInstance().getSettings().updateUserInfo(baseUser)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                if (isAdded()) {
                    onSaveSuccess();
                }
            }

            @Override
            public void onCompleted() {
                loadingDialog.hide();
            }

            @Override
            public void onError(Throwable e) {
                common.util.log.Logger.error(e);
                // Restores the city before any UI work, so userInfo is rolled back even when the
                // fragment is already detached.
                userInfo.setCity(previousCity);
                if (isAdded()) {
                    loadingDialog.hide();
                    if (getContext() != null) {
                        // The application context is used for the toast, so it does not depend on
                        // the fragment's own context.
                        Toast.makeText(getContext().getApplicationContext(), R.string.saved_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void setUserInfo(UserInfo account) {
        Logger.d("updateUserInfo account:" + account);
        this.userInfo = account;
    }

    @Override
    public void onDestroy() {
        // The database opened in onCreate is closed before the fragment finishes its own teardown.
        cityService.close();
        super.onDestroy();
    }

    /**
     * An empty query restores the full list. Otherwise the list shows whatever searchCity returns,
     * and an empty result hides the list and shows the empty view instead.
     */
    private void filterCities(String q) {
        if (q.isEmpty()) {
            adapter.setLabels(cities);
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        matchedCities.clear();
        matchedCities = cityService.searchCity(q);
        if (matchedCities.size() > 0) {
            adapter.setLabels(matchedCities);
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
    }
}
