/*
 * Password reset screen. Send hides the keyboard and checks the trimmed e-mail locally; only a
 * valid address goes to SimpleManager.forgotPassword, whose answer comes back to onReceiveResult
 * on this activity. Any other wired click, which here is Close, finishes the screen.
 */
package ru.belvelia.francaisandfood.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.helper.SimpleManager;
import ru.belvelia.francaisandfood.utils.UIUtils;
import ru.belvelia.francaisandfood.utils.ValidationUtils;

/**
 * Asks the server to send a new password to an e-mail address and shows its answer. Close returns
 * to the login screen below.
 */
public class ForgotPasswordActivity extends BaseActivity implements SimpleManager.SimpleListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Touches anywhere in the main layout outside the e-mail field close the keyboard.
        setupUI(findViewById(R.id.main_layout));
    }

    @Override
    protected void setClickListeners(View.OnClickListener listener) {
        findViewById(R.id.send).setOnClickListener(listener);
        findViewById(R.id.close).setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send) {
            UIUtils utils = new UIUtils();
            utils.hideSoftKeyboard(this);
            String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
            // An invalid address never reaches the server; the user sees a prompt instead.
            if (!ValidationUtils.isEmailValid(email))
                utils.showSnackar(this, getString(R.string.please_enter_email));
            else
                new SimpleManager(this, this).forgotPassword(email);
        } else finish();
    }

    @Override
    public void onReceiveResult(int code, String data, String error) {
        // Code 0 counts as success and shows the data text. Any other code shows the error text.
        new UIUtils().showSnackar(this, code == 0 ? data : error);
    }
}
