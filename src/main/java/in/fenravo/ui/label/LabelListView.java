package in.fenravo.ui.label;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

/**
 * Contract for a label list screen; being Resettable, it can be reset.
 */
public interface LabelListView extends Resettable {

    void loadItems(int labelId, int showCaseTag, boolean isResume, int labelType);

    void refreshItems(int labelId, boolean isResume);

    void loadCachedItems(int labelId, boolean isResume, int threadNum);

    void onItemSelected(int fenravoId);

    void loadItemsDown(int labelId, boolean listType, int threadNum, int labelIndex);

    void requestLabel(int labelId, int listType, int threadNum);

    void loadItemsUp(int labelId, boolean listType, int labelIndex, int labelPosition);

    void onItemShown(int fenravoId);

    void onItemChanged(FenravoItem item, int count);

    void updateItemCount(int labelId, int fenravoId);

    void removeItem(int labelId, int showCaseTag, FenravoItem item);
}
