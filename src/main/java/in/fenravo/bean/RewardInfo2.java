package in.fenravo.bean;

import in.fenravo.data.network.entity.RecommendData;

import java.util.List;

/**
 * Answer of /Fenravo/user/reward/list: how many users rewarded a post, and those users.
 * userAccounts stays null when the key is absent.
 */
public class RewardInfo2 {
    private int rewardCount;
    private List<RecommendData> userAccounts;

    public int getRewardCount() {
        return rewardCount;
    }

    public List<RecommendData> getUserAccounts() {
        return userAccounts;
    }
}
