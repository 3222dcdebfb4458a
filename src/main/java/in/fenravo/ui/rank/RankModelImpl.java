package in.fenravo.ui.rank;

import f.c_2;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.data.network.entity.UserInfo3;

import java.util.List;

public class RankModelImpl implements RankModel {
    private static RankModelImpl instance;

    /**
     * Created on first use and shared. The method is synchronized so two threads cannot each build
     * one.
     */
    public synchronized static RankModelImpl getInstance() {
        if (instance == null) {
            instance = new RankModelImpl();
        }
        return instance;
    }

    @Override
    public c_2<ServerResponse> followAction(int followId, int accountId, boolean follow) {
        // The argument order flips here: this method takes followId first, while both calls below
        // take accountId first.
        if (follow) {
            return App.getInstance().getSettings().a(accountId, followId);
        }

        return App.getInstance().getSettings().b(accountId, followId);
    }

    @Override
    public void release() {

    }

    @Override
    public c_2<List<UserInfo3>> getRankList(int type, int accountId) {
        return App.getInstance().getSettings().t(type, accountId);
    }

}
