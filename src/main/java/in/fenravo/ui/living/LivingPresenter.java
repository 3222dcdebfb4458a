/*
 * Presenter operations for a live room, resettable so it can release its view and API.
 */
package in.fenravo.ui.living;

import in.fenravo.base.Resettable;

interface LivingPresenter extends Resettable {
  public void getLivingDetail(int liveId);
  public void postReward(String userToken, int channelId, int giftId);
}
