package cn.dradaria.nbaccount;

import android.content.Context;

import java.util.HashMap;

/** Account SDK usage events sent to the points tracker. */
public interface IEvent {

	void init(Context context, String clientId, String secretKey);

	void appStartEvent(HashMap<String, Object> hashMap);

	void appLoginedEvent(String accountIdentity, HashMap<String, Object> hashMap);
}
