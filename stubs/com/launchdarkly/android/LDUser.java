// Stands in for the LaunchDarkly Android SDK's LDUser (the flag service is not served here):
// the user flags are evaluated for, with its key, anonymity and custom attributes.
package com.launchdarkly.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LDUser {
    private final String key;
    private final boolean anonymous;
    private final Map<String, String> custom;

    private LDUser(Builder builder) {
        this.key = builder.key;
        this.anonymous = builder.anonymous;
        this.custom = Collections.unmodifiableMap(new HashMap<>(builder.custom));
    }

    public String getKey() {
        return key;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Map<String, String> getCustom() {
        return custom;
    }

    public static class Builder {
        private final String key;
        private boolean anonymous;
        private final Map<String, String> custom = new HashMap<>();

        public Builder(String key) {
            this.key = key;
        }

        public Builder anonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public Builder custom(String name, String value) {
            custom.put(name, value);
            return this;
        }

        public LDUser build() {
            return new LDUser(this);
        }
    }
}
