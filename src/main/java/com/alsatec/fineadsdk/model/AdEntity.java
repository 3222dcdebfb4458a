/*
 * Base for a loaded ad from any network. oriEntity holds the network's own ad object, and
 * subclasses copy its text into the shared display fields in bindEntity, set timestamp for isValid
 * and release the object in destroy. As a View.OnClickListener, a click only runs the subclass's
 * ensureOriEntity check.
 */
package com.alsatec.fineadsdk.model;

import android.view.View;

public abstract class AdEntity<T> implements View.OnClickListener {

    /**
     * Set by the constructor; subclasses and listeners may later replace it or set it to null.
     */
    public T oriEntity;
    public String placementId;

    public String title = "";
    public String subTitle = "";
    public String describe = "";
    public String logoUrl = "";
    public String posterUrl = "";
    public String rating = "";
    public String action = "";
    public View view;
    /**
     * Ties a click to the show it belongs to; it must be set before an AdInfoVo is built from
     * this entity.
     */
    public String eventId;

    public int width = 0;
    public int height = 0;
    /**
     * Milliseconds since the epoch of the last bind, and 0 until bindEntity sets it.
     */
    public long timestamp = 0;
    public int adType = 0;

    public AdEntity(T orientity) {
        this.oriEntity = orientity;
    }

    public abstract boolean isValid(long now);

    public abstract void destroy();

    public abstract void bindEntity(T oriEntity);

    @Override
    public void onClick(View v) {
        ensureOriEntity();
    }

    @Override
    public String toString() {
        // oriEntity is printed through describeEntity rather than its own toString.
        return "FineAdEntity{"
                + "action='" + action + '\''
                + ", oriEntity=" + describeEntity()
                + ", title='" + title + '\''
                + ", subTitle='" + subTitle + '\''
                + ", describe='" + describe + '\''
                + ", logoUrl='" + logoUrl + '\''
                + ", posterUrl='" + posterUrl + '\''
                + ", rating='" + rating + '\''
                + ", width='" + width + '\''
                + ", height='" + height + '\''
                + ", adType='" + adType + '\''
                + '}';
    }

    protected abstract void ensureOriEntity();

    protected abstract String describeEntity();
}
