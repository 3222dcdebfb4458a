/*
 * Screen callbacks the presenter drives: loading state, each delivered page with its size, the
 * final result or error, and the outcome of a follow.
 */
package in.fenravo.ui.userLiked;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

public interface UserLikedView extends Playable {

    void showLoadResult();

    void showError();

    void showLoading();

    void putItems(List<FenravoItem> list, int length);

    void onFollowResult(boolean follow);
}
