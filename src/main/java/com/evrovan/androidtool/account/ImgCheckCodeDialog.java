/*
 * Shows a captcha image and asks the user to type the code. It then sends the code with the phone
 * and token to request an SMS code: for login when the type is 0, and for phone binding otherwise.
 * newInstance stores the image, phone, token and type in the arguments, and onCreateView reads
 * them back. Tapping the image or the change tip fetches a new image under a freshly hashed token,
 * but the token in use is swapped only when that image arrives. The dialog closes when the SMS
 * send succeeds; on failure it shows an error tip and clears the input for another try.
 */
package com.evrovan.androidtool.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.HashUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.passportsdk.http.ImageDownloaderListener;

public class ImgCheckCodeDialog extends DialogFragment implements View.OnClickListener, AccountLogin.SmsCodeCallback, ImageDownloaderListener{
    public static final String KEY_BITMAP = "key_bitmap";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_TOKEN = "key_token";
    private EditText mCodeInput;
    private ImageView mCheckCode;
    private TextView mChangeTips;
    private TextView mErrorTips;
    private Button mOkBtn;
    private Button mCloseBtn;
    private Bitmap mCheckCodeImg;
    private String mPhone;
    private String mToken;
    private int mType;//0-登录，1-绑定
    /**
     * Token of the image being fetched. It becomes mToken only in onSucc, so after a failed fetch
     * the shown image and its token still match.
     */
    private String mPendingToken;
    /**
     * setType writes the type under this key once arguments exist, so the type also survives
     * recreation.
     */
    private static final String KEY_TYPE = "key_type";

    /**
     * Bitmap, phone, token and type go in the arguments bundle, so a fragment recreated by the
     * system keeps them.
     */
    public static ImgCheckCodeDialog newInstance(Bitmap bitmap, String phone, String token, int type){
        ImgCheckCodeDialog dialog = new ImgCheckCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_BITMAP, bitmap);
        bundle.putString(KEY_PHONE, phone);
        bundle.putString(KEY_TOKEN, token);
        dialog.setArguments(bundle);
        // Called after setArguments so that setType can also write the type into the bundle.
        dialog.setType(type);
        return dialog;
    }

    public void setType(int type){
        mType = type;
        // Before arguments are set, only the field changes. A recreated fragment would then read
        // the default type 0.
        if (getArguments() != null){
            getArguments().putInt(KEY_TYPE, type);
        }
    }

    private Context mContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the dp-to-pixel conversion in onStart.
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null){
            // Fixed width of 300dp, converted to pixels for the screen density, with the height
            // fitted to the content. This is set in onStart, once the dialog's window exists.
            dialog.getWindow().setLayout(Utils.dp2px(mContext, 300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mToken read here may later be replaced by a successful refresh.
        if (getArguments() != null){
            mCheckCodeImg = getArguments().getParcelable(KEY_BITMAP);
            mPhone = getArguments().getString(KEY_PHONE);
            mToken = getArguments().getString(KEY_TOKEN);
            // Falls back to the current field value when the key is absent.
            mType = getArguments().getInt(KEY_TYPE, mType);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A BitmapDrawable with no bitmap draws nothing, which leaves the window transparent so
        // only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_image_check_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setData();
    }

    private void initView(View view){
        mCodeInput = (EditText)view.findViewById(R.id.code_input);
        mCheckCode = (ImageView)view.findViewById(R.id.img_check_code);
        mChangeTips = (TextView)view.findViewById(R.id.tv_change);
        mErrorTips = (TextView)view.findViewById(R.id.tv_error);
        mOkBtn = (Button)view.findViewById(R.id.btn_ok);
        mCloseBtn = (Button)view.findViewById(R.id.btn_close);

        mCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables OK and switches it to the inactive background. Any text
                // enables it again and hides the previous error tip.
                if (TextUtils.isEmpty(mCodeInput.getText().toString())) {
                    mOkBtn.setEnabled(false);
                    mOkBtn.setBackgroundResource(R.drawable.btn_login_by_phone_bg);
                } else {
                    mErrorTips.setVisibility(View.INVISIBLE);
                    mOkBtn.setEnabled(true);
                    mOkBtn.setBackgroundResource(R.drawable.btn_login_by_phone_bg_enable);
                }
            }
        });

        mChangeTips.setOnClickListener(this);
        mCheckCode.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
    }

    private void setData(){
        mCheckCode.setImageBitmap(mCheckCodeImg);
        mCodeInput.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_ok:
                String grCode = mCodeInput.getText().toString();
                // Type 0 is login. Any other value binds a phone and needs a logged-in user,
                // because it reads the current user's sgid.
                if (mType == 0){
                    AccountLogin.INSTANCE.sendSmsCode2(getActivity(), mPhone, mToken, grCode, this);
                }else {
                    AccountLogin.INSTANCE.sendBindSmsCode(getActivity(), AccountManager.INSTANCE.getUser().sgid, mPhone, grCode, mToken, this);
                }
                break;
            case R.id.tv_change:
            case R.id.img_check_code:
                // A fresh token comes from hashing the current time. The new image is fetched for
                // it, and once it arrives later codes are sent with this token.
                mPendingToken = HashUtil.hash("" + System.currentTimeMillis());
                AccountLogin.INSTANCE.fetchCheckCode(getActivity(), mPendingToken, this);
                break;
            case R.id.btn_close:
                // Closing without a code sends no SMS, and the toast tells the user to repeat the
                // image check.
                getDialog().dismiss();
                Utils.showToast(getActivity(), "请通过图形验证重新获取验证码");
                break;
        }
    }

    @Override
    public void onSucc(Object resp) {
        // A null reply changes nothing. Otherwise, the new image and its pending token replace the
        // current pair, and the old input is cleared because it belonged to the previous image.
        if (resp != null){
            mCheckCodeImg = (Bitmap)resp;
            mToken = mPendingToken;
            mCheckCode.setImageBitmap(mCheckCodeImg);
            mCodeInput.setText(null);
        }
    }

    @Override
    public void onFail(int code, String msg) {
        // The previous image and token stay in use, so the user can still type the old code.
        Utils.showToast(getActivity(), "图形验证码获取失败，请重试");
    }

    @Override
    public void onSendCodeFail(int errorId, String errorMsg) {
        // The error tip is hidden again by the text watcher as soon as the user types.
        mErrorTips.setVisibility(View.VISIBLE);
        mCodeInput.setText(null);
    }

    @Override
    public void onSendCodeSuccess() {
        getDialog().dismiss();
    }
}
