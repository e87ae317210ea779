/*
 * Drives the login screen against the test server: each test types a CPF and a password, taps a
 * button, then checks which screen starts next, what shared preferences hold and what the server's
 * JSON state recorded. The screen is started and polled through ScreenTest's helpers, which
 * advance the main looper while they wait. Every read of server.state() holds its lock and happens
 * after the screen has had time to answer.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.LoginActivity;
import br.com.talvonex.talvonex.views.activities.MainActivity;
import talvonex.push.PushToken;

/** J1 start, version check, log in, device registered; J2 reset password. */
public class LoginTest extends ScreenTest {

    /**
     * Fills both fields and taps the given button in one call, so each test picks login or
     * password reset by the button id; an empty string is typed as is and never skipped.
     */
    private void type(LoginActivity login, String cpf, String password, int button) {
        ((EditText) login.findViewById(R.id.cpf)).setText(cpf);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(button).performClick();
    }

    @Test
    public void loginKeepsTheUserRegistersTheDeviceAndOpensTheAgenda() {
        LoginActivity login = start(LoginActivity.class);
        type(login, CPF, PASSWORD, R.id.btn_login);

        // nextStarted polls until the screen starts another activity and returns its class name,
        // so a login that never succeeds times out here instead of yielding null.
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
        assertEquals(CPF, SaveSharedPreference.getUserId(context));
        // The device is registered after the agenda opens, so the test polls until the server
        // holds exactly one device rather than checking at once.
        waitFor(() -> {
            synchronized (server.state()) {
                return server.state().getAsJsonArray("dispositivos").size() == 1;
            }
        });
        synchronized (server.state()) {
            // The token saved in preferences must be a key of the server's tokens map that points
            // back to the CPF, which ties the local session to the one the server issued.
            assertEquals(CPF, server.state().getAsJsonObject("tokens").get(SaveSharedPreference.getUser(context).getToken()).getAsString());
            JsonObject device = server.state().getAsJsonArray("dispositivos").get(0).getAsJsonObject();
            assertEquals(CPF, device.get("Cpf").getAsString());
            assertEquals(PushToken.get(context), device.get("pushToken").getAsString());
        }
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheMessageAndStays() {
        LoginActivity login = start(LoginActivity.class);
        type(login, CPF, "errada", R.id.btn_login);
        // waitForMessage also waits for the message to leave, so the empty-field text below is not
        // held back by this one still showing.
        waitForMessage(login, "CPF ou senha inválidos");
        type(login, CPF, "", R.id.btn_login);
        waitForText(login, login.getString(R.string.login_fill_fields));

        // Neither attempt may start a screen or store a user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SaveSharedPreference.getUser(context));
    }

    @Test
    public void resetPasswordShowsTheBackendsMessageForAKnownAndAnUnknownCpf() {
        LoginActivity login = start(LoginActivity.class);
        // Reset needs only the CPF, so the password field stays empty.
        type(login, CPF, "", R.id.btn_forgot_password);
        waitForMessage(login, "Enviamos uma nova senha para o e-mail a***@example.com");
        type(login, "99999999999", "", R.id.btn_forgot_password);
        waitForText(login, "CPF não encontrado");
    }

    @Test
    public void aStoredSessionGoesStraightToTheAgenda() {
        logIn();
        LoginActivity login = start(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
    }

    /** Even with a stored session: the update message, and no login. */
    @Test
    public void aRefusedVersionAsksToUpdateAndDoesNotLogIn() {
        synchronized (server.state()) {
            // A minimum version set this high makes the version check refuse the app; it is set
            // before logIn so even the stored session is refused.
            server.state().addProperty("versaoMinima", "9.0.0");
        }
        logIn();
        LoginActivity login = start(LoginActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_update_message), shadowOf(dialog).getMessage().toString());

        dialog.dismiss();
        type(login, CPF, PASSWORD, R.id.btn_login);
        // Waits until a newer dialog replaces the dismissed one, the sign that the login tap was
        // answered with a refusal instead of a login.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertNull(shadowOf(login).getNextStartedActivity());
        synchronized (server.state()) {
            // Only the token logIn created remains, so the refused tap issued no new session.
            assertEquals(1, server.state().getAsJsonObject("tokens").size());
        }
    }
}
