/*
 * Declares the actions a label list controller offers: initial load, paging in both directions,
 * loading a label or recommendation, following, subscribing, praising and removing items; it also
 * inherits Resettable.
 */
package in.fenravo.ui.label;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

public interface LabelListView extends Resettable {

    void loadPageItems(int labelId, int pageIndex, boolean noAds, int tabIndex);

    void updateFollow(int authorId, boolean follow);

    void initItems(int labelId, boolean noAds, int tabIndex);

    void subscribeLabel(int labelId);

    /**
     * pullDownItems and pullUpItems take the same tab and page arguments as the data source's down
     * and up requests.
     */
    void pullDownItems(int labelId, boolean noAds, int tabIndex, int page);

    void loadRecommendDetail(int recommendId, int place, int startPosition);

    void pullUpItems(int labelId, boolean noAds, int tabIndex, int page);

    void loadLabel(int labelId);

    void praiseItem(FenravoItem item, int action);

    void followLabel(int followed, int labelId);

    void removeItem(int labelId, int tabIndex, FenravoItem item);
}
