package com.evrovan.androidtool.startup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.androidtool.service.CoreService;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.LogUtil;

import java.util.List;

/**
 * Starts the core service of the listed companion packages (those the server config names), with
 * this package as "source". Packages that are not installed, or refuse, are skipped.
 */
public class OtherServiceStarter {

    public static void start(List<String> packageNames, Context context) {
        if (packageNames == null || context == null) {
            return;
        }
        for (String pn : packageNames) {
            if (TextUtils.isEmpty(pn) || pn.equals(context.getPackageName()) || !AppUtil.isInstalled(context, pn)) {
                continue;
            }
            Intent intent = new Intent(CoreService.ACTION_SERVICE);
            intent.setPackage(pn);
            intent.putExtra("source", context.getPackageName());
            try {
                context.startService(intent);
            } catch (Exception e) {
                LogUtil.d("OtherServiceStarter", "cannot start " + pn + ": " + e);
            }
        }
    }
}
