/*
 * Shows a non-dismissable-by-outside-touch dialog that builds its title and body text from the app
 * name. In the body, two bracketed titles are made clickable and colored, and they forward taps to
 * a PrivacyPolicyListener. The confirm button writes false through PreferenceUtil.setPrivacyPolicy
 * and closes the dialog. Back presses only notify the listener.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.PreferenceUtil;

public class PrivacyPolicyDialog extends BaseDialog {
	private Button confirmButton;
	private PrivacyPolicyListener listener;


	public PrivacyPolicyDialog(@NonNull Context context, PrivacyPolicyListener listener) {
		super(context, R.style.dialog);
		this.listener = listener;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_privacy_policy);

		confirmButton = (Button) findViewById(R.id.btn);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference is written before dismiss, so it is saved even if dismissing
				// fails.
				PreferenceUtil.setPrivacyPolicy(false);
				dismiss();
			}
		});
		TextView titleTV = (TextView) findViewById(R.id.title);
		TextView contentTV = (TextView) findViewById(R.id.content);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String appName = getContext().getString(R.string.app_name);
		// A name equal to the literal is kept as is; any other name is trimmed, which changes its
		// length and so the span offsets below.
		appName = appName.equals("示例应用管家") ? "示例应用管家" : appName.trim();
		titleTV.setText(appName+"隐私政策");
		ssb.append("感谢您使用"+appName+"！您的信任对我们至关重要，我们深知您对个人信息和隐私保护的重视，您可以通过阅读《用户协议》和《隐私政策》了解个人信息类型和用户，我们将按照法律法规要求，竭诚保护您的个人信息安全可控，为您提供更好的服务；\n" +
				"在使用过程中，您可以选择打开以下权限以体验更多功能：\n" +
				"存储权限：为您下载存储安装包，清理手机垃圾等功能需要；\n" +
				"地理位置：用于为您展示准确位置的天气预报信息；\n"+
				"录音：使用语音助手机进行手机管理；\n"+
				"相机：进行二维码扫描；");

		ClickableSpan clickableSpan1 = new ClickableSpan(){

			@Override
			public void onClick(View widget) {
				if(null!=listener){
					listener.onUserAgreementClick();
				}
			}
		};

		ClickableSpan clickableSpan2 = new ClickableSpan(){

			@Override
			public void onClick(View widget) {
				if(null!=listener){
					listener.onPrivacyPolicyClick();
				}
			}
		};

		// span offsets depend on the length of the app name inserted above
		if (TextUtils.equals(appName,"示例应用管家")) {
			// The prefix before the name is 5 characters and the text from the name to the first
			// bracket is 39, so a 6-character name puts the first bracket at 5 + 6 + 39 = 50. The
			// first title spans 50 to 56, and the second starts one character later.
			ssb.setSpan(clickableSpan1,50, 56,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//《用户协议》
			ssb.setSpan(clickableSpan2,57, 63,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//《隐私政策》
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2596ff")), 50, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2596ff")),57, 63 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else {
			// These fixed offsets fit a 4-character name: 5 + 4 + 39 = 48. Other lengths shift the
			// spans off the bracketed titles.
			ssb.setSpan(clickableSpan1,48, 54,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//《用户协议》
			ssb.setSpan(clickableSpan2,55, 61,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//《隐私政策》
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2596ff")), 48, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2596ff")),55, 61 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
		contentTV.setMovementMethod(LinkMovementMethod.getInstance());
		contentTV.setText(ssb);

	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not close the dialog; only the listener, if set, is
		// told.
		if(null!=listener){
			listener.onBackCancel();
		}
	}

	public interface PrivacyPolicyListener{
		void onUserAgreementClick();
		void onPrivacyPolicyClick();
		void onBackCancel();
	}
}
