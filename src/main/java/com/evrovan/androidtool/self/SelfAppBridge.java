/*
 * Builds and sends intents that hand work to a separate store app, which is identified by the
 * package com.mobiletool.appstore and the action com.mobiletool.appstore.action.sdk, and it finds
 * or installs that app's APK. Most launchers wrap their real target as a JSON string under the
 * sendingintent extra, made by buildActionJson, and parseActionJson turns such a string back into
 * an Intent aimed at the receiving app's own package. Update launches also carry a patch extra, a
 * JSON array of package and md5 pairs looked up in PatchManager. Installation first searches
 * DownloadManager's tasks for a store APK and only then falls back to a bundled file.
 */
package com.evrovan.androidtool.self;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.PatchManageDao;
import com.evrovan.androidtool.appmanage.PatchManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.ApkInstaller;
import com.evrovan.androidtool.util.StorageDirs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** * 跟市场进行通信的一些协议定义，还有静态方法 */
public class SelfAppBridge {

	/**
	 * Values returned by getAppStoreStatus, which as written yields only STATUS_INSTALLED or
	 * STATUS_ABSENT.
	 */
	public static int STATUS_ABSENT = 0;//没安装市场
	public static int STATUS_OUTDATED = 1;//安装的市场版本过旧
	public static int STATUS_INSTALLED = 2;//支持对应的功能

    public static int MIN_VERSION_CODE = 340;

	/**
	 * Keys inside the JSON that buildActionJson writes and parseActionJson reads; the last three
	 * match the intent extra names that the launchers below write as literals.
	 */
	public static final String KEY_ACTION = "action";
	public static final String KEY_CLASS = "class";
    public static final String KEY_EXTRA_NAME = "extra_name";
    public static final String KEY_EXTRA_VALUE = "extra_value";
	public static final String KEY_EXTRA = "extra";
	public static final String KEY_TYPE = "type";
    public static final String KEY_SENDING_INTENT = "sendingintent";
    public static final String KEY_PATCH = "patch";
    public static final String KEY_FROM = "from";

	/**
	 * Set once at class load: true only on API levels below 8.
	 */
	public static final boolean IS_PRE_FROYO;
	static {
        int version = Build.VERSION.SDK_INT;
        IS_PRE_FROYO = version < 8;
    }
	
	public static final String TYPE_DOWNLOAD = "download";
	public static final String TYPE_UPDATE = "update";
	public static final String TYPE_ALL_UPDATE = "allupdate";
	
	public static final String KEY_APP_ID = "app_id";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_PENDING = 1;
    public static final int RESULT_FAILED = 2;

    /**
     * Resolved once at class load from StorageDirs.getApkDir(); this is the bundled fallback that
     * hasInstallerApk checks and installLocalApk installs.
     */
    private static final String APK_PATH = new File(StorageDirs.getApkDir(), "mobiletool.apk").getAbsolutePath();

    /**
     * True at once if the bundled file exists; otherwise scans the download tasks for a store
     * AppEntry with status 110. As a side effect, any such task whose file is gone is deleted from
     * DownloadManager and the scan continues, so a call can shrink the download list even when it
     * returns false.
     */
    public static boolean hasInstallerApk() {
        File file = new File(APK_PATH);
        if (file.exists())
            return true;
        List<DownloadManager.DownloadTask> infos = DownloadManager.getInstance().queryAll();
        for (DownloadManager.DownloadTask info: infos) {
            if (info.status == 110 &&
                    info.entry != null && info.entry instanceof AppEntry) {
                AppEntry entry = (AppEntry) info.entry;
                if ("com.mobiletool.appstore".equalsIgnoreCase(entry.packagename)) {
                    if (!new File(info.filePath).exists()) {
                        DownloadManager.getInstance().delete(entry);
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The lint suppression covers setReadable(boolean, boolean), an API 9 call that is reached
     * only when SDK_INT is above 8.
     */
    @SuppressLint("NewApi")
	public static void installLocalApk() {
         // A downloaded store APK with status 110 whose file still exists wins over the bundled
         // one; the first match is installed and the method returns.
         List<DownloadManager.DownloadTask> infos = DownloadManager.getInstance().queryAll();
        for (DownloadManager.DownloadTask info: infos) {
            if (info.entry != null && info.entry instanceof AppEntry) {
                AppEntry entry = (AppEntry) info.entry;
                if (info.status == 110 &&
                        "com.mobiletool.appstore".equalsIgnoreCase(entry.packagename) &&
                        new File(info.filePath).exists()) {
                    ApkInstaller.install(info.filePath);
                    return;
                }
            }
        }
        
        // fall back to the bundled apk
        if (APK_PATH != null) {
            File bundledFile = new File(APK_PATH);
            if (bundledFile.exists()) {
                // make it readable
            	boolean isFinish = false;
            	// The bundled file is made world-readable before it is installed, through
            	// setReadable on API 9 and up and through chmod on older devices; if that step
            	// reports failure, nothing is installed and no error reaches the caller.
            	if( Build.VERSION.SDK_INT > 8 )
            		isFinish = bundledFile.setReadable(true, false);
            	else
            		isFinish = makeApkReadable();
                if (isFinish) {
                    ApkInstaller.install(APK_PATH);
                }
            }
        }
    }

    /**
     * Runs chmod 644 on the bundled APK and waits for it to finish; exit code 0 gives true, while
     * an IOException or an interrupt leaves result at -1 and gives false.
     */
    private static boolean makeApkReadable() {
        int result = -1;
        try {
            String cmd = "chmod 644 " + APK_PATH;
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(cmd);
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return  result == 0;
    }

	/**
	 * 打开市场清理页面，市场不存在的话这个调用无效
	 */
	public static void openCleanCache(Context context) {

		// The target activity depends on the installed store's versionCode: for example 390
		// selects clean.CleanCacheActivity, while 385 or lower selects the older class path. If
		// the store is not installed, getPackageInfo throws NameNotFoundException, which is
		// caught, and nothing is launched.
		Intent intent = new Intent("com.mobiletool.appstore.action.sdk");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 注意添加的两个flag
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   // 注意添加的两个flag
		intent.putExtra("from", "market");

        try {
            // versionCode大于385时走com.sogou.androidtool.clean.CleanCacheActivity，否则走com.sogou.androidtool.CleanCacheActivity
            if (MobileTools.getInstance().getPackageManager().getPackageInfo("com.mobiletool.appstore", 0).versionCode > 385) {
                intent.putExtra("sendingintent", SelfAppBridge.buildActionJson(null, "com.evrovan.androidtool.clean.CleanCacheActivity", null));
            } else {
                intent.putExtra("sendingintent", SelfAppBridge.buildActionJson(null, "com.evrovan.androidtool.CleanCacheActivity", null));
            }
            MobileTools.getInstance().startActivity(intent);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Same envelope as openCleanCache, but the target class is fixed and no version check or
	 * exception handling is done.
	 */
	public static void openApkManage(Context context) {

		Intent intent = new Intent("com.mobiletool.appstore.action.sdk");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 注意添加的两个flag
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   // 注意添加的两个flag
		intent.putExtra("from", "market");
		intent.putExtra("sendingintent", SelfAppBridge.buildActionJson(null, "com.evrovan.androidtool.activity.ApkManageActivity", null));

		MobileTools.getInstance().startActivity(intent);
    }

	public static void openSplash(Context context) {

		Intent intent = new Intent("com.mobiletool.appstore.action.sdk");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 注意添加的两个flag
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   // 注意添加的两个flag
		intent.putExtra("from", "market");
		intent.putExtra("sendingintent", SelfAppBridge.buildActionJson(null, "com.evrovan.androidtool.SplashActivity", null));

		MobileTools.getInstance().startActivity(intent);
    }
	
	/**
	 * Counts only activities from the store package that answer the sdk action with
	 * MATCH_DEFAULT_ONLY, compared case-insensitively; another app answering the same action does
	 * not count.
	 */
	public static int getAppStoreStatus(Context context) {
	   final Intent sdkIntent = new Intent("com.mobiletool.appstore.action.sdk");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(sdkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info: infos) {
            if (info.activityInfo != null && "com.mobiletool.appstore".equalsIgnoreCase(info.activityInfo.packageName)) {
            	return STATUS_INSTALLED;
            }
        }
        return STATUS_ABSENT;
    }
	
	public static boolean isAppStoreInstalled(Context context) {
       return getAppStoreStatus(context) == STATUS_INSTALLED;
    }

	/**
	 * Null action or class is simply omitted. Params become an array of {extra_name, extra_value}
	 * objects whose text is stored as a string under extra, so the array is encoded twice. For
	 * example, class X with {type: download} gives
	 * {"class":"X","extra":"[{\"extra_name\":\"type\",\"extra_value\":\"download\"}]"}. Array
	 * order follows HashMap iteration and is not fixed. On JSONException, whatever was built so
	 * far is returned.
	 */
	public static String buildActionJson(String action, String clzName,
			HashMap<String, Object> params) {
		JSONObject json = new JSONObject();
		try {
			if (action != null)
				json.put(KEY_ACTION, action);
			if (clzName != null)
				json.put(KEY_CLASS, clzName);

			if (params != null) {

				JSONArray array = new JSONArray();
				Iterator<String> keyIter = params.keySet().iterator();
				while (keyIter.hasNext()) {
					String key = keyIter.next();
					Object value = params.get(key);

					JSONObject item = new JSONObject();
					item.put(KEY_EXTRA_NAME, key);
					item.put(KEY_EXTRA_VALUE, value);

					array.put(item);
				}
				json.put(KEY_EXTRA, array.toString());
			}
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * The intent a "sendingintent" payload (see buildActionJson) names, in this app's package; null
	 * when there is no payload or it does not parse.
	 */
	public static Intent parseActionJson(Context context, String sending) {
		if (sending == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(sending);
			// A missing action gives optString's null default and therefore an Intent with no
			// action. A class name is resolved against this context's package; without one,
			// setPackage still keeps the intent inside this app.
			Intent intent = new Intent(json.optString(KEY_ACTION, null));
			if (json.has(KEY_CLASS)) {
				intent.setClassName(context, json.getString(KEY_CLASS));
			} else {
				intent.setPackage(context.getPackageName());
			}
			// extra holds the array as a string (see buildActionJson), so it is parsed a second
			// time; "[]" makes a missing extra yield no extras.
			JSONArray extras = new JSONArray(json.optString(KEY_EXTRA, "[]"));
			for (int i = 0; i < extras.length(); i++) {
				JSONObject item = extras.getJSONObject(i);
				Object value = item.opt(KEY_EXTRA_VALUE);
				// Integer values become int extras and every other non-null value becomes a
				// String, so a Long 5000000000 arrives as "5000000000". A param that was null
				// never reaches this point, because JSONObject.put with null removes the key, so
				// opt returns null and the extra is skipped.
				if (value instanceof Integer) {
					intent.putExtra(item.getString(KEY_EXTRA_NAME), (Integer) value);
				} else if (value != null) {
					intent.putExtra(item.getString(KEY_EXTRA_NAME), String.valueOf(value));
				}
			}
			return intent;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Launch the App Detail page for given app
	 */
	public static void openAppDetail(AppEntry entry) {
		// Integer.parseInt throws NumberFormatException for a null or non-numeric appid before
		// anything is launched.
		Intent detailIntent = new Intent("com.mobiletool.appstore.action.appdetail");
		detailIntent.putExtra(KEY_APP_ID, Integer.parseInt(entry.appid));
		detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意添加的两个flag
		detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 注意添加的两个flag
		MobileTools.getInstance().startActivity(detailIntent);
	}

	/**
	 * Wraps an appdetail action for the store. app_id goes in as an Integer, so parseActionJson
	 * delivers it as an int extra; Integer.valueOf throws on a non-numeric appid.
	 */
	public static void startDownload(AppEntry entry) {
		Intent intent = new Intent("com.mobiletool.appstore.action.sdk");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意添加的两个flag
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 注意添加的两个flag
		intent.putExtra("from", "market");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "download");
		params.put("app_id", Integer.valueOf(entry.appid));
		params.put("startDownload", 2);
		params.put("from", "market");
		intent.putExtra("sendingintent", SelfAppBridge.buildActionJson("com.mobiletool.appstore.action.appdetail", null, params));
		MobileTools.getInstance().startActivity(intent);
	}

	/**
	 * Unlike startDownload, app_id is put as the raw String, so after parseActionJson it arrives
	 * as a String extra. The patch extra lists this app's patch when one is recorded, and "[]"
	 * otherwise.
	 */
	public static void startUpdate(AppEntry entry) {
		Intent intent = new Intent("com.mobiletool.appstore.action.sdk");
		intent.putExtra("from", "market");
		intent.putExtra("patch", buildPatchJson(entry));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "update");
		params.put("app_id", entry.appid);
		params.put("startDownload", 2);
		params.put("from", "market");
		intent.putExtra("sendingintent", SelfAppBridge.buildActionJson("com.mobiletool.appstore.action.update", null, params));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意添加的两个flag
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 注意添加的两个flag
		MobileTools.getInstance().startActivity(intent);
	}

	/**
	 * Carries no app_id; the patch extra covers every entry in updates that has a recorded patch.
	 */
	public static void startBatchUpdate(List<AppEntry> updates) {
		Intent intent = new Intent("com.mobiletool.appstore.action.sdk");
		intent.putExtra("from", "market");
		intent.putExtra("patch", buildBatchPatchJson(updates));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "allupdate");
		params.put("from", "market");
		intent.putExtra("sendingintent", SelfAppBridge.buildActionJson("com.mobiletool.appstore.action.update", null, params));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意添加的两个flag
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 注意添加的两个flag
		MobileTools.getInstance().startActivity(intent);
	}

	/**
	 * Yields at most one element, and only when entry.patch is non-null and PatchManager holds a
	 * record for the package; the md5 comes from that record, not from the entry.
	 */
	private static String buildPatchJson(AppEntry entry) {
		JSONArray array = new JSONArray();
		if (entry.patch != null) {
			PatchManageDao.PatchEntity patchEntity = PatchManager.getInstance().getPatchEntry(entry.packagename);
			if (patchEntity != null) {
				JSONObject json = new JSONObject();
				try {
					json.put("pkg", entry.packagename);
					json.put("md5", patchEntity.md5);
					array.put(json);
				} catch (JSONException e) {
				}
			}
		}
		return array.toString();
	}

	private static String buildBatchPatchJson(List<AppEntry> updates) {
		JSONArray array = new JSONArray();
		// Order follows the list. For example, with three entries where only the second has a
		// patch and a PatchManager record, the result is a one-element array.
		for (int i = 0, N = updates.size(); i < N; i++) {
			AppEntry entry = updates.get(i);
			if (entry.patch != null) {
				PatchManageDao.PatchEntity patchEntity = PatchManager.getInstance().getPatchEntry(entry.packagename);
				if (patchEntity != null) {
					JSONObject json = new JSONObject();
					try {
						json.put("pkg", entry.packagename);
						json.put("md5", patchEntity.md5);
						array.put(json);
					} catch (JSONException e) {
					}
				}
			}
		}
		return array.toString();
	}

}
