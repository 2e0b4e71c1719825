/*
 * Runs phone binding for the logged-in account when the screen is created, and logs that account
 * out if it leaves without binding. initView passes the current user's sgid to
 * AccountLogin.startPhoneBind, with this activity as the reply listener. onSuccess counts the bind
 * as done only when the reply has a non-empty "sgunionid". Every exit goes through finish, which
 * reads isBindOk: while it is false and a user exists, the stored user entry and union-id are
 * cleared and the account is dropped.
 */
package com.evrovan.androidtool.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements IResponseUIListener {
    /**
     * Set only by a successful reply. finish reads it to decide whether to discard the account.
     */
    private boolean isBindOk;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDragToExit(true);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        if(AccountManager.INSTANCE.getUser() != null){
            String sgid = AccountManager.INSTANCE.getUser().sgid;
            AccountLogin.INSTANCE.startPhoneBind(this, sgid, this);
        } else {
            // With no user there is nothing to bind, and finish then skips the cleanup because its
            // user check fails.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!isBindOk && AccountManager.INSTANCE.getUser()!=null){
            PreferenceUtil.putString(this, AccountManager.INSTANCE.getUser().userId, null);
            PreferenceUtil.putString(this, AccountLogin.getSgUnionIdKey(), null);
            AccountManager.INSTANCE.clearAccount();
            Utils.showToast(this, "账号需要绑定手机号");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(JSONObject jsonvalue) {
        final String sg_union_id = jsonvalue.optString("sgunionid");
        if (!TextUtils.isEmpty(sg_union_id)) {
            // Must be set before the finish call below, or finish would clear the account that was
            // just bound.
            isBindOk = true;
            PreferenceUtil.putString(this, AccountLogin.getSgUnionIdKey(), sg_union_id);
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "11");
            PingbackSender.send("login", map);
            Utils.showToast(BindPhoneActivity.this, "绑定手机号成功");
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onFail(int retCode, String msg) {
        finish();
    }
}
