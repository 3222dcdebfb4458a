package in.fenravo.ui.label;

import in.fenravo.base.Playable;
import in.fenravo.bean.FenravoItem;
import in.fenravo.data.network.entity.Label;

import java.util.List;

/**
 * Contract for a label page. The showcase tag passed to appendItems and prependItems is the same
 * tag that selects a cached list per label.
 */
public interface LabelPageView extends Playable {
    int getCurrentPosition();

    void appendItems(final List<FenravoItem> fenravoItems, int showCaseTag);

    void prependItems(final List<FenravoItem> fenravoItems, int showCaseTag);

    void addItems(List<FenravoItem> fenravoItems);

    void showLabel(Label label);

    void updateLabel(Label label);

    void onLoadStart();

    void onLoadError();

    void onLoadComplete();

    void setListType(boolean listType);

    void setLoadEnable(boolean enable);

    void setSwipeEnable(boolean enable);

    void updateShareState(boolean isQQ);

    void updateItem(FenravoItem item, boolean isByPositionedLabel);

    void shareItems(List<FenravoItem> fenravoItems, int[] fenravoTags, boolean isQQ);

    int getCurrentLabelId();
}
