/*
 * Callback receiving a cos id, the offer item and an int action type.
 */
package com.alsatec.fineadsdk.callback;

import com.alsatec.fineadsdk.model.AdDataItem;

public interface CosActionListener {
    void onCosAction(String cosId, AdDataItem adDataItem, int actionType);
}
