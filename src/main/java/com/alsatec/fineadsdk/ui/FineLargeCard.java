package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;

/**
 * FineIcon variant for cos type 1005 whose image spans the full screen width.
 */
public class FineLargeCard extends FineIcon {

    public FineLargeCard(Context context) {
        super(context);
    }

    @Override
    public void setUpLayout(int width, int height) {
        int screenWidth = AdUtils.getScreenWidth(getContext());
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = screenWidth;
        // Keeps the item's aspect ratio: a 1080 px screen and a 600x300 item give a height of 540.
        // Without a width the layout's own height is kept.
        if (width != 0) {
            layoutParams.height = screenWidth * height / width;
        }
        imageView.setLayoutParams(layoutParams);
        AdUtils.logError("LLL setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height + ", screenWidth:" + screenWidth);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fine_large_card_layout;
    }

    @Override
    public int getCosType() {
        return 1005;
    }
}
