package cn.dradaria.accountsdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/** Which binding action the installed account app answers to. */
public class SDKConfiguration {

    public static final String ACCOUNT_PACKAGE = "cn.dradaria.accounts";
    public static final String NEW_SERVICE_ACTION = "cn.dradaria.accounts.NBACCOUNT_SERVICE";

    /** True when the account app's service answers the new action. */
    public static boolean isNewAccountIntent(Context context) {
        try {
            Intent intent = new Intent(NEW_SERVICE_ACTION);
            intent.setPackage(ACCOUNT_PACKAGE);
            List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
