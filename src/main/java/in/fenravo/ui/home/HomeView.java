package in.fenravo.ui.home;

import in.fenravo.base.Resettable;
import in.fenravo.bean.FenravoItem;

import java.util.List;

/**
 * View side of the home feed; because it extends Resettable, implementers must supply that
 * contract as well.
 */
public interface HomeView extends Resettable {
    void updateItem(int position, FenravoItem item);

    void finishRefresh();

    void showEmpty();

    void scrollTo(int position, int id);

    void setLoading(int position, boolean isLoading);

    void showContent();

    void insertItemView(FenravoItem item, int action);

    void hideLoading();

    void updateItemRange(int start, int end, int selection);

    List<Integer> getUnReadItems(int startId, int count);

    void removeRange(int startPosition, int from, int to);

    void showIds(List<Integer> selection, int offset, boolean animate);

    void showError(String message);

    void animateItems(int start, int end);
}
