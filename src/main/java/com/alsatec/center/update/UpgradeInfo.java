/*
 * Holds the details of an available app update: package name, version code and name, download
 * address and change text. Gson fills the fields from JSON using the names in the annotations.
 * save and load copy the same five values to and from the private SharedPreferences file
 * "upgrade", under keys equal to those JSON names, and load treats a stored non-empty package name
 * as the sign that a record exists.
 */
package com.alsatec.center.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

/**
 * 升级信息
 */
public class UpgradeInfo  {
	/**
	 * 最新apk的版本代码
	 */
	@SerializedName("versionCode")
	private int versionCode = 0;
	/**
	 * apk包名
	 */
	@SerializedName("pacakageName")
	private String packageName = "";
	
	/**
	 * 最新apk的版本名称
	 */
	@SerializedName("versionName")
	private String versionName = "";
	/**
	 * 下载地址
	 */
	@SerializedName("downloadURL")
	private String downloadUrl = "";
	/**
	 * 升级内容
	 */
	@SerializedName("upgradeContent")
	private String upgradeContent = "";

	public UpgradeInfo() {
		super();
	}

	/**
	 * The other fields keep their defaults: version code 0 and empty strings.
	 */
	public UpgradeInfo(String packageName) {
		super();
		this.packageName = packageName;
	}

	/**
	 * 设置下载地址
	 * 
	 * @param downloadUrl
	 *            下载地址
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * 获取下载地址
	 * 
	 * @return 下载地址
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * 设置版本代码
	 * 
	 * @param versionCode
	 *            版本代码
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * 获取版本代码
	 * 
	 * @return 版本代码
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * 设置新的apk包名
	 * 
	 * @param packageName
	 *            新的apk包名
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * 获取新的apk包名
	 * 
	 * @return 新的apk包名
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * 设置新的版本名称
	 * 
	 * @param versionName
	 *            新的版本名称
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * 获取新的版本名称
	 * 
	 * @return 新的版本名称
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * 设置升级内容
	 * 
	 * @param upgradeContent
	 *            升级内容
	 */
	public void setUpgradeContent(String upgradeContent) {
		this.upgradeContent = upgradeContent;

	}

	/**
	 * 获取升级内容
	 * 
	 * @return 升级内容
	 */
	public String getUpgradeContent() {
		return upgradeContent;
	}

	/**
	 * Leaves out upgradeContent, so two instances that differ only in change text print alike.
	 */
	public String toString() {
		return "__pacakageName:" + packageName + "__versionName" + versionName
				+ "__versionCode:" + versionCode + "__downloadURL:"
				+ downloadUrl ;
	}
	
	/**
	 * 保存升级信息
	 * @param context  Context
	 * @param info  UpgradeInfo
	 */
	public static void save(Context context,UpgradeInfo info){
		// Each call writes all five keys, so the file holds only the latest saved record.
		SharedPreferences.Editor editor =  context.getApplicationContext().getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit();
		editor.putInt("versionCode", info.versionCode);
		editor.putString("pacakageName", info.packageName);
		editor.putString("versionName", info.versionName);
		editor.putString("downloadURL", info.downloadUrl);
		editor.putString("upgradeContent", info.upgradeContent);
		// commit writes synchronously before returning, so a load right after sees the new values,
		// but the calling thread waits for the write.
		editor.commit();
	}
	
	public static UpgradeInfo load(Context context){
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences("upgrade", Context.MODE_PRIVATE);
		String pkgName  = sp.getString("pacakageName",null);
		// A missing or empty package name is treated as no record, and null is returned rather
		// than an object of defaults.
		if(null!=pkgName && !pkgName.equals("")){
			UpgradeInfo ui = new UpgradeInfo(pkgName);
			// Missing keys come back as 0 for the code and null for the strings, not the empty
			// strings the field initializers use.
			ui.setVersionCode(sp.getInt("versionCode", 0));
			ui.setVersionName(sp.getString("versionName", null));
			ui.setDownloadUrl(sp.getString("downloadURL", null));
			ui.setUpgradeContent(sp.getString("upgradeContent", null));
			return ui;
		}
		return null;
	}
}
