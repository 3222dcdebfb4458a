/*
 * Live-room data source that returns RxJava Observables for loading room details and posting a
 * gift reward.
 */
package in.fenravo.ui.living;

import rx.Observable;

import in.fenravo.base.Refreshable;
import in.fenravo.data.network.entity.ServerResponse;

interface LivingApi extends Refreshable {
    public Observable<LivingDetail> getLivingDetail(int liveId);
    public Observable<ServerResponse> postReward(String userToken, int channelId, int giftId);
}
