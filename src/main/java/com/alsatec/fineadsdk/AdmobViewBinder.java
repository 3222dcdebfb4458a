/*
 * Turns a Google native content ad held in an AdEntity into a filled view. inflateContentAd
 * inflates a layout whose root must be a NativeContentAdView and passes it to bindContentAd. That
 * method registers the layout's asset views with the ad view, copies the ad's text and images into
 * them, and attaches the ad last.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.model.AdEntity;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * Admob的广告绑定类，进行admob广告的绑定
 * 
 */
public class AdmobViewBinder {
	/**
	 * 根据AdEntity生成内容图广告View
	 * 
	 * @param context
	 *            用来生成AD的上下文
	 * @param ad
	 *            需要被渲染的广告
	 * @param layoutRes
	 *            用来渲染的layout
	 * @return 返回渲染后的view对象
	 */
	static public ViewGroup inflateContentAd(Context context, AdEntity ad,
			int layoutRes) {
		// Inflated without a parent, so the caller has to add the returned view to a container
		// itself.
		NativeContentAdView adView = (NativeContentAdView) LayoutInflater
				.from(context).inflate(layoutRes, null);
		// ad.oriEntity must hold a NativeContentAd or this cast throws.
		NativeContentAd contentAd = (NativeContentAd) ad.oriEntity;
		bindContentAd(context, contentAd, adView);
		return adView;
	}

	/**
	 * 将Google Native类型广告进行绑定
	 * 
	 * @param context
	 *            上下文
	 * @param ad
	 *            Google原生内容广告
	 * @param nativeContentAdView
	 *            容器
	 */
	static public void bindContentAd(Context context,
				NativeContentAd ad, NativeContentAdView nativeContentAdView) {
		// Headline and call-to-action views are cast to TextView without a null check, and the
		// image view is too whenever the ad has images, so the layout must contain those ids; body
		// and logo are optional.
		nativeContentAdView.setHeadlineView(nativeContentAdView
				.findViewById(R.id.ad_title_gp));// 广告标题
		nativeContentAdView.setImageView(nativeContentAdView
				.findViewById(R.id.ad_media_gp));// 广告大图
		nativeContentAdView.setBodyView(nativeContentAdView
				.findViewById(R.id.ad_body_gp));// 广告摘要
		nativeContentAdView.setCallToActionView(nativeContentAdView
				.findViewById(R.id.ad_action_gp));// 广告下载按钮
		nativeContentAdView.setLogoView(nativeContentAdView
				.findViewById(R.id.ad_icon_gp));// 广告小图标

		((TextView) nativeContentAdView.getHeadlineView()).setText(ad
				.getHeadline());
		// The body view is optional in the layout, so its text is set only when the view exists.
		if (nativeContentAdView.getBodyView() != null) {
			((TextView) nativeContentAdView.getBodyView()).setText(ad.getBody());
		}
		((TextView) nativeContentAdView.getCallToActionView()).setText(ad
				.getCallToAction());
		// Only the first image is shown; with an empty list the image view keeps whatever the
		// layout gave it.
		List<NativeAd.Image> images = ad.getImages();
		if (images.size() > 0) {
			((ImageView) nativeContentAdView.getImageView())
					.setImageDrawable(images.get(0).getDrawable());
		}

		NativeAd.Image logo = ad.getLogo();
		if (logo != null && nativeContentAdView.getLogoView() != null) {
			((ImageView) nativeContentAdView.getLogoView())
					.setImageDrawable(logo.getDrawable());
		}
		// Called after every asset view is assigned, so the ad is attached to a view whose assets
		// are all registered.
		nativeContentAdView.setNativeAd(ad);
	}
}
