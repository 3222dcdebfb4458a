/*
 * Builds and binds views for Facebook Audience Network native ads carried in an AdEntity, and
 * turns such ads into AdInfoVo records. inflateFbAd inflates a layout and hands it to bindFbAd,
 * which fills the text views from the AdEntity fields, gathers the clickable views and passes
 * everything to AdManager.bindFacebookAd. createAdInfo reads its values from the Facebook ad
 * object itself, taking only eventId from the AdEntity.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.AdInfoVo;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdBinder {
	/**
	 * 根据AdEntity生成Facebook广告View
	 * 
	 * @param context
	 *            上下文
	 * @param ad
	 *            广告实体
	 * @return 渲染后的View
	 */
	public static ViewGroup inflateFbAd(Context context, AdEntity ad,
			int layoutRes, int adContainerId) {
		ViewGroup adLayout = (ViewGroup) LayoutInflater.from(context).inflate(
				layoutRes, null);
		// The AdEntity must carry a Facebook NativeAd, or this cast throws.
		NativeAd nativeAd = (NativeAd) ad.oriEntity;
		bindFbAd(adLayout, ad, nativeAd, adContainerId);
		return adLayout;
	}

	/**
	 * 绑定Facebook类型广告
	 * 
	 * @param adLayout
	 *            添加View
	 * @param ad
	 *            生成联合model
	 * @param fbAd
	 *            facebook广告
	 */
	static public void bindFbAd(ViewGroup adLayout, AdEntity ad, NativeAd fbAd, int adContainerId) {
		// Detaches the ad from any view it was bound to before, so the same ad object can be bound
		// again to a new layout.
		fbAd.unregisterView();

		AdIconView iconView = (AdIconView) adLayout
				.findViewById(R.id.ad_icon_fb);
		MediaView media = (MediaView) adLayout.findViewById(R.id.ad_media_fb);
		TextView title = (TextView) adLayout.findViewById(R.id.ad_title_fb);
		TextView body = (TextView) adLayout.findViewById(R.id.ad_body_fb);
		TextView action = (TextView) adLayout.findViewById(R.id.ad_action_fb);
		// adContainerId names a view group inside the inflated layout, not the layout root.
		ViewGroup adContainer = (ViewGroup) adLayout.findViewById(adContainerId);

		// Body and icon may be absent from the layout; title and action are used without a check,
		// so they must exist.
		if (body != null) {
			body.setText(ad.describe);
		}
		title.setText(ad.title);
		action.setText(ad.action);

		// These views are the ones passed on as clickable; title, action and media are always
		// listed, body and icon only when present.
		List<View> clickableViews = new ArrayList<View>();
		clickableViews.add(title);
		clickableViews.add(action);
		clickableViews.add(media);
		if (body != null) {
			clickableViews.add(body);
		}
		if (iconView != null) {
			clickableViews.add(iconView);
		}

		AdManager.bindFacebookAd(adLayout, media, iconView,
				clickableViews, adContainer, fbAd);
	}
	
	/**
	 * 根据facebook广告构造AdInfoVo
	 * @param adId 广告位ID
	 * @param isMulti 是否批量
	 * @param ent AdEntity
	 * @return 广告不是NativeAdBase或为空时返回null
	 */
	public static AdInfoVo createAdInfo(String adId, boolean isMulti,AdEntity ent) {
		Object ad = ent.oriEntity;
		if(ad == null){
			return null;
		}
		// Checked after the null test, so an entity without an ad yields null even when eventId is
		// unset.
		if(TextUtils.isEmpty(ent.eventId)){
			throw new IllegalStateException("You must set eventId before create FineADInfoVo!");
		}
		AdInfoVo info = null;
		// Any other ad type leaves info null, which is what the method returns.
		if (ad instanceof NativeAdBase) {
			String iconUrl = null;
			String coverUrl = null;
			NativeAdBase nativeAdBase = (NativeAdBase) ad;
			// audience-network 5.1.0 has no image URLs in its public API (NativeAdBase.Image gives
			// only width and height), so cover and icon URLs stay null.
			info = new AdInfoVo(adId, AdInfoVo.SOURCE_FACEBOOK, nativeAdBase.getId(), null,
					nativeAdBase.getAdBodyText(), iconUrl, coverUrl,
					nativeAdBase.getAdCallToAction(),nativeAdBase.getAdHeadline(),nativeAdBase.getAdvertiserName(),
					ent.eventId,isMulti);
		}
		return info;
	}
}
