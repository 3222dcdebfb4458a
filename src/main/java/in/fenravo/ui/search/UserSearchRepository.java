/*
 * A user search data source kept as one shared instance. It keeps appended user pages in memory.
 * It also builds the network requests for user search and for following or unfollowing, through
 * App's settings.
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

public class UserSearchRepository implements SearchDataSource<UserInfo2> {

	private static UserSearchRepository sInstance;
	private List<UserInfo2> items = new ArrayList<>();
	private UserSearchRepository() {
		items.clear();
	}

	public synchronized static UserSearchRepository getInstance() {
		if (sInstance == null) {
			sInstance = new UserSearchRepository();
		}

		return sInstance;
	}

	@Override
	public void appendItems(List<UserInfo2> items) {

		// Appending and logging under the instance lock keeps concurrent pages from interleaving
		// in items and in the log line.
		synchronized (this) {
			Logger.d("footer fenravoItem : " + items.size());
			this.items.addAll(items);
			logItems(this.items);
		}

	}

	private void logItems(List<UserInfo2> items) {
		// For users named A and B the log reads "tab  ,A,B": two spaces, then a comma before each
		// nickname.
		StringBuffer sb = new StringBuffer();
		sb.append("tab ");
		sb.append(' ');
		for (UserInfo2 item : items) {
			sb.append(',');
			sb.append(item.getNickName());
		}

		Logger.d(sb.toString());
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public Observable<List<UserInfo2>> searchPage(String keyword, UserInfo user, int pageNo, int pageSize) {
		// Only the user's token and the keyword are sent; pageNo and pageSize are not used, and
		// user must not be null.
		String userToken = user.getUserToken();
		return App.getInstance().getSettings().fetchUserInfoList(userToken, keyword);
	}

	@Override
	public Observable<ServerResponse> followUser(UserInfo currentUser, int targetId, boolean isFollow) {
		if (isFollow) {
			// currentUser must not be null; its account id follows or unfollows targetId.
			return App.getInstance().getSettings().followUser(currentUser.getAccountId(), targetId);
		}

		return App.getInstance().getSettings().unfollowUser(currentUser.getAccountId(), targetId);
	}
}
