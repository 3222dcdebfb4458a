package in.fenravo.ui.emoji;

import com.google.gson.reflect.TypeToken;

import in.fenravo.bean.Emoji;

import java.util.List;

/**
 * Define parse type of the emoji list.
 */

class EmojiListTypeToken extends TypeToken<List<Emoji>> {

    /**
     * The argument is unused. The subclass exists only to capture List<Emoji> for Gson.
     */
    EmojiListTypeToken(EmojiRepositoryImpl repository) {
    }
}
