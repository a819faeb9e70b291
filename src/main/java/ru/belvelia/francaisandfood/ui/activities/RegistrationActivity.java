/*
 * Runs the sign-up screen: the same email and password checks as login, plus a matching
 * confirmation field, before the credentials go to ProfileManager.signUp. Close and Back both
 * start LoginActivity with the inherited mReturnToExercise flag as the "data" extra and finish
 * this screen, so login and registration replace each other instead of stacking.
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

public class RegistrationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setupUI(findViewById(R.id.main_layout));
    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
        findViewById(R.id.fb).setOnClickListener(listener);
        findViewById(R.id.tw).setOnClickListener(listener);
        findViewById(R.id.vk).setOnClickListener(listener);
        findViewById(R.id.inst).setOnClickListener(listener);
        findViewById(R.id.register).setOnClickListener(listener);
        findViewById(R.id.close).setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.close:
                // Close reuses onBackPressed, so both ways out return to login the same way.
                onBackPressed();
                break;

            case R.id.register:
                sendRequest();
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
     * The checks run in order, and the first failure shows its snackbar and stops. Both password
     * fields are trimmed before comparing, so "secret1" and "secret1 " count as a match.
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
        else if (!password.equals(((EditText) findViewById(R.id.password_confirm)).getText().toString().trim()))
            utils.showSnackar(this, getString(R.string.passwords_mismatch));
        else {
            ProfileManager manager = new ProfileManager(this, new ProfileResultReceiver(this));
            manager.signUp(email, password);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; instead a new LoginActivity is started, and this one
        // finishes.
        Intent i = new Intent(this, LoginActivity.class).putExtra("data", mReturnToExercise);
        startActivity(i);
        finish();
    }
}
