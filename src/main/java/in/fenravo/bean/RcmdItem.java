package in.fenravo.bean;

import common.util.log.Logger;
import in.fenravo.data.network.entity.RecommendData;
import in.fenravo.data.network.entity.RecommendList;

import java.util.ArrayList;
import java.util.List;

/**
 * Rcmd Item Info.
 */

public class RcmdItem extends FenravoItem {

    String rcmdTitle = "";
    int rcmdCount;
    int rcmdType;
    List<RecommendData> rcmdItems = new ArrayList<>();

    /**
     * Fills this instance and returns it. Returns null when the show type is invalid or unmapped,
     * or when the data list is empty. fenravoType is already set by then.
     */
    public RcmdItem readFromEntity(RecommendList e) {
        if (!RecommendList.isValidShowType(e.getShowType())) {
            return null;
        } else {
            // map the show type to the item type used for display
            switch (e.getShowType()) {
                case 0:
                case 2:
                    fenravoType = -4;
                    break;
                case 1:
                case 3:
                    fenravoType = -5;
                    break;
                case 4:
                case 5:
                    fenravoType = -6;
                    break;
                case 6:
                    fenravoType = 14;
                    break;
                case 7:
                    fenravoType = 15;
                    break;
                default:
                    return null;
            }
        }
        e.getSection();
        e.getPlace();

        rcmdType = e.getShowType();
        // The count holds the entity's wait time, which getCount returns.
        rcmdCount = e.getWaitTime();
        List<RecommendData> dataList = e.getDataList();
        // getDataList must be non-null here.
        Logger.debug("readFromRecommendEntity size:" + dataList.size());
        if (dataList.size() > 0) {
            // Items are appended, not replaced, so a second call adds to the list from the first.
            for (RecommendData data : dataList) {
                RecommendData item = new RecommendData(data);
                rcmdItems.add(item);
            }
        } else {
            Logger.warn("readFromRecommendEntity not content!");
            return null;
        }
        return this;
    }

    public List<RecommendData> getRcmdItems() {
        return rcmdItems;
    }

    /**
     * Returns rcmdTitle, not the title field inherited from FenravoItem.
     */
    public String getTitle() {
        return rcmdTitle;
    }

    public int getType() {
        return rcmdType;
    }

    public int getCount() {
        return rcmdCount;
    }

    public void setTitle(String s) {
        rcmdTitle = s;
    }
}
