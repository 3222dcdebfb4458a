package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * FineIcon variant for cos type 1003; subclasses supply the layout and its views.
 */
public class FineSmallCard extends FineIcon {

    public FineSmallCard(Context context) {
        super(context);
    }

    public FineSmallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCosType() {
        return 1003;
    }
}
