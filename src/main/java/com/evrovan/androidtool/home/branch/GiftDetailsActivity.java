package com.evrovan.androidtool.home.branch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.shortcut.GiftWareRequset;
import com.evrovan.androidtool.util.Utils;

/**
 * A gift package: the user claims its key, which is shown and copied. Extras: "app_pid" (the
 * gift id), "app_id" (its app, may be absent), "refer_page".
 */
public class GiftDetailsActivity extends BaseActivity {

    private String mPid;
    private String mAppId;
    private Button mGetKeyButton;
    private TextView mKeyView;
    private boolean mRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_details);
        setTitle("礼包详情");
        mPid = getIntent().getStringExtra("app_pid");
        Object appId = getIntent().getExtras() != null ? getIntent().getExtras().get("app_id") : null;
        mAppId = appId != null ? String.valueOf(appId) : "";
        ((TextView) findViewById(R.id.gift_name)).setText(TextUtils.isEmpty(mPid) ? "礼包不存在" : "礼包编号：" + mPid);
        mKeyView = (TextView) findViewById(R.id.gift_key);
        mGetKeyButton = (Button) findViewById(R.id.gift_get_key);
        mGetKeyButton.setEnabled(!TextUtils.isEmpty(mPid));
        mGetKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestKey();
            }
        });
        if (!TextUtils.isEmpty(mPid)) {
            loadGift();
        }
    }

    /** Finds the gift in the gift list and shows its name and contents. */
    private void loadGift() {
        GiftWareRequset.getInstance(this).loadGiftPage(0, new GiftWareRequset.GiftRequestCallback<GiftListData>() {
            @Override
            public void onResponse(GiftListData gifts) {
                for (int i = 0; gifts != null && !isFinishing() && i < gifts.size(); i++) {
                    if (mPid.equals(gifts.get(i).appid)) {
                        ((TextView) findViewById(R.id.gift_name)).setText(gifts.get(i).name + "\n" + gifts.get(i).description);
                    }
                }
            }

            @Override
            public void onErrorResponse() {
            }
        });
    }

    private void requestKey() {
        if (mRequesting) {
            return;
        }
        mRequesting = true;
        GiftWareRequset.getInstance(this).requestPresentKey(mAppId, mPid, new GiftWareRequset.GiftRequestCallback<GiftWareRequset.PresentKey>() {
            @Override
            public void onResponse(GiftWareRequset.PresentKey response) {
                mRequesting = false;
                if (isFinishing()) {
                    return;
                }
                if (response != null && !TextUtils.isEmpty(response.key)) {
                    showKey(response.key);
                } else {
                    Utils.showToast(GiftDetailsActivity.this, "礼包已领完");
                }
            }

            @Override
            public void onErrorResponse() {
                mRequesting = false;
                if (!isFinishing()) {
                    Utils.showToast(GiftDetailsActivity.this, "领取失败，请稍后重试");
                }
            }
        });
    }

    private void showKey(String key) {
        mKeyView.setText("激活码：" + key);
        mKeyView.setVisibility(View.VISIBLE);
        mGetKeyButton.setEnabled(false);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("gift_key", key));
            Utils.showToast(this, "激活码已复制");
        }
    }
}
