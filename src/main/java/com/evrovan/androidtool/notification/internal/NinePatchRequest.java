/*
 * Turns downloaded image bytes into a rendered nine-patch bitmap for Volley. The bytes are written
 * to a fixed file in the storage directory and compiled into a second fixed file by either the
 * Java or the native compiler. The compiled file is loaded as a NinePatchDrawable and drawn as the
 * background of an off-screen LinearLayout. That view's drawing cache is returned. Both file names
 * are shared by every request, so parseNetworkResponse runs the conversion under a class-wide
 * lock.
 */
package com.evrovan.androidtool.notification.internal;

import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.jni.tools.NinePatchTools;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.util.StorageDirs;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class NinePatchRequest extends Request<Bitmap> {
    /**
     * Maps a device model to a dip inset taken off each side of the render width; for example, 12
     * dip at density 2.0 is 24 px, so a 720 px width becomes 672.
     */
    static final HashMap<String, Integer> sPaddingMap = new HashMap<String, Integer>();
    static{
        sPaddingMap.put("MI 2", 12);
    }

    private Response.Listener<Bitmap> mListener;

    public NinePatchRequest(String url, int method, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
        // Caching is turned off, so every delivery runs the file conversion again.
        setShouldCache(false);
            mListener = listener;
    }

    protected Bitmap convert9Patch(byte[] data) {
        FileOutputStream fout = null;
        String orig = null;
        if (data != null && data.length > 0) {
            File file = new File(StorageDirs.getDir().getPath() + "/ninepatch.png");
            orig = file.toString();
            // Removes any leftover input from an earlier request before the new bytes are written.
            if(file.exists()){
                file.delete();
            }
            try {
                file.createNewFile();
                fout = new FileOutputStream(file);
                fout.write(data);
                fout.close();
            } catch (IOException e) {
                try {
                    if(fout != null){
                        fout.close();
                    }
                } catch (Exception e1) {
                }
                e.printStackTrace();
            }
        }
        // Deletes the previous compiled output so getBitmap cannot read a stale result if
        // compilation writes nothing.
        File file = new File(StorageDirs.getDir().getPath() + "/compile.png");
        if(file.exists()){
            file.delete();
        }
        // x86 devices use the Java compiler, others the native one
        boolean compiled = false;
        // From Lollipop on, every ABI in SUPPORTED_ABIS is checked; older releases expose only the
        // single CPU_ABI string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            for(String abi : Build.SUPPORTED_ABIS){
                if(!TextUtils.isEmpty(abi) && abi.contains("x86")){
                    compiled = true;
                    Utils.compile(orig, file.toString());
                    break;
                }
            }
        }else{
            if(!TextUtils.isEmpty(Build.CPU_ABI) && Build.CPU_ABI.contains("x86")){
                compiled = true;
                Utils.compile(orig, file.toString());
            }
        }
        // Any device that matched no x86 ABI falls through to the native compiler.
        if(!compiled){
            NinePatchTools.compile(orig, file.toString(), MobileTools.getInstance());
        }
        Bitmap bitmap = getBitmap(file);
        return bitmap;
    }

    private Bitmap getBitmap(File file) {
        NinePatchDrawable ninePatchDrawable = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ninePatchDrawable = (NinePatchDrawable) NinePatchDrawable.createFromStream(
                    in, file.getName());
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // A failed load deletes the compiled file and returns null, which parseNetworkResponse
        // reports as a ParseError.
        if (ninePatchDrawable == null) {
            file.delete();
            return null;
        }
        LinearLayout view = new LinearLayout(MobileTools.getInstance());
        DisplayMetrics metrics = MobileTools.getInstance().getResources().getDisplayMetrics();
        // Using the shorter screen side gives the same width whether the device is in portrait or
        // landscape.
        int width = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
        if(Build.MODEL != null && sPaddingMap.containsKey(Build.MODEL)){
            int dipOffset = sPaddingMap.get(Build.MODEL);
            width -= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipOffset, metrics) * 2;
        }
        // The height is fixed at 64 dip; for example, at density 3.0 that is 192 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, metrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setBackgroundDrawable(ninePatchDrawable);
        // The view is never attached to a window, so it is measured and laid out by hand with
        // exact specs; without this its size stays zero and the drawing cache has nothing to
        // capture.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap ret = view.getDrawingCache();
        // The compiled file is removed once rendered; the bitmap is already held in the view's
        // drawing cache.
        try {
            file.delete();
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            // When the response has no body, null is returned instead of a success or an error.
            if (response.data != null) {
                    Bitmap bitmap;
                    // Serialises conversions across all instances because ninepatch.png and
                    // compile.png are shared paths.
                    synchronized (NinePatchRequest.class) {
                            bitmap = convert9Patch(response.data);
                    }
                    if (bitmap == null) {
                            return Response.error(new ParseError());
                    }
                    return Response.success(bitmap,
                                    HttpHeaderParser.parseCacheHeaders(response));
            }
            return null;
    }

    @Override
    protected void deliverResponse(Bitmap response) {
            // Hands the rendered bitmap to the listener given in the constructor.
            mListener.onResponse(response);

    }

}
