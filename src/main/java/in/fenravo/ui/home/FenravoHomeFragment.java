/*
 * Hosts the home screen. A TabLayout bound to a ViewPager shows two pages from HomePagerAdapter,
 * beside a message button with a count badge and an event banner image. Tab switches call
 * time-tracking methods on FenravoHotFragment pages and post EventBus "show Event" messages for
 * the first tab. On resume an empty banner is filled from stored events with show area 4, and a
 * tap opens the event's web page and marks it read. onLoad, media choice and red-dot updates are
 * forwarded to every FenravoHotFragment child.
 */
package in.fenravo.ui.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseFragment;
import in.fenravo.bean.MediaFile;
import in.fenravo.bean.MessageEvent;
import in.fenravo.data.network.entity.Event;
import in.fenravo.data.network.entity.TabInfo;
import in.fenravo.event.prefs.EventPrefs;
import in.fenravo.gp.R;
import in.fenravo.ui.message.FenravoMessageActivity;
import in.fenravo.ui.play.FenravoExploreFragment;
import in.fenravo.ui.web.FenravoWebViewActivity;
import in.fenravo.utils.CommonUtils;
import in.fenravo.utils.MediaLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FenravoHomeFragment extends BaseFragment {
    /**
     * Kept so onCreateView returns the same view after the first inflate, and setupViews then runs
     * once per fragment instance.
     */
    private View rootView;
    private View messageButton;
    private TextView badgeView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView eventImage;
    private HomePagerAdapter pagerAdapter;


    /**
     * Page selected in setupTabs.
     */
    private int currentTab = 0;
    /**
     * Inner tab index applied to the current page in setupTabs when above 0; it starts at 1.
     */
    private int pendingIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the already built view instead of inflating again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.e5, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        tabLayout = rootView.findViewById(R.id.o1);
        // The 2 dp indicator height is converted to pixels.
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils.dpToPx(2.0f));
        viewPager = rootView.findViewById(R.id.nz);
        badgeView = rootView.findViewById(R.id.wb);
        messageButton = rootView.findViewById(R.id.a_1);
        eventImage = rootView.findViewById(R.id.nx);
        eventImage.setOnClickListener(v -> onEventClicked());
        // The activity's message count is zeroed and the badge hidden before the message screen
        // opens; the cast requires a FenravoActivity host.
        messageButton.setOnClickListener(v -> {
            ((FenravoActivity) getActivity()).setMessageCount(0);
            badgeView.setVisibility(View.GONE);
            startActivity(new Intent(getContext(), FenravoMessageActivity.class));
        });

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            // Leaving a FenravoHotFragment page calls traceCurrentTabTime, and entering one calls
            // resetCheckTime in onTabSelected.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                Fragment fragment = pagerAdapter.getItem(tabIndex);
                if (fragment != null && fragment instanceof FenravoHotFragment) {
                    ((FenravoHotFragment) fragment).traceCurrentTabTime();
                }
                // The first tab posts "show Event" with id 2 from onTabUnselected and id 1 from
                // onTabSelected, so subscribers can tell which callback fired.
                if (tab.getPosition() == 0) {
                    MessageEvent messageEvent = new MessageEvent("show Event");
                    messageEvent.setMessageId(2);
                    EventBus.getDefault().post(messageEvent);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                Fragment fragment = pagerAdapter.getItem(tabIndex);
                if (fragment != null && fragment instanceof FenravoHotFragment) {
                    ((FenravoHotFragment) fragment).resetCheckTime();
                }
                if (tab.getPosition() == 0) {
                    MessageEvent messageEvent = new MessageEvent("show Event");
                    messageEvent.setMessageId(1);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        });

        setupTabs();
    }

    /**
     * The adapter is notified before setCurrentItem so the page exists. Any current page that is
     * not an FenravoHotFragment must be an FenravoExploreFragment, or the cast throws.
     */
    private void setupTabs() {
        // Two pages in fixed order: position 0 is the For U tab and position 1 is the play tab.
        List<TabInfo> tabInfoList = new ArrayList<>();
        tabInfoList.add(new TabInfo(0, getResources().getString(R.string.default_tab_name_for_u)));
        tabInfoList.add(new TabInfo(2, getResources().getString(R.string.tab_play)));
        pagerAdapter.setPageTabs(tabInfoList);
        pagerAdapter.notifyDataSetChanged();
        // update current position
        viewPager.setCurrentItem(currentTab);
        // With the initial value 1, the first setup selects inner tab 1 on the current page.
        if (pendingIndex > 0) {
            // select the pending inner tab
            Fragment currentFragment = pagerAdapter.getItem(currentTab);
            if (currentFragment instanceof FenravoHotFragment) {
                ((FenravoHotFragment) currentFragment).setSelectedTab(pendingIndex);
            } else {
                ((FenravoExploreFragment) currentFragment).setCurrentTab(pendingIndex);
            }
        }
    }

    /**
     * Loads every saved event whose show area is 4 into the same banner view; a null list shows
     * nothing.
     */
    private void showPendingEvents() {
        List<Event> eventList = EventPrefs.loadEvents(getContext());
        if (eventList != null) {
            for (Event event : eventList) {
                if (event.getShowArea() == 4) {
                    showEvent(event);
                }
            }
        }
    }

    /**
     * The tag is set only after a successful image load, so a tap before then does nothing. Once
     * opened, the event is marked read through EventPrefs.
     */
    private void onEventClicked() {
        Object target = eventImage.getTag();
        if (target != null && target instanceof Event) {
            Event event = (Event) target;
            FenravoWebViewActivity.startWithActionType(getContext(), event.getH5Url(), event.getEventName(), event.getActionType());
            EventPrefs.hideReadEvent(getContext(), eventImage, event);
        }
    }


    /**
     * Returns when detached; otherwise forwards onLoad to each FenravoHotFragment currently held
     * by the child fragment manager.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (!isAdded()) return;

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FenravoHotFragment) {
                ((FenravoHotFragment) fragment).onLoad();
            }
        }
    }

    public void chooseMediaInHotChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FenravoHotFragment) {
                ((FenravoHotFragment) fragment).chooseMedia();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume :" + eventImage + " " + eventImage.getDrawable());
        // Events are reloaded only while the banner has no drawable, so a banner already shown is
        // not fetched again.
        if (eventImage != null && eventImage.getDrawable() == null) {
            showPendingEvents();
        }
    }

    /**
     * Acts only for unread events with a view and context present. Media type 3 loads through
     * loadSourceGif and any other type through loadThumbBitmap. Success shows the banner and tags
     * it with the event for onEventClicked, while failure hides it.
     */
    public void showEvent(Event event) {
        Logger.d("showEvent :" + event + " " + eventImage);
        if (eventImage != null && getContext() != null && EventPrefs.hasUnreadEvent(getContext(), event)) {
            int type = MediaFile.resolveMediaType(event.getImageUrl(), 0);
            if (type == 3) {
                MediaLoader.loadSourceGif(getContext(), eventImage, null, event.getImageUrl(), new MediaLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Rect destRect, Object messageObject) {
                        Logger.d("showEvent loadSucessed");
                        eventImage.setVisibility(View.VISIBLE);
                        eventImage.setTag(event);
                    }

                    @Override
                    public void onLoadFailed() {
                        Logger.d("showEvent loadFail");
                        eventImage.setVisibility(View.GONE);
                    }
                });
            } else {
                MediaLoader.loadThumbBitmap(getContext(), eventImage, event.getImageUrl(), new MediaLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Rect destRect, Object messageObject) {
                        Logger.d("showEvent loadSucessed");
                        eventImage.setVisibility(View.VISIBLE);
                        eventImage.setTag(event);
                    }

                    @Override
                    public void onLoadFailed() {
                        Logger.d("showEvent loadFail");
                        eventImage.setVisibility(View.GONE);
                    }
                }, 0, 0, Priority.NORMAL);
            }
        }
    }

    /**
     * Passes the tab id and flag to each FenravoHotFragment child, which handles its own red dot.
     */
    public void updateHotFragments(int tabId, boolean show) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FenravoHotFragment) {
                ((FenravoHotFragment) fragment).showRedDot(tabId, show);
            }
        }
    }

    @Override
    public void onMessageCountChanged(int messageCount, int otherCount) {
        // Ignored before the view exists. Only messageCount drives the badge, and zero or less
        // hides it.
        if (badgeView == null) {
            return;
        }
        if (messageCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
            // The count is concatenated with an empty string to give the badge its text.
            badgeView.setText("" + messageCount);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
