package com.alsatec.fineadsdk.ui;

import com.alsatec.fineadsdk.model.AdEntity;

/**
 * Told by ADCardLayout when it shows an ad and when that ad is clicked.
 */
public interface AdDialogListener {

    void onAdDialogShow(AdEntity adEntity);

    void onAdDialogClick(AdEntity adEntity);
}
