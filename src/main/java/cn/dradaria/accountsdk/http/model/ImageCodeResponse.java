package cn.dradaria.accountsdk.http.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dradaria.accountsdk.http.util.NetErrorCode;

/** Captcha image reply: code 0 with the image bytes, or an error code. */
public class ImageCodeResponse {

    private final int code;
    private byte[] imageData;

    public ImageCodeResponse(int code) {
        this.code = code;
    }

    public ImageCodeResponse(int code, byte[] imageData) {
        this.code = code;
        this.imageData = imageData;
    }

    /** No bytes give code -1; bytes that are no image give -2. */
    public static ImageCodeResponse parse(byte[] result) {
        if (result == null || result.length == 0) {
            return new ImageCodeResponse(NetErrorCode.NO_NETWORK);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(result, 0, result.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return new ImageCodeResponse(NetErrorCode.BAD_RESPONSE);
        }
        return new ImageCodeResponse(0, result);
    }

    public int getCode() {
        return code;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public Bitmap getImage() {
        return imageData == null ? null
                : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
}
