/*
 * Zero-argument factory handed to the lazy singleton in SecurePreferences; invoking it returns the
 * single instance created by InstanceHolder, never a new object.
 */
package com.calbenex.trackunitgo.helpers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SecurePreferencesInitializer extends Lambda<SecurePreferences> implements Function0<SecurePreferences> {
    public static final SecurePreferencesInitializer INSTANCE = new SecurePreferencesInitializer();

    SecurePreferencesInitializer() {
        super(0);
    }

    @Override
    public final SecurePreferences invoke() {
        return SecurePreferences.InstanceHolder.INSTANCE.getInstance();
    }
}
