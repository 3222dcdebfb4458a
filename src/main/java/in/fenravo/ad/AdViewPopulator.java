/*
 * Builds Facebook Audience Network ad views from a FenravoADItem. It finds views by fixed ids:
 * icon, title, body and call-to-action, plus media for NativeAd. It fills their text from the
 * item's authorName, summary and param, then registers the views for clicks. NativeAd items are
 * handed to AdCacheManager.bindFacebookAd, while NativeBannerAd items go through
 * registerAdInteraction, which also adds the AdChoices badge. populateShowVideoAdView chooses
 * between the two by the ad's runtime type; inflateNativeAdView, bindNativeAdWithMediaSize and
 * inflateAdViewLayout cast the ad to NativeAd without checking. Two entry points also rescale the
 * media view to the screen width from the item's width and height.
 */
package in.fenravo.ad;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;

import com.zhy.changeskin.SkinManager;

import com.orhanobut.logger.Logger;

import in.fenravo.gp.R;
import in.fenravo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AdViewPopulator {
    /*
     * 填充Facebook原生广告布局
     */
    public static ViewGroup inflateNativeAdView(Context context, FenravoADItem fenravoADItem, ViewGroup adContainer) {
        // 开始绑定布局元素
        ViewGroup defaultLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bg, null);
        // 广告图标
        AdIconView nativeAdIcon = (AdIconView) defaultLayout.findViewById(R.id.bh);
        // 广告图片
        MediaView nativeAdImage = (MediaView) defaultLayout.findViewById(R.id.bm);
        // 广告标题
        TextView nativeAdTitle = (TextView) defaultLayout.findViewById(R.id.bw);
        // 广告摘要
        TextView nativeAdBody = (TextView) defaultLayout.findViewById(R.id.b_);
        // 广告操作行为
        TextView nativeAdCallToAction = (TextView) defaultLayout.findViewById(R.id.b7);
        // 选择按钮容器
        ViewGroup adChoicesFrameLayout = (ViewGroup) defaultLayout.findViewById(R.id.by);
        // 是否夜间模式
        boolean isNightMode = SkinManager.getInstance().needChangeSkin();
        // 改变背景色
        defaultLayout.setBackground(ContextCompat.getDrawable(context, isNightMode ? R.drawable.base_list_item_bg_night : R.drawable.base_list_item_bg_day));
        // 标题字体颜色
        nativeAdTitle.setTextColor(ContextCompat.getColor(context, isNightMode ? R.color.card_title_text_night : R.color.card_title_text_day));
        // 摘要字体
        nativeAdBody.setTextColor(ContextCompat.getColor(context, isNightMode ? R.color.card_summary_text_night : R.color.card_summary_text_day));
        // 根据广告原始的高宽，设置自适应屏幕的宽高
        if (fenravoADItem.height > 0 && fenravoADItem.width > 0) {
            // Reached only when both dimensions are positive, so width is never zero here. The 1f
            // moves the product into float so it cannot overflow int: with a last screen width of
            // 1080 and an item 600 wide by 400 high, 1080 * 1f * 400 / 600 gives 720.0, cast to
            // 720.
            int height = (int) (CommonUtils.getLastScreenWidth() * 1f * fenravoADItem.height / fenravoADItem.width);
            ViewGroup.LayoutParams lP = nativeAdImage.getLayoutParams();
            lP.width = CommonUtils.getLastScreenWidth();
            // Clamped to the screen height: an item 300 wide by 1200 high at width 1080 asks for
            // 4320 and gets getScreenHeight() instead, so the view's box keeps full width but not
            // the item's aspect ratio.
            lP.height = Math.min(height, CommonUtils.getScreenHeight());
            // 高度不超过屏幕高度
            nativeAdImage.setLayoutParams(lP);
        }
        // The text comes from the item's own fields, not from the NativeAd object.
        nativeAdTitle.setText(fenravoADItem.authorName);
        nativeAdBody.setText(fenravoADItem.summary);
        nativeAdCallToAction.setText(fenravoADItem.param);
        /*
         * 完成绑定
         */
        List<View> clickableViews = new ArrayList<View>();
        // The icon is left out of the clickable list here, unlike in populateNativeAdView.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        // Binding below passes adContainer, not the inflated layout, as the ad view, and the cast
        // throws ClassCastException if the item holds a NativeBannerAd.
        clickableViews.add(nativeAdImage);
        // 调用绑定Facebook广告
        AdCacheManager.bindFacebookAd(adContainer, nativeAdImage, nativeAdIcon, clickableViews,
                adChoicesFrameLayout, (NativeAd) fenravoADItem.getNativeAd());
        // 返回实体布局
        return defaultLayout;
    }

    /*
     * 填充视频展示页的广告布局
     */
    public static ViewGroup populateShowVideoAdView(Context context, FenravoADItem fenravoADItem, int layoutId, int adChoicesId) {
        Logger.i("populateShowVideoAdView, fenravoADItem:" + fenravoADItem);
        ViewGroup parentLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        // instanceof is false for null, so an item with no ad, or with an ad of another type,
        // returns the inflated layout with nothing filled in.
        if (fenravoADItem.getNativeAd() instanceof NativeAd) {
            populateNativeAdView(parentLayout, fenravoADItem, (NativeAd) fenravoADItem.getNativeAd(), adChoicesId);
        } else if (fenravoADItem.getNativeAd() instanceof NativeBannerAd) {
            populateBannerAdView(parentLayout, fenravoADItem, (NativeBannerAd) fenravoADItem.getNativeAd(), adChoicesId);
        }
        return parentLayout;
    }

    /**
     * Fills an existing adView as a NativeAd with R.id.bo as the AdChoices container, then resizes
     * the media view as inflateNativeAdView does; that needs a MediaView under R.id.bm whenever
     * both dimensions are positive.
     */
    public static void bindNativeAdWithMediaSize(Context context, FenravoADItem fenravoADItem, ViewGroup adView) {
        populateNativeAdView(adView, fenravoADItem, (NativeAd) fenravoADItem.getNativeAd(), R.id.bo);
        if (fenravoADItem.height > 0 && fenravoADItem.width > 0) {
            MediaView nativeAdImage = (MediaView) adView.findViewById(R.id.bm);
            int height = (int) (CommonUtils.getLastScreenWidth() * 1f * fenravoADItem.height / fenravoADItem.width);
            ViewGroup.LayoutParams lP = nativeAdImage.getLayoutParams();
            lP.width = CommonUtils.getLastScreenWidth();
            lP.height = Math.min(height, CommonUtils.getScreenHeight());
            // 高度不超过屏幕高度
            nativeAdImage.setLayoutParams(lP);
        }
    }

    /**
     * Unregistering first detaches the ad from views it was bound to before, so it can be rebound
     * to a reused layout. Title and call-to-action views must exist in adView; body and icon may
     * be missing and are then skipped.
     */
    public static void populateBannerAdView(ViewGroup adView, FenravoADItem fenravoADItem, NativeBannerAd nativeBannerAd, int adChoicesId) {
        nativeBannerAd.unregisterView();
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.bh);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.bw);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.b_);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.b7);
        ViewGroup adChoicesFrameLayout = (ViewGroup) adView.findViewById(adChoicesId);
        if (nativeAdBody != null) {
            nativeAdBody.setText(fenravoADItem.summary);
        }
        nativeAdTitle.setText(fenravoADItem.authorName);
        // Setting the Text.
        if (nativeBannerAd.hasCallToAction()) {
            // Shown only when the ad reports a call to action; otherwise it is GONE but still gets
            // the text and stays in the clickable list.
            nativeAdCallToAction.setVisibility(View.VISIBLE);
            nativeAdCallToAction.setText(fenravoADItem.param);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }
        nativeAdCallToAction.setText(fenravoADItem.param);

        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        if (nativeAdBody != null) {
            clickableViews.add(nativeAdBody);
        }
        if (nativeAdIcon != null) {
            clickableViews.add(nativeAdIcon);
        }
        // Banner ads skip AdCacheManager and register directly, which also adds an AdChoicesView
        // to the container found by adChoicesId.
        registerAdInteraction(adView, nativeAdIcon, clickableViews, adChoicesFrameLayout, nativeBannerAd);
    }

    /**
     * The same fill as the NativeAd branch of populateShowVideoAdView but with no type check, so a
     * NativeBannerAd item throws ClassCastException at the cast.
     */
    public static ViewGroup inflateAdViewLayout(Context context, FenravoADItem fenravoADItem, int layoutId, int adChoicesId) {
        ViewGroup parentLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        populateNativeAdView(parentLayout, fenravoADItem, (NativeAd) fenravoADItem.getNativeAd(), adChoicesId);
        return parentLayout;
    }

    /**
     * Shared by inflateAdViewLayout, populateShowVideoAdView and bindNativeAdWithMediaSize; it
     * unregisters first so a reused view can be rebound, and treats body and icon as optional.
     */
    private static void populateNativeAdView(ViewGroup adView, FenravoADItem fenravoADItem, NativeAd nativeAd, int adChoicesId) {
        // 开始绑定布局元素
        nativeAd.unregisterView();
        // 广告图标
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.bh);
        // 广告图片
        MediaView nativeAdImage = (MediaView) adView.findViewById(R.id.bm);
        // 广告标题
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.bw);
        // 广告摘要
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.b_);
        // 广告操作行为
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.b7);
        // 选择按钮容器
        ViewGroup adChoicesFrameLayout = (ViewGroup) adView.findViewById(adChoicesId);
        if (nativeAdBody != null) {
            nativeAdBody.setText(fenravoADItem.summary);
        }
        nativeAdTitle.setText(fenravoADItem.authorName);
        nativeAdCallToAction.setText(fenravoADItem.param);
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdImage);
        if (nativeAdBody != null) {
            clickableViews.add(nativeAdBody);
        }
        if (nativeAdIcon != null) {
            clickableViews.add(nativeAdIcon);
        }
        // For NativeAd, registration and the AdChoices container are left to AdCacheManager,
        // unlike the banner path.
        AdCacheManager.bindFacebookAd(adView, nativeAdImage, nativeAdIcon, clickableViews,
                adChoicesFrameLayout, nativeAd);
    }

    /**
     * register the ad action
     */
    public static void registerAdInteraction(View adView, AdIconView nativeAdIcon, List<View> clickableViews, ViewGroup adChoicesFrameLayout, NativeBannerAd nativeBannerAd) {
        // A null ad does nothing: no badge is added and nothing is registered.
        if (nativeBannerAd != null) {
            Context context = adView.getContext();
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeBannerAd, true);
            adChoicesView.setId(R.id.c2);
            // Each call inserts a new AdChoicesView at index 0 of the container and shows the
            // container, so the container must be non-null.
            adChoicesFrameLayout.addView(adChoicesView, 0);
            adChoicesFrameLayout.setVisibility(View.VISIBLE);
            // A null or empty list falls back to the two-argument registration, which takes no
            // clickable list.
            if (clickableViews != null && clickableViews.size() > 0) {
                nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
            } else {
                nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon);
            }
        }
    }
}
