/*
 * Tests the appointment requests flow: the pending count in the agenda's menu, the requests list,
 * opening a request (a LOADER dialog fragment while it is validated, then a REQUEST dialog
 * fragment), accepting at a picked time, rejecting, a request that vanished, and a tap during a
 * reload. The requests field holds the activity started by open, and fm, list, rows and tap all
 * read from it, so open must run first in every test. Expected values come from the server's JSON
 * state, read under its lock or copied out, so each check compares the rows on screen with what
 * the server holds.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.talvonex.talvonex.BackendTest;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.views.activities.AppointmentRequestsActivity;
import br.com.talvonex.talvonex.views.activities.MainActivity;

/** J16: the requests count in the agenda's menu and the requests screen: list, accept at a time, reject, a request gone. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends BackendTest {

    /**
     * The screen under test, set by open and null until then.
     */
    private AppointmentRequestsActivity requests;

    @Test
    public void pendingRequestsListAndTheirCount() {
        logIn();
        // Built with a controller rather than started, so the finally block can pause it even when
        // a wait fails.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next;
        try {
            Toolbar toolbar = main.get().findViewById(R.id.toolbar);
            // The menu title carries the number of pending requests, two in the seeded state.
            await(() -> toolbar.getMenu().findItem(R.id.action_requests).getTitle().toString().equals("Solicitações (2)"));
            shadowOf(main.get()).clickMenuItem(R.id.action_requests);
            // Robolectric only records the start, so the test takes the intent and opens the
            // screen itself.
            next = shadowOf(main.get()).getNextStartedActivity();
        } finally {
            main.pause();
        }
        assertEquals(AppointmentRequestsActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        List<String> pending = pendingInState();
        assertEquals(2, pending.size());
        // The screen must list the pending entries in the server's own order.
        assertEquals(pending, rows(pending.size()));
    }

    @Test
    public void acceptingAtATimeCreatesTheAppointmentAndShowsSuccess() {
        logIn();
        open();
        // Row 0 is request 9001.
        View request = tap(0, 9001);
        request.findViewById(R.id.btn_time).performClick();
        idle();
        // The time picker is a DialogFragment tagged "time"; its dialog is driven directly.
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) fm().findFragmentByTag("time")).getDialog();
        picker.updateTime(9, 0);
        // Confirming the picker writes 09:00 into the request's new time field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("09:00", text(request, R.id.new_schedule_time));
        request.findViewById(R.id.btn_accept).performClick();
        // Accepting raises a confirmation alert whose own accept button must be tapped as well.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAceitar).performClick();

        // Success is the NEW_REQUEST fragment showing after the REQUEST fragment is gone.
        await(() -> fm().findFragmentByTag("NEW_REQUEST") != null && fm().findFragmentByTag("REQUEST") == null);
        DialogFragment success = (DialogFragment) fm().findFragmentByTag("NEW_REQUEST");
        assertTrue(success.getDialog().isShowing());
        assertTrue(success.getView().findViewById(R.id.confirmation_ok).isShown());

        // The created appointment is found through the AtendimentoID of the accepted entry for
        // 9001, then expected tomorrow at the picked time.
        JsonObject appointment = find("atendimentos", "ID", find("solicitacoesAceitas", "SolicitacaoID", 9001).get("AtendimentoID").getAsInt());
        assertEquals(day(1) + " 09:00 Rosa Almeida Agendado", appointment.get("Data").getAsString() + " "
                + appointment.get("HoraInicio").getAsString() + " " + appointment.get("Paciente").getAsString()
                + " " + appointment.get("Status").getAsString());
        // One request remains, and the list matches the server's last pending entry.
        assertEquals(pendingInState(), rows(1));
    }

    @Test
    public void rejectingMovesTheRequestOutOfThePendingList() {
        logIn();
        open();
        // Row 1 is request 9002.
        tap(1, 9002).findViewById(R.id.btn_reject).performClick();

        // Waits both for 9002 in the server's rejected list and for the request dialog to close.
        await(() -> find("solicitacoesNegadas", "SolicitacaoID", 9002) != null && fm().findFragmentByTag("REQUEST") == null);
        assertNull(find("solicitacoesPendentes", "SolicitacaoID", 9002));
        assertEquals(pendingInState(), rows(1));
        // The remaining row shows the other request's patient and start.
        assertEquals("Rosa Almeida 08:00", rows(1).get(0));
    }

    @Test
    public void requestNoLongerOpenShowsTheBackendMessage() {
        logIn();
        open();
        // Both rows must be on screen before the server changes, so the list still shows the
        // request removed below.
        rows(2);
        // another professional took it meanwhile
        synchronized (server.state()) {
            // Dropping the first pending entry under the lock makes the next validation of that
            // row fail.
            server.state().getAsJsonArray("solicitacoesPendentes").remove(0);
        }
        list().getChildAt(0).performClick();

        // The alert counts only once the loader has gone.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && fm().findFragmentByTag("LOADER") == null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Solicitação não está mais disponível", shadowOf(dialog).getMessage().toString());
        assertNull(fm().findFragmentByTag("REQUEST"));
    }

    /** A tap on a row while the list reloads (as after each answer), before it is laid out again, does nothing. */
    @Test
    public void aTapWhileTheListReloadsDoesNothing() {
        logIn();
        open();
        rows(2);
        // notifyDataSetChanged marks the child views stale until the next layout, and the click
        // lands on such a row at once.
        list().getAdapter().notifyDataSetChanged();
        list().getChildAt(0).performClick();
        idle();
        // No LOADER means the tap started no validation.
        assertNull(fm().findFragmentByTag("LOADER"));
        assertEquals(pendingInState(), rows(2));
    }

    private void open() {
        open(null);
    }

    private void open(Intent intent) {
        requests = start(AppointmentRequestsActivity.class, intent);
    }

    private FragmentManager fm() {
        return requests.getSupportFragmentManager();
    }

    private RecyclerView list() {
        return requests.findViewById(R.id.list_requests);
    }

    /** The rows shown, "patient start", once there are count of them. */
    private List<String> rows(int count) {
        // Waits until adapter count and laid-out children both equal count, so getChildAt(i) below
        // is valid for every i below count.
        await(() -> list().getAdapter().getItemCount() == count && list().getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View row = list().getChildAt(i);
            rows.add(text(row, R.id.appointment_pacient) + " " + text(row, R.id.appointment_start));
        }
        return rows;
    }

    /** Taps the row and answers the request screen's view once the request is validated. */
    private View tap(int row, int requestId) {
        // Every caller expects two rows; waiting here makes the row index valid.
        rows(2);
        list().getChildAt(row).performClick();
        // The fragment can be found before its view is created, so both are awaited.
        await(() -> fm().findFragmentByTag("REQUEST") != null && fm().findFragmentByTag("REQUEST").getView() != null);
        DialogFragment screen = (DialogFragment) fm().findFragmentByTag("REQUEST");
        assertTrue(screen.getDialog().isShowing());
        assertNull(fm().findFragmentByTag("LOADER"));
        JsonObject request = find("solicitacoesPendentes", "SolicitacaoID", requestId);
        // The address shown must be the server entry's Endereco after the "Endereço: " label.
        assertEquals("Endereço: " + request.get("Endereco").getAsString(), text(screen.getView(), R.id.request_address));
        return screen.getView();
    }

    private List<String> pendingInState() {
        List<String> rows = new ArrayList<>();
        synchronized (server.state()) {
            // Each entry, in server order, becomes "patient start", the same shape that rows
            // builds.
            for (JsonElement e : server.state().getAsJsonArray("solicitacoesPendentes")) {
                rows.add(e.getAsJsonObject().get("Paciente").getAsString() + " " + e.getAsJsonObject().get("HoraInicio").getAsString());
            }
        }
        return rows;
    }

    /** A copy of the entry of the stand-in's list whose key holds id, or null. */
    private JsonObject find(String list, String key, int id) {
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray(list)) {
                // The first match wins, and a deep copy is returned so the caller reads it after
                // the lock is released.
                if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject().deepCopy();
            }
            return null;
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Formats the day as dd/MM/yyyy in the default locale, the format compared with the
        // server's Data field.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime());
    }

    private static void idle() {
        // Runs only the messages already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
