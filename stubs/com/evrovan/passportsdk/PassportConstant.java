// Stand-in for the passport sign-in SDK: its error codes.
package com.evrovan.passportsdk;

/** Error codes passed to {@link IResponseUIListener#onFail}. */
public final class PassportConstant {
    public static final int ERR_CODE_LOGIN_CANCEL = -2;
    public static final int ERR_CODE_LOGIN_NOT_AUTH_APP = -3;
    public static final int ERR_CODE_LOGIN_CANCEL_AUTH = -4;
    public static final int ERR_CODE_AUTH_DENIED = -5;
    public static final int ERR_CODE_NOT_INSTALL = -6;
    public static final int ERR_CODE_NO_NETWORK = -8;
    public static final int ERR_CODE_LOGIN_NETWORK_QUALITY = -9;

    private PassportConstant() {
    }
}
