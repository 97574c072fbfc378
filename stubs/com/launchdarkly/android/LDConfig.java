// Stands in for the LaunchDarkly Android SDK's LDConfig (the flag service is not served here):
// keeps the mobile key the app configures.
package com.launchdarkly.android;

public class LDConfig {
    private final String mobileKey;

    private LDConfig(String mobileKey) {
        this.mobileKey = mobileKey;
    }

    public String getMobileKey() {
        return mobileKey;
    }

    public static class Builder {
        private String mobileKey;

        public Builder setMobileKey(String mobileKey) {
            this.mobileKey = mobileKey;
            return this;
        }

        public LDConfig build() {
            return new LDConfig(mobileKey);
        }
    }
}
