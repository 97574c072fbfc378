package com.calbenex.trackunitgo.helpers;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.calbenex.trackunitgo.utils.ApplicationContextProvider;
import com.calbenex.trackunitgo.utils.CalbenexGoApplication;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps a login username and password in an encrypted SharedPreferences file. Key names are
 * encrypted with AES256-SIV and values with AES256-GCM, under a master key from the Android
 * Keystore. A single instance is shared: Companion.getInstance reads a lazy value whose
 * initializer returns the object held by InstanceHolder, and that object is built once, when the
 * holder class is first loaded. Reads return an empty string for missing entries, and writes are
 * applied asynchronously.
 */
public final class SecurePreferences {

    /**
     * Kotlin's lazy uses synchronized initialization by default, so concurrent first calls still
     * see one instance.
     */
    private static final Lazy<SecurePreferences> instanceLazy = LazyKt.lazy(SecurePreferencesInitializer.INSTANCE);

    public static final Companion Companion = new Companion(null);

    private String masterKeyAlias;
    private SharedPreferences preferences;

    /**
     * Credentials are stored under the entry names "Key1" and "Key2"; changing them leaves earlier
     * saved credentials unreachable under the new names.
     */
    public enum CredentialKey {
        User("Key1"),
        Pass("Key2");

        private final String value;

        CredentialKey(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final SecurePreferences getInstance() {
            return SecurePreferences.getLazyInstance().getValue();
        }
    }

    static final class InstanceHolder {
        public static final InstanceHolder INSTANCE = new InstanceHolder();

        private final SecurePreferences instance = new SecurePreferences();

        private InstanceHolder() {
        }

        public final SecurePreferences getInstance() {
            return this.instance;
        }
    }

    public SecurePreferences() {
        // Key store or file errors during setup are rethrown unchanged through sneakyThrow, so the
        // constructor declares no checked exceptions but can still fail with them.
        try {
            KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
            Intrinsics.checkNotNullExpressionValue(keyGenParameterSpec, "MasterKeys.AES256_GCM_SPEC");
            // getOrCreate returns the alias of an existing master key and creates the key only on
            // first use, so data stored in earlier runs can still be decrypted.
            String alias = MasterKeys.getOrCreate(keyGenParameterSpec);
            Intrinsics.checkNotNullExpressionValue(alias, "MasterKeys.getOrCreate(keyGenParameterSpec)");
            this.masterKeyAlias = alias;
            SharedPreferences encryptedPreferences = EncryptedSharedPreferences.create(ApplicationContextProvider.getPreferencesFileName(), masterKeyAlias, CalbenexGoApplication.getInstance(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Intrinsics.checkNotNullExpressionValue(encryptedPreferences, "EncryptedSharedPreferenc…ryptionScheme.AES256_GCM)");
            this.preferences = encryptedPreferences;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static final Lazy<SecurePreferences> getLazyInstance() {
        return instanceLazy;
    }

    public final void clearCredentials() {
        // Clears every entry in the encrypted file, not just the two credential keys.
        this.preferences.edit().clear().apply();
    }

    public final String getCredential(CredentialKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this.preferences.getString(key.getValue(), "");
    }

    public final Pair<String, String> getCredentials() {
        return new Pair<>(getCredential(CredentialKey.User), getCredential(CredentialKey.Pass));
    }

    public final void putCredential(CredentialKey key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        this.preferences.edit().putString(key.getValue(), value).apply();
    }

    /**
     * Writes the username and then the password, each as its own edit; both arguments must be
     * non-null.
     */
    public final void saveCredentials(String username, String password) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        putCredential(CredentialKey.User, username);
        putCredential(CredentialKey.Pass, password);
    }

    // rethrows checked key store exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is unchecked and erased, so it never fails at this point; the original
        // throwable propagates, and the RuntimeException return type only lets callers write
        // throw.
        throw (T) throwable;
    }
}
