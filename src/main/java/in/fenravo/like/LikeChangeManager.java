package in.fenravo.like;

import android.content.Context;

import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;

/**
 * Tells each screen which like icons an item shows, so that the feed card, the detail card, the
 * gallery and the video page draw the same item's like button alike. Every item has the app's
 * standard icons.
 */
public class LikeChangeManager {

    private static volatile LikeChangeManager instance;

    private final LikeChangeInfo defaultInfo;

    private LikeChangeManager() {
        defaultInfo = new LikeChangeInfo(R.drawable.ic_fenravo_item_up_selected,
                R.drawable.ic_fenravo_item_up_default_day,
                R.drawable.ic_fenravo_item_up_default_night,
                null);
    }

    public static LikeChangeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LikeChangeManager.class) {
                if (instance == null) {
                    instance = new LikeChangeManager();
                }
            }
        }
        return instance;
    }

    /** Never null, also for a null item. */
    public LikeChangeInfo getConfigForItem(FenravoItem item) {
        return defaultInfo;
    }
}
