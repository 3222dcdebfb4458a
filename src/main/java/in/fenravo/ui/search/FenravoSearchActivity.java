/*
 * Hosts the search screen: a search box above a ViewPager of search fragments, with either one tab
 * or three depending on the tab_id extra. A search from the keyboard's search action or the search
 * button goes to the fragment on the current page. The keyword is remembered, so switching pages
 * repeats it on the newly selected fragment. onCreate must read tabId before setupTabs fills the
 * pager adapter that initViews creates, and the fragments call showSnackbar on this activity.
 */
package in.fenravo.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FenravoSearchActivity extends BaseActivity implements View.OnClickListener {

  private View rootView;
  private TextView searchInput;
  private TabLayout tabLayout;
  private ViewPager viewPager;

  private SearchPagerAdapter pagerAdapter;

  /**
   * Last non-empty keyword passed to search; replayed when the selected page changes.
   */
  private String keyWords;

  /**
   * Index of the selected page, starting at the first; search sends the keyword to the fragment at
   * this position.
   */
  private int currentPosition = 0;

  /**
   * Read from the tab_id extra; 0 shows all tabs.
   */
  private int tabId = 0;


  private void setupTabs() {
    List<TabInfo> infos = new ArrayList<>();

    TabInfo authorTab = new TabInfo(-104, getResources().getString(R.string.tab_author));
    TabInfo labelTab = new TabInfo(-103, getResources().getString(R.string.tab_label));
    TabInfo summaryTab = new TabInfo(-108, getResources().getString(R.string.tab_summary));

    // A non-zero id keeps only the tab created with that id and hides the tab bar; an id matching
    // none of the three leaves the pager with no tabs.
    if (tabId != 0) {
      if (tabId == -104) {
        infos.add(authorTab);
      } else if (tabId == -103) {
        infos.add(labelTab);
      } else if (tabId == -108) {
        infos.add(summaryTab);
      }
      tabLayout.setVisibility(View.GONE);
    } else {
      // The default order puts the summary tab first, so page 0 at start is the summary tab.
      infos.add(summaryTab);
      infos.add(labelTab);
      infos.add(authorTab);
    }


    pagerAdapter.setTabs(infos);

  }

  private void initViews() {

    rootView = findViewById(R.id.os);
    applySystemBarStyle("statusbar_bg", "navigationbar_bg");
    applyFitsSystemWindows(rootView);
    setViewPadding(rootView, true, false);

    Toolbar toolbar = (Toolbar) findViewById(R.id.p0);
    toolbar.setNavigationOnClickListener(v -> onBackPressed());

    searchInput = (TextView) findViewById(R.id.a__);
    findViewById(R.id.a_6).setOnClickListener(this);

    tabLayout = (TabLayout) rootView.findViewById(R.id.oz);
    viewPager = (ViewPager) rootView.findViewById(R.id.gy);


    pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());

    viewPager.setAdapter(pagerAdapter);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Video in the content view is paused on every page selection.
        BaseActivity.pauseVideoIn(getContentRootView());

        // Replays the stored keyword on the new page; search ignores an empty or null keyword, and
        // a fragment that already holds the same keyword keeps its results.
        if (currentPosition != position) {
          currentPosition = position;
          search(keyWords);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });


    tabLayout.setupWithViewPager(viewPager);

    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          search(searchInput.getText().toString());
          return true;
        }
        return false;
      }
    });

    // After the input takes focus, the keyboard is forced open on the main thread 200 ms later.
    searchInput.requestFocus();

    //自动弹出键盘
    Observable.just("").delay(200L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onNext(String s) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
      }
    });

  }


  private void search(String keydword) {
    // Empty or null text is ignored, so neither the fragment nor the stored keyword changes.
    if (TextUtils.isEmpty(keydword)) {

      Logger.i("bad search words!");
      return;
    }
    Logger.i("searchFenravo, keyWords:" + keydword + ", currentPositon:" + currentPosition);

    // The page is cast to BaseFenravoSearchFragment, so every fragment the pager adapter returns
    // must extend it.
    Fragment fragment = pagerAdapter.getItem(currentPosition);

    if (fragment != null) {
      ((BaseFenravoSearchFragment)fragment).search(keydword);
    }

    // Stored after the fragment's search so that page changes can replay it.
    keyWords = keydword;

    hideKeyboard();
  }

  public void hideKeyboard() {
    // Clears focus from the input and hides the keyboard using the input's window token.
    searchInput.clearFocus();
    InputMethodManager imm = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
  }

  public void showSnackbar(int messageId) {
    // Anchored to the root view; search fragments call it to report load errors.
    Snackbar.make(rootView, messageId, Snackbar.LENGTH_SHORT)
        .show();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The keyboard is hidden after the back handling from super.
    hideKeyboard();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.a_6) {
      search(searchInput.getText().toString());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent != null) {
      // A missing extra leaves 0, which shows all three tabs.
      tabId = intent.getIntExtra("tab_id", 0);
    }

    setContentView(R.layout.af);
    // Must run before setupTabs, which needs the pager adapter and tab layout created
    // here.
    initViews();

    setupTabs();

  }


}
