/*
 * The presenter contract for an emoji page: save an emoji, and load a config's emojis or the
 * history.
 */
package in.fenravo.ui.emoji;

import in.fenravo.bean.Emoji;
import in.fenravo.base.Resettable;

/**
 * Emoji List Presenter
 */

interface EmojiListPresenter extends Resettable {

    void saveEmoji(Emoji emoji, boolean userTrigger);

    void loadEmojis(int accountId, String configName);

    void loadHistoryEmojis();
}
