/*
 * Shows a user's profile as four tabbed pages, using the intent extras read in onCreate to title
 * the toolbar, blur the app bar with the passed bitmap and pick the first page shown. initViews
 * builds the pager adapter, then initTabs fills its tab list and attaches a page listener that
 * keeps currentTabIndex up to date. The delete, clear and bottom-bar methods all use
 * currentTabIndex to fetch the visible fragment from the adapter and call that fragment's edit
 * methods by its type. Post and topic counts stored through the public setters are handed back to
 * the caller as the activity result in onBackPressed.
 */
package in.fenravo.ui.userCenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseActivity;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.ui.userCollect.UserCollectionFragment;
import in.fenravo.ui.userComment.UserCommentFragment;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView clearButton;
    private TextView deleteButton;

    private UserCenterPagerAdapter pagerAdapter;
    private String userName;
    private int accountId;
    private int initialTabId;
    private boolean ownProfile = true;
    private Bitmap userBitmap;
    private LinearLayout bottomBar;

    /**
     * -1 marks a count that was never set; onBackPressed returns it as is.
     */
    private int postsCount = -1;
    private int topicsCount = -1;

    private int previousTabIndex;
    private int currentTabIndex;

    private void initViews() {
        View layout = findViewById(R.id.ab1);
        applySystemBarStyle("statusbar_bg", "navigationbar_bg");

        setStatusBarColorIfSupported(ContextCompat.getColor(this, android.R.color.transparent));
        setViewPadding(layout, false, true);

        AppBarLayout appBarLayout = findViewById(R.id.aaz);

        if (userBitmap != null) {
            CommonUtils.setBlurBackground(appBarLayout, userBitmap);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.ab3);
        toolbar.setTitle(userName);
        initToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        tabLayout = findViewById(R.id.ab2);
        viewPager = findViewById(R.id.ab0);
        bottomBar = findViewById(R.id.ab7);
        deleteButton = findViewById(R.id.jn);
        deleteButton.setOnClickListener(v -> showDeleteDialog(v));
        clearButton = findViewById(R.id.jj);
        clearButton.setOnClickListener(v -> onClearClick(v));
        // Compared with the signed-in account id, so a missing account_id extra (read as 0) counts
        // as own profile only if getAccountId also returns 0.
        ownProfile = accountId == SocialManager.getInstance().getAccountId();
        pagerAdapter = new UserCenterPagerAdapter(getSupportFragmentManager(), accountId, ownProfile);
        pagerAdapter.setUserId(accountId);
        pagerAdapter.setTopicName(getString(R.string.explore_more_topics));
        viewPager.setAdapter(pagerAdapter);
        // With four tabs, a limit of 4 keeps every page's fragment alive once created instead of
        // destroying off-screen pages.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        initTabs();
    }

    private void initTabs() {
        List<TabInfo> tabInfoList = new ArrayList<>();
        tabInfoList.add(new TabInfo(121, getString(R.string.posts)));
        tabInfoList.add(new TabInfo(122, getString(R.string.comment)));
        tabInfoList.add(new TabInfo(115, getString(R.string.topics)));
        tabInfoList.add(new TabInfo(124, getString(R.string.saved)));
        pagerAdapter.setPageTabs(tabInfoList);
        // The adapter is told about the new tabs before setCurrentItem, so the pager has the pages
        // when the index is selected.
        pagerAdapter.notifyDataSetChanged();

        int index = findTabPosition(tabInfoList, initialTabId);
        currentTabIndex = index;
        viewPager.setCurrentItem(index);
        // The listener is added after setCurrentItem, so the initial selection does not reach
        // onPageSelected; currentTabIndex is set by hand above for that reason.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index is updated before updateBottomBarVisibility, which reads currentTabIndex
                // to find the fragment now shown.
                previousTabIndex = currentTabIndex;
                currentTabIndex = position;
                applyFitsSystemWindows(getContentRootView());

                updateBottomBarVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The bottom bar is hidden only when the fragment's delete call returns true; a false result,
     * or a fragment of another type, leaves the bar as it is.
     */
    private void deleteSelection() {
        Fragment fragment = pagerAdapter.getFragments().get(currentTabIndex);
        boolean canDeleteSelectedItems = false;

        if (fragment instanceof UserCenterFragment) {
            canDeleteSelectedItems = ((UserCenterFragment) fragment).deleteSelectedItems();
        } else if (fragment instanceof UserCommentFragment) {
            canDeleteSelectedItems = ((UserCommentFragment) fragment).deleteSelectedComments();
        } else if (fragment instanceof UserCollectionFragment) {
            canDeleteSelectedItems = ((UserCollectionFragment) fragment).deleteSelected();
        }
        if (canDeleteSelectedItems) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only the OK button reaches deleteSelection; cancel just dismisses the dialog.
     */
    private void showDeleteDialog(View v) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.sure_to_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelection();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * The bar is hidden whatever the fragment type, even when none of the three branches matched.
     */
    private void onClearClick(View v) {
        Fragment fragment = pagerAdapter.getFragments().get(currentTabIndex);
        if (fragment instanceof UserCenterFragment) {
            ((UserCenterFragment) fragment).exitEditMode();
        } else if (fragment instanceof UserCommentFragment) {
            ((UserCommentFragment) fragment).exitEditMode();
        } else if (fragment instanceof UserCollectionFragment) {
            ((UserCollectionFragment) fragment).exitEditMode();
        }
        bottomBar.setVisibility(View.GONE);
    }

    private int findTabPosition(List<TabInfo> tabs, int tabId) {
        // Starts at 1, so an id matching no tab selects the second page: the default tab_id 112
        // matches none of 121, 122, 115 and 124 and yields index 1, the comment tab.
        int index = 1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabId == tabs.get(i).getTabId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Shows the bottom bar only while the current tab's fragment is in edit mode.
     */
    public void updateBottomBarVisibility() {
        // Each fragment type reports its edit flag through a differently named method; any other
        // type counts as not editing.
        Fragment fragment = pagerAdapter.getFragments().get(currentTabIndex);
        boolean editMode = false;

        if (fragment instanceof UserCenterFragment) {
            editMode = ((UserCenterFragment) fragment).isAdapterEditing();
        } else if (fragment instanceof UserCommentFragment) {
            editMode = ((UserCommentFragment) fragment).isEditMode();
        } else if (fragment instanceof UserCollectionFragment) {
            editMode = ((UserCollectionFragment) fragment).isEditMode();
        }
        bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0);
        // Keys match those written by start(); without extras accountId is 0 and initialTabId is
        // 112.
        accountId = getIntent().getIntExtra("account_id", 0);
        userName = getIntent().getStringExtra("user_name");
        initialTabId = getIntent().getIntExtra("tab_id", 112);
        // Null when start received no bitmap, in which case initViews skips the blur.
        userBitmap = getIntent().getParcelableExtra("user_bitmap");

        // Must run after the extras are read, since initViews uses accountId, userName and
        // userBitmap.
        initViews();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();

        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives both counts, or -1 for any never set.
        data.putExtra("extra_topic_count", topicsCount);
        data.putExtra("extra_post_count", postsCount);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }


    public void setPostsCount(int count) {
        Logger.d("setPostsCount :" + count);
        postsCount = count;
    }

    public void setTopicsCount(int count) {
        Logger.d("setTopicsCount :" + count);
        topicsCount = count;
    }

    /**
     * Sets the bar directly, without the edit-mode check that updateBottomBarVisibility makes.
     */
    public void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * User info page with posts, comments, topics and saved items.
     *
     * @param context
     * @param userId    user id
     * @param userName  display in title
     * @param tabId     default show tab
     * @param userImage pass bitmap to deal with app bar background
     */
    public static void start(Context context, int userId, String userName, int tabId, Bitmap userImage) {
        // The extra keys must match those read in onCreate; the bitmap is put only when non-null,
        // so onCreate reads null otherwise.
        Intent starter = new Intent(context, UserDetailActivity.class);
        starter.putExtra("account_id", userId);
        starter.putExtra("user_name", userName);
        starter.putExtra("tab_id", tabId);
        if (userImage != null) {
            starter.putExtra("user_bitmap", userImage);
        }
        context.startActivity(starter);
    }
}
