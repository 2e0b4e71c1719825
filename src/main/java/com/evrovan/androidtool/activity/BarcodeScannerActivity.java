package com.evrovan.androidtool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.util.Utils;

/**
 * Opens what a scanned code holds: a link with an appId opens that app's details, any other web
 * link opens in a page. The code's text is entered here, since no image decoder ships with the
 * app.
 */
public class BarcodeScannerActivity extends BaseActivity {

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
