/*
 * A feed row that renders one ad and reports it to the app's ad manager. onFinishInflate finds the
 * container and wires its click to the bound item's performOnClick. bind builds an ad view through
 * one of three builders, swaps it into the container, gives the ad entity a fresh random event id
 * and sends an ad event. exposed is reset on each new bind and set by the first visible window
 * change after it, so the active count rises once per bound item. Rebinding an equal item returns
 * early and does none of this.
 */
package in.fenravo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;

import com.zhy.changeskin.SkinManager;

import in.fenravo.App;
import in.fenravo.ad.AdViewPopulator;
import in.fenravo.ad.FeedAdViewStub;
import in.fenravo.ad.FenravoADItem;
import in.fenravo.ad.NativeAdViewBinder;
import in.fenravo.bean.FenravoItem;
import in.fenravo.gp.R;
import in.fenravo.ui.home.HomeItemListener;
import in.fenravo.ui.home.ItemCallback;

import java.util.UUID;

/**
 * Feed row that renders one ad item. The view is chosen by getAdType(): 1, 2, or 8 with non-null
 * getPayload(). Any other type keeps the previous ad view on screen.
 */
public class FenravoItemADLayout extends RelativeLayout implements ItemCallback {
    /**
     * Kept from the constructor and passed to each ad view builder.
     */
    private Context context;
    private ViewGroup adContainer;
    /**
     * The item last bound. The click listener also reads it, at tap time.
     */
    private FenravoADItem adItem;
    private boolean exposed = false;

    public FenravoItemADLayout(Context context) {
        this(context, null);
    }

    public FenravoItemADLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FenravoItemADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setItemListener(HomeItemListener listener) {

    }

    @Override
    public void onAttachedToList() {

    }

    @Override
    public void onDetachedFromList(boolean from) {

    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType) {
        // An equal item skips the whole bind, so no view is rebuilt and no second ad event is sent
        // for it.
        if (adItem != null && item.equals(adItem)) {
            return;
        }
        // The cast requires item to be an FenravoADItem.
        adItem = (FenravoADItem) item;
        Logger.d("bindFenravoItem authorName:" + adItem.authorName + ", fenravoADItem:" + adItem);
        exposed = false;
        if (adItem != null && context != null) {
            ViewGroup adView = null;
            if (adItem.getAdType() == 1) {
                adView = NativeAdViewBinder.inflateAdView(context, adItem);
            } else if (adItem.getAdType() == 2) {
                adView = AdViewPopulator.inflateNativeAdView(context, adItem, this);
            } else if (adItem.getAdType() == 8 && adItem.getPayload() != null) {
                adView = FeedAdViewStub.populateFeedAdView(context, adItem, this);
            }
            // When no builder produced a view, the container keeps its previous children. A new
            // view replaces all of them.
            if (adView != null) {
                // The skin is applied to the new view before it joins the container.
                SkinManager.getInstance().injectSkin(adView);
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
            // A new random id is assigned on every bind that gets past the equality check, and the
            // entity is then sent with false. Each such bind therefore produces one event carrying
            // its own id.
            adItem.getFineAdEntity().eventId = UUID.randomUUID().toString();
            App.getInstance().getAdManager().sendAdEvent(adItem.getFineAdEntity(), false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // adContainer stays null until inflation finishes, and bind depends on it.
        adContainer = (ViewGroup) findViewById(R.id.p_);
        // The listener reads adItem when tapped, so it follows whatever item was bound last, and
        // taps before any bind do nothing.
        adContainer.setOnClickListener(v -> {
            if (adItem != null) {
                adItem.performOnClick(FenravoItemADLayout.this);
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // only once per bound item
        if (visibility == View.VISIBLE && !exposed) {
            // The flag is set before counting, so a later visible change for the same item is not
            // counted again.
            exposed = true;
            App.getInstance().incrementActiveCount();
        }
    }

    @Override
    protected int getRightPaddingOffset() {
        return super.getRightPaddingOffset();
    }

    @Override
    public void bind(int position, FenravoItem item, boolean update, boolean hidden, int hiddenType, boolean flag) {
        // The extra flag is ignored, so both bind overloads behave the same.
        bind(position, item, update, hidden, hiddenType);
    }
}
