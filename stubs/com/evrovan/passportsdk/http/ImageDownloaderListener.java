// Stand-in for the passport sign-in SDK: result of fetching a picture check code.
package com.evrovan.passportsdk.http;

/** onSucc receives the picture (a Bitmap). */
public interface ImageDownloaderListener {
    void onSucc(Object result);

    void onFail(int code, String message);
}
