/*
 * Runs the sign-in screen. The button sends the trimmed user name and the password to the backend
 * and stays disabled until the answer arrives. A good answer starts the session, stores the
 * credentials and replaces the whole task with either the terms screen or the loading screen. Any
 * other outcome shows an error text. When the screen is started with LOADING_ERROR set, it opens
 * with the loading-error message already shown.
 */
package com.calbenex.trackunitgo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.terberg.trackunitgo.R;
import com.calbenex.trackunitgo.activities.common.LocaleAppCompatActivity;
import com.calbenex.trackunitgo.helpers.SecurePreferences;
import com.calbenex.trackunitgo.helpers.UserSession;
import com.calbenex.trackunitgo.services.BackendClient;
import com.calbenex.trackunitgo.services.request.LoginRequest;
import com.calbenex.trackunitgo.services.response.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: the user signs in with user name and password. A signed-in user whose terms are not
 * yet accepted goes to the terms (accept mode), everyone else to the loading screen.
 */
public class LoginActivity extends LocaleAppCompatActivity {

    public static final String LOADING_ERROR = "LOADING_ERROR";

    private EditText mUserName;
    private EditText mPassword;
    private View mLoginButton;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUserName = findViewById(R.id.login_user_name);
        mPassword = findViewById(R.id.login_password);
        mMessage = findViewById(R.id.login_message);
        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(v -> login());

        if (getIntent().getBooleanExtra(LOADING_ERROR, false)) {
            showMessage(R.string.login_loading_error);
        }
    }

    private void showMessage(int resId) {
        mMessage.setText(getString(resId));
        mMessage.setVisibility(View.VISIBLE);
    }

    private void login() {
        // Only the user name is trimmed; spaces in the password are kept as part of it.
        final String userName = mUserName.getText().toString().trim();
        final String password = mPassword.getText().toString();
        mMessage.setVisibility(View.GONE);
        // Disabled so a second tap cannot send another request while one is pending; both
        // callbacks enable it again.
        mLoginButton.setEnabled(false);

        // Retrofit on Android runs these callbacks on the main thread, so they can touch the views
        // directly.
        BackendClient.getInstance().getService().login(new LoginRequest(userName, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                mLoginButton.setEnabled(true);
                // Success needs a 2xx code and a parsed body. A 2xx answer with no body falls
                // through to the failed message.
                if (response.isSuccessful() && response.body() != null) {
                    onLoggedIn(response.body(), userName, password);
                } else {
                    // 401 is a wrong user name or password; anything else is a failed login.
                    showMessage(response.code() == 401 ? R.string.login_wrong_credentials : R.string.login_failed);
                }
            }

            // Reached when no HTTP answer came back, such as on a network error, so a wrong
            // password cannot be told apart here.
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                mLoginButton.setEnabled(true);
                showMessage(R.string.login_failed);
            }
        });
    }

    private void onLoggedIn(LoginResponse response, String userName, String password) {
        // Session and credentials are stored before the next screen is started.
        UserSession.startSession(response);
        SecurePreferences.Companion.getInstance().saveCredentials(userName, password);

        Intent intent;
        if (response.isTermsAccepted()) {
            intent = new Intent(this, LoadingActivity.class);
        } else {
            intent = new Intent(this, LicensesActivity.class);
            intent.putExtra(LicensesActivity.TITLE, getString(R.string.terms_title));
            intent.putExtra(LicensesActivity.READ_MODE, false);
        }
        // NEW_TASK together with CLEAR_TASK empties the task, which finishes this screen, so going
        // back from the next screen does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
