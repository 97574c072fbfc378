// Stands in for the LaunchDarkly Android SDK's LDUser (the flag service is not served here):
// the user flags are evaluated for, by its key. The flag file answers every user alike, so
// anonymity and custom attributes are not kept.
package com.launchdarkly.android;

public class LDUser {
    private final String key;

    private LDUser(Builder builder) {
        this.key = builder.key;
    }

    public String getKey() {
        return key;
    }

    public static class Builder {
        private final String key;

        public Builder(String key) {
            this.key = key;
        }

        public Builder anonymous(boolean anonymous) {
            return this;
        }

        public Builder custom(String name, String value) {
            return this;
        }

        public LDUser build() {
            return new LDUser(this);
        }
    }
}
