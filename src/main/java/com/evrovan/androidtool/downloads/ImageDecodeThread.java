package com.evrovan.androidtool.downloads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Background thread that decodes downloaded images into thumbnails of about size pixels and hands
 * them back on the given ui handler.
 */
public class ImageDecodeThread<T> extends HandlerThread implements DownloadCallback<T> {

    public interface ImageLoadCallback<T> {
        void onImageDecoded(T key, Bitmap bmp);
    }

    private static final int MSG_DECODE = 1;

    private final Handler uiHandler;
    private final int size;
    private Handler workHandler;
    private ImageLoadCallback<T> callback;

    public ImageDecodeThread(Handler uiHandler, int size) {
        super("ImageDecodeThread");
        this.uiHandler = uiHandler;
        this.size = size;
    }

    public void setCallback(ImageLoadCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void load(T key, String path) {
        if (key == null || path == null) {
            return;
        }
        Handler handler = getWorkHandler();
        if (handler == null) {
            return;
        }
        handler.obtainMessage(MSG_DECODE, new Object[]{key, path}).sendToTarget();
    }

    public void clearTasks() {
        Handler handler = workHandler;
        if (handler != null) {
            handler.removeMessages(MSG_DECODE);
        }
    }

    private synchronized Handler getWorkHandler() {
        if (workHandler == null && isAlive() && getLooper() != null) {
            workHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_DECODE) {
                        Object[] args = (Object[]) msg.obj;
                        decode((T) args[0], (String) args[1]);
                    }
                }
            };
        }
        return workHandler;
    }

    private void decode(final T key, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        int sample = 1;
        int side = Math.min(options.outWidth, options.outHeight);
        while (size > 0 && side / (sample * 2) >= size) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageLoadCallback<T> cb = callback;
                if (cb != null) {
                    cb.onImageDecoded(key, bitmap);
                }
            }
        });
    }
}
