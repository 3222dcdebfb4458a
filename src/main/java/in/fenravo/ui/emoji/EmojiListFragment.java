/*
 * Shows one page of emojis, either the history or one named config, chosen by arguments that
 * onCreate reads. It loads lazily each time the page becomes visible, creating an EmojiPresenter
 * on the shared repository singleton. A tapped emoji is passed to a parent FenravoEmojiFragment
 * and then saved to history through the presenter.
 */
package in.fenravo.ui.emoji;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import in.fenravo.base.BaseContentFragment;
import in.fenravo.bean.Emoji;
import in.fenravo.gp.R;
import in.fenravo.social.SocialManager;

import java.util.List;

public class EmojiListFragment extends BaseContentFragment implements EmojiListView, EmojiAdapter.OnEmojiClickListener {

    /**
     * Argument keys that onCreate reads back into isHistory and configName.
     */
    private static String IS_HISTORY_KEY = "emoji_is_history";
    private static String CONFIG_NAME_KEY = "emoji_config_name";

    private boolean isHistory = false;
    private String configName;

    private RecyclerView emojiList;
    private EmojiAdapter adapter;
    private EmojiListPresenter presenter;

    /**
     * Builds a page for the named config.
     */
    public static EmojiListFragment newInstance(boolean isHistory, String emojiConfig) {
        EmojiListFragment fragment = new EmojiListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_HISTORY_KEY, isHistory);
        bundle.putString(CONFIG_NAME_KEY, emojiConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a page without a config name, so onCreate leaves configName as the empty default.
     */
    public static EmojiListFragment newHistoryInstance(boolean isHistory) {
        EmojiListFragment fragment = new EmojiListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_HISTORY_KEY, isHistory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gm;
    }

    @Override
    protected void initViews() {
        emojiList = (RecyclerView) contentView.findViewById(R.id.jx);
        // A vertical staggered grid with 4 columns.
        emojiList.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        adapter = new EmojiAdapter(getContext());
        adapter.setOnEmojiClickListener(this);
        emojiList.setAdapter(adapter);
        com.zhy.changeskin.SkinManager.getInstance().injectSkin(contentView);
    }

    @Override
    public void showEmojis(List<Emoji> emojis) {
        if (emojis != null) {
            adapter.setEmojis(emojis);
        }
    }

    /**
     * Runs on every change of visibility but loads only when the page becomes visible. History
     * pages reload each time; config pages load only when configName is non-empty, and then mark
     * the data as loaded.
     */
    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        Logger.d("onFragmentVisibleChange :" + isVisibleToUser + " -- is History " + isHistory + " config:" + configName);
        if (isVisibleToUser) {
            // The presenter is created on first use and reused after that.
            if (null == presenter) {
                presenter = new EmojiPresenter(this, EmojiRepositoryImpl.getInstance());
            }
            if (isHistory) {
                presenter.loadHistoryEmojis();
            } else {
                if (!TextUtils.isEmpty(configName)) {
                    // The current account id is passed along with the config name.
                    int accountId = SocialManager.getInstance().getAccountId();
                    presenter.loadEmojis(accountId, configName);
                    setDataLoaded(true);
                }
            }
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void release() {

    }

    /**
     * Arguments are read here, before visibility callbacks can trigger loading; a missing config
     * name becomes "".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isHistory = getArguments().getBoolean(IS_HISTORY_KEY);
            configName = getArguments().getString(CONFIG_NAME_KEY, "");
        }
    }

    @Override
    public void onEmojiClick(int position, Emoji emoji) {
        Logger.d("onEmojiClick :" + position + "--" + emoji);
        // The click goes to a parent FenravoEmojiFragment if there is one. The emoji is then always
        // saved to history.
        if (getParentFragment() instanceof FenravoEmojiFragment) {
            ((FenravoEmojiFragment) getParentFragment()).dispatchEmojiClick(position, emoji);
        }
        Logger.d("onEmojiClick canSave? " + presenter);
        // Created on demand, so saving works even if onVisibleChanged has not created the
        // presenter yet.
        if (presenter == null) {
            presenter = new EmojiPresenter(this, EmojiRepositoryImpl.getInstance());
        }
        presenter.saveEmoji(emoji, true);
    }
}
