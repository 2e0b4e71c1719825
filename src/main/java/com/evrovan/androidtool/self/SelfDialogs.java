/*
 * Holds the dialog texts shown when a feature needs the full store app, keyed by the DIALOG_* ids,
 * in two process-wide maps: dialogEntries, and zeroDialogEntries, a parallel set whose download
 * buttons mostly read as a zero-traffic upgrade. Both maps are filled with built-in defaults at
 * class load. applyTemplate later replaces individual entries and the three display settings from
 * a DialogEntryTemplate. createSelfEntry builds the AppEntry that stands for the store app itself.
 */
package com.evrovan.androidtool.self;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.model.AppEntry;

import java.util.HashMap;

public class SelfDialogs {

	public static final int DIALOG_CACHE = 1;
	public static final int DIALOG_APK = 2;
	public static final int DIALOG_SELF_UPDATE = 3;
	public static final int DIALOG_CLICK_UPDATE = 4;
	public static final int DIALOG_PATCH = 5;
	public static final int DIALOG_INSTALL = 6;

	/**
	 * Public, static and mutable, so every reader sees changes made by applyTemplate; besides the
	 * DIALOG_* ids, key 0 holds a self-update entry.
	 */
	public static HashMap<Integer, DialogEntry> dialogEntries = new HashMap<Integer, DialogEntry>();
	public static HashMap<Integer, DialogEntry> zeroDialogEntries = new HashMap<Integer, DialogEntry>();

	/**
	 * Built-in defaults that stay in force until applyTemplate overwrites all three from a
	 * template.
	 */
	public static int downloadDialogShow = 0;
	public static int firstDialogShow = 0;
	public static int firstDialogShowInterval = 7;

	static {
		// Key 0 receives its own self-update instance, separate from the DIALOG_SELF_UPDATE one;
		// applyTemplate never writes key 0, so it always keeps the built-in text.
		dialogEntries.put(0, createSelfUpdateDialog());
		dialogEntries.put(DIALOG_CACHE, createCacheDialog());
		dialogEntries.put(DIALOG_APK, createApkManageDialog());
		dialogEntries.put(DIALOG_SELF_UPDATE, createSelfUpdateDialog());
		dialogEntries.put(DIALOG_CLICK_UPDATE, createClickUpdateDialog());
		dialogEntries.put(DIALOG_PATCH, createPatchDialog());
		dialogEntries.put(DIALOG_INSTALL, createInstallDialog());
	}

	static {
		zeroDialogEntries.put(0, createZeroSelfUpdateDialog());
		zeroDialogEntries.put(DIALOG_CACHE, createZeroCacheDialog());
		zeroDialogEntries.put(DIALOG_APK, createZeroApkManageDialog());
		zeroDialogEntries.put(DIALOG_SELF_UPDATE, createZeroSelfUpdateDialog());
		zeroDialogEntries.put(DIALOG_CLICK_UPDATE, createZeroClickUpdateDialog());
		zeroDialogEntries.put(DIALOG_PATCH, createZeroPatchDialog());
		zeroDialogEntries.put(DIALOG_INSTALL, createZeroInstallDialog());
	}

	/**
	 * Sets only packagename and name. The name is read through the MobileTools singleton, so that
	 * instance must already exist.
	 */
	public static AppEntry createSelfEntry() {
		AppEntry entry = new AppEntry();
		entry.packagename = "com.mobiletool.appstore";
		entry.name = MobileTools.getInstance().getString(R.string.selfname);
		return entry;
	}

	/**
	 * 更新dialog的模板
	 */
	public static void applyTemplate(DialogEntryTemplate template) {
		// A null template changes nothing, including the three display settings.
		if (template == null)
			return;
		if (template.apkEntry != null) {
			// The literal 2 is the DIALOG_APK slot.
			dialogEntries.put(2, template.apkEntry);
		}
		if (template.cacheEntry != null) {
			dialogEntries.put(DIALOG_CACHE, template.cacheEntry);
		}
		if (template.selfUpdateEntry != null) {
			dialogEntries.put(DIALOG_SELF_UPDATE, template.selfUpdateEntry);
		}
		if (template.clickUpdateEntry != null) {
			dialogEntries.put(DIALOG_CLICK_UPDATE, template.clickUpdateEntry);
		}
		if (template.patchEntry != null) {
			dialogEntries.put(DIALOG_PATCH, template.patchEntry);
		}
		if (template.installEntry != null) {
			dialogEntries.put(DIALOG_INSTALL, template.installEntry);
		}
		if (template.zeroApkEntry != null) {
			zeroDialogEntries.put(DIALOG_APK, template.zeroApkEntry);
		}
		if (template.zeroCacheEntry != null) {
			zeroDialogEntries.put(DIALOG_CACHE, template.zeroCacheEntry);
		}
		if (template.zeroClickUpdateEntry != null) {
			zeroDialogEntries.put(DIALOG_CLICK_UPDATE, template.zeroClickUpdateEntry);
		}
		if (template.zeroInstallEntry != null) {
			zeroDialogEntries.put(DIALOG_INSTALL, template.zeroInstallEntry);
		}
		if (template.zeroPatchEntry != null) {
			zeroDialogEntries.put(DIALOG_PATCH, template.zeroPatchEntry);
		}
		if (template.zeroSelfUpdateEntry != null) {
			zeroDialogEntries.put(DIALOG_SELF_UPDATE, template.zeroSelfUpdateEntry);
		}
		// Copied unconditionally, unlike the entries above, which are replaced only when the
		// template supplies them.
		downloadDialogShow = template.download_dialog_show;
		firstDialogShow = template.first_dialog_show;
		firstDialogShowInterval = template.first_dialog_show_interval;
	}

	/**
	 * Each create method returns a new DialogEntry with download_button_positon 0. For the cache
	 * dialog, the zero variant differs in both message and download text.
	 */
	public static DialogEntry createCacheDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "升级完整版，给手机清理垃圾，让手机运行如飞！";
		entry.downloadtext = "升级";
		entry.canceltext = "取消";
		entry.download_button_positon = 0;

		return entry;

	}

	public static DialogEntry createZeroCacheDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "使用垃圾清理功能需要升级至完整版星云手机助手，定期清理垃圾，提升手机性能！";
		entry.downloadtext = "零流量升级";
		entry.canceltext = "取消";
		entry.download_button_positon = 0;

		return entry;

	}

	/**
	 * The patch dialog's normal and zero variants set identical values in every field.
	 */
	public static DialogEntry createPatchDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "建议升级完整版助手，升级后可使用省流量更新，省流量，速度快！";
		entry.downloadtext = "升级后更新";
		entry.canceltext = "仅更新";
		entry.download_button_positon = 0;

		return entry;

	}

	public static DialogEntry createZeroPatchDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "建议升级完整版助手，升级后可使用省流量更新，省流量，速度快！";
		entry.downloadtext = "升级后更新";
		entry.canceltext = "仅更新";
		entry.download_button_positon = 0;

		return entry;

	}

	/**
	 * The install dialog's normal and zero variants are identical field for field.
	 */
	public static DialogEntry createInstallDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "建议升级完整版助手，升级后抢先下载最新的软件游戏！";
		entry.downloadtext = "升级后安装";
		entry.canceltext = "仅安装";
		entry.download_button_positon = 0;

		return entry;

	}

	public static DialogEntry createZeroInstallDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "建议升级完整版助手，升级后抢先下载最新的软件游戏！";
		entry.downloadtext = "升级后安装";
		entry.canceltext = "仅安装";
		entry.download_button_positon = 0;

		return entry;

	}

	/**
	 * The zero variant of this dialog differs only in downloadtext.
	 */
	public static DialogEntry createApkManageDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "使用安装包管理功能需要升级至完整版星云手机助手，清理无用安装包，释放手机空间！";
		entry.downloadtext = "立即体验";
		entry.canceltext = "取消";
		entry.download_button_positon = 0;

		return entry;

	}

	public static DialogEntry createZeroApkManageDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "温馨提示";
		entry.message = "使用安装包管理功能需要升级至完整版星云手机助手，清理无用安装包，释放手机空间！";
		entry.downloadtext = "零流量升级";
		entry.canceltext = "取消";
		entry.download_button_positon = 0;

		return entry;

	}

	/**
	 * The zero variant of this dialog differs only in downloadtext.
	 */
	public static DialogEntry createClickUpdateDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "升级提示";
		entry.message = "您可升级完整版手机助手：\n 1、强大的垃圾清理功能，提升手机性能  \n 2、安装包管理，时刻给手机瘦身 \n 3、抢先下载最新的软件和游戏，应有尽有！";
		entry.downloadtext = "立即体验";
		entry.canceltext = "取消";
		entry.download_button_positon = 0;

		return entry;

	}

	public static DialogEntry createZeroClickUpdateDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "升级提示";
		entry.message = "您可升级完整版手机助手：\n 1、强大的垃圾清理功能，提升手机性能  \n 2、安装包管理，时刻给手机瘦身 \n 3、抢先下载最新的软件和游戏，应有尽有！";
		entry.downloadtext = "零流量升级";
		entry.canceltext = "取消";
		entry.download_button_positon = 0;

		return entry;

	}

	/**
	 * Used for both key 0 and DIALOG_SELF_UPDATE; its zero variant differs only in downloadtext.
	 */
	public static DialogEntry createSelfUpdateDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "发现新版本";
		entry.message = "1、全新垃圾清理功能，给手机清理加速。 \n 2、新增省流量更新，省流量、速度快！ \n 3、搜索优化，优质软件游戏一搜即达！ 4、更多体验优化";
		entry.downloadtext = "立即体验";
		entry.canceltext = "以后再说";
		entry.download_button_positon = 0;

		return entry;

	}

	public static DialogEntry createZeroSelfUpdateDialog() {
		DialogEntry entry = new DialogEntry();

		entry.title = "发现新版本";
		entry.message = "1、全新垃圾清理功能，给手机清理加速。 \n 2、新增省流量更新，省流量、速度快！ \n 3、搜索优化，优质软件游戏一搜即达！ 4、更多体验优化";
		entry.downloadtext = "零流量升级";
		entry.canceltext = "以后再说";
		entry.download_button_positon = 0;

		return entry;

	}
}
