package com.evrovan.androidtool.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.account.AccountInfo;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The user's red envelope balance, refreshed from the server when signed in. With
 * "key_app_appid" it also leads to the app whose envelope is on offer. Opened to withdraw
 * (RedEnvelopeManager.openWithdraw), the same request asks the server to pay the balance out.
 */
public class RedEnvelopesDetailActivity extends BaseActivity {

    private TextView mSumView;
    private TextView mHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope_detail);
        setTitle("我的红包");
        mSumView = (TextView) findViewById(R.id.red_envelope_sum);
        mHintView = (TextView) findViewById(R.id.red_envelope_hint);
        showSum(RedEnvelopeManager.getInstance().getSum());
        final String appId = getIntent().getStringExtra("key_app_appid");
        if (!TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId)) {
            View go = findViewById(R.id.red_envelope_go);
            go.setVisibility(View.VISIBLE);
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RedEnvelopesDetailActivity.this, AppDetailsActivity.class);
                    intent.putExtra("app_id", Long.parseLong(appId));
                    intent.putExtra("refer_page", "red_envelope_detail");
                    startActivity(intent);
                }
            });
        }
        if (savedInstanceState != null) {
            getIntent().removeExtra(RedEnvelopeManager.EXTRA_ACTION);
        }
        requestSum();
    }

    private void showSum(String sum) {
        mSumView.setText(TextUtils.isEmpty(sum) ? "0" : sum);
    }

    /**
     * Same request as the personal center's: the signed url carries the user's sgid in the body,
     * and the intent's action ("withdraw") when there is one.
     */
    private void requestSum() {
        AccountInfo info = AccountManager.INSTANCE.getUser();
        if (info == null) {
            mHintView.setText("登录后查看红包余额");
            return;
        }
        String action = getIntent().getStringExtra(RedEnvelopeManager.EXTRA_ACTION);
        final boolean withdraw = RedEnvelopeManager.ACTION_WITHDRAW.equals(action);
        byte[] body = null;
        try {
            JSONObject json = new JSONObject();
            json.put("sgid", info.sgid);
            json.put("action", action);
            body = json.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder url = new StringBuilder(AppConstants.redEnvelopeUrl);
        url.append("&uuid=").append(UUID.randomUUID().toString()).append("&");
        url.append(PBManager.getInstance().getRequestAppendStr());
        String sign = PBManager.getInstance().getSignMd5(url.toString());
        url.append("&sign=").append(sign);
        NetworkRequest.postWithoutCommonPara(url.toString(), body, RedEnvelopeData.class,
                new Response.Listener<RedEnvelopeData>() {
                    @Override
                    public void onResponse(RedEnvelopeData data) {
                        if (!isFinishing() && data != null && "0".equals(data.status) && data.result != null) {
                            RedEnvelopeManager.getInstance().setSum(data.result.account);
                            showSum(data.result.account);
                            if (withdraw) {
                                mHintView.setText("提现成功");
                            }
                        } else if (!isFinishing() && withdraw) {
                            mHintView.setText("提现失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            mHintView.setText("余额刷新失败");
                        }
                    }
                });
    }
}
