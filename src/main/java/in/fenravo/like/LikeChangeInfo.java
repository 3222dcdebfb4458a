package in.fenravo.like;

/**
 * The pictures of an item's like (up) button: the liked icon, the not-liked icons for the day and
 * the night skin, and the icons that fly up when a like is made (null lets UpEffectLayout pick its
 * own).
 */
public class LikeChangeInfo {

    private final int likedIconId;
    private final int normalIconId;
    private final int nightIconId;
    private final int[] likeEffectIcons;

    public LikeChangeInfo(int likedIconId, int normalIconId, int nightIconId, int[] likeEffectIcons) {
        this.likedIconId = likedIconId;
        this.normalIconId = normalIconId;
        this.nightIconId = nightIconId;
        this.likeEffectIcons = likeEffectIcons;
    }

    public int getLikedIconId() {
        return likedIconId;
    }

    public int getNormalIconId() {
        return normalIconId;
    }

    public int getNightIconId() {
        return nightIconId;
    }

    public int[] getLikeEffectIcons() {
        return likeEffectIcons;
    }
}
