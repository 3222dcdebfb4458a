package in.fenravo.ui.label;

import rx.Observable;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

/**
 * Async requests return Observable values. The get, append, prepend and remove methods work on in-memory
 * lists kept per label and showcase tag.
 */
public interface LabelDataSource {

    List<Integer> getCachedIds(String labelIds);

    Label getLabel(int labelId, UserInfo uid);

    Observable<Label> requestLabel(int labelId, UserInfo uid);

    Observable<ServerResponse> sendLabelAction(int labelId, int targetId, int actionType);

    Observable<ServerResponse> sendLikeAction(int labelId, int fenravoId, boolean unLikeOrLike);

    /**
     * lastActionId selects the request source; requestItemsUp uses the same selection.
     */
    Observable<List<FenravoItem>> requestItemsDown(int labelId, int accountId, int lastJokeId, boolean isUserPage,
                                          int lastActionId, int showCaseTag);

    Observable<List<FenravoItem>> requestItemsUp(int labelId, int accountId, int lastJokeId, boolean isUserPage,
                                        int lastActionId, int showCaseTag);

    Observable<List<FenravoItem>> requestCachedItems(int labelId, boolean isUserPage, int showCaseTag);

    Observable<List<FenravoItem>> requestLabelItems(int labelId, int accountId, int lastJokeId, boolean isUserPage);

    Observable<FenravoItem> requestRecommendItem(int fenravoId, int labelId);

    FenravoItem getFirstItem(int labelId, int showCaseTag);

    void appendItems(int labelId, int showCaseTag, List<FenravoItem> fenravoItems);

    void prependItems(int labelId, int showCaseTag, List<FenravoItem> fenravoItems);

    FenravoItem getLastItem(int labelId, int showCaseTag);

    void clearLabel(int labelId);

    void removeItem(int labelId, int showCaseTag, FenravoItem fenravoInfo);

    List<FenravoItem> getAdItems(int labelId);
}
