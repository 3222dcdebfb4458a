/*
 * Declares the data operations a label screen needs. Server calls for labels, feed pages, cached
 * pages, recommendations and follow or subscribe actions return Observables. Ad lookups, a
 * stored-label lookup and the first, last, append, prepend and remove operations on the kept lists
 * are synchronous.
 */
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

    /**
     * Returns the list positions where ads should be placed for the given ad placement id.
     */
    List<Integer> getAdPositions(String placementId);

    Label getLabel(int labelId, UserInfo uid);

    Observable<Label> requestLabel(int labelId, UserInfo uid);

    Observable<ServerResponse> sendLabelAction(int followed, int accountId, int labelId);

    Observable<ServerResponse> sendFollowAction(int authorId, int accountId, boolean follow);

    /**
     * tabIndex selects the request source; requestItemsUp uses the same selection.
     */
    Observable<List<FenravoItem>> requestItemsDown(int labelId, int lastFenravoId, int pageSize, boolean noAds,
                                          int tabIndex, int page);

    /**
     * Takes the same parameters as requestItemsDown. lastFenravoId is the anchor item for the
     * page.
     */
    Observable<List<FenravoItem>> requestItemsUp(int labelId, int lastFenravoId, int pageSize, boolean noAds,
                                        int tabIndex, int page);

    Observable<List<FenravoItem>> requestCachedItems(int labelId, boolean isUserPage, int showCaseTag);

    Observable<List<FenravoItem>> requestLabelItems(int labelId, int page, int pageSize, boolean noAds);

    Observable<FenravoItem> requestRecommendItem(int accountId, int recommendId);

    /**
     * Returns the first element of the list selected by labelId and showCaseTag.
     */
    FenravoItem getFirstItem(int labelId, int showCaseTag);

    /**
     * Adds the items at the end of the selected list, while prependItems adds them at the start.
     */
    void appendItems(int labelId, int showCaseTag, List<FenravoItem> fenravoItems);

    void prependItems(int labelId, int showCaseTag, List<FenravoItem> fenravoItems);

    FenravoItem getLastItem(int labelId, int showCaseTag);

    /**
     * Drops everything kept for this label.
     */
    void clearLabel(int labelId);

    void removeItem(int labelId, int showCaseTag, FenravoItem fenravoInfo);

    List<FenravoItem> getAdItems(int labelId);
}
