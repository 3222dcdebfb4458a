/*
 * A FineIcon whose booth type is 1002. It reuses the icon layout and click handling, and after the
 * inherited setUpLayout stretches the image to its parent, it logs the resulting size.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.AdUtils;

public class FineFloatButton extends FineIcon {

    public FineFloatButton(Context context) {
        super(context);
    }

    public FineFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FineFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setUpLayout(int width, int height) {
        super.setUpLayout(width, height);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        AdUtils.logError("Float setUpLayout, width:" + layoutParams.width + ", height:" + layoutParams.height);
    }

    @Override
    public int getCosType() {
        return 1002;
    }
}
