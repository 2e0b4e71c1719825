/*
 * Base for account service calls run on an AsyncTask background thread. execute is handed the
 * bound service, and subclasses make one remote call in processRequest.
 */
package cn.dradaria.accountsdk.service;

import android.os.AsyncTask;

import cn.dradaria.accountsdk.aidl.INBAccountService;
import cn.dradaria.accountsdk.common.SDKLogUtils;

public abstract class AccountServiceRequest extends
		AsyncTask<INBAccountService, Void, Void> {

	AccountServiceRequest() {
	}

	@Override
	protected Void doInBackground(INBAccountService... service) {
		if (!isCancelled()) {
			SDKLogUtils.d("service api processing now!");
			processRequest(service[0]);
		}
		return null;
	}

	protected abstract void processRequest(INBAccountService service);

	/**
	 * Passes true, so a call that is already running has its thread interrupted.
	 */
	public void cancel() {
		super.cancel(true);
	}

}
