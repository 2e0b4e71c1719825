/*
 * Finds installed apps that register a receiver for the push service broadcast action, reports
 * their package names as RSA-encrypted text, maps app ids to packages, and decides whether this
 * app's push service should stop in favour of another. Asynchronous results are delivered through
 * LiveData: getAllPushApps queries the package manager on an AsyncTask, and the main-thread
 * variants observe that LiveData once, remove their observer, and post a derived value.
 * shouldStopSelf caches this app's priority in the "push_service_setting" preferences, then
 * compareWithAllApps reads each other new-style app's enabled flag and priority over IPC and posts
 * true when one outranks this app. Priority comes from the manifest SdkVersion metadata plus one
 * for system apps, and is -1 when the required permissions or an exported, enabled PushService are
 * missing.
 */
package com.evrovan.udp.push.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.PushService;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.ipc.IPCManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PushSDKUtil {

	/**
	 * Every entry must appear among the manifest's requested permissions for checkAppPermission to
	 * pass, and the match ignores case.
	 */
	private static final String[] permissions = {
		android.Manifest.permission.INTERNET, 
		android.Manifest.permission.READ_PHONE_STATE,
		android.Manifest.permission.ACCESS_NETWORK_STATE,
		android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
		android.Manifest.permission.VIBRATE,
		android.Manifest.permission.WRITE_SETTINGS, 
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.ACCESS_WIFI_STATE,
		android.Manifest.permission.GET_TASKS
	};

	/**
	 * 获取集成了Push SDK的所有App列表
	 */
	public static List<ResolveInfo> getAllPushAppsInWorkerThread(Context context) {
		if (context == null) {
			return null;
		}

		Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
		// Runs the query synchronously on the calling thread; each match is an app that declares a
		// receiver for this action.
		return context.getPackageManager().queryBroadcastReceivers(intent, 0);
	}

	/**
	 * 获取集成了Push SDK的所有App列表
	 */
	public static LiveData<List<ResolveInfo>> getAllPushApps(final Context context) {
		final MutableLiveData<List<ResolveInfo>> result = new MutableLiveData<>();

		// A null context still gets a LiveData back, posted with null so that observers fire once.
		if (context == null) {
			result.postValue(null);
			return result;
		}

		// The query runs in doInBackground; onPostExecute runs on the main thread and posts the
		// list, so observers only see it after the query ends.
		AsyncTask<Void, Void, List<ResolveInfo>> asyncTask = new AsyncTask<Void, Void, List<ResolveInfo>>() {
			@Override
			protected List<ResolveInfo> doInBackground(Void... params) {
				Intent intent = new Intent("com.evrovan.pushservice.action.METHOD");
				return context.getPackageManager().queryBroadcastReceivers(intent, 0);
			}

			@Override
			protected void onPostExecute(List<ResolveInfo> resolveInfos) {
				result.postValue(resolveInfos);
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
		// requested to keep this query from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			asyncTask.execute();
		}
		return result;
	}

	/**
	 * 获取集成了Push SDK的所有App的包名
	 */
	public static String getAllPushAppPackages(List<ResolveInfo> resolveInfos) {
		// A null list gives null, while an empty list, or one holding only nulls, gives the empty
		// string without encryption.
		if (resolveInfos == null) {
			return null;
		}

		String allPackageNames = "";
		// Each package name gets a trailing comma, so [a.b, c.d] builds "a.b,c.d," before
		// trimming.
		for (ResolveInfo loopItem : resolveInfos) {
			if (loopItem != null) {
				allPackageNames += loopItem.activityInfo.packageName + ",";
			}
		}
		// A length above one means at least one name was added; the last comma is dropped and the
		// text is encrypted with the built-in public key, giving Base64 blocks joined by '|', or
		// null or "" if encryption fails.
		if (allPackageNames != null && allPackageNames.length() > 1) {
			allPackageNames = allPackageNames.substring(0, allPackageNames.length() - 1);
			allPackageNames = RSACoder.encryptByPublicKey(allPackageNames.getBytes(),
					RSACoder.PUBLIC_KEY);
		}

		return allPackageNames;
	}

	/**
	 * 获取集成了Push SDK的所有App的包名
	 */
	public static LiveData<String> getAllPushAppPackagesInMainThread(final Context context) {
		final MutableLiveData<String> result = new MutableLiveData<>();

		// getAllPushApps runs before the null check; with a null context it posts null itself, but
		// no observer is attached here and null is posted directly.
		final LiveData<List<ResolveInfo>> allPushApps = getAllPushApps(context);
		if (context == null) {
			result.postValue(null);
			return result;
		}

		// observeForever needs no lifecycle owner; the observer removes itself on the first value,
		// so the derived string is posted only once.
		allPushApps.observeForever(new Observer<List<ResolveInfo>>() {
			@Override
			public void onChanged(@Nullable List<ResolveInfo> resolveInfos) {
				allPushApps.removeObserver(this);
				result.postValue(getAllPushAppPackages(resolveInfos));
			}
		});

		return result;
	}

	/**
	 * 获取集成了Push SDK的所有App的包名
	 */
	public static String getAllPushAppPackagesInWorkerThread(Context context) {
		if (context == null) {
			return null;
		}

		return getAllPushAppPackages(getAllPushAppsInWorkerThread(context));
	}

	/**
	 * 清除绑定状态
	 */
	public static void clearAllAppBindStatus(Context context) {
        // clear() removes every entry in the push_service_setting_bind preferences, and apply()
        // writes them asynchronously.
        PreferencesUtil.getPreferences(context, "push_service_setting_bind").edit().clear().apply();
	}

	/**
	 * Reads each push app's appid from its own push_service_setting preferences through a package
	 * context, falling back to the integer appid manifest metadata. Every appid seen is added to
	 * the shared PushSDK app map, where the first package keeps a duplicate id, while the last
	 * package matching the argument becomes the result. Any exception ends the scan and returns
	 * what was found so far.
	 */
	private static String findPackageByAppid(String appid, Context context, List<ResolveInfo> resolveInfos) {
		if (resolveInfos == null || context == null) {
			return null;
		}

		String resultPackage = null;
		Iterator<ResolveInfo> iterator = resolveInfos.iterator();
		ResolveInfo loopItem;
		ApplicationInfo packageInfo;
		String loopAppid;
		HashMap<String, String> appMap = PushSDK.getInstantce(context).getAppMap();
		try {
			while (iterator.hasNext()) {
				loopItem = iterator.next();
				if (loopItem == null) {
					continue;
				}
				String packageName = loopItem.activityInfo.packageName;
				// CONTEXT_IGNORE_SECURITY allows a context for another package; an unknown package
				// throws, which ends the whole loop through the catch.
				Context otherContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				if (otherContext == null) {
					continue;
				}

				loopAppid = PreferencesUtil.getPreferences(otherContext, packageName,
						"push_service_setting").getString("appid", null);
				if (TextUtils.isEmpty(loopAppid)) {
					packageInfo = otherContext.getPackageManager().getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
					// getInt falls back to 0, so an app without appid metadata is recorded as "0"
					// rather than skipped.
					loopAppid = (packageInfo.metaData == null ? 0
							: packageInfo.metaData.getInt("appid", 0)) + "";
				}
				if (!TextUtils.isEmpty(loopAppid)) {
					if (loopAppid.equals(appid)) {
						resultPackage = packageName;
					}
					if (!appMap.containsKey(loopAppid)) {
						appMap.put(loopAppid, packageName);
					}
				}
			}
		} catch (Exception e) {
			if (Constants.DEBUG)
				e.printStackTrace();
		}

		return resultPackage;
	}

	/**
	 * 根据Appid查找包名
	 */
	@MainThread
	public static LiveData<String> findPackageByAppidInMainThread(final String appid, final Context context) {
		final MutableLiveData<String> packageName = new MutableLiveData<>();
		if (TextUtils.isEmpty(appid) || context == null) {
			// setValue rather than postValue because this runs on the main thread, so an empty
			// appid or a null context delivers null synchronously.
			packageName.setValue(null);
			return packageName;
		}

		final LiveData<List<ResolveInfo>> appList = getAllPushApps(context);
		appList.observeForever(new Observer<List<ResolveInfo>>() {
			@Override
			public void onChanged(@Nullable List<ResolveInfo> resolveInfos) {
				appList.removeObserver(this);
				// findPackageByAppid runs here on the main thread, once the list arrives from the
				// background query.
				packageName.setValue(findPackageByAppid(appid, context, resolveInfos));
			}
		});

		return packageName;
	}

	/**
	 * Answers asynchronously whether this app's push service should stop: true for a null context,
	 * a disabled service or any exception, and otherwise the outcome of the priority comparison.
	 * The package query itself runs on the calling thread.
	 */
	public static LiveData<Boolean> shouldStopSelf(Context context, Handler mainThreadHandler) {

		final MutableLiveData<Boolean> result = new MutableLiveData<>();
		if (context == null) {
			result.postValue(true);
			return result;
		}

		try {
			// 缓存Priority，为0时才重新计算
			SharedPreferences preferences = PreferencesUtil.getPreferences(context, "push_service_setting");
			long localPriority = preferences.getLong("priority", 0);
			// Zero means not yet computed; a -1 from failed config checks is cached as well and is
			// not recomputed on later calls.
			if (localPriority == 0) {
				localPriority = PushSDKUtil.getPushServicePriority(context);
				preferences.edit().putLong("priority", localPriority).apply();
			}

			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Without metadata the enabled check is skipped and the service counts as enabled.
			if (appInfo != null && appInfo.metaData != null) {
				// The manifest default, true when absent, is the fallback for the stored enabled
				// setting.
				boolean dftPushServiceEnabled = appInfo.metaData.getBoolean(
						"PushServiceEnabledDefault", true);
				boolean pushServiceEnabled = PreferencesUtil.getPushServiceEnabledStatus(context,
						dftPushServiceEnabled);
				if (!pushServiceEnabled) {
					result.postValue(true);
					return result;
				}
			}

			List<ResolveInfo> allPushApps = getAllPushAppsInWorkerThread(context);
			// compareWithAllApps may post later from main-thread callbacks, so the returned
			// LiveData can still be empty when this method returns.
			compareWithAllApps(context, allPushApps, result, localPriority);
		} catch (Exception e) {
			result.postValue(true);
		}

		return result;
	}

	/**
	 * Posts false when there is at most one push app or no other new-style app can be inspected.
	 * Otherwise packagesNeedBind holds the apps not yet answered, and each IPC callback removes
	 * its package. The first app with a higher priority, or an equal one where decideByPackageName
	 * returns 2, posts true and clears the set, so later callbacks only release their retrievers.
	 * The callback that empties the set without such a winner posts false and holds this app's
	 * retriever.
	 */
	private static void compareWithAllApps(final Context context, List<ResolveInfo> allPushApps,
			final MutableLiveData<Boolean> shouldStopSelf, final long localPriority) {
		try {
			// The pair holds old apps first and new apps second; a null pair makes the service
			// stop.
			Pair splitedApps = Utils.splitOldAndNew(context, allPushApps);
			if (splitedApps == null) {
			    shouldStopSelf.postValue(true);
				return;
			}

			List<ResolveInfo> allOldAppArray = (List<ResolveInfo>) splitedApps.first;
			List<ResolveInfo> allNewAppArray = (List<ResolveInfo>) splitedApps.second;
			// A total of at most one push app, such as this app alone, leaves nothing to yield to.
			if (splitedApps != null && allOldAppArray.size() + allNewAppArray.size() <= 1) {
			    shouldStopSelf.postValue(false);
				return;
			}

			/*
			 * 假如列表中有别的App优先级更高，就stop本身
			 * 假如没有，就不stop
			 */

            final Set<String> packagesNeedBind = new HashSet<>();
            List<Pair<Context, ApplicationInfo>> otherAppInfoList = new ArrayList<>();
			for (ResolveInfo loopItem : allNewAppArray) {
				String otherPackageName = loopItem.activityInfo.packageName;
				// This app is skipped, so otherAppInfoList holds only other apps.
				if (context.getPackageName().equals(otherPackageName)) {
					continue;
				}

				Context otherContext = context.createPackageContext(otherPackageName,
						Context.CONTEXT_IGNORE_SECURITY);
				if (otherContext == null) {
					continue;
				}

				final ApplicationInfo appInfo = context
						.getPackageManager().getApplicationInfo(
								otherContext.getPackageName(),
								PackageManager.GET_META_DATA);
				if (appInfo == null) {
					continue;
				}
                // Every package enters the set before any callback runs, because callbacks are
                // only posted in the loop below, which is what lets an empty set mean "all
                // answered".
                packagesNeedBind.add(otherPackageName);
                otherAppInfoList.add(new Pair<>(otherContext, appInfo));
			}
			// No other new app could be resolved, so no comparison can take place.
			if (otherAppInfoList.isEmpty()) {
                shouldStopSelf.postValue(false);
			    return;
            }


			for (final Pair<Context, ApplicationInfo> contextAppInfoPair : otherAppInfoList) {
                final Context otherContext = contextAppInfoPair.first;
                final ApplicationInfo appInfo = contextAppInfoPair.second;
                final String otherPackageName = otherContext.getPackageName();
                // The retriever arrives through LiveData; the observer is attached inside a
                // main-thread Runnable because observeForever must be called on the main thread.
                final LiveData<IConfigRetriever> configRetrieverLiveData = IPCManager.getInstance(context).getConfigRetriever(otherContext);

                // 全部放到主线程中执行
                Utils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        configRetrieverLiveData.observeForever(new Observer<IConfigRetriever>() {
                            @Override
                            public void onChanged(@Nullable IConfigRetriever configRetriever) {
                                // Removed on the first value so that each app is evaluated once.
                                configRetrieverLiveData.removeObserver(this);

                                // An empty set means a decision was already posted, so the
                                // retriever is only released.
                                if (packagesNeedBind.isEmpty()) {
                                    IPCManager.getInstance(context).releaseConfigRetriever(
                                            otherPackageName, configRetriever, true);
                                    return;
                                }

                                packagesNeedBind.remove(otherPackageName);

                                boolean otherPushServiceEnabled;
                                long otherPriority;

                                // Without metadata the enabled check is skipped and only priority
                                // decides.
                                if (appInfo.metaData != null) {
                                    // Both branches read push_service_enabled remotely and differ
                                    // only in the fallback: false when the manifest default is
                                    // false, true otherwise. A null retriever or a remote failure
                                    // counts as disabled.
                                    if (!appInfo.metaData
                                            .getBoolean(
                                                    "PushServiceEnabledDefault",
                                                    true)) {
                                        try {
                                            otherPushServiceEnabled = configRetriever == null ? false
                                                    : configRetriever
                                                    .getConfigBoolean1(
                                                            "push_service_setting",
                                                            "push_service_enabled",
                                                            false);
                                        } catch (RemoteException e1) {
                                            otherPushServiceEnabled = false;
                                        }

                                        // A disabled app cannot outrank this one; if it was the
                                        // last one pending, this app keeps running and holds its
                                        // own retriever.
                                        if (!otherPushServiceEnabled) {
                                            if (packagesNeedBind.isEmpty()) {
                                                IPCManager.getInstance(context)
                                                        .holdConfigRetriver(context.getPackageName());
                                                shouldStopSelf.postValue(false);
                                            }
                                            IPCManager.getInstance(context)
                                                    .releaseConfigRetriever(otherPackageName,
                                                            configRetriever, true);
                                            return;
                                        }
                                    } else {
                                        try {
                                            otherPushServiceEnabled = configRetriever == null ? false
                                                    : configRetriever
                                                    .getConfigBoolean1(
                                                            "push_service_setting",
                                                            "push_service_enabled",
                                                            true);
                                        } catch (RemoteException e1) {
                                            otherPushServiceEnabled = false;
                                        }

                                        if (!otherPushServiceEnabled) {
                                            if (packagesNeedBind.isEmpty()) {
                                                IPCManager.getInstance(context)
                                                        .holdConfigRetriver(context.getPackageName());
                                                shouldStopSelf.postValue(false);
                                            }
                                            IPCManager.getInstance(context)
                                                    .releaseConfigRetriever(otherPackageName,
                                                            configRetriever, true);
                                            return;
                                        }
                                    }
                                }

                                try {
                                    // A remote value of 0, a null retriever or a remote failure
                                    // all lead to computing the priority from the other app's
                                    // package context.
                                    otherPriority = configRetriever == null ? 0 : configRetriever
                                            .getConfigLong1("push_service_setting",
                                                    "priority", 0);
                                } catch (RemoteException e1) {
                                    otherPriority = 0;
                                }

                                if (otherPriority == 0) {
                                    otherPriority = PushSDKUtil.getPushServicePriority(otherContext);
                                }

                                // With SdkVersion 1.5 here and 2.0 there, 16 < 21, so this app
                                // stops and clears the set so that remaining callbacks only
                                // release.
                                if (otherPriority > localPriority) {
                                    LogUtil.logNative(
                                            context,
                                            LogUtil.getLogMsg(
                                                    1,
                                                    "localPriority=" + localPriority
                                                            + ";otherPackageName=" + otherPackageName
                                                            + ",otherPriority=" + otherPriority));
                                    shouldStopSelf.postValue(true);
                                    IPCManager.getInstance(context).unHoldConfigRetriver(context.getPackageName());
                                    packagesNeedBind.clear();
                                    IPCManager.getInstance(context).releaseConfigRetriever(
                                            otherPackageName, configRetriever, true);
                                } else if (otherPriority == localPriority) {
                                    // Ties go to decideByPackageName: a result of 2 yields to the
                                    // other app, and any other result keeps this app pending.
                                    boolean isOther = (Utils.decideByPackageName(context.getPackageName(), otherPackageName) == 2);
                                    if (isOther) {
                                        shouldStopSelf.postValue(true);
                                        IPCManager.getInstance(context).unHoldConfigRetriver(context.getPackageName());
                                        packagesNeedBind.clear();
                                        IPCManager.getInstance(context).releaseConfigRetriever(
                                                otherPackageName, configRetriever, true);
                                        return;
                                    }

                                    // Only the callback that answers last, with no winner found,
                                    // posts false.
                                    if (packagesNeedBind.isEmpty()) {
                                        shouldStopSelf.postValue(false);
                                        IPCManager.getInstance(context).holdConfigRetriver(context.getPackageName());
                                    }
                                    IPCManager.getInstance(context).releaseConfigRetriever(
                                            otherPackageName, configRetriever, true);
                                } else {
                                    // A lower priority is handled like a tie that this app wins.
                                    if (packagesNeedBind.isEmpty()) {
                                        shouldStopSelf.postValue(false);
                                        IPCManager.getInstance(context).holdConfigRetriver(context.getPackageName());
                                    }
                                    IPCManager.getInstance(context).releaseConfigRetriever(
                                            otherPackageName, configRetriever, true);
                                }
                            }
                        });
                    }
                });
			}
		} catch (Exception e) {
			if (Constants.DEBUG)
				e.printStackTrace();
            // Exceptions raised before the callbacks are posted, such as a failed package lookup,
            // stop the service.
            shouldStopSelf.postValue(true);
        }
	}

	/**
	 * 计算推送服务优先级，配置校验不通过时返回-1
	 */
	public static long getPushServicePriority(Context context) {
		// A null context gives 0, which shouldStopSelf reads as not yet cached; failed checks give
		// -1, below the 1 that calculatePriority gives without SdkVersion.
		if (context == null) {
			return 0;
		}
		if (!checkAppConfig(context)) {
			return -1;
		}

		long priority = calculatePriority(context);

		return priority;
	}

	/**
	 * 计算优先级
	 */
	private static long calculatePriority(Context context) {
		if (context == null) {
			return 1;
		}

		// The value is 1 plus SdkVersion times ten, truncated: SdkVersion 2.5 gives 26, or 27 for
		// a system app. A missing SdkVersion reads as 0.0 and gives 1, and a failed lookup keeps
		// 1.
		long priority = 1;
		try {
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				priority = 1 + (long) (appInfo.metaData.getFloat("SdkVersion") * 10);
			} else {
				priority = 1;
			}
			if (isSystemApp(context, packageName)) {
				priority += 1;
			}

		} catch (Exception e) {
			LogUtil.logNative(context, LogUtil.getLogMsg(
					0, "PushSDKUtil.calculatePriority()_is_error!!!"));
			if (Constants.DEBUG) {
				e.printStackTrace();
			}
		}

		return priority;
	}

	/**
	 * Tests FLAG_SYSTEM on the app's info, and a lookup failure counts as not a system app.
	 */
	private static boolean isSystemApp(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
			if (Constants.DEBUG) {
				e.printStackTrace();
			}
        }
		return false;
	}

	/**
	 * 校验配置
	 */
	public static boolean checkAppConfig(Context context) {
		LogUtil.log4Console("TAG","checkAppConfig");
		if (context == null) {
			return false;
		}
		// Checks run as permissions, action, then service, and the first failure returns false;
		// checkAppAction only tests that the context is not null.
		if (!checkAppPermission(context)) {
			LogUtil.log4Console("TAG","checkAppPermission fail!!!");
			return false;
		}
		if (!checkAppAction(context)) {
			LogUtil.log4Console("TAG","checkAppAction fail!!!");
			return false;
		}
		if (!checkAppService(context)) {
			LogUtil.log4Console("TAG","checkAppService fail!!!");
			return false;
		}
		return true;
	}

	private static boolean checkAppPermission(Context context) {
		if (context == null) {
			return false;
		}

		// 验证permission
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestPermissions = packageInfo.requestedPermissions;
			// requestedPermissions is null when the manifest requests none, which fails the check.
			if (requestPermissions == null) {
				return false;
			}
			for (int i = 0; i < permissions.length; i++) {
				LogUtil.log4Console("TAG","permission:" + permissions[i] + " check");
				// The first required permission that is not requested fails the whole check.
				if (!isPermissionInArr(permissions[i], requestPermissions)) {
					LogUtil.log4Console("TAG","permission:" + permissions[i] + " check fail!!!");
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	private static boolean checkAppService(Context context) {
		if (context == null) {
			return false;
		}
		boolean exported = false;
		// 获取指定service
		try {
			PackageInfo packageInfo = context
					.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			ServiceInfo[] services = packageInfo.services;
			if (services == null) {
				return false;
			}
			// Looks for PushService by fully qualified class name. The first match decides and
			// must be both exported and enabled, and no match gives false.
			for (int i = 0; i < services.length; i++) {
				// 验证service是否符合规范
				if (PushService.class.getName().equals(services[i].name)) {
					if (services[i].exported && services[i].enabled) {
						exported = true;
					}
					return exported;
				}
			}

		} catch (Exception e) {
			if (Constants.DEBUG) {
				e.printStackTrace();
			}
			return false;
		}

		return exported;
	}

	private static boolean isPermissionInArr(String permisson, String[] permissions) {
		// This is a case-insensitive linear search, and a null array or an empty name gives false.
		if (permissions == null || TextUtils.isEmpty(permisson)) {
			return false;
		}
		for (int i = 0; i < permissions.length; i++) {
			if (permisson.equalsIgnoreCase(permissions[i])) {
				return true;
			}
		}

		return false;
	}

	// if return -1,first < second
	// if return 1,first > second
	// if return 0,first == second
	private static int compareHashCode(String first, String second) {
		// Orders two strings by String.hashCode, with a null first counting as lower even when
		// both are null; equal hashes give 0 even for different strings.
		if (first == null) {
			return -1;
		}
		if (second == null) {
			return 1;
		}

		int firstHashCode = first.hashCode();
		int secondHashCode = second.hashCode();

		if (firstHashCode > secondHashCode) {
			return 1;
		} else if (firstHashCode == secondHashCode) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 根据本App推送配置文件的修改时间，推测上次活跃时间
	 */
	public static long guessAppLastActiveTime(Context context) {
		// Takes the newer modification time of this app's two push preference files, or -1 when
		// neither exists.
		File prefDir;
		// getDataDir exists from API 24; the fallback reaches shared_prefs as a sibling of the
		// files directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				prefDir = new File(context.getDataDir(), "shared_prefs");
			} catch (NoSuchMethodError | Exception npe) {
				prefDir = new File(context.getFilesDir(), "../shared_prefs");
			}
		} else {
			prefDir = new File(context.getFilesDir(), "../shared_prefs");
		}
		File pushServiceSettingFile = new File(prefDir,
				context.getPackageName() + ".push_service_setting.xml");

		File pushServiceSettingBindFile = new File(prefDir,
				context.getPackageName() + ".push_service_setting_bind.xml");

		long result = -1;

		if (pushServiceSettingFile.exists()) {
			result = pushServiceSettingFile.lastModified();
		}

		if (pushServiceSettingBindFile.exists()) {
			long bindModifyTime = pushServiceSettingBindFile.lastModified();

			// Keeps the later time: 1000 and 2000 give 2000, and a missing first file leaves -1,
			// so the bind file's time wins.
			result = result >= bindModifyTime ? result : bindModifyTime;
		}

		if (LogUtil.ENABLE_LOG) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(result);
			LogUtil.log4Console("Connection_Process", "Last Active At: " + calendar.toString());
		}

		return result;
	}

	private static boolean checkAppAction(Context context) {
		return context != null;
	}

}
