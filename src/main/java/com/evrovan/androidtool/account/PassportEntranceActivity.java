/*
 * Runs the login screen. Static start helpers put the request code, auto-finish and need-result
 * extras into an intent, launch this activity and send a "login" pingback. onCreate reads those
 * extras and either logs the current account out or registers itself as the AccountLogin listener.
 * onLoginSuccess may fetch a union id or open BindPhoneActivity, and then finalLoginSuccess pushes
 * cached credits, posts a RefreshEvent and calls finishActivity. finishActivity picks the outcome:
 * a cancel with no account, OK with one, or for request code 104 a network post whose reply
 * carries a mall url.
 */
package com.evrovan.androidtool.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class PassportEntranceActivity extends BaseActivity implements AccountManager.AccountListener,
        AccountLogin.LoginStateListener {
    private static final String TAG = "PassportEntranceActivity";
    /**
     * Intent extra keys written by the static start helpers and read back in onCreate.
     */
    private static final String INTENT_EXTRA_KEY_DELETE_EXISTED_ACCOUNT = "intent_extra_key_delete_existed_account";
    private static final String INTENT_EXTRA_KEY_AUTO_FINISH = "intent_extra_key_auto_finish";
    private static final String INTENT_EXTRA_KEY_NEED_RESULT = "intent_extra_key_need_result";
    private static final String RESTORE_KEY_LOGIN_ACTION_ID = "restore_key_login_action_id";
    private static final String INTENT_EXTRA_KEY_REQUEST_CODE = "intent_extra_key_request_code";
    private static final String INTENT_EXTRA_KEY_CUR_URL = "intent_extra_key_cur_url";
    private static final String INTENT_EXTRA_KEY_TO_BIND = "intent_extra_key_to_bind";

    /**
     * Used when no request code extra is present.
     */
    private static final int DEFAULT_REQUEST_CODE = 100;
    /**
     * Request code for BindPhoneActivity, used in onActivityResult to tell a bind result from any
     * other result.
     */
    private static final int BIND_PHONE_REQUEST_CODE = 101;

    /**
     * Id of the login in flight, taken from System.nanoTime in onCreate, where -1 means none. It
     * is saved across recreation so a rebuilt screen re-attaches as listener instead of starting a
     * second login.
     */
    private long mLoginActionId = -1;
    /**
     * Set in onLoginSuccess. It becomes null after a delete, a cancelled bind or a union-id
     * failure, and null makes finishActivity report RESULT_CANCELED.
     */
    private AccountInfo mCurAccountInfo;
    private boolean mNeedResult;
    private int mRequestCode;
    private String curUrl;
    private boolean mNeedBind;
    /**
     * Defaults to true when the extra is absent, and the cancel path of finishActivity forces it
     * to true.
     */
    private boolean mFinishAfterLogin;
    /**
     * False only between logout() and onAccountDeleted. While it is false, finishActivity shows
     * mFinishForbidMessage instead of closing.
     */
    private boolean mIsFinishAllowed = true;
    private String mFinishForbidMessage;

    /**
     * Starts without a result. Request code 100 is written only as an extra, since startActivity
     * is used.
     */
    public static void start(Activity activity) {
        start(activity, DEFAULT_REQUEST_CODE, false, true);
    }

    public static void startForResult(Activity activity, int requestCode, boolean autoFinish) {
        start(activity, requestCode, true, autoFinish);
    }

    /**
     * Launches for a result with auto-finish set to true and the to-bind flag set. Unlike the
     * other helpers, it sends no pingback.
     */
    public static void intent2BindForResult(Activity activity, int requestCode, boolean
            autoFinish) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_KEY_REQUEST_CODE, requestCode);
        intent.putExtra(INTENT_EXTRA_KEY_AUTO_FINISH, true);
        intent.putExtra(INTENT_EXTRA_KEY_NEED_RESULT, true);
        intent.putExtra(INTENT_EXTRA_KEY_TO_BIND, true);
        intent.setClass(activity, PassportEntranceActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With auto-finish false, the screen stays open after login when requestCode is 104, until the
     * reply in setResult4Duiba finishes it. Any other request code sets RESULT_OK and finishes at
     * once.
     */
    public static void startForResult(Activity activity, int requestCode, String curUrl) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_KEY_REQUEST_CODE, requestCode);
        intent.putExtra(INTENT_EXTRA_KEY_CUR_URL, curUrl);
        intent.putExtra(INTENT_EXTRA_KEY_AUTO_FINISH, false);
        intent.putExtra(INTENT_EXTRA_KEY_NEED_RESULT, true);
        intent.setClass(activity, PassportEntranceActivity.class);
        activity.startActivityForResult(intent, requestCode);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("type", "1");
        PingbackSender.send("login", extraParams);
    }

    /**
     * Writes no request-code extra, so onCreate falls back to DEFAULT_REQUEST_CODE. A true
     * deleteExistedAccount makes onCreate log out instead of logging in.
     */
    public static void startForResult(Activity activity, int requestCode, boolean
            deleteExistedAccount, boolean autoFinish) {
        start(activity, requestCode, deleteExistedAccount, true, autoFinish);
    }

    private static void start(Activity activity, int requestCode, boolean
            deleteExistedAccount, boolean needResult, boolean autoFinish) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_KEY_DELETE_EXISTED_ACCOUNT, deleteExistedAccount);
        intent.putExtra(INTENT_EXTRA_KEY_AUTO_FINISH, autoFinish);
        intent.setClass(activity, PassportEntranceActivity.class);
        // This extra becomes mNeedResult in onCreate; without it, finishActivity never calls
        // setResult.
        if (needResult) {
            intent.putExtra(INTENT_EXTRA_KEY_NEED_RESULT, true);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("type", "1");
        PingbackSender.send("login", extraParams);
    }

    private static void start(Activity activity, int requestCode, boolean needResult, boolean
            autoFinish) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_KEY_REQUEST_CODE, requestCode);
        intent.putExtra(INTENT_EXTRA_KEY_AUTO_FINISH, autoFinish);
        intent.setClass(activity, PassportEntranceActivity.class);
        if (needResult) {
            intent.putExtra(INTENT_EXTRA_KEY_NEED_RESULT, true);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("type", "1");
        PingbackSender.send("login", extraParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login, true);
        Intent intent = getIntent();
        mNeedResult = intent.getBooleanExtra(INTENT_EXTRA_KEY_NEED_RESULT, false);
        mRequestCode = intent.getIntExtra(INTENT_EXTRA_KEY_REQUEST_CODE, DEFAULT_REQUEST_CODE);
        curUrl = intent.getStringExtra(INTENT_EXTRA_KEY_CUR_URL);
        mFinishAfterLogin = intent.getBooleanExtra(INTENT_EXTRA_KEY_AUTO_FINISH, true);
        if (savedInstanceState != null) {
            // Restores the in-flight action id, or -1 when the bundle lacks it.
            mLoginActionId = savedInstanceState.getLong(RESTORE_KEY_LOGIN_ACTION_ID, -1);
        }
        // A delete request logs out and keeps the screen open until onAccountDeleted. Otherwise a
        // login in progress is resumed, or one starts at once, keyed by a fresh nanoTime action id.
        if (intent.getBooleanExtra(INTENT_EXTRA_KEY_DELETE_EXISTED_ACCOUNT, false)) {
            logout();
        } else if (mLoginActionId != -1) {
            AccountLogin.INSTANCE.setLoginStateListener(this);
        } else {
            final long actionId = System.nanoTime();
            mLoginActionId = actionId;
            AccountLogin.INSTANCE.setLoginStateListener(this);
            AccountLogin.INSTANCE.initLoginConfig(this, actionId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate can tell a recreated screen from a fresh start.
        outState.putLong(RESTORE_KEY_LOGIN_ACTION_ID, mLoginActionId);
    }

    /**
     * Trace for startForResult(activity, 7, true) followed by a failed login: mNeedResult is true
     * and mCurAccountInfo is null, so mFinishAfterLogin becomes true, RESULT_CANCELED is set and
     * finish runs, and the check below calls finish again. Without mNeedResult, the screen closes
     * only when mFinishAfterLogin is true.
     */
    private void finishActivity() {
        if (mIsFinishAllowed) {
            if (mNeedResult) {
                if (mCurAccountInfo != null) {
                    // Request code 104 hands off to setResult4Duiba, which finishes the screen
                    // itself once the post replies.
                    if (mRequestCode == 104) {
                        setResult4Duiba(mCurAccountInfo.sgid);
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    mFinishAfterLogin = true;
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
            // Also reached after the result branches above. When no result is requested, this is
            // the only exit.
            if (mFinishAfterLogin) {
                finish();
            }
        } else {
            if (!TextUtils.isEmpty(mFinishForbidMessage)) {
                Utils.showToast(this, mFinishForbidMessage, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * An empty sgid, or any exception while building the body, leaves bytes null, and the post is
     * still sent. A status of 1 with a non-empty mallUrl gives RESULT_OK plus the url. Any other
     * reply, or a network error, finishes without setting a result.
     */
    private void setResult4Duiba(String sgid) {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(sgid)) {
            HttpEntity httpEntity;
            try {
                httpEntity = new StringEntity(DuiBaMallHelper.buildSgidJson(sgid), "UTF-8");
                bytes = DuiBaMallHelper.readStreamToBytes(httpEntity.getContent());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The current url is URL-encoded into the redirect query parameter appended to
        // AppConstants.redirectUrl.
        NetworkRequest.post(AppConstants.redirectUrl + "redirect=" + java.net.URLEncoder.encode(curUrl), bytes,
                DuiBaMallHelper.MallUrlInfo.class,
                new Response.Listener<DuiBaMallHelper.MallUrlInfo>() {
            @Override
            public void onResponse(DuiBaMallHelper.MallUrlInfo mallUrlInfo) {
                if (mallUrlInfo == null || mallUrlInfo.status != 1) {
                    Utils.showToast(PassportEntranceActivity.this, "网络问题请重试");
                    PassportEntranceActivity.this.finish();
                    return;
                }
                if (!TextUtils.isEmpty(mallUrlInfo.mallUrl)) {
                    Intent intent = new Intent();
                    intent.putExtra("url", mallUrlInfo.mallUrl);
                    // The mall url goes back under "url" with RESULT_OK, which the mall waits for.
                    PassportEntranceActivity.this.setResult(Activity.RESULT_OK, intent);
                    PassportEntranceActivity.this.finish();
                } else {
                    PassportEntranceActivity.this.finish();
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showToast(PassportEntranceActivity.this, "网络问题请重试");
                        PassportEntranceActivity.this.finish();
                    }
                });
    }

    /**
     * Registers for onAccountDeleted, then blocks finishing until that callback lifts the block; a
     * back attempt in between shows the logout tip. It sends the same type-4 "login" pingback as
     * PersonalCenterActivity.logout.
     */
    private void logout() {
        AccountLogin.INSTANCE.logout(this);
        AccountManager.INSTANCE.clearAccount();
        AccountManager.INSTANCE.addAccountListener(this);
        mIsFinishAllowed = false;
        mFinishForbidMessage = getString(R.string.account_activity_cannot_finish_tip_logout);
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("type", "4");
        PingbackSender.send("login", extraParams);
    }

    @Override
    public void onAccountDeleted(AccountInfo info) {
        mIsFinishAllowed = true;
        mCurAccountInfo = null;
    }

    /**
     * The AccountLogin progress callbacks map to setLoginState 1, 2 and 3, and only 1 and 2 show a
     * toast.
     */
    @Override
    public void onThirdpartyActivityStarted() {
        setLoginState(1);

    }

    @Override
    public void onVerifyingStarted() {
        setLoginState(2);
    }

    @Override
    public void onAddingStarted() {
        setLoginState(3);
    }

    @Override
    public void onAccountAdded(AccountInfo info) {

    }

    @Override
    public void onAccountManagerLoaded(AccountInfo info) {

    }

    @Override
    public void onLoginFail(int step) {
        // The step value is not read. With no account set, the finishActivity call below reports a
        // cancel when a result was requested.
        mIsFinishAllowed = true;
        mLoginActionId = -1;
        finishActivity();
    }

    @Override
    public void onLoginSuccess(AccountInfo userInfo) {
        mIsFinishAllowed = true;
        mLoginActionId = -1;
        mCurAccountInfo = userInfo;
        if (TextUtils.isEmpty(PreferenceUtil.getString(PassportEntranceActivity.this,
                AccountLogin.getSgUnionIdKey(), null))) {
            AccountLogin.INSTANCE.requestSgUnionId(PassportEntranceActivity.this, new AccountLogin
                    .SgUnionIdCallback() {
                @Override
                public void onSuccess() {
                    finalLoginSuccess();
                }

                @Override
                public void onNeedBind() {
                    // Clearing the key makes onActivityResult fetch the union id again after the
                    // bind.
                    PreferenceUtil.putString(PassportEntranceActivity.this,
                            AccountLogin.getSgUnionIdKey(), null);
                    Intent intent = new Intent();
                    intent.setClass(PassportEntranceActivity.this,
                            com.evrovan.androidtool.account.BindPhoneActivity.class);
                    startActivityForResult(intent, BIND_PHONE_REQUEST_CODE);
                }

                @Override
                public void onFail(int errCode, String message) {
                    Utils.showToast(PassportEntranceActivity.this, message);
                    AccountManager.INSTANCE.resetAccountState();
                    PreferenceUtil.putString(PassportEntranceActivity.this,
                            AccountLogin.getSgUnionIdKey(), null);
                    mCurAccountInfo = null;
                    finalLoginSuccess();
                }
            });
        } else {
            finalLoginSuccess();
        }
    }

    /**
     * Common end of every login path. The loginType maps to pingback types: 0 or 2 to 3, 1 to 6, 4
     * to 7, 5 to 9. Any other value sends the pingback with no type. finishActivity runs even when
     * the account was cleared.
     */
    void finalLoginSuccess() {
        if (mCurAccountInfo != null) {
            // Credits gathered before login are pushed to the account and then zeroed, so
            // pushCacheCoins must read them before resetCredits runs.
            if (AccountManager.INSTANCE.getCredits() > 0) {
                pushCacheCoins(mCurAccountInfo);
                AccountManager.INSTANCE.resetCredits();
            }
            // PersonalCenterActivity receives this event on the main thread and shows its menu
            // button.
            EventBus.getDefault().post(new PersonalCenterFragment.RefreshEvent());
            Map<String, String> extraParams = new HashMap<String, String>();
            if (mCurAccountInfo.loginType == 0
                    || mCurAccountInfo.loginType == 2) {
                extraParams.put("type", "3");
            } else if (mCurAccountInfo.loginType == 1) {
                extraParams.put("type", "6");
            } else if (mCurAccountInfo.loginType == 4) {
                extraParams.put("type", "7");
            } else if (mCurAccountInfo.loginType == 5) {
                extraParams.put("type", "9");
            }
            PingbackSender.send("login", extraParams);
            Utils.showToast(MobileTools.getInstance(), "登录成功");
        }
        finishActivity();
    }

    /**
     * After a successful bind, a stored union id completes the login directly; otherwise it is
     * fetched again. A second need-bind is handled like an error. If the bind is cancelled,
     * the user is gone, so finishActivity reports a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BIND_PHONE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(PreferenceUtil.getString(PassportEntranceActivity.this,
                        AccountLogin.getSgUnionIdKey(), null))) {
                    finalLoginSuccess();
                } else {
                    AccountLogin.INSTANCE.requestSgUnionId(PassportEntranceActivity.this, new
                            AccountLogin.SgUnionIdCallback() {
                                @Override
                                public void onSuccess() {
                                    finalLoginSuccess();
                                }

                                @Override
                                public void onNeedBind() {
                                    Utils.showToast(PassportEntranceActivity.this, "账号需要绑定手机号");
                                    AccountManager.INSTANCE.resetAccountState();
                                    PreferenceUtil.putString(PassportEntranceActivity.this,
                                            AccountLogin.getSgUnionIdKey(), null);
                                    mCurAccountInfo = null;
                                    finalLoginSuccess();
                                }

                                @Override
                                public void onFail(int errCode, String message) {
                                    Utils.showToast(PassportEntranceActivity.this, message);
                                    AccountManager.INSTANCE.resetAccountState();
                                    PreferenceUtil.putString(PassportEntranceActivity.this,
                                            AccountLogin.getSgUnionIdKey(), null);
                                    mCurAccountInfo = null;
                                    finalLoginSuccess();
                                }
                            });
                }
            } else {
                mCurAccountInfo = null;
                finishActivity();
            }
        } else {
            // Any other request code marks no login in flight, so a later state save records -1
            // and a recreated screen starts a new login.
            mIsFinishAllowed = true;
            mLoginActionId = -1;
        }
    }

    /**
     * Being static, it holds no reference to the activity, and its toasts use
     * MobileTools.getInstance(). Code 1 means success, 0 means the daily limit was reached, and
     * 400 means the login expired and also calls resetAccountState. A null response or any other
     * code keeps the failure text.
     */
    private static class CoinResponseListener implements Response.Listener<CoinResponse> {

        @Override
        public void onResponse(CoinResponse response) {
            handleCoinResult(response);
        }

        public void handleCoinResult(CoinResponse response) {
            String toastText = "金币存入失败";
            if (response != null) {
                if (response.code == 1) {
                    toastText = "金币存入成功";
                } else if (response.code == 0) {
                    toastText = "今日登录存入金币已达上限";
                } else if (response.code == 400) {
                    toastText = "登录失效，请重新登录";
                    AccountManager.INSTANCE.resetAccountState();
                }
            }
            Utils.showToast(MobileTools.getInstance(), toastText, Toast.LENGTH_SHORT);
        }
    }

    private static class CoinErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Any network error shows the same failure text as an unknown response code.
            Utils.showToast(MobileTools.getInstance(), "金币存入失败", Toast.LENGTH_SHORT);

        }
    }


    /**
     * Builds the credit url from the cached credit count and the PBManager append string, then
     * queues a push_cache CoinRequest on the shared request queue. A null userInfo falls back to
     * an empty sgid and user id and to login type 0.
     */
    private void pushCacheCoins(AccountInfo userInfo) {
        StringBuilder url = new StringBuilder(AppConstants.creditUrl).append("type=").append
                (51)
                .append("&credit=").append(AccountManager.INSTANCE.getCredits())
                .append("&").append(PBManager.getInstance().getRequestAppendStr());
        CoinRequest request = new CoinRequest(url.toString(), new CoinResponseListener(), new
                CoinErrorListener(), userInfo != null ? userInfo.sgid : "");
        request.setParams(AccountManager.INSTANCE.getCredits(), userInfo != null ? userInfo.userId : "",
                userInfo != null ? userInfo.loginType : 0, null,
                CoinRequest.CoinRequestType.push_cache);
        NetworkRequest.getRequestQueue().add(request);
    }

    /**
     * Type 3 and any other value fall to default and show nothing.
     */
    private void setLoginState(int type) {
        switch (type) {
            case 1:
                Utils.showToast(this, R.string.account_activity_login_progress_desc_logining);
                break;
            case 2:
                Utils.showToast(this, R.string.account_activity_login_progress_desc_verifying);
                break;
            default:
                break;
        }
    }

}
