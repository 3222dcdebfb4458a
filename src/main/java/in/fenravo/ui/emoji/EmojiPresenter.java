/*
 * Moves emoji lists from an EmojiDataSource to an EmojiListView. Each load subscribes to an rx
 * Observable from the model, switches delivery to the Android main thread and hands the results to
 * the view. The view and model are set in the constructor and can be swapped later through the two
 * register overloads. Both loads check them for null first and do nothing when one is missing, and
 * saving goes straight to the model when one is set.
 */
package in.fenravo.ui.emoji;

import com.orhanobut.logger.Logger;
import in.fenravo.base.Playable;
import in.fenravo.base.Refreshable;
import in.fenravo.bean.Emoji;

import java.util.List;

public class EmojiPresenter implements EmojiListPresenter {

    private EmojiListView view;
    private EmojiDataSource model;

    public EmojiPresenter(EmojiListView emojiListView, EmojiDataSource dataSource) {
        this.view = emojiListView;
        this.model = dataSource;
    }

    /***
     * 加载历史表情
     */
    @Override
    public void loadHistoryEmojis() {
        if (view != null && model != null) {
            // observeOn moves only the callbacks to the main thread, so showEmojis runs on the UI
            // thread. Where the model's own work runs is up to the Observable it returns.
            model.getHistoryEmojis().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<List<Emoji>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.d("subscribeHistoryEmoji error ");
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(List<Emoji> emojis) {
                    Logger.d("subscribeHistoryEmoji onNext " + emojis);
                    // Only null is skipped here, so an empty history list still reaches the view
                    // and replaces what it showed. The same list is then written back to the model
                    // through setHistoryEmojis.
                    if (emojis != null ) {
                        view.showEmojis(emojis);
                        model.setHistoryEmojis(emojis);
                    }
                }
            });
        }
    }

    /**
     * 保存表情
     * @param emoji
     * @param userTrigger
     */
    @Override
    public void saveEmoji(Emoji emoji, boolean userTrigger) {
        // The log reads emoji.text before any check, so emoji must not be null.
        Logger.d("saveEmoji saveEmoji" + userTrigger+ "   "+ emoji.text+  " --"+ model);

        if (model != null) {
            model.saveEmoji(emoji, userTrigger);
        }
    }

    /**
     * 根据configName进行加载表情
     * @param accountId
     * @param configName
     */
    @Override
    public void loadEmojis(int accountId, String configName) {
        if (view != null && model != null) {
            model.getEmojisByConfig(configName).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<List<Emoji>>() {
                @Override
                public void onCompleted() {
                    Logger.d("onCompleted ");
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.d("onError ");
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(List<Emoji> emojis) {
                    Logger.d("onNext " + emojis);
                    // Unlike the history load, an empty list is dropped here, so the view keeps
                    // whatever it showed before.
                    if (emojis != null && emojis.size() > 0) {
                        view.showEmojis(emojis);
                    }
                }
            });
        }
    }

    @Override
    public void register(Playable data) {
        // Later loads use the new view, with the argument cast to EmojiListView.
        if (data != null || data instanceof EmojiListView) {
            view = (EmojiListView) data;
        }
    }

    @Override
    public void register(Refreshable data) {
        if (data != null || data instanceof EmojiListView) {
            model = (EmojiDataSource) data;
        }
    }

    @Override
    public void reset() {

    }
}
