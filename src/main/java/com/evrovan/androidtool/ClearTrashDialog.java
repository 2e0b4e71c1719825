/*
 * Shows a confirmation dialog for clearing one app's trash files. onCreate reads an AppFileInfo
 * from the launching intent and closes at once if none came. It builds the message from the app
 * name and, when trashSize is positive, the formatted size. Pressing the button clears the trash
 * through FileSizeUtil, closes the screen and shows a toast. The show and OK events are sent as
 * pingbacks under the same page name.
 */
package com.evrovan.androidtool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.appfile.AppFileInfo;
import com.evrovan.androidtool.appfile.FileSizeUtil;
import com.evrovan.androidtool.util.FileSizeFormatter;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.pingbacktool.PingbackSender;

@SuppressLint("StringFormatMatches")
public class ClearTrashDialog extends Activity implements View.OnClickListener {
	
	public static final String PAGE = "clear_trash_dialog";

	private TextView mTitleView;
	private TextView mContentView;
	private Button mButton;
	private AppFileInfo mAppInfo;

	@SuppressLint("StringFormatMatches")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_thrash_dialog);
		mContentView = (TextView) findViewById(R.id.content);
		mButton = (Button) findViewById(R.id.btn);
		mTitleView = (TextView) findViewById(R.id.title);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mAppInfo = (AppFileInfo) bundle.get("delete_app_info");
		}
		// After this check mAppInfo is non-null, and onClick relies on that without checking
		// again.
		if (mAppInfo == null) {
			finish();
			return;
		}
		
		// A zero or negative trashSize picks the closing text that carries no size.
		if (mAppInfo.trashSize > 0) {
			mContentView.setText(String.format(getString(R.string.clear_notify_dialog_head, mAppInfo.appName) + 
					String.format(getString(R.string.clear_notify_dialog_end), FileSizeFormatter.formatSizeWithPrecision(getApplicationContext(), mAppInfo.trashSize))));
		
		} else {
			mContentView.setText(String.format(getString(R.string.clear_notify_dialog_head, mAppInfo.appName) + 
					getString(R.string.clear_notify_dialog_end2)));
		}
		mButton.setOnClickListener(this);
		PingbackSender.sendEvent(ClearTrashDialog.PAGE,"show");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop means the dialog never comes back once another screen covers it.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn) {
			PingbackSender.sendEvent(ClearTrashDialog.PAGE,"click_ok");
			// The toast uses the application context, so it still shows after finish(). The size
			// it shows is whatever trashSize holds once clearTrash returns.
			FileSizeUtil.clearTrash(mAppInfo);
			finish();
			if (mAppInfo.trashSize > 0) {
				
				Utils.showToast(getApplicationContext(), 
						String.format(getString(R.string.clear_trash_success), FileSizeFormatter.formatSizeWithPrecision(getApplicationContext(), mAppInfo.trashSize)), 1);
			} else {
				Utils.showToast(getApplicationContext(), R.string.trash_clear_successed, 1);
			}
			
		} else if (v.getId() == R.id.cancel){
			finish();
		}
	}
}
