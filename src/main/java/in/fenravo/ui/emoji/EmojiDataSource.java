package in.fenravo.ui.emoji;

import in.fenravo.bean.Emoji;
import in.fenravo.base.Refreshable;

import rx.Observable;

import java.util.List;

/**
 * Data source of emojis.
 */
interface EmojiDataSource extends Refreshable {
    /**
     * Save emoji to history
     *
     * @param emoji emoji needs to saved.
     */
    void saveEmoji(Emoji emoji, boolean userTrigger);

    /**
     * Get emojis by config from local repository.
     *
     * @param configName configName config name used to find the emojis.
     * @return a observable of the emoji configuration list.
     */
    Observable<List<Emoji>> getEmojisByConfig(String configName);

    /**
     * Get history config from the internal repository.
     *
     * @return A observable contains history emoji config.
     */
    Observable<List<Emoji>> getHistoryEmojis();

    /**
     * Replaces the in-memory history that saveEmoji updates. The shown implementation ignores null
     * and copies the entries.
     */
    void setHistoryEmojis(List<Emoji> historyEmojis);
}
