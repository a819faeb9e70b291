/*
 * Runs the login screen: the user's email and password are checked on the device and then passed
 * to ProfileManager.login, while the other buttons open password recovery, registration, social
 * logins or close the screen. The inherited mReturnToExercise flag is sent as the "data" extra to
 * the recovery and registration screens. On close, the same flag decides whether MainActivity is
 * started before this activity finishes.
 */
package ru.belvelia.francaisandfood.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.ProfileManager;
import ru.belvelia.francaisandfood.utils.UIUtils;
import ru.belvelia.francaisandfood.utils.ValidationUtils;

public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupUI(findViewById(R.id.main_layout));
    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
        findViewById(R.id.fb).setOnClickListener(listener);
        findViewById(R.id.tw).setOnClickListener(listener);
        findViewById(R.id.vk).setOnClickListener(listener);
        findViewById(R.id.inst).setOnClickListener(listener);
        findViewById(R.id.enter).setOnClickListener(listener);
        findViewById(R.id.forgot_password).setOnClickListener(listener);
        findViewById(R.id.registration).setOnClickListener(listener);
        findViewById(R.id.close).setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.close:
                // When the flag is false, MainActivity is started first. When it is true, finish
                // alone returns to the activity below this one in the task.
                if (!mReturnToExercise) {
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                }
                finish();
                break;

            case R.id.enter:
                sendRequest();
                break;

            case R.id.forgot_password:
                // This `i` is scoped to the whole switch block, so the registration case below
                // reassigns it instead of declaring its own.
                Intent i = new Intent(this, ForgotPasswordActivity.class).putExtra("data", mReturnToExercise);
                // Login is not finished here, so Back from password recovery comes back to this
                // screen.
                startActivity(i);
                break;

            case R.id.registration:
                i = new Intent(this, RegistrationActivity.class).putExtra("data", mReturnToExercise);
                startActivity(i);
                // Login finishes here because RegistrationActivity's Back and close start a fresh
                // LoginActivity.
                finish();
                break;

            case R.id.fb:
                loginFacebook();
                break;

            case R.id.tw:
                loginTwitter();
                break;

            case R.id.vk:
                loginVK();
                break;

            case R.id.inst:
                loginInstagram();
                break;

            default:
                break;
        }
    }

    /**
     * The checks run in order, and the first failure shows a snackbar and stops. A request is sent
     * only when the email passes ValidationUtils and the trimmed password has at least 6
     * characters. For example, "  abc12  " trims to "abc12", whose length is 5, so it is rejected.
     */
    private void sendRequest() {
        final UIUtils utils = new UIUtils();
        utils.hideSoftKeyboard(this);

        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password)).getText().toString().trim();

        if (!ValidationUtils.isEmailValid(email))
            utils.showSnackar(this, getString(R.string.please_enter_email));
        else if (password.length() < 6)
            utils.showSnackar(this, getString(R.string.password_min_length));
        else {
            // The server's reply is handled by ProfileResultReceiver, built around this activity.
            ProfileManager manager = new ProfileManager(this, new ProfileResultReceiver(this));
            manager.login(email, password);
        }
    }
}
