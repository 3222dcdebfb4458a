/*
 * A feed row that shows an ad view already built and held by the ad item, inside a card found
 * after inflation. bind empties the card, detaches the ad view from any current parent and adds
 * it, so one view can move between rows as they are recycled. The six-argument bind ignores its
 * flag and delegates.
 */
package in.fenravo.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;

import in.fenravo.ad.FenravoADItem;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;

public class FenravoItemAdViewLayout extends FrameLayout implements ItemCallback {
    /**
     * Set in onFinishInflate. bind uses it, so bind must not run before inflation finishes.
     */
    private CardView cardContainer;

    public FenravoItemAdViewLayout(Context context) {
        this(context, null);
    }

    public FenravoItemAdViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemAdViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType) {
        // The cast requires item to be a FenravoADItem.
        View adView = ((FenravoADItem)item).getAdView();
        Logger.d("bindFenravoItem position:" + position + " adView:" + adView);
        // The card is emptied even when the new ad view is null, so a row bound to an item without
        // a view shows an empty card.
        if (cardContainer.getChildCount() > 0) {
            cardContainer.removeAllViews();
        }
        if(adView != null) {
            // A View can have only one parent, and adding one that is attached elsewhere throws.
            // The view is therefore removed from its old parent first.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            cardContainer.addView(adView);
        }
    }

    @Override
    public void setItemListener(HomeItemListener listener) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardContainer = (CardView) findViewById(R.id.bc);
    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void onDetachedFromList(boolean from) {

    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType, boolean bottom) {
        bind(position, item, update, hidden, hiddenType);
    }
}
