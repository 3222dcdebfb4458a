package in.fenravo.ui.label;

import f.c_2;

import in.fenravo.bean.FenravoItem;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

/**
 * Async requests return c_2 values. The get, append, prepend and remove methods work on in-memory
 * lists kept per label and showcase tag.
 */
public interface LabelDataSource {

    List<Integer> getCachedIds(String labelIds);

    Label getLabel(int labelId, UserInfo uid);

    c_2<Label> requestLabel(int labelId, UserInfo uid);

    c_2<ServerResponse> sendLabelAction(int labelId, int targetId, int actionType);

    c_2<ServerResponse> sendLikeAction(int labelId, int fenravoId, boolean unLikeOrLike);

    /**
     * lastActionId selects the request source; requestItemsUp uses the same selection.
     */
    c_2<List<FenravoItem>> requestItemsDown(int labelId, int accountId, int lastJokeId, boolean isUserPage,
                                          int lastActionId, int showCaseTag);

    c_2<List<FenravoItem>> requestItemsUp(int labelId, int accountId, int lastJokeId, boolean isUserPage,
                                        int lastActionId, int showCaseTag);

    c_2<List<FenravoItem>> requestCachedItems(int labelId, boolean isUserPage, int showCaseTag);

    c_2<List<FenravoItem>> requestLabelItems(int labelId, int accountId, int lastJokeId, boolean isUserPage);

    c_2<FenravoItem> requestRecommendItem(int fenravoId, int labelId);

    FenravoItem getFirstItem(int labelId, int showCaseTag);

    void appendItems(int labelId, int showCaseTag, List<FenravoItem> fenravoItems);

    void prependItems(int labelId, int showCaseTag, List<FenravoItem> fenravoItems);

    FenravoItem getLastItem(int labelId, int showCaseTag);

    void clearLabel(int labelId);

    void removeItem(int labelId, int showCaseTag, FenravoItem fenravoInfo);

    List<FenravoItem> getAdItems(int labelId);
}
