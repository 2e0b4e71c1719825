package cn.dradaria.oauthsdk.aidl;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class DisconnectTimer {
	private ConnectionController connection;
	private Timer timer;
	private TimerTask timerTask;

	public DisconnectTimer(ConnectionController connection) {
		this.connection = connection;
	}

	/**
	 * Stopping first keeps two tasks from running after a restart. The first check comes 5 s after
	 * start, then every 5 s.
	 */
	public void start() {
		stop();
		timer = new Timer();
		timerTask = new DisconnectTask();
		timer.scheduleAtFixedRate(timerTask, 5 * 1000, 5 * 1000);
		Log.i("DisconnectTimerTask", "start--timer");
	}

	public void stop() {
		if (timerTask != null) {
			// A cancelled TimerTask cannot be rescheduled, which is why start() creates a new one.
			timerTask.cancel();
		}
		// Cancelling the Timer ends its thread; start() creates a new Timer.
		if (timer != null) {
			timer.cancel();
		}
	}

	private class DisconnectTask extends TimerTask {

		@Override
		public void run() {
			Log.i("DisconnectTimerTask", "timer-run");
			if (connection.isConnectionFree()) {
				Log.i("DisconnectTimerTask", "disconnect--service");
				connection.disconnect();
				// After disconnecting, the task and its Timer stop; the next start() makes new ones.
				stop();
			}

		}

	}
}
