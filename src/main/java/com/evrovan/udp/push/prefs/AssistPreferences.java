/*
 * Keeps one shared instance that stores a boolean flag and a last message id string in the same
 * named preferences file through BasePreferences helpers, with reads falling back to defaults.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;

public class AssistPreferences {

    private static final String KEY_DB_EXIST = "db_exist";
    
    private static final String KEY_LAST_MSG_ID = "last_msg_id";
    
    private static final String FILE_NAME = "push_assist";
    
    private static AssistPreferences mInstance;

    private Context mContext;

    private AssistPreferences(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the first caller's context
     * is kept and later context arguments are ignored.
     */
    public static synchronized AssistPreferences getInstances(Context context) {
        if (mInstance == null) {
            mInstance = new AssistPreferences(context);
        }
        return mInstance;
    }
    
    public void writeDBExist(boolean b) {
        BasePreferences.writeBoolPrefs(mContext, FILE_NAME, KEY_DB_EXIST, b);
    }
    
    public boolean readDBExist() {
        return BasePreferences.readBoolPrefs(mContext, FILE_NAME, KEY_DB_EXIST, false);
    }
    
    public void writeLastMsgId(String lastMsgId) {
        BasePreferences.writeStringPrefs(mContext, FILE_NAME, KEY_LAST_MSG_ID, lastMsgId);
    }
    
    public String readLastMsgId() {
        // Returns "-1" until an id has been written.
        return BasePreferences.readStringPrefs(mContext, FILE_NAME, KEY_LAST_MSG_ID, "-1");
    }
    
}
