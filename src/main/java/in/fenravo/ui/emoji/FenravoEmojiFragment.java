/*
 * Hosts the emoji picker: a tab layout bound to a view pager of EmojiListFragment pages. On view
 * creation it sets up the pager and loads tab configs, from prefs when cached or else from the
 * network, which also caches each tab's emojis. Tabs are built with a leading history tab followed
 * by configs whose status is 1, and each config tab's icon is loaded on its own. Child pages
 * report taps back through dispatchEmojiClick to a listener set from outside.
 */
package in.fenravo.ui.emoji;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import in.fenravo.App;
import in.fenravo.base.BaseFragment;
import in.fenravo.bean.Emoji;
import in.fenravo.bean.GifListResult;
import in.fenravo.bean.FenravoEmojiConfig;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;
import in.fenravo.utils.MediaLoader;
import in.fenravo.utils.SharedPrefsUtils;
import in.fenravo.widget.CustomerImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji view. Shows gif emojis and history emojis.
 */
public class FenravoEmojiFragment extends BaseFragment {

    public View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EmojiPagerAdapter pagerAdapter;

    /**
     * Set from outside; while it is null, taps dispatched from child pages are dropped.
     */
    private EmojiAdapter.OnEmojiClickListener emojiClickListener;

    public static FenravoEmojiFragment newInstance() {
        return new FenravoEmojiFragment();
    }


    /**
     * Tab configs come from the "fenravo_emoji" JSON in prefs. Only when that is empty are they
     * fetched and cached, so a cached list is never refetched here.
     */
    private void loadEmojis() {
        String jsonArray = SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", "fenravo_emoji", "");
        if (!TextUtils.isEmpty(jsonArray)) {
            Gson gson = new Gson();
            List<FenravoEmojiConfig> tabList = gson.fromJson(jsonArray, new TypeToken<List<FenravoEmojiConfig>>() {
            }.getType());
            populateTabs(tabList);
        } else {
            // Fetches the GIF lists for the current account. Errors are ignored, so a failed fetch
            // leaves the pager with no tabs.
            App.getInstance().getSettings().fetchGifUrls(SocialManager.getInstance().getAccountId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<GifListResult>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<GifListResult> gifListResults) {
                            // A null or empty result stores nothing and builds no tabs.
                            if (null != gifListResults && gifListResults.size() > 0) {
                                Gson gson = new Gson();
                                List<FenravoEmojiConfig> fenravoEmojiConfigs = new ArrayList<>();
                                for (GifListResult result : gifListResults) {
                                    FenravoEmojiConfig tab = new FenravoEmojiConfig();
                                    tab.setIcon(result.getIcon());
                                    tab.setName(result.getName());
                                    tab.setStatus(result.getStatus());
                                    fenravoEmojiConfigs.add(tab);
                                    String tabEmojisJson = gson.toJson(result.getEmojis());
                                    // Each tab's emojis are stored under "fenravo_emoji_" plus the
                                    // tab name, the key EmojiRepositoryImpl.getEmojisByConfig
                                    // reads.
                                    SharedPrefsUtils.putString3(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", "fenravo_emoji_" + result.getName(), tabEmojisJson);
                                }

                                String configsJson = gson.toJson(fenravoEmojiConfigs);
                                SharedPrefsUtils.putString3(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", "fenravo_emoji", configsJson);
                                // Records when the configs were stored; this class does not read
                                // it back.
                                SharedPrefsUtils.putLong3(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", "fenravo_emoji_update", System.currentTimeMillis());

                                populateTabs(fenravoEmojiConfigs);
                            }
                        }
                    });
        }
    }

    /**
     * Builds the tab list: a blank history config first, then only configs with status 1, each
     * given its index as position. For example, [A status 1, B status 0, C status 1] gives
     * [history, A at 1, C at 2], which match the pager's tab indices.
     */
    private void populateTabs(List<FenravoEmojiConfig> emojiConfigs) {
        List<FenravoEmojiConfig> tabs = new ArrayList<>();
        tabs.add(new FenravoEmojiConfig());
        for (int i = 0; i < emojiConfigs.size(); i++) {
            FenravoEmojiConfig config = emojiConfigs.get(i);
            if (config.getStatus() == 1) {
                config.setPosition(tabs.size());
                tabs.add(config);
            }
        }
        pagerAdapter.setEmojiTabs(tabs);
        // Opens the first config tab rather than the history tab.
        viewPager.setCurrentItem(1);
        // Tab 0 gets a fixed drawable here, while config tabs get icons loaded by loadTabIcon.
        tabLayout.getTabAt(0).setIcon(R.drawable.j4);
        for (int i = 0; i < tabs.size(); i++) {
            loadTabIcon(tabs.get(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment framework.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.gn, null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * The pager adapter must be set before loadEmojis, because a cached config list builds the
     * tabs at once through populateTabs.
     */
    private void bindViews(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.jy);
        viewPager = (ViewPager) rootView.findViewById(R.id.jw);
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new EmojiPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        loadEmojis();
    }


    /**
     * Loads a config tab's icon as a bitmap and sets it as that tab's custom view; tabs below
     * position 1 are skipped.
     */
    private void loadTabIcon(final FenravoEmojiConfig tab) {
        Logger.d("loadTabIcon :" + tab + " ," + tabLayout.getTabAt(tab.getPosition()));
        if (tab.getPosition() < 1) { //the icon of default tab
            return;
        }
        com.bumptech.glide.request.target.SimpleTarget target = new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                if (null != resource) {
                    // Skips the icon if the fragment no longer has a context when the image
                    // arrives.
                    if (getContext() == null) return;
                    Bitmap bmp = (Bitmap) resource;
                    CustomerImageView icon = new CustomerImageView(getContext());
                    icon.setImageBitmap(bmp);
                    icon.setAdjustViewBounds(true);
                    tabLayout.getTabAt(tab.getPosition()).setCustomView(icon);
                }
            }
        };
        MediaLoader.loadIntoTarget(getContext(), target, tab.getIcon(), null, 0);
    }

    public void setOnEmojiClickListener(EmojiAdapter.OnEmojiClickListener listener) {
        this.emojiClickListener = listener;
    }

    /**
     * Called by a child EmojiListFragment before it saves the emoji to history.
     */
    public void dispatchEmojiClick(int position, Emoji emoji) {
        Logger.d("onEmojiClick :" + position + "--" + emoji);
        if (emojiClickListener != null) {
            emojiClickListener.onEmojiClick(position, emoji);
        }
    }
}
