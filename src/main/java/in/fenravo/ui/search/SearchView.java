/*
 * What the presenter drives on a search screen: loading, errors, result pages, page size and
 * follow state.
 */
package in.fenravo.ui.search;

import in.fenravo.base.Playable;

import java.util.List;

public interface SearchView<T> extends Playable {

    void hideLoading();

    void showResults(List<T> datas, int size);

    void showError();

    void showLoading();

    int getPageSize();

    void setFollowState(boolean addFollow);
}
