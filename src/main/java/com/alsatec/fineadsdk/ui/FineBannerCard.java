/*
 * A FineIcon subclass that shows a type-1006 cos booth as an auto-scrolling, paged banner with a
 * circle indicator. initView inflates the pager layout, reads the booth id and horizontal margins,
 * and loads the stored booth through initCosData, which calls this class's loadCosData.
 * loadCosData builds one page for each item still eligible to show, sizes the pager from the item
 * dimensions and starts auto-scroll, or hides the card when no page qualifies. Clicking a page
 * tracks it, dispatches its action, increments its click count, saves the booth and, for a
 * show-once item, removes the page after one second.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.AdManager;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.model.AdDataItem;
import com.alsatec.fineadsdk.model.CosAd;
import in.fenravo.widget.AutoScrollViewPager;
import in.fenravo.widget.CirclePageIndicator;
import com.alsatec.fineadsdk.widgets.ViewPagerAdapter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FineBannerCard extends FineIcon {

    private AutoScrollViewPager viewPager;
    private CirclePageIndicator indicator;
    private FrameLayout cardContainer;
    private ViewPagerAdapter adapter;

    private float leftMargin;
    private float rightMargin;

    public FineBannerCard(Context context) {
        super(context);
    }

    public FineBannerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from FineIcon's constructor, before this class's field initializers; the fields it sets
     * have no initializers, so their values survive.
     */
    @Override
    protected void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Hidden until loadCosData finds at least one page to show.
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        viewPager = (AutoScrollViewPager) findViewById(R.id.banner_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.banner_indicator);
        cardContainer = (FrameLayout) findViewById(R.id.banner_card);
        if (attrs != null) {
            // Reads the FineIcon styleable, so the same cosId attribute serves both classes.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FineIcon);
            cosId = typedArray.getString(R.styleable.FineIcon_cosId);
            leftMargin = typedArray.getDimension(R.styleable.FineIcon_leftMargin, 0);
            rightMargin = typedArray.getDimension(R.styleable.FineIcon_rightMargin, 0);
            // Runs after the margins are read because setUpLayout, called during loading,
            // subtracts them.
            initCosData();
        }
        // onClick acts only on views tagged with an AdDataItem. Pages are tagged in loadCosData,
        // and a click on the card outside a page finds no tag and does nothing.
        setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fine_banner_card_layout;
    }

    @Override
    void loadCosData(CosAd cosAd) {
        if (cosAd == null) {
            return;
        }
        List<View> viewList = new ArrayList<>();
        for (AdDataItem cos : cosAd.adItems) {
            // type 1 shows until clicked once, type 999 always shows
            boolean show = (cos.showType == 1 && cos.clickCount == 0) || (cos.showType == 999);
            if (show) {
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fine_banner_card_item_layout, null);
                AdUtils.logDebug("FineBannerCard " + cosId + " " + cos.imageUrl);
                // Called for each shown item, so the pager ends up sized from the last shown
                // item's width and height.
                setUpLayout(cos.width, cos.height);
                bindItemView(cos, contentView);
                // The tag carries the item to onClick.
                contentView.setTag(cos);
                contentView.setOnClickListener(this);
                viewList.add(contentView);
            }
        }
        AdUtils.logDebug("FineBannerCard viewSize " + viewList.size());
        if (viewList.size() > 0) {
            adapter = new ViewPagerAdapter(viewList);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
            // Always true after the size check above, so auto-scroll starts even for a single
            // page.
            if (adapter.getCount() >= 1) {
                viewPager.startAutoScroll();
            }
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private void bindItemView(AdDataItem cos, View contentView) {
        ImageView image = (ImageView) contentView.findViewById(R.id.banner_item_image);
        AdManager.loadImage(image, cos.imageUrl);
        TextView title = (TextView) contentView.findViewById(R.id.banner_item_text);
        if (!TextUtils.isEmpty(cos.adTitle)) {
            title.setText(cos.adTitle);
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        AdDataItem ad = (AdDataItem) v.getTag();
        if (ad != null) {
            // Integer.valueOf throws NumberFormatException unless cosId is a decimal integer
            // string, including when it is null.
            AdManager.trackAdShow(getContext(), ad, Integer.valueOf(cosId), 0);
            if (getCosClickListener() != null) {
                getCosClickListener().onCosAction(cosId, ad, 0);
            }
            if (!TextUtils.isEmpty(ad.action)) {
                // Play Store detail links open in the Play app; any other action is parsed as an
                // intent URI.
                if (ad.action.contains("play.google.com/store/apps/detail")) {
                    launchGooglePlay(getContext(), ad.action);
                } else {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(ad.action, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing the component and selector keeps the
                        // parsed intent from naming an explicit target, so only activities that
                        // accept browsable links can handle it.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivitySafely(getContext(), intent);
                    } catch (URISyntaxException e) {
                        AdUtils.logError("URISyntaxException, action:" + ad.action);
                    }
                }
            }
            // Incremented in memory before updateBannerShow saves the booth and decides whether to
            // drop the page.
            ad.clickCount = ad.clickCount + 1;
            updateBannerShow(v, ad);
        }
    }

    /**
     * Saves the booth on every click. A show-once item (type 1) loses its page after 1000 ms on
     * the main thread, always-show items keep theirs, and any other showType is saved but stays in
     * the pager.
     */
    private void updateBannerShow(final View v, AdDataItem ad) {
        AdUtils.logDebug("updateShow " + ad.clickCount + " " + ad.adId);
        saveCosInfo(getContext(), cosId);
        if (ad.showType == 999) {
            AdUtils.logWarn("not need update! COS_SHOW_ALWAYS");
        } else if (ad.showType == 1 && ad.clickCount != 0) {
            // drop the clicked page after a short delay, on the main thread
            rx.Observable.just("").delay(1000L, TimeUnit.MILLISECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String result) {
                            // When the last page goes the card hides; otherwise auto-scroll
                            // restarts over the remaining pages.
                            adapter.removeItemView(v);
                            if (adapter.getCount() == 0) {
                                setVisibility(GONE);
                            } else if (adapter.getCount() >= 1) {
                                viewPager.restartAutoScroll();
                            }
                        }
                    });
        }
    }

    @Override
    public void setUpLayout(int width, int height) {
        // Example: a 1080 px screen with 16 px left and right attribute margins and 0 pager
        // margins gives setWidth 1048. A 600x300 item then gives a height of 524. Without a width
        // the current height is kept.
        int screenWidth = (int) (AdUtils.getScreenWidth(getContext()) - leftMargin - rightMargin);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        int setWidth = screenWidth - params.leftMargin - params.rightMargin;
        // Integer division truncates; with a width of 0 the current height is kept, which avoids
        // dividing by zero.
        int setHeight = width != 0 ? setWidth * height / width : params.height;
        // Returning here also skips updating the width, even if the screen width changed.
        if (setHeight == params.height) {
            return;
        }
        params.width = setWidth;
        params.height = setHeight;
        viewPager.setLayoutParams(params);
        AdUtils.logError("FineBannerCard setUpLayout, width:"+params.width+", height:"+params.height + ", screenWidth:"+screenWidth);
    }

    @Override
    public int getCosType() {
        // initCosData accepts only booth data whose adType equals this value.
        return 1006;
    }
}
