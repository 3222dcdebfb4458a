package in.fenravo.ui.label;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

/**
 * Contract for a label list screen; being Resettable, it can be reset.
 */
public interface LabelListView extends Resettable {

    void loadPageItems(int labelId, int pageIndex, boolean noAds, int tabIndex);

    void setFollowState(int itemId, boolean isAdd);

    void initItems(int labelId, boolean noAds, int tabIndex);

    void subscribeLabel(int labelId);

    void pullDownItems(int labelId, boolean noAds, int tabIndex, int labelAdIndex);

    void loadRecommendDetail(int id, int place, int tabIndex);

    void pullUpItems(int labelId, boolean noAds, int tabIndex, int labelAdIndex);

    void loadLabel(int labelId);

    void praiseItem(FenravoItem item, int action);

    void reportItem(int itemId, int reason);

    void logItemExposure(int labelId, int tabIndex, FenravoItem item);
}
