/*
 * Describes one tab of the home page by name and numeric id. fromEntity builds it from a network
 * TabInfo, and Parcelable carries it between components. Both constructors assign both fields, so
 * the "For U" and -1 defaults never survive construction.
 */
package in.fenravo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import in.fenravo.data.network.entity.TabInfo;

/**
 * The tab of home page.
 */

public class FenravoHomeTab implements Parcelable {
    public String tabName = "For U";
    public int tabId = -1;

    public FenravoHomeTab(String name, int tabId) {
        this.tabName = name;
        this.tabId = tabId;
    }

    public static FenravoHomeTab fromEntity(TabInfo info) {
        return new FenravoHomeTab(info.getTabName(),
                info.getTabId());
    }

    /**
     * Tabs match only when both name and id match, so two tabs with the same id but different
     * names are different.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FenravoHomeTab)) {
            return false;
        }
        boolean isNameEq = tabName.equals(((FenravoHomeTab) obj).tabName);
        boolean isTabEq = tabId == ((FenravoHomeTab) obj).tabId;
        return isNameEq && isTabEq;
    }

    @Override
    public String toString() {
        return "FenravoHomeTab{" +
                "name='" + tabName + '\'' +
                ", tab=" + tabId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The id is written before the name, and the Parcel constructor must read them back in that
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tabId);
        dest.writeString(this.tabName);
    }

    protected FenravoHomeTab(Parcel in) {
        this.tabId = in.readInt();
        this.tabName = in.readString();
    }

    public static final Creator<FenravoHomeTab> CREATOR = new Creator<FenravoHomeTab>() {
        @Override
        public FenravoHomeTab createFromParcel(Parcel source) {
            return new FenravoHomeTab(source);
        }

        @Override
        public FenravoHomeTab[] newArray(int size) {
            return new FenravoHomeTab[size];
        }
    };
}
