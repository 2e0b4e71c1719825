// Stand-in for the passport sign-in SDK: looks of the sign-in screen.
package com.evrovan.passportsdk.entity;

import java.util.ArrayList;
import java.util.List;

/** Sign-in screen settings, built with {@link Builder}. */
public class UiConfig {
    private boolean v2LoginResultNote;
    private int logoResourceId;
    private boolean policyDisplayDialog;
    private int smsCodeLength;
    private boolean v2LoginSuccessExit;
    private final List<LoginItem> v2LoginItems = new ArrayList<>();

    public static class Builder {
        private final UiConfig config = new UiConfig();

        public Builder setV2LoginResultNote(boolean note) {
            config.v2LoginResultNote = note;
            return this;
        }

        public Builder setLogoResourceId(int resId) {
            config.logoResourceId = resId;
            return this;
        }

        public Builder setPolicyDisplayDialog(boolean display) {
            config.policyDisplayDialog = display;
            return this;
        }

        public Builder setSmsCodeLength(int length) {
            config.smsCodeLength = length;
            return this;
        }

        public Builder setV2LoginSuccessExit(boolean exit) {
            config.v2LoginSuccessExit = exit;
            return this;
        }

        public Builder addV2LoginItem(LoginItem item) {
            config.v2LoginItems.add(item);
            return this;
        }

        public UiConfig build() {
            return config;
        }
    }
}
