/*
 * Launcher screen that checks the app version, resumes a stored session and logs in with cpf and
 * password. onCreate wires the two buttons and sends the version check. A FALSE answer sets
 * versionRefused and shows the update message; any other answer opens MainActivity when a user is
 * stored. doLogin refuses while versionRefused is set, checks both fields, and on success stores
 * the session, registers the device for push when a connection exists, and opens MainActivity.
 * doResetPassword sends the trimmed cpf and shows whatever message comes back.
 */
package br.com.talvonex.talvonex.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.LoginDAO;
import br.com.talvonex.talvonex.network.ConfiguracaoAppRequests;
import br.com.talvonex.talvonex.network.DeviceRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import talvonex.push.PushToken;

/**
 * Launcher. It first asks the backend whether this app version is accepted; a refused version
 * only shows the update message. Otherwise a stored session goes straight to MainActivity, and
 * the login keeps the user, registers the device for push and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText cpf;
    private EditText password;
    private View layout;
    /**
     * Set only by a FALSE version answer and never cleared, so once set it blocks every later
     * login on this screen; it is false until the check answers.
     */
    private boolean versionRefused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        layout = findViewById(R.id.login_layout);
        cpf = findViewById(R.id.cpf);
        password = findViewById(R.id.password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResetPassword();
            }
        });

        // No answer (offline or a server error) does not block: the offline login still works.
        new ConfiguracaoAppRequests(new IBackendListener<Boolean>() {
            @Override
            public void onResponse(ResponseWrapper<Boolean> response) {
                // The answer can arrive after a login has already run openMain and finished this
                // screen; this return stops a second MainActivity from starting and stops a dialog
                // from opening on a closing screen.
                if (isFinishing()) {
                    return;
                }
                // Only an explicit FALSE refuses; a null wrapper, a null answer or TRUE all fall
                // through to the stored-session check.
                if (response != null && Boolean.FALSE.equals(response.getResponse())) {
                    versionRefused = true;
                    showUpdateMessage();
                } else if (SaveSharedPreference.getUser(LoginActivity.this) != null) {
                    // A stored session skips the form only once the version check has answered,
                    // whatever that answer was, unless it was FALSE.
                    openMain();
                }
            }
        }).validateAppVersion();
    }

    private void showUpdateMessage() {
        DialogHelper.alertDialog(this, R.string.login_update_title, R.string.login_update_message);
    }

    private void doLogin() {
        // Because the flag is false until the check answers, a login sent before then goes ahead.
        if (versionRefused) {
            showUpdateMessage();
            return;
        }

        // The cpf is trimmed but the password is kept as typed, so a password of spaces passes the
        // empty check below while a cpf of spaces does not.
        final String user = cpf.getText().toString().trim();
        String pass = password.getText().toString();
        if (user.isEmpty() || pass.isEmpty()) {
            GeneralUtils.showSnackbar(layout, getString(R.string.login_fill_fields));
            return;
        }

        new LoginDAO().loginAsync(this, user, pass, new IDaoListener<String>() {
            @Override
            public void OnResponse(String token) {
                // The cpf is both the id the app keeps for the professional and the username.
                SaveSharedPreference.setUser(LoginActivity.this, token, user, user);
                if (ConnectivityUtils.hasConnection(LoginActivity.this)) {
                    // The application context is passed, so the request does not hold this
                    // activity, which openMain finishes right after.
                    new DeviceRequests().persistDevice(getApplicationContext(), token, PushToken.get(LoginActivity.this));
                }
                openMain();
            }

            @Override
            public void OnError(String message) {
                GeneralUtils.showSnackbar(layout, message);
            }
        });
    }

    private void doResetPassword() {
        // LoginDAO hands every answer, the success message included, to OnError.
        new LoginDAO().resetAsync(this, cpf.getText().toString().trim(), new IDaoListener<String>() {
            @Override
            public void OnResponse(String message) {
                GeneralUtils.showSnackbar(layout, message);
            }

            @Override
            public void OnError(String message) {
                GeneralUtils.showSnackbar(layout, message);
            }
        });
    }

    private void openMain() {
        // Finishing right after the start removes the login screen from the back stack, so
        // pressing back in MainActivity does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
