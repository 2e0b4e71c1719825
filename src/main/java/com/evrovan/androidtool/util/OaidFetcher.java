package com.evrovan.androidtool.util;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Asks the device's identifier service (the MSA SDK, when it is bundled) for the OAID and hands
 * a non-empty result to the callback. Without the SDK, or on devices without support, the
 * callback is never called and the OAID stays unknown.
 */
public class OaidFetcher {

    public interface OaidCallback {
        void onOaidReceived(String oaid);
    }

    private final OaidCallback callback;

    public OaidFetcher(OaidCallback callback) {
        this.callback = callback;
    }

    public void fetch(Context context) {
        if (context == null || callback == null) {
            return;
        }
        try {
            Class<?> helper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> listenerType = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (args != null && args.length == 2 && args[1] != null) {
                                deliver(args[1]);
                            }
                            return null;
                        }
                    });
            Method init = helper.getMethod("InitSdk", Context.class, boolean.class, listenerType);
            init.invoke(null, context.getApplicationContext(), true, listener);
        } catch (Throwable t) {
            LogUtil.d("OaidFetcher", "identifier service not available: " + t);
        }
    }

    private void deliver(Object supplier) {
        try {
            Object oaid = supplier.getClass().getMethod("getOAID").invoke(supplier);
            if (oaid != null && !TextUtils.isEmpty(oaid.toString())) {
                callback.onOaidReceived(oaid.toString());
            }
        } catch (Throwable t) {
            LogUtil.d("OaidFetcher", "no OAID: " + t);
        }
    }
}
