/*
 * Shows a centered loading spinner that later turns into an icon and a message, and tapping the
 * icon in the retry state asks the listener to reload. showLoading starts the spinner. setError
 * swaps in the result one second later and arms the icon's click handler. onClick goes back to
 * showLoading. The errorState and reloading fields are shared between the delayed result and the
 * click handler, so only one retry is honored per setError.
 */
package com.evrovan.androidtool.shortcut;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingProgress;
import com.evrovan.androidtool.view.LoadingView;

public class GameLoadingView extends FrameLayout implements View.OnClickListener {

	private LoadingView.ReloadDataListener reloadListener;
	private TextView label;
	private LoadingProgress progress;
	private ImageView icon;
	/**
	 * Last state passed to setError; onClick reloads only while it equals STATE_RETRY.
	 */
	private int errorState;
	/**
	 * Set by a retry tap and cleared when the next setError result is shown, so taps in between
	 * are ignored.
	 */
	private boolean reloading;

	public static final int STATE_GAME_INSTALLED = 233;
	public static final int STATE_RETRY = 234;
	public static final int STATE_APP_INSTALLED = 235;

	public GameLoadingView(Context context) {
		super(context);
		initView(context);
	}

	public GameLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public GameLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}



	private void initView(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(ll, params);

		// The spinner and the icon share one 36dp square params object; showLoading and setError
		// each leave only one of them visible.
		int size = Utils.dp2px(context, 36);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(size, size);
		progress = new LoadingProgress(context);
		progress.setBackgroundColor(Color.TRANSPARENT);
		ll.addView(progress, llparams);

		icon = new ImageView(context);
		ll.addView(icon, llparams);

		LinearLayout.LayoutParams llparams2 = new LinearLayout.LayoutParams(

		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llparams2.topMargin = Utils.dp2px(context, 12);
		label = Utils.generateTextView(context, "", Color.WHITE, 12);
		ll.addView(label, llparams2);
	}

	public void setReloadListener(LoadingView.ReloadDataListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	public void showLoading() {
		icon.setVisibility(GONE);
		label.setText(R.string.loading_data);
		progress.setVisibility(VISIBLE);
		progress.start();
	}

	public void hideLoading() {
		progress.stop();
	}

	public void setError(final int state) {
		errorState = state;
		// The result is applied after a 1000 ms delay; state is captured from the parameter, so
		// each setError call schedules its own update.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				progress.stop();
				progress.setVisibility(View.GONE);
				if (state == STATE_APP_INSTALLED) {
					icon.setImageResource(R.drawable.game_finish);
					label.setText(R.string.app_installed);
				} else if (state == STATE_GAME_INSTALLED) {
					icon.setImageResource(R.drawable.game_finish);
					label.setText(R.string.game_installed);
				} else {
					icon.setImageResource(R.drawable.game_refresh);
					label.setText(R.string.operation_error_net_timeout);
				}

				icon.setVisibility(VISIBLE);
				icon.setOnClickListener(GameLoadingView.this);
				reloading = false;
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
			if (errorState != STATE_RETRY)
				return;
			if (reloading) // Avoid rapid repeated loading
				return;
			// Without a listener the tap does nothing and reloading stays false.
			if (reloadListener != null) {
				reloadListener.onReloadData();
				showLoading();
				reloading = true;
			}
	}

}
