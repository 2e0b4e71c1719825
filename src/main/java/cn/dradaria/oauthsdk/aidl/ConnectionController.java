/*
 * Contract for closing an idle service connection.
 */
package cn.dradaria.oauthsdk.aidl;

interface ConnectionController {
    public void disconnect();
    public boolean isConnectionFree();
}
