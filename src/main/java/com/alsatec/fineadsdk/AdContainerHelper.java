package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.model.AdEntity;

/**
 * 辅助获取渲染View
 * 
 * 
 */
public class AdContainerHelper {

	/**
	 * 获取渲染View
	 * 
	 * @param context
	 *            上下文
	 * @param defaultGroup
	 *            要添加的容器
	 * @param ad
	 *            广告实体
	 * @return 返回传入的容器
	 */
	public static ViewGroup resolveGroup(Context context,
			ViewGroup defaultGroup, AdEntity ad) {
		// Always returns defaultGroup unchanged; context and ad are not used.
		return defaultGroup;
	}

}
