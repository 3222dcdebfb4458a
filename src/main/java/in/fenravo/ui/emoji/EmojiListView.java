/*
 * The view contract for an emoji page: it receives the emoji list to show.
 */
package in.fenravo.ui.emoji;

import java.util.List;

import in.fenravo.base.Playable;
import in.fenravo.bean.Emoji;

/**
 * Emoji List View
 */
interface EmojiListView extends Playable {

    void showEmojis(List<Emoji> emojis);
}
