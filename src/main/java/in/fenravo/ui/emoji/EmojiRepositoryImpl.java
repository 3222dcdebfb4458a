/*
 * Provides emoji lists from the "fenravo_emoji_prefs" SharedPreferences as a single repository.
 * Reads parse a stored JSON list by key on the IO scheduler. Saves keep an in-memory history of at
 * most 12 emojis, most recent first, and rewrite it to prefs each time. The in-memory history
 * starts empty and is filled only by setHistoryEmojis or by saves.
 */
package in.fenravo.ui.emoji;

import android.text.TextUtils;

import com.google.gson.Gson;

import rx.Observable;
import rx.schedulers.Schedulers;

import in.fenravo.App;
import in.fenravo.bean.Emoji;
import in.fenravo.utils.SharedPrefsUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji repository. It holds the history emoji list.
 */
public class EmojiRepositoryImpl implements EmojiDataSource {


    /**
     * Created lazily by the synchronized getInstance, so all callers share one history.
     */
    private static EmojiDataSource instance;
    private List<Emoji> history;
    /**
     * The cap on history length that saveEmoji keeps.
     */
    private static int MAX_HISTORY_SIZE = 12;

    private EmojiRepositoryImpl() {
        history = new ArrayList<>(MAX_HISTORY_SIZE);
    }

    /**
     * Reads the JSON string stored under the key and parses it with Gson as a List of Emoji,
     * running on the IO scheduler.
     */
    private Observable<List<Emoji>> fetchEmojis(final String key) {
        return Observable.create((Observable.OnSubscribe<List<Emoji>>) subscriber -> {
            String emojisJson = SharedPrefsUtils.getString3(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", key, "");
            if (TextUtils.isEmpty(emojisJson)) {
                subscriber.onNext(new ArrayList<Emoji>());
            }
            Gson gson = new Gson();
            List<Emoji> emojis = gson.fromJson(emojisJson, new EmojiListTypeToken(EmojiRepositoryImpl.this).getType());
            Logger.d("requestHistoryEmoji " + emojis);
            subscriber.onNext(emojis);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io());
    }

    public static synchronized EmojiDataSource getInstance() {
        if (instance == null) {
            instance = new EmojiRepositoryImpl();
        }
        return instance;
    }

    @Override
    public void refresh() {

    }

    @Override
    public Observable<List<Emoji>> getEmojisByConfig(String configName) {
        // Config lists are stored under "fenravo_emoji_" plus the config name. A name of "A"
        // therefore reads "fenravo_emoji_A".
        return fetchEmojis("fenravo_emoji_" + configName);
    }

    @Override
    public Observable<List<Emoji>> getHistoryEmojis() {
        return fetchEmojis("fenravo_emoji_history");
    }

    /**
     * Replaces the in-memory history; null is ignored.
     */
    @Override
    public void setHistoryEmojis(List<Emoji> historyEmojis) {
        if (historyEmojis != null) {
            this.history.clear();
            history.addAll(historyEmojis);
        }
    }

    @Override
    public void saveEmoji(Emoji emoji, boolean userTrigger) {
        Logger.d(" saveEmoji : " + emoji.text + " -- " + userTrigger);
        // contains and remove use Emoji's equals. An emoji already in the list is moved to the
        // front; a new emoji on a full list of 12 drops the last entry first, so the size stays at
        // 12.
        if(history.contains(emoji)) {
            history.remove(emoji);
        } else if (history.size() == MAX_HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        history.add(0, emoji);
        Gson gson = new Gson();
        String emojis = gson.toJson(history);
        Logger.d("saveEmoji " + emojis);
        // The whole list is rewritten under "fenravo_emoji_history", the key getHistoryEmojis reads.
        SharedPrefsUtils.putString3(App.getInstance().getApplicationContext(), "fenravo_emoji_prefs", "fenravo_emoji_history", emojis);
        Logger.json(emojis);
    }
}
