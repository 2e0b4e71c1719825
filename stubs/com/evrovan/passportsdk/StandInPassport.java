// Stand-in for the passport sign-in SDK: the passport service, reached at the base URL's passport/ routes.
package com.evrovan.passportsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.http.ImageDownloaderListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The passport service: SMS codes are sent to a phone and checked by the stand-in server
 * (passport/sms/send, passport/sms/login, passport/user, passport/bind). The signed-in user's
 * sgid is kept as the session. Replies reach the listeners on the main thread.
 */
final class StandInPassport {
    /** The provider is not available in this build (QQ, WeChat, the carriers' one-tap ...). */
    static final int ERR_SERVICE_UNAVAILABLE = -10;
    static final String NOT_AVAILABLE = "sign-in service not available";

    /** sgid of the signed-in user, or null. */
    static volatile String session;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInPassport() {
    }

    static void fail(final IResponseUIListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(ERR_SERVICE_UNAVAILABLE, NOT_AVAILABLE);
            }
        });
    }

    static void fail(final ImageDownloaderListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(ERR_SERVICE_UNAVAILABLE, NOT_AVAILABLE);
            }
        });
    }

    /**
     * Calls passport/&lt;path&gt; with the given name/value pairs. A reply with "code" 0 is a
     * success (its "data" goes to onSuccess), any other code a failure with the reply's message.
     */
    static void call(final String path, final IResponseUIListener listener, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    StringBuilder url = new StringBuilder(System.getProperty("appstore.base.url",
                            "https://mobile.appstore.example/")).append("passport/").append(path).append('?');
                    for (int i = 0; i + 1 < params.length; i += 2) {
                        url.append(params[i]).append('=').append(URLEncoder.encode(
                                params[i + 1] == null ? "" : params[i + 1], "UTF-8")).append('&');
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    reply = new JSONObject(out.toString("UTF-8"));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "network error");
                        } else if (result.optInt("code", -1) != 0) {
                            listener.onFail(result.optInt("code"), result.optString("message"));
                        } else {
                            JSONObject data = result.optJSONObject("data");
                            if (data != null && data.has("sgid") && "login".equals(path)) {
                                session = data.optString("sgid");
                            }
                            listener.onSuccess(data);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The passport's phone page: number, "send code", code and the confirm button. A refused code
     * is shown on the page, which stays open; leaving it (back) cancels.
     * login: sign in by phone; otherwise bind the phone to the account of sgid.
     */
    static void showPhonePage(Activity activity, final boolean login, final String sgid,
                              final IResponseUIListener listener) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(activity);
        phone.setHint("phone");
        final Button send = new Button(activity);
        send.setText("send code");
        final EditText code = new EditText(activity);
        code.setHint("code");
        final Button confirm = new Button(activity);
        confirm.setText(login ? "sign in" : "bind");
        final TextView message = new TextView(activity);
        phone.setTag("phone");
        send.setTag("send");
        code.setTag("code");
        confirm.setTag("confirm");
        message.setTag("message");
        page.addView(phone);
        page.addView(send);
        page.addView(code);
        page.addView(confirm);
        page.addView(message);
        dialog.setContentView(page);
        final boolean[] done = new boolean[1];
        send.setOnClickListener(v -> call("sms/send", new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                message.setText("code sent");
            }

            @Override
            public void onFail(int c, String m) {
                message.setText(m);
            }
        }, "phone", phone.getText().toString()));
        confirm.setOnClickListener(v -> call(login ? "login" : "bind", new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                done[0] = true;
                dialog.dismiss();
                listener.onSuccess(result);
            }

            @Override
            public void onFail(int c, String m) {
                message.setText(m);
            }
        }, "phone", phone.getText().toString(), "code", code.getText().toString(), "sgid", sgid));
        dialog.setOnDismissListener(d -> {
            if (!done[0]) {
                listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "cancelled");
            }
        });
        dialog.show();
    }
}
