/*
 * Reports app start and login events through PointTrackerAgent, and attaches package and device
 * fields to each event. init must run first: it caches the package name and IMEI and initializes
 * the agent once. reportEvent reads those cached values, which stay empty until init has run.
 */
package cn.dradaria.nbaccount;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.accountsdk.http.HeaderConstants;

import com.dradaria.da.sdk.PointTrackerAgent;

import java.util.HashMap;

class ReyunEventReporter implements IEvent{

	public ReyunEventReporter() {
	
	}

	@Override
	public void appStartEvent(HashMap<String, Object> hashMap) {
		reportEvent("app_start",hashMap);
	}
	@Override
	public void appLoginedEvent(String accountIdentity, HashMap<String, Object> hashMap) {
		try {
			// The account is set before tracking so the login event is tied to it; if that throws,
			// the event is skipped.
			PointTrackerAgent.getInstance().setAccount(accountIdentity, null);
			reportEvent("app_logined",hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private boolean initialized=false;
	private String packageName="";
	private String imei="";
	
	@Override
	public void init(Context context, String clientId, String secretKey) {
		try {
			// The flag is set only after the agent's init returns, so a failed init is tried again
			// on the next call.
			if(!initialized){
				if(TextUtils.isEmpty(packageName)){
					packageName=context.getApplicationContext().getPackageName();
				}
				if(TextUtils.isEmpty(imei)){
					imei=HeaderConstants.getIMEI(context);
				}
				PointTrackerAgent.getInstance().init(context, secretKey, clientId, "nubia", "");
				initialized=true;
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void reportEvent(String event,HashMap<String,Object> hashMap){
		try {
			HashMap<String,Object> eventMapData=hashMap;
			// A non-null map is filled in place, so the caller's own map gains these keys.
			if(hashMap==null){
				eventMapData=new HashMap<String,Object>();
			}
			eventMapData.put("app_package_name", packageName);
			eventMapData.put("nb_account_sdk_version", "2.0.4");
			eventMapData.put("imei", imei);
			eventMapData.put("model", Build.DEVICE);
			eventMapData.put("romVersion", HeaderConstants.getRomVersion());
			eventMapData.put("mobieMfrs", Build.MANUFACTURER);
			PointTrackerAgent.getInstance().track(
					event,
					"count", "1", eventMapData);
		} catch (Exception e) {
			e.printStackTrace();
			SDKLogUtils.d("ReYunNative", "exception:eventName="+event);
		}
	}


}
