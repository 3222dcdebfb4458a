/*
 * Screen callbacks for the message list: empty state, end of loading, and replacing or appending
 * messages.
 */
package in.fenravo.ui.message;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.Message2;

import java.util.List;

public interface MessageListView extends Playable {

    void showEmpty();

    void hideLoading();

    void showMessages(List<Message2> messages);

    void appendMessages(List<Message2> messages);
}
