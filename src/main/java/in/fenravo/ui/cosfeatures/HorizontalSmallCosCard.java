/*
 * Small ad card from the fineadsdk library that supplies its own layout id and returns that
 * layout's image and text views through the image and text getters it overrides.
 */
package in.fenravo.ui.cosfeatures;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.ui.FineSmallCard;

import in.fenravo.gp.R;

public class HorizontalSmallCosCard extends FineSmallCard {
    @Override
    public int getLayoutId() {
        return R.layout.g0;
    }

    public HorizontalSmallCosCard(Context context) {
        super(context);
    }

    @Override
    public ImageView getCosImageView() {
        return findViewById(R.id.hp);
    }

    @Override
    public TextView getCosTextView() {
        return findViewById(R.id.hq);
    }

    public HorizontalSmallCosCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
