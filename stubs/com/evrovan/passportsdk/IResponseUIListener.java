// Stand-in for the passport sign-in SDK: result of a sign-in request.
package com.evrovan.passportsdk;

import org.json.JSONObject;

/** Result of a passport request, delivered on the main thread. */
public interface IResponseUIListener {
    void onSuccess(JSONObject result);

    void onFail(int code, String message);
}
