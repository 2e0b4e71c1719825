package cn.dradaria.oauthsdk.utils;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/** What the installed account app offers, and whether a user is signed in to it. */
public class PackageUtils {

    private static final String ACCOUNT_PACKAGE = "cn.dradaria.accounts";
    private static final String ACCOUNT_TYPE = "cn.dradaria.accounts";
    private static final String SERVICE_ACTION = "android.intent.action.NBService";
    private static final String OAUTH_ACTION = "cn.dradaria.account.OAUTH_ACTION";

    /** The account app has both the OAuth screen and the binder service. */
    public static boolean isNubiaSupportOAuthVersion(Context context) {
        return canResolveActivity(context, OAUTH_ACTION) && canResolveService(context);
    }

    /** The account app's binder service, which also serves web sync login, is there. */
    public static boolean isNubiaSupportWebSynLogin(Context context) {
        return canResolveService(context);
    }

    /** This app may read the device's accounts. */
    public static boolean isCheckAccountPermisson(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** An account of the account app's type is on the device. */
    public static boolean isAccountLogin(Context context) {
        try {
            return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean canResolveActivity(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            intent.setPackage(ACCOUNT_PACKAGE);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean canResolveService(Context context) {
        try {
            Intent intent = new Intent(SERVICE_ACTION);
            intent.setPackage(ACCOUNT_PACKAGE);
            List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
