package in.fenravo.bean;

/**
 * Answer of /Fenravo/user/partner/info: the partner levels of one account, 0 for none.
 */
public class PartnerInfo {
    private int creatorLevel;
    private int commenterLevel;
    private int inviterLevel;
    private int reviewerLevel;

    public int getCreatorLevel() {
        return creatorLevel;
    }

    public int getCommenterLevel() {
        return commenterLevel;
    }

    public int getInviterLevel() {
        return inviterLevel;
    }

    public int getReviewerLevel() {
        return reviewerLevel;
    }
}
