/*
 * Search data source for user results. searchPage returns the repository's user search directly,
 * and appendItems adds each page to a shared list and logs every nickname held so far. followUser
 * calls follow or unfollow depending on its flag. One lazily created instance is shared by all
 * callers.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo2;

import java.util.ArrayList;
import java.util.List;

public class TagSearchModel implements SearchDataSource<UserInfo2> {

    private static TagSearchModel instance;

    private List<UserInfo2> items = new ArrayList<>();

    private TagSearchModel() {
        items.clear();
    }

    public static synchronized TagSearchModel getInstance() {
        if (instance == null) {
            instance = new TagSearchModel();
        }
        return instance;
    }

    @Override
    public void appendItems(List<UserInfo2> userInfos) {

        synchronized (this) {
            Logger.i("footer fenravoItem : " + userInfos.size());
            items.addAll(userInfos);
            // The whole accumulated list is logged, not just the new page.
            logItems(items);
        }
    }

    private void logItems(List<UserInfo2> items) {
        StringBuffer sb = new StringBuffer();
        sb.append("tab ");

        sb.append(' ');
        for (UserInfo2 item : items) {
            // A comma precedes every name, so nicknames a and b log as "tab  ,a,b".
            sb.append(',');
            sb.append(item.getNickName());
        }
        Logger.i(sb.toString());
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public Observable<List<UserInfo2>> searchPage(String keyword, UserInfo userInfo, int pageNo, int pageSize) {
        int accountId = userInfo == null ? 0 : userInfo.getAccountId();
        return App.getInstance().getSettings().searchUsers(
                keyword, accountId, pageNo, pageSize);
    }

    @Override
    public Observable<ServerResponse> followUser(UserInfo userInfo, final int followedId, boolean addFollow) {
        if (addFollow) {
            // Unlike searchPage, this needs a non-null userInfo, since getAccountId is called on
            // it directly. The presenter checks for a cached user before calling.
            return App.getInstance().getSettings().followUser(userInfo.getAccountId(), followedId);
        } else {
            return App.getInstance().getSettings().unfollowUser(userInfo.getAccountId(), followedId);
        }
    }
}
