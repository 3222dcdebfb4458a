/*
 * Requests native ads for one placement through AdManager and reports results to an
 * AdEventListener, a BatchCallback or both. Each request picks a group by adIndex and an item in
 * it by position; when a load fails with a handled error, position advances and the next item is
 * tried until the group runs out. In batch mode on channel 1 the manager reports ads one at a
 * time, so onAdLoaded gathers them in pendingAds until desireSize arrive. Every delivery, success
 * or final error, sets context to null, after which both load methods return false.
 */
package com.alsatec.fineadsdk;

import android.content.Context;

import com.alsatec.fineadsdk.callback.AdEventListener;
import com.alsatec.fineadsdk.model.AdEntity;
import com.alsatec.fineadsdk.model.FineAdError;
import com.alsatec.fineadsdk.model.AdGroup;
import com.alsatec.fineadsdk.model.AdGroupInfo;
import com.alsatec.fineadsdk.model.AdInfoVo;
import com.alsatec.fineadsdk.model.AdRequestInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader implements AdEventListener {
	private String adId;
	private AdEventListener listener;
	private Context context;
	/**
	 * Chooses the group: its remainder by the group count is the index, so it must not be
	 * negative.
	 */
	private int adIndex;
	/**
	 * Index of the item inside the chosen group; starts at 0 and grows by one on each handled
	 * error.
	 */
	private int position;
	private int desireSize;
	/**
	 * True only while a batch request on channel 1 is outstanding, telling onAdLoaded to gather
	 * rather than forward.
	 */
	private boolean isBatchPending;
	/**
	 * True for the two constructors taking desireSize; decides whether retries use loadNetAds or
	 * loadNetAd.
	 */
	private final boolean isBatch;
	private List<AdEntity> pendingAds;
	private BatchCallback batchCallback;

	/**
	 * 支持批量加载原生广告
	 * 
	 * @param context
	 *            上下文
	 * @param adId
	 *            广告位ID
	 * @param adIndex
	 *            广告加载位置
	 * @param callback
	 *            回调函数BatchCallback接口
	 * @param desireSize
	 *            期望获取的原生广告数量
	 */
	public NativeAdLoader(Context context, String adId, int adIndex,
			BatchCallback callback, int desireSize) {
		this.adId = adId;
		// With no listener, single ads from onAdLoaded and all load errors reach nobody; the
		// callback receives only lists.
		this.listener = null;
		this.batchCallback = callback;
		this.context = context;
		this.adIndex = adIndex;
		this.position = 0;
		this.desireSize = desireSize;
		isBatch = true;
		isBatchPending = false;
	}

	/**
	 * 支持批量加载原生广告
	 * 
	 * @param context
	 *            上下文
	 * @param adId
	 *            广告位ID
	 * @param adIndex
	 *            广告加载位置
	 * @param listener
	 *            监听类AdEventListener接口
	 * @param desireSize
	 *            期望获取的原生广告数量
	 */
	public NativeAdLoader(Context context, String adId, int adIndex,
			AdEventListener listener, int desireSize) {
		this.adId = adId;
		this.listener = listener;
		this.context = context;
		this.adIndex = adIndex;
		this.position = 0;
		this.desireSize = desireSize;
		this.isBatch = true;
		this.isBatchPending = false;
		this.batchCallback = null;
	}

	/**
	 * 加载原生广告
	 * 
	 * @param context
	 *            上下文
	 * @param adId
	 *            广告位ID
	 * @param adIndex
	 *            广告加载位置
	 * @param listener
	 *            监听类AdEventListener接口
	 */
	public NativeAdLoader(Context context, String adId, int adIndex,
			AdEventListener listener) {
		this.adId = adId;
		this.listener = listener;
		this.context = context;
		this.adIndex = adIndex;
		this.position = 0;
		this.desireSize = 0;
		isBatch = false;
		isBatchPending = false;
		this.batchCallback = null;
	}

	/**
	 * 批量加载回调
	 * 
	 * 
	 */
	public interface BatchCallback {
		void onBatchLoaded(List<AdEntity> ads);
	}

	@Override
	public void onAdLoaded(AdEntity data) {
		// Example with desireSize 3: the first two ads are stored, the third makes the size 3, the
		// list is delivered and the buffer dropped. If fewer arrive, only an error callback
		// flushes them.
		if (isBatchPending && isBatch) {
			if (pendingAds == null) {
				pendingAds = new ArrayList<AdEntity>();
			}
			pendingAds.add(data);
			if (desireSize == pendingAds.size()) {
				dispatchLoaded(pendingAds);
				pendingAds = null;
			}
		} else {
			notifyLoaded(data);
		}
	}

	@Override
	public void onAdsLoaded(List<AdEntity> datas) {
		dispatchLoaded(datas);
	}

	private void dispatchLoaded(List<AdEntity> datas) {
		// Clearing context marks the loader finished: later errors return early and further loads
		// are refused.
		context = null;
		if (listener != null) {
			listener.onAdsLoaded(datas);
		}
		if (batchCallback != null) {
			batchCallback.onBatchLoaded(datas);
		}
	}

	@Override
	public void onAdLoadError(AdEntity data, FineAdError error) {
		AdUtils.logError("onFineAdLoadError, error:" + error
				+ ", notFill:" + error.isHandled() + ", position:" + position);
		if (isBatchPending && isBatch) {
			// Ads already gathered count as the result and are delivered instead of the error.
			if (pendingAds != null && pendingAds.size() > 0) {
				dispatchLoaded(pendingAds);
				pendingAds = null;
				return;
			} else if (context == null) {
				// Reached when nothing was gathered and a result was already delivered, so the
				// late error is only logged.
				AdUtils.logInfo("empty error!");
				return;
			}
			// A handled error moves on: with items [A, B], A fails, position becomes 1 and B is
			// requested; if B fails too, position 2 finds no item and the error is reported.
			if (error != null && error.isHandled()) {
				position++;
				if (!loadNetAds()) {
					notifyLoadError(data, error);
				} else {
					AdUtils.logError("retry load ads");
				}
			} else {
				notifyLoadError(data, error);
				isBatchPending = false;
			}
		} else {
			if (error != null && error.isHandled()) {
				position++;
				AdUtils.logError("NotFill start try");
				// Retries keep the loader's mode, so batch loaders call loadNetAds even when the
				// pending flag is off.
				boolean tryNext = isBatch ? loadNetAds() : loadNetAd();
				if (!tryNext) {
					notifyLoadError(data, error);
				} else {
					AdUtils.logError("retry load ads");
				}
			} else {
				notifyLoadError(data, error);
				isBatchPending = false;
			}
		}
	}

	/**
	 * 预加载原生广告
	 */
	public void preloadNativeAds() {
		AdUtils.logDebug("preloadNativeAds adId:" + adId);
		// Always takes the batch path and ignores whether a request started; a loader built
		// without desireSize asks for 0 ads.
		loadNetAds();
	}

	@Override
	public void onAdClicked(AdEntity ad) {
		if (listener != null) {
			listener.onAdClicked(ad);
		}
	}

	private void notifyLoaded(AdEntity data) {
		context = null;
		if (listener != null) {
			listener.onAdLoaded(data);
		}
	}

	private void notifyLoadError(AdEntity data, FineAdError error) {
		context = null;
		if (listener != null) {
			listener.onAdLoadError(data, error);
		}
	}

	/**
	 * 清除回调接口
	 */
	public void clearListener() {
		// batchCallback stays in place, so batch results still reach it.
		this.listener = null;
	}

	/**
	 * 从远端加载原生广告
	 * 
	 * @return 是否已发起加载
	 */
	public boolean loadNetAd() {
		AdUtils.logError("loadNetAD adId:" + adId + ", position: "
				+ position);
		if (context == null) {
			AdUtils.logWarn("bad request! context null!");
			return false;
		}
		// A single request never gathers, so a flag left by an earlier batch call is cleared.
		isBatchPending = false;
		AdManager adManager = AdManager.getInstance(context);
		if (adManager != null) {
			AdRequestInfo info = findAdInfo(adManager, adId);
			if (info != null) {
				AdUtils.logDebug("loadNetAD info:" + info);
				// shouldLoadAd can veto the request, in which case false is returned and nothing
				// is loaded.
				if (AdUtils.shouldLoadAd(context, info)) {
					adManager.loadAd(context, null, info, this);
					return true;
				}
			} else {
				AdUtils.logError("error! FineAdInfo null!");
			}
		}
		return false;
	}

	/**
	 * 支持批量加载原生广告
	 * 
	 * @return 是否已发起加载
	 */
	public boolean loadNetAds() {
		AdUtils.logError("loadNetADs adId:" + adId + ", position: "
				+ position + ", desireSize:" + desireSize);
		if (context == null) {
			AdUtils.logWarn("bad request! context null!");
			return false;
		}
		AdManager adManager = AdManager.getInstance(context);
		if (adManager != null) {
			AdRequestInfo info = findAdInfo(adManager, adId);
			AdUtils.logDebug("loadNetADs info:" + info);
			// Unlike loadNetAd, a found item is also refused unless isSupportedAdInfo accepts it.
			if (info == null || !isSupportedAdInfo(info)) {
				AdUtils.logError("error! FineAdInfo null or not support multi");
			} else {
				if (AdUtils.shouldLoadAd(context, info)) {
					adManager.loadAd(context, info, this, desireSize);
					// 来源类型为1时，批量结果逐条回调，需要在本地汇总
					if (info.channelId == 1) {
						isBatchPending = true;
					} else {
						isBatchPending = false;
					}
					return true;
				}
			}
		}
		// Any refused request clears the flag, so later single callbacks are forwarded directly.
		isBatchPending = false;
		return false;
	}

	/**
	 * Ignores adIndex and position: returns the first item of the first group, or null when either
	 * list is missing or empty.
	 */
	public static AdRequestInfo findFirstAdInfo(AdManager adManager, String adId) {
		AdGroupInfo adGroupInfo = adManager.getAdInfo(adId);
		if (adGroupInfo != null && adGroupInfo.boothAdItems != null
				&& adGroupInfo.boothAdItems.size() > 0) {
			AdGroup adGroup = adGroupInfo.boothAdItems.get(0);
			if (adGroup != null && adGroup.adItems != null
					&& adGroup.adItems.size() > 0) {
				return adGroup.adItems.get(0);
			}
		}
		return null;
	}

	private AdRequestInfo findAdInfo(
			AdManager adManager, String placeId) {
		AdGroupInfo adGroupInfo = adManager.getAdInfo(placeId);
		if (adGroupInfo != null && adGroupInfo.boothAdItems != null
				&& adGroupInfo.boothAdItems.size() > 0) {
			// Example: adIndex 5 with 3 groups picks group 2.
			int groupIndex = adIndex % adGroupInfo.boothAdItems.size();
			AdGroup adGroup = adGroupInfo.boothAdItems.get(groupIndex);
			if (adGroup != null && adGroup.adItems != null
					&& adGroup.adItems.size() > 0) {
				// A position past the end returns null, which ends the retry chain.
				if (position >= 0 && position < adGroup.adItems.size()) {
					return adGroup.adItems.get(position);
				}
			}
		}
		return null;
	}

	// 仅当支持批量且来源类型为1、2或8时可批量加载
	private boolean isSupportedAdInfo(AdRequestInfo info) {
		// Batch loading needs the item's multi flag to be 1 and its channel to be one of the three
		// accepted values.
		if (info.multi == 1) {
			int sourceType = info.channelId;
			return (sourceType == AdInfoVo.SOURCE_FACEBOOK
					|| sourceType == 1 || sourceType == 8);
		}
		return false;
	}
}
