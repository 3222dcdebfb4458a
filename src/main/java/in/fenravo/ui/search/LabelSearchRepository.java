/*
 * A label search data source kept as one shared instance. It keeps appended label pages in memory.
 * It also builds the network requests for label search and for subscribing to or leaving a label,
 * through App's settings.
 */
package in.fenravo.ui.search;

import com.orhanobut.logger.Logger;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.bean.UserInfo;
import in.fenravo.data.network.entity.Label;
import in.fenravo.data.network.entity.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class LabelSearchRepository implements SearchDataSource<Label> {

	private static LabelSearchRepository sInstance;
	private List<Label> items = new ArrayList<>();
	private LabelSearchRepository() {
		items.clear();
	}

	public synchronized static LabelSearchRepository getInstance() {
		if (sInstance == null) {
			sInstance = new LabelSearchRepository();
		}

		return sInstance;
	}

	@Override
	public void appendItems(List<Label> items) {

		// Appending and logging under the instance lock keeps concurrent pages from interleaving
		// in items and in the log line.
		synchronized (this) {
			Logger.d("footer fenravoItem : " + items.size());
			this.items.addAll(items);
			logItems(this.items);
		}

	}

	private void logItems(List<Label> items) {
		// For labels named A and B the log reads "tab  ,A,B": two spaces, then a comma before each
		// name.
		StringBuffer sb = new StringBuffer();
		sb.append("tab ");
		sb.append(' ');
		for (Label item : items) {
			sb.append(',');
			sb.append(item.getLabelName());
		}

		Logger.d(sb.toString());
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public Observable<List<Label>> searchPage(String keyword, UserInfo self, int pageNo, int pageSize) {
		// Without a user the search is sent with account 0.
		int account = self == null ? 0 : self.getAccountId();
		return App.getInstance().getSettings().searchLabels(keyword, account, pageNo, pageSize);
	}

	@Override
	public Observable<ServerResponse> followUser(UserInfo currentUser, int targetId, boolean isFollow) {
		if (isFollow) {
			// currentUser must not be null; its account id subscribes to, or leaves, label
			// targetId.
			return App.getInstance().getSettings().subscribeLabel(currentUser.getAccountId(), targetId);
		}

		return App.getInstance().getSettings().unsubscribeLabel(currentUser.getAccountId(), targetId);
	}
}
