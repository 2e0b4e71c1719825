/*
 * Lets the idle monitor test for pending work and drop a connection.
 */
package cn.dradaria.accountsdk.service;

interface ConnectionReleaser {
	public void disconnect();

	public boolean isConnectionFree();
}
