// Stands in for the LaunchDarkly Android SDK's LDConfig (the flag service is not served here, so the
// flag file needs no mobile key).
package com.launchdarkly.android;

public class LDConfig {
    public static class Builder {
        public Builder setMobileKey(String mobileKey) {
            return this;
        }

        public LDConfig build() {
            return new LDConfig();
        }
    }
}
