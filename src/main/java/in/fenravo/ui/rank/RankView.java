/*
 * Callbacks that RankPresenterImpl uses to move a ranking list through its loading, content and
 * error states.
 */
package in.fenravo.ui.rank;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.UserInfo3;

import java.util.List;

public interface RankView extends Playable {

    void showRankList(List<UserInfo3> list);

    void showError();

    void showLoading();

    void onLoadComplete();
}
