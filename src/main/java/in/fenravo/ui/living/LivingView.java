/*
 * Callbacks a live-room screen implements to receive loaded room details and gift-reward responses
 * on the main thread.
 */
package in.fenravo.ui.living;

import in.fenravo.base.Playable;
import in.fenravo.data.network.entity.ServerResponse;

interface LivingView extends Playable {

    public void onLivingDetailLoaded(LivingDetail livingDetail);
    public void onRewardPosted(ServerResponse result);
}
