/*
 * Implements LivingApi by forwarding each live-room request to the settings object reached through
 * App. The repository itself keeps no data beyond the shared singleton reference.
 */
package in.fenravo.ui.living;

import rx.Observable;

import in.fenravo.App;
import in.fenravo.data.network.entity.ServerResponse;
import in.fenravo.social.SocialManager;

public class AppRepository implements LivingApi {

    private static AppRepository instance;

    public AppRepository() {
    }

    /**
     * Synchronized so that concurrent first calls create and share only one instance.
     */
    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }


    @Override
    public void refresh() {

    }

    @Override
    public Observable<ServerResponse> postReward(String userToken, int channelId, int giftId) {
        // The call's Observable is handed back unchanged to the caller.
        return App.getInstance().getSettings().postLiveReward(userToken, channelId, giftId);

    }

    @Override
    public Observable<LivingDetail> getLivingDetail(int liveId) {
        // The live id is sent together with the current account id.
        return App.getInstance().getSettings().fetchLiveChannelDetail(liveId, SocialManager.getInstance().getAccountId());
    }

}
