/*
 * Contract for a search backend that fetches result pages as Observables, keeps the received items
 * and sends follow or unfollow requests.
 */
package in.fenravo.ui.search;

import rx.Observable;

import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.List;

public interface SearchDataSource<T> {

    Observable<ServerResponse> followUser(UserInfo userInfo, int followedId, boolean addFollow);

    void clear();

    void appendItems(List<T> datas);

    Observable<List<T>> searchPage(String keyword, UserInfo userInfo, int pageNo, int pageSize);
}
