/*
 * Walks a home visit through its screens: check-in by location, the running clock, signer and
 * signature at checkout, the evolution note, the next-step choices (reschedule, decline, pause the
 * treatment) and the resume after a restart, plus queueing while offline and handling a denied
 * location permission. atStep writes a visit into shared preferences as though it had reached a
 * given step, so a test can open that step's screen directly; appointment loads the visit through
 * the app's own DAO. Robolectric only records started activities, so each test takes the intent
 * with nextStarted and opens the next screen itself. Results are checked in the server's JSON
 * state through backend, which copies an entry under the lock.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import br.com.talvonex.talvonex.BackendTest;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.AppointmentsDAO;
import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.network.FrequenciaSemanalRequests;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.AppointmentEvolutionActivity;
import br.com.talvonex.talvonex.views.activities.CheckinActivity;
import br.com.talvonex.talvonex.views.activities.CheckoutActionActivity;
import br.com.talvonex.talvonex.views.activities.MainActivity;
import br.com.talvonex.talvonex.views.activities.NotRescheduleActivity;
import br.com.talvonex.talvonex.views.activities.RescheduleActivity;
import br.com.talvonex.talvonex.views.activities.SignatureActivity;
import br.com.talvonex.talvonex.views.activities.WeeklyFrequencyActivity;
import br.com.talvonex.talvonex.views.fragments.ParalyzeTreatmentActivity;

/** The visit: J7 check-in, J8 clock, signer, checkout, J9 evolution, J10-J12 next steps, J18 offline; its resume. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest extends BackendTest {

    /** 5001's patient is at -23.561414,-46.655881; the limit is 300 m. */
    static final double[] INSIDE = {-23.5615, -46.6559}, OUTSIDE = {-23.552414, -46.655881};
    /**
     * Today as dd/MM/yyyy, taken once when the class loads, so a run across midnight would compare
     * against the earlier day.
     */
    static final String TODAY = String.format("%1$td/%1$tm/%1$tY", new Date());
    /**
     * The full note enables the evolution's OK button, while its first 100 characters do not.
     */
    static final String NOTE = "Paciente colaborativa, realizou os exercícios respiratórios com boa tolerância e saturação estável ao final.";

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Starts the screen with the given intent and lets half a second of looper time pass.
        T screen = start(type, intent);
        idle();
        return screen;
    }

    <T extends Activity> T open(Class<T> type, String key, Appointment appointment) {
        // Puts the appointment as a parcelable extra under the key that screen reads,
        // "appointment" or "arg1".
        return open(type, new Intent(context, type).putExtra(key, appointment));
    }

    static void idle() {
        // idleFor advances the clock by 500 ms, so messages delayed within that span also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    Appointment appointment(String token, int id) {
        Answer<List<Appointment>> day = new Answer<>();
        // The DAO loads today's appointments for the CPF, and the list is read from the Answer
        // once it arrives.
        new AppointmentsDAO().getAppointmentsAsync(context, token, CPF, Calendar.getInstance(), day, new DbHelper(context));
        // Returns null when today's list holds no appointment with that ID.
        for (Appointment a : day.await().response) if (a.getID() == id) return a;
        return null;
    }

    /** Its visit stored at that step: started on time, signer Ana Lima (Filha), checkout at that time. */
    Appointment atStep(String token, int id, String step, String checkout) {
        Appointment a = appointment(token, id);
        // Appends seconds so the stored start reads HH:mm:ss.
        a.setHoraInicio(a.getHoraInicio() + ":00");
        a.setNome("Ana Lima");
        a.setRelacionamento("Filha");
        // The stored appointment, running flag, step and checkout time are what the screens read
        // when they resume a visit.
        SaveSharedPreference.saveAppointment(context, a);
        SaveSharedPreference.setIsAttending(context, true);
        SaveSharedPreference.setStep(context, step);
        // The checkout is today followed by the given time; an empty time leaves only the date and
        // a trailing space.
        SaveSharedPreference.setDateHour(context, TODAY + " " + checkout);
        return a;
    }

    JsonObject backend(int id) {
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("atendimentos"))
                if (e.getAsJsonObject().get("ID").getAsInt() == id) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        // Returns null both for a missing key and for a JSON null, so assertions can test a
        // field's absence either way.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    void gps(double[] at) {
        // Fine location is granted first, so the screen can read the fix without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at[0]);
        fix.setLongitude(at[1]);
        // The simulated fix reaches the screen through the shadow LocationManager.
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    Intent nextStarted() {
        // Reads from the application's shadow, which sees starts made by any activity; each call
        // removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    static DialogFragment dialog(FragmentActivity screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void sign(View pad) {
        // Five events draw one stroke: down at (20, 20), then moves to x 60, 100, 140 and 180 with
        // y alternating 35 and 20, 20 ms apart; no up event is sent.
        for (int n = 0; n < 5; n++)
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 20 * n, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 20 + 40 * n, 20 + 15 * (n % 2), 0));
    }

    static boolean shows(View view, String text) {
        // True for a shown TextView whose whole text equals text; otherwise the children are
        // searched depth-first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) if (shows(((ViewGroup) view).getChildAt(n), text)) return true;
        return false;
    }

    /** Runs the main looper (where answers arrive) for that long. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition turns true only after the wall-clock deadline, so await keeps running the
        // looper for the whole span.
        await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Waits for a permission request other than before and denies it in the system's dialog, which
     * pauses the screen while it shows; nothing may ask again. Answers the request.
     */
    ShadowActivity.PermissionsRequest deny(FragmentActivity screen, ShadowActivity.PermissionsRequest before) {
        // Polls until the latest request differs from before; a null before accepts the first
        // request made.
        await(() -> shadowOf(screen).getLastRequestedPermission() != before);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The permission prompt is recorded as an activity started for result, and that intent is
        // the one answered below.
        Intent dialog = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Pausing before the answer and resuming after it mirrors the prompt covering the screen,
        // so the resume path that could ask again is exercised.
        controller(screen).pause();
        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        controller(screen).resume();
        idle();
        // The same request object still being the latest proves that neither the answer nor the
        // resume asked again.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        return asked;
    }

    /** Picks the new date and time in their dialogs and taps reschedule. */
    static void reschedule(RescheduleActivity screen, Calendar day, int hour) {
        screen.findViewById(R.id.reschedule_date).performClick();
        idle();
        // The date dialog is found under the tag "time", looked up again after each click since
        // the time dialog uses the same tag.
        DatePickerDialog date = (DatePickerDialog) dialog(screen, "time").getDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.reschedule_time).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) dialog(screen, "time").getDialog();
        // Only the hour varies; minutes are always 0.
        time.updateTime(hour, 0);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Reschedule is tapped without waiting, so callers await the confirmation themselves.
        screen.findViewById(R.id.btn_reschedule).performClick();
    }

    /** From the agenda row (refused while a visit runs), within 300 m of the patient. */
    @Test
    public void checkinInsideTheDistanceStartsTheClock() {
        logIn();
        gps(INSIDE);
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        RecyclerView list = main.findViewById(R.id.list_appointments);
        // Rows arrive from the agenda's load, so the first one is awaited.
        await(() -> list.getChildCount() > 0);
        // With a visit marked running, a check-in from the row is refused with an error text and
        // nothing starts.
        SaveSharedPreference.setIsAttending(context, true);
        list.getChildAt(0).findViewById(R.id.btn_checkin_swipe).performClick();
        idle();
        assertTrue(shows(root(main), context.getString(R.string.in_checking_error_2)));
        assertNull(nextStarted());
        SaveSharedPreference.setIsAttending(context, false);
        // Cleared again, the same tap starts the check-in screen.
        list.getChildAt(0).findViewById(R.id.btn_checkin_swipe).performClick();

        CheckinActivity screen = open(CheckinActivity.class, nextStarted());
        assertEquals("Maria Oliveira", text(root(screen), R.id.checkin_pacient));
        screen.findViewById(R.id.btn_schedule).performClick();
        // The chronometer appearing marks the check-in done.
        await(() -> screen.findViewById(R.id.checkin_chronometer) != null);
        JsonObject a = backend(5001);
        assertTrue(s(a, "Checkin").startsWith(TODAY + " "));
        // Inside the limit, the server records the fix and an empty distance reason, which leaves
        // the trailing space.
        assertEquals("Em atendimento -23.5615 -46.6559 ", s(a, "Status") + " " + s(a, "LatitudeCheckin") + " "
                + s(a, "LongitudeCheckin") + " " + s(a, "MotivoDistanciaCheckin"));
        // Check-in moves the stored step to Start and marks the visit running.
        assertEquals("Start true", SaveSharedPreference.getStep(context) + " " + SaveSharedPreference.isAttending(context));
    }

    @Test
    public void checkinOutsideTheDistanceAsksForTheReason() {
        String token = logIn();
        gps(OUTSIDE);
        CheckinActivity screen = open(CheckinActivity.class, "appointment", appointment(token, 5001));
        screen.findViewById(R.id.btn_schedule).performClick();
        // Outside the 300 m, a dialog asks for a reason before the check-in is sent.
        await(() -> dialog(screen, "out_of_range_dialog") != null);
        View reason = dialog(screen, "out_of_range_dialog").getView();
        type(reason, R.id.et_pacient_evolution, "Paciente na casa da filha");
        reason.findViewById(R.id.btn_do_checkin).performClick();
        await(() -> screen.findViewById(R.id.checkin_chronometer) != null);
        // The typed reason is stored with the check-in, and the visit is running.
        assertEquals("Em atendimento Paciente na casa da filha", s(backend(5001), "Status") + " " + s(backend(5001), "MotivoDistanciaCheckin"));
    }

    /** A running visit reopens on its clock; checkout asks for the signer, then the signature (an empty pad is refused). */
    @Test
    public void clockSignerAndSignedCheckout() {
        Appointment a = atStep(logIn(), 5001, "Start", "");
        Calendar start = Calendar.getInstance();
        // The visit's start is moved back 25 minutes so the clock opens at 25 minutes.
        start.add(Calendar.MINUTE, -25);
        a.setData(String.format("%1$td/%1$tm/%1$tY", start));
        a.setHoraInicio(String.format("%1$tH:%1$tM:%1$tS", start));
        SaveSharedPreference.saveAppointment(context, a);
        gps(INSIDE);
        CheckinActivity clock = open(CheckinActivity.class, "appointment", a);
        assertTrue(text(root(clock), R.id.checkin_chronometer).startsWith("25:"));
        clock.findViewById(R.id.btn_checkout).performClick();
        idle();
        // The checkout tap stored the checkout time, read here to compare with the server later.
        String checkout = SaveSharedPreference.getDateHour(context);

        View form = dialog(clock, "appointment_done").getView(), button = form.findViewById(R.id.btn_signature);
        // The signature button stays disabled until both the signer's name and relationship are
        // filled.
        assertFalse(button.isEnabled());
        type(form, R.id.et_pacient_name, "Bia Souza");
        assertFalse(button.isEnabled());
        type(form, R.id.et_pacient_relationship, "Neta");
        assertTrue(button.isEnabled());
        button.performClick();
        assertTrue(clock.isFinishing());
        // Leaving the clock moves the step to Form.
        assertEquals("Form", SaveSharedPreference.getStep(context));

        SignatureActivity screen = open(SignatureActivity.class, nextStarted());
        View signature = dialog(screen, "signature").getView();
        // substring(11, 16) takes HH:mm from the stored "dd/MM/yyyy HH:mm:ss" checkout.
        assertEquals(String.format("Dia %1$td/%1$tm/%1$tY das %1$tH:%1$tM às %2$s", start, checkout.substring(11, 16)), text(signature, R.id.done_date));
        signature.findViewById(R.id.btn_save).performClick();
        // Saving an empty pad shows the snackbar and sends no checkout.
        idle();
        assertTrue(shows(signature.getRootView(), context.getString(R.string.signature_snackbar)));
        assertNull(s(backend(5001), "Checkout"));

        sign(signature.findViewById(R.id.signature_pad));
        signature.findViewById(R.id.btn_save).performClick();
        // A drawn stroke lets the save go through, finishing the screen.
        await(screen::isFinishing);
        JsonObject b = backend(5001);
        assertEquals(checkout + " Bia Souza Neta Realizado", s(b, "Checkout") + " " + s(b, "NomeAssinante") + " "
                + s(b, "Relacionamento") + " " + s(b, "Status"));
        assertFalse(s(b, "Assinatura").isEmpty());
        // A signed checkout starts the evolution screen next.
        assertEquals(AppointmentEvolutionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Evoluction", SaveSharedPreference.getStep(context));
    }

    /** Offline, the check-in and a 15:30 checkout are queued; the next agenda load sends both. */
    @Test
    public void visitOfflineReachesTheBackendOnTheNextAgendaLoad() {
        String token = logIn();
        Appointment visit = appointment(token, 5001);
        gps(INSIDE);
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // Clearing the active network puts the device offline for both check-in and checkout.
        shadowOf(network).setActiveNetworkInfo(null);
        CheckinActivity checkin = open(CheckinActivity.class, "appointment", visit);
        checkin.findViewById(R.id.btn_schedule).performClick();
        await(() -> checkin.findViewById(R.id.checkin_chronometer) != null);
        // Jumps the stored visit to the Form step with a 15:30:00 checkout instead of going
        // through the checkout dialog.
        atStep(token, 5001, "Form", "15:30:00");
        SignatureActivity signature = open(SignatureActivity.class, new Intent(context, SignatureActivity.class));
        View pad = dialog(signature, "signature").getView();
        sign(pad.findViewById(R.id.signature_pad));
        pad.findViewById(R.id.btn_save).performClick();
        await(signature::isFinishing);
        // Neither record reached the server while offline.
        assertNull(s(backend(5001), "Checkin"));
        assertNull(s(backend(5001), "Checkout"));

        shadowOf(network).setActiveNetworkInfo(connected);
        // Restoring the network and opening the agenda is what sends the queued records.
        open(MainActivity.class, new Intent(context, MainActivity.class));
        await(() -> s(backend(5001), "Checkout") != null && s(backend(5001), "Checkin") != null);
        assertTrue(s(backend(5001), "Checkin").startsWith(TODAY + " "));
        // The queued checkout arrives with the time stored, not the time it was sent.
        assertEquals(TODAY + " 15:30:00", s(backend(5001), "Checkout"));
    }

    /**
     * 5002, checked out, is João's last appointment, so the note leads to the next-step choice. After a
     * restart the visit reopens there and is rescheduled for tomorrow at 07:00 as a new appointment.
     */
    @Test
    public void evolutionNoteThenRescheduleAfterARestart() {
        atStep(logIn(), 5002, "Evoluction", "11:30:00");
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("atendimentos"))
                if (e.getAsJsonObject().get("ID").getAsInt() == 5002) e.getAsJsonObject().addProperty("Status", "Realizado");
        }
        AppointmentEvolutionActivity evolution = open(AppointmentEvolutionActivity.class, new Intent(context, AppointmentEvolutionActivity.class));
        View ok = evolution.findViewById(R.id.btn_ok);
        type(root(evolution), R.id.et_pacient_evolution, NOTE.substring(0, 100));
        // A 100-character note keeps OK disabled; the full note enables it.
        assertFalse(ok.isEnabled());
        type(root(evolution), R.id.et_pacient_evolution, NOTE);
        assertTrue(ok.isEnabled());
        ok.performClick();
        await(evolution::isFinishing);
        assertEquals(NOTE, s(backend(5002), "Evolucao"));
        // After the note the step is Actions and the next-step screen starts.
        assertEquals("Actions", SaveSharedPreference.getStep(context));
        assertEquals(CheckoutActionActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the process ends here; started again, the agenda asks whether the visit is concluded and reopens it
        open(MainActivity.class, new Intent(context, MainActivity.class));
        CheckoutActionActivity actions = open(CheckoutActionActivity.class, nextStarted());
        assertEquals("João Pereira", text(root(actions), R.id.done_pacient));
        actions.findViewById(R.id.btn_reschedule).performClick();
        // Choosing reschedule closes the next-step screen and starts the reschedule screen.
        assertTrue(actions.isFinishing());
        RescheduleActivity screen = open(RescheduleActivity.class, nextStarted());
        Spinner address = screen.findViewById(R.id.reschedule_address_spinner), specialty = screen.findViewById(R.id.reschedule_specialty_spinner);
        // Both spinners need adapters before the date and time are picked.
        await(() -> address.getAdapter() != null && specialty.getAdapter() != null);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        reschedule(screen, tomorrow, 7);
        await(() -> dialog(screen, "CONFIRMATION") != null);
        // not edited: the visit's own address and service, which were sent
        assertEquals(s(backend(5002), "Endereco"), text(dialog(screen, "CONFIRMATION").getView(), R.id.confirmation_address));
        assertEquals("Enfermagem", text(dialog(screen, "CONFIRMATION").getView(), R.id.confirmation_specialty));
        dialog(screen, "CONFIRMATION").getView().findViewById(R.id.confirmation_ok).performClick();
        assertTrue(screen.isFinishing());
        // The new appointment is expected as entry 5010, while 5002 is read again to check it did
        // not change.
        JsonObject a = backend(5010), done = backend(5002);
        assertEquals(String.format("%1$td/%1$tm/%1$tY 07:00 Agendado João Pereira 21", tomorrow), s(a, "Data") + " " + s(a, "HoraInicio")
                + " " + s(a, "Status") + " " + s(a, "Paciente") + " " + s(a, "TipoAtendimentoID"));
        // The visit itself keeps its date, time and done status.
        assertEquals(TODAY + " 10:30 Realizado", s(done, "Data") + " " + s(done, "HoraInicio") + " " + s(done, "Status"));
        // The flow ends with the step reset to 0 and no visit running.
        assertEquals("0 false", SaveSharedPreference.getStep(context) + " " + SaveSharedPreference.isAttending(context));
    }

    @Test
    public void declineToReschedule() {
        CheckoutActionActivity actions = open(CheckoutActionActivity.class, "arg1", atStep(logIn(), 5005, "Actions", "19:00:00"));
        actions.findViewById(R.id.btn_not_reschedule).performClick();
        assertTrue(actions.isFinishing());
        NotRescheduleActivity screen = open(NotRescheduleActivity.class, nextStarted());
        RecyclerView reasons = screen.findViewById(R.id.recycler_reasons);
        // Four reasons are listed, and the third is chosen.
        await(() -> reasons.getChildCount() == 4);
        reasons.getChildAt(2).performClick();
        type(root(screen), R.id.edt_observations, "Família liga depois");
        // the backend refuses (success=false) an unknown reason: the visit stays at its step
        JsonArray known = server.state().getAsJsonArray("motivosNaoReagendamento");
        JsonElement reason;
        synchronized (server.state()) {
            // The chosen reason is removed from the server's list before saving, so the save is
            // refused.
            reason = known.remove(2);
        }
        screen.findViewById(R.id.btn_save).performClick();
        // idle runs inside the condition so each poll advances the looper and the message can
        // appear.
        await(() -> {
            idle();
            return shows(root(screen), "Motivo inválido");
        });
        // The refused save leaves the step, the running flag and the stored visit unchanged.
        assertEquals("Actions true 5005", SaveSharedPreference.getStep(context) + " " + SaveSharedPreference.isAttending(context)
                + " " + SaveSharedPreference.loadAppointment(context).getID());

        synchronized (server.state()) {
            // Restored at the end of the list, the chosen reason is accepted and stored as ID 3.
            known.add(reason);
        }
        screen.findViewById(R.id.btn_save).performClick();
        await(() -> dialog(screen, "CONFIRMATION") != null);
        dialog(screen, "CONFIRMATION").getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());

        JsonObject a = backend(5005);
        assertEquals("3 Família liga depois", s(a, "MotivoNaoReagendamentoID") + " " + s(a, "ObservacoesNaoReagendamento"));
        // A confirmed decline clears the step and the running flag.
        assertEquals("0 false", SaveSharedPreference.getStep(context) + " " + SaveSharedPreference.isAttending(context));
    }

    /** Leaving the evolution while its answer (or the reschedule check that follows) is awaited keeps the visit at its step. */
    @Test
    public void leavingTheEvolutionWhileItIsSent() throws InterruptedException {
        atStep(logIn(), 5002, "Evoluction", "11:30:00");
        AppointmentEvolutionActivity evolution = open(AppointmentEvolutionActivity.class, new Intent(context, AppointmentEvolutionActivity.class));
        type(root(evolution), R.id.et_pacient_evolution, NOTE);
        evolution.findViewById(R.id.btn_ok).performClick();
        // the main looper is not run while the note is stored, so its answer waits there
        while (!NOTE.equals(s(backend(5002), "Evolucao"))) Thread.sleep(10);
        synchronized (server.state()) {
            // the note's answer arrives and the reschedule check waits here for the backend
            runFor(1000);
            // The screen is torn down while the lock is still held, that is, before the check can
            // be answered.
            controller(evolution).pause().stop().destroy();
        }
        // Once the lock is released, running the looper again delivers what was pending to the
        // destroyed screen, which must not move the step on.
        runFor(1000);
        assertEquals("Evoluction", SaveSharedPreference.getStep(context));
    }

    /** A rotation keeps the next-step screens open, each with one form. */
    @Test
    public void nextStepScreensSurviveARotation() {
        Appointment a = atStep(logIn(), 5005, "Actions", "19:00:00");
        CheckoutActionActivity actions = open(CheckoutActionActivity.class, "arg1", a);
        // recreate builds a new instance that must still show the patient, while the old one is
        // not finishing.
        assertEquals("Maria Oliveira", text(root(controller(actions).recreate().get()), R.id.done_pacient));
        assertFalse(actions.isFinishing());
        for (Class<? extends Activity> type : Arrays.asList(RescheduleActivity.class, NotRescheduleActivity.class)) {
            Activity screen = controller(open(type, "arg1", a)).recreate().get();
            idle();
            // Exactly one child in the placeholder shows the form was not added a second time by
            // the recreation; the screen's simple name labels a failure.
            assertEquals(type.getSimpleName(), 1, ((ViewGroup) screen.findViewById(R.id.placeholder)).getChildCount());
        }
    }

    /** Editing the reschedule to a specialty with no types listed leaves the type choice empty. */
    @Test
    public void rescheduleEditedToASpecialtyWithoutTypes() {
        Appointment a = atStep(logIn(), 5002, "Actions", "11:30:00");
        synchronized (server.state()) {
            // The third specialty gets an empty TiposAtendimento array before the screen loads.
            server.state().getAsJsonArray("especialidades").get(2).getAsJsonObject().add("TiposAtendimento", new JsonArray());
        }
        RescheduleActivity screen = open(RescheduleActivity.class, "arg1", a);
        Spinner specialty = screen.findViewById(R.id.reschedule_specialty_spinner), type = screen.findViewById(R.id.reschedule_sub_specialty_spinner);
        screen.findViewById(R.id.edit_info).performClick();
        await(() -> specialty.getAdapter() != null && type.getAdapter() != null);
        // Picking that specialty must leave the type spinner with no entries.
        specialty.setSelection(2);
        await(() -> type.getAdapter().getCount() == 0);
    }

    /** When the specialties come back empty, a reschedule that keeps the visit's own service is still confirmed. */
    @Test
    public void rescheduleConfirmedWithoutSpecialties() {
        Appointment a = atStep(logIn(), 5002, "Actions", "11:30:00");
        JsonElement specialties;
        synchronized (server.state()) {
            // The list is taken out and replaced with an empty one so the screen loads no
            // specialties, then put back before confirming.
            specialties = server.state().remove("especialidades");
            server.state().add("especialidades", new JsonArray());
        }
        RescheduleActivity screen = open(RescheduleActivity.class, "arg1", a);
        Spinner address = screen.findViewById(R.id.reschedule_address_spinner), specialty = screen.findViewById(R.id.reschedule_specialty_spinner);
        await(() -> address.getAdapter() != null && specialty.getAdapter() != null);
        // The specialty spinner loaded no entries.
        assertEquals(0, specialty.getAdapter().getCount());
        synchronized (server.state()) {
            server.state().add("especialidades", specialties);
        }
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        reschedule(screen, tomorrow, 8);
        await(() -> dialog(screen, "CONFIRMATION") != null);
        // The confirmation still names the visit's own service.
        assertEquals("Enfermagem", text(dialog(screen, "CONFIRMATION").getView(), R.id.confirmation_specialty));
    }

    /** A denied location permission is asked for once: not again on its answer, nor on the resume after it. */
    @Test
    public void deniedLocationIsNotAskedForAgain() {
        String token = logIn();
        CheckinActivity checkin = open(CheckinActivity.class, "appointment", appointment(token, 5001));
        // The check-in screen asks on opening, and that first request is denied.
        ShadowActivity.PermissionsRequest asked = deny(checkin, null);
        checkin.findViewById(R.id.btn_schedule).performClick();
        // Tapping check-in makes a new request; after its denial the loader is hidden and no
        // check-in is sent.
        deny(checkin, asked);
        assertEquals(View.GONE, checkin.findViewById(R.id.rlLoader).getVisibility());
        assertNull(s(backend(5001), "Checkin"));

        atStep(token, 5001, "Form", "09:00:00");
        // The signature screen makes its own first request on opening.
        deny(open(SignatureActivity.class, new Intent(context, SignatureActivity.class)), null);
    }

    /** Out of range at checkout, the reason's checkout ends its loader without a location or without the permission. */
    @Test
    public void checkoutReasonWithoutALocation() {
        atStep(logIn(), 5001, "Form", "09:00:00");
        gps(OUTSIDE);
        SignatureActivity screen = open(SignatureActivity.class, new Intent(context, SignatureActivity.class));
        View pad = dialog(screen, "signature").getView();
        sign(pad.findViewById(R.id.signature_pad));
        pad.findViewById(R.id.btn_save).performClick();
        await(() -> dialog(screen, "out_of_range_dialog") != null);
        View reason = dialog(screen, "out_of_range_dialog").getView();
        type(reason, R.id.et_pacient_evolution, "Paciente na casa da filha");
        // Clearing the last known GPS location leaves the reason's checkout with no fix.
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        reason.findViewById(R.id.btn_do_checkin).performClick();
        idle();
        // Without a fix, the loader must still be hidden after the tap.
        assertEquals(View.GONE, reason.findViewById(R.id.loading).getVisibility());

        // With the permission withdrawn, the tap asks for it, and after the denial the loader must
        // be hidden again and no checkout sent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        reason.findViewById(R.id.btn_do_checkin).performClick();
        deny(screen, null);
        assertEquals(View.GONE, reason.findViewById(R.id.loading).getVisibility());
        assertNull(s(backend(5001), "Checkout"));
    }

    /** Location updates run once per screen, stop on pause and start again on resume, and end with the signature dialog. */
    @Test
    public void locationUpdatesEndWithTheirScreens() {
        String token = logIn();
        gps(INSIDE);
        ShadowLocationManager gps = shadowOf(context.getSystemService(LocationManager.class));
        CheckinActivity checkin = open(CheckinActivity.class, "appointment", appointment(token, 5001));
        // One GPS listener while resumed, none while paused.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        controller(checkin).pause();
        assertEquals(0, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        controller(checkin).resume();
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        atStep(token, 5001, "Form", "09:00:00");
        SignatureActivity signature = open(SignatureActivity.class, new Intent(context, SignatureActivity.class));
        // Two listeners: the check-in screen's, still registered, and the signature screen's.
        assertEquals(2, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        dialog(signature, "signature").dismiss();
        idle();
        // Dismissing the signature dialog removes its listener.
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /** Helena (5003) has no weekly frequency yet; "Sem indicação" pauses her treatment and ends the visit. */
    @Test
    public void pauseTheTreatment() {
        String token = logIn();
        Appointment a = atStep(token, 5003, "Frequency", "15:00:00");
        // The frequency indications are fetched and set on the appointment before the frequency
        // screen opens with it.
        new FrequenciaSemanalRequests().requestFrequencyIndication(token, a.getPacienteId(), a.getServicoId(), a.getEspecialidadeId(),
                r -> a.setFrequencyIndications(r.getResponse()));
        // The callback arrives later, so the test polls until the indications are set.
        await(() -> a.getFrequencyIndications() != null);
        WeeklyFrequencyActivity frequency = open(WeeklyFrequencyActivity.class, "arg1", a);
        ((Spinner) frequency.findViewById(R.id.indication)).setSelection(5, false);
        ((Spinner) frequency.findViewById(R.id.accepted)).setSelection(5, false);
        idle();
        frequency.findViewById(R.id.btn_done).performClick();
        // peek waits for the start without removing it, leaving the intent for nextStarted.
        await(() -> shadowOf(frequency).peekNextStartedActivity() != null);
        Intent pause = nextStarted();
        ParalyzeTreatmentActivity screen = open(ParalyzeTreatmentActivity.class, pause);
        RecyclerView reasons = screen.findViewById(R.id.recycler_reasons);
        await(() -> reasons.getChildCount() == 4);
        type(root(screen), R.id.edt_observations, "Alta da fonoaudiologia");
        // the backend refuses (success=false) an unknown reason
        JsonArray known = server.state().getAsJsonArray("motivosParalisacao");
        JsonElement reason;
        synchronized (server.state()) {
            // Removing the first reason makes the save fail, so the error alert shows and the
            // screen stays open.
            reason = known.remove(0);
        }
        screen.findViewById(R.id.btn_save).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Erro ao paralizar paciente", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(screen.isFinishing());

        synchronized (server.state()) {
            known.add(reason);
        }
        screen.findViewById(R.id.btn_save).performClick();
        await(screen::isFinishing);
        synchronized (server.state()) {
            JsonObject p = server.state().getAsJsonArray("paralisacoes").get(0).getAsJsonObject();
            // The pause is recorded for patient 103 with reason ID 1 and the typed note.
            assertEquals("103 1 Alta da fonoaudiologia", s(p, "PacienteID") + " " + s(p, "MotivoParalisacaoID") + " " + s(p, "Observacao"));
        }
        // The pause screen's result is handed back to the frequency screen by hand, which ends the
        // visit.
        shadowOf(frequency).receiveResult(pause, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Ending the visit clears the step, the running flag and the stored appointment, then
        // starts the agenda.
        assertEquals("0 false null", SaveSharedPreference.getStep(context) + " " + SaveSharedPreference.isAttending(context)
                + " " + SaveSharedPreference.loadAppointment(context));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** After a restart the agenda reopens the stored visit at its step. */
    @Test
    public void visitResumesAtItsStepAfterARestart() {
        atStep(logIn(), 5001, "Start", "09:00:00");
        // Each stored step is paired with the screen the agenda must open for it; Form and
        // Signature both open SignatureActivity.
        Object[][] steps = {{"Start", CheckinActivity.class}, {"Form", SignatureActivity.class}, {"Signature", SignatureActivity.class},
                {"Evoluction", AppointmentEvolutionActivity.class}, {"Frequency", WeeklyFrequencyActivity.class},
                {"Actions", CheckoutActionActivity.class}};
        for (Object[] step : steps) {
            SaveSharedPreference.setStep(context, (String) step[0]);
            open(MainActivity.class, new Intent(context, MainActivity.class));
            // Each pass opens a fresh agenda, which starts the step's screen.
            Intent next = nextStarted();
            // The step name labels a failing assertion.
            assertEquals(step[0] + "", ((Class<?>) step[1]).getName(), next.getComponent().getClassName());
            // Screens receive the visit under either "arg1" or "appointment", so the key is chosen
            // by hasExtra.
            assertEquals(5001, ((Appointment) next.getParcelableExtra(next.hasExtra("arg1") ? "arg1" : "appointment")).getID());
        }
    }
}
