// Stand-in for the passport sign-in SDK: one provider button on the sign-in screen.
package com.evrovan.passportsdk.entity;

import com.evrovan.passportsdk.LoginManagerFactory;

/** A provider entry of the sign-in screen, built with {@link Builder}. */
public class LoginItem {
    private LoginManagerFactory.ProviderType providerType;
    private int iconRes;
    private String name;

    public static class Builder {
        private final LoginItem item = new LoginItem();

        public Builder setProviderType(LoginManagerFactory.ProviderType type) {
            item.providerType = type;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            item.iconRes = iconRes;
            return this;
        }

        public Builder setName(String name) {
            item.name = name;
            return this;
        }

        public LoginItem build() {
            return item;
        }
    }
}
