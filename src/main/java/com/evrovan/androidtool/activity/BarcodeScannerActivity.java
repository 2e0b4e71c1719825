package com.evrovan.androidtool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.util.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Opens what a scanned code holds: a link with an appId opens that app's details, any other web
 * link opens in a page. The camera takes a picture of the code, which is decoded here; the code's
 * text can also be entered by hand.
 */
public class BarcodeScannerActivity extends BaseActivity {

    private static final int REQUEST_PICTURE = 1;

    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        setTitle("扫一扫");
        mInput = (EditText) findViewById(R.id.scan_input);
        findViewById(R.id.scan_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResult(mInput.getText().toString().trim());
            }
        });
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        } catch (Exception e) {
            Utils.showToast(this, "无法打开相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object picture = data.getExtras().get("data");
        String text = picture instanceof Bitmap ? decode((Bitmap) picture) : null;
        if (TextUtils.isEmpty(text)) {
            Utils.showToast(this, "未识别到二维码");
        } else {
            handleResult(text);
        }
    }

    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private void handleResult(String text) {
        if (TextUtils.isEmpty(text)) {
            Utils.showToast(this, "请输入内容");
            return;
        }
        Uri uri = Uri.parse(text);
        String appId = null;
        try {
            appId = uri.isHierarchical() ? uri.getQueryParameter("appId") : null;
        } catch (Exception e) {
            appId = null;
        }
        if (!TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId)) {
            Intent intent = new Intent(this, AppDetailsActivity.class);
            intent.putExtra("app_id", Long.parseLong(appId));
            intent.putExtra("refer_page", SliderTabPagerActivity.class.getSimpleName());
            startActivity(intent);
            finish();
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebPushActivity.class);
            intent.putExtra("url", text);
            startActivity(intent);
            finish();
        } else {
            Utils.showToast(this, "无法识别的内容");
        }
    }
}
