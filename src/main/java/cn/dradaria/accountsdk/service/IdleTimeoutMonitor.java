/*
 * Polls a ConnectionReleaser on the Timer's own thread, first after five seconds and then every
 * five seconds. Once no work is waiting, it disconnects the releaser and stops polling.
 */
package cn.dradaria.accountsdk.service;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import java.util.Timer;
import java.util.TimerTask;

class IdleTimeoutMonitor {
	private ConnectionReleaser connectionReleaser;
	private Timer timer;
	private TimerTask timerTask;

	public IdleTimeoutMonitor(ConnectionReleaser connectionReleaser) {
		this.connectionReleaser = connectionReleaser;
		timer = new Timer();
	}

	public void start() {
		// Cancelling any earlier task first keeps only one check running at a time; the Timer
		// itself is reused.
		stop();
		timerTask = new IdleCheckTask();
		timer.scheduleAtFixedRate(timerTask, 5000, 5000);
		SDKLogUtils.d("start--timer");
	}

	public void stop() {
		if (timerTask != null) {
			timerTask.cancel();

		}
	}

	private class IdleCheckTask extends TimerTask {

		@Override
		public void run() {
			if (connectionReleaser.isConnectionFree()) {
				SDKLogUtils.d("disconnect--service");
				connectionReleaser.disconnect();
				cancel();
			}
		}

	}
}
