/*
 * Walks the booking form on the patient screen against the shared server. openForm logs in, opens
 * Maria Oliveira's detail, taps schedule and, once the server-filled spinners load, picks the
 * second specialty and then the second type. Dates and times are set through the real picker
 * dialogs, found by fragment tag and confirmed with their OK buttons. Results are read from the
 * CONFIRMATION fragment's message and from the server's appointment array. Other tests end the
 * session, empty the addresses or leave out the date, and check that nothing is booked.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.talvonex.talvonex.BackendTest;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.LoginActivity;
import br.com.talvonex.talvonex.views.activities.MainActivity;
import br.com.talvonex.talvonex.views.activities.PacientsActivity;

/** J14 booking for a patient from the patient screen: at a date and time, with weekly recurrence, and a missing date. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends BackendTest {

    /**
     * This matches the dd/MM/yyyy format of the server's Data strings and of the dates in the
     * confirmation message.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Set by openForm and by the empty-address test, and read by the dialog helpers.
     */
    private PacientsActivity screen;
    /**
     * The view of the fragment that replaces the content of pacients_layout once schedule is
     * tapped.
     */
    private View form;

    /** Maria's booking form (opened from her detail), with Fisioterapia / Fisioterapia motora chosen. */
    void openForm() {
        logIn();
        screen = start(PacientsActivity.class, null);
        PatientsTest.tapPatient(screen, "Maria Oliveira");
        screen.findViewById(R.id.btn_schedule).performClick();
        // Pending work is run after each UI step, so the form fragment is in place before
        // findFragmentById.
        PatientsTest.idle();
        form = screen.getSupportFragmentManager().findFragmentById(R.id.pacients_layout).getView();
        assertEquals("Maria Oliveira", ((TextView) form.findViewById(R.id.new_schedule_pacient)).getText().toString());
        Spinner address = form.findViewById(R.id.new_schedule_address);
        Spinner specialty = form.findViewById(R.id.new_schedule_specialty);
        Spinner type = form.findViewById(R.id.new_schedule_sub_specialty);
        // The spinners fill from the server, so the test waits for 2 addresses and 4 specialties
        // before selecting.
        await(() -> address.getCount() == 2 && specialty.getCount() == 4);
        // Choosing a specialty refills the type spinner, so its 3 entries are awaited before index
        // 1 is picked. With animate false, setSelection applies immediately.
        specialty.setSelection(1, false);
        PatientsTest.idle();
        await(() -> type.getCount() == 3);
        type.setSelection(1, false);
        PatientsTest.idle();
    }

    /** Taps the date field and sets the date in its picker, as the user does. */
    void pickDate(LocalDate day) {
        form.findViewById(R.id.new_schedule_date).performClick();
        PatientsTest.idle();
        // The date picker's fragment is also tagged "time".
        DatePickerDialog picker = (DatePickerDialog) dialog("time");
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1. For example, March
        // (3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Clicking OK hands the date to the form as a user's tap would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PatientsTest.idle();
    }

    /** Taps a time field and sets the time in its picker (the tag names the field). */
    void pickTime(int field, String tag, int hour, int minute) {
        form.findViewById(field).performClick();
        PatientsTest.idle();
        // The tag picks the dialog: "time" for the booking's own time, and "monday", "wednesday"
        // or "friday" for the recurrence times.
        TimePickerDialog picker = (TimePickerDialog) dialog(tag);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PatientsTest.idle();
    }

    android.app.Dialog dialog(String tag) {
        // The fragment with this tag is cast to DialogFragment, and its live dialog is returned.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The confirmation's message, once it shows. */
    String confirmation() {
        FragmentManager fm = screen.getSupportFragmentManager();
        // Both checks are needed, since the fragment can be found before its view exists.
        await(() -> fm.findFragmentByTag("CONFIRMATION") != null && fm.findFragmentByTag("CONFIRMATION").getView() != null);
        return ((TextView) fm.findFragmentByTag("CONFIRMATION").getView().findViewById(R.id.confirmation_message)).getText().toString();
    }

    /** The appointments booked during the test: "date time address type patient". */
    List<String> booked() {
        List<String> booked = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("atendimentos")) {
                JsonObject a = e.getAsJsonObject();
                // Each entry joins date, start time, address ID, type ID and patient. The two IDs
                // are appended as raw JsonElements, so numeric IDs print unquoted, for example
                // 1001.
                if (a.get("ID").getAsInt() > 5009) {
                    booked.add(a.get("Data").getAsString() + " " + a.get("HoraInicio").getAsString() + " " + a.get("EnderecoID")
                            + " " + a.get("TipoAtendimentoID") + " " + a.get("Paciente").getAsString());
                }
            }
        }
        return booked;
    }

    @Test
    public void bookingAtADateAndTime() {
        openForm();
        // The date is 40 days ahead, which keeps it in the future.
        LocalDate day = LocalDate.now().plusDays(40);
        pickDate(day);
        pickTime(R.id.new_schedule_time, "time", 7, 15);
        form.findViewById(R.id.btn_new_schedule).performClick();

        String date = day.format(DAY);
        // Without recurrence, the result section lists only the picked date and time, as one
        // Agendado line.
        assertEquals("Dia " + date + " às 07:15\n\nConfira o resultado da recorrência:\n" + date + " 07:15 - Agendado", confirmation());
        // 1001 and 11 are the address and type IDs stored for the chosen spinner entries.
        assertEquals(List.of(date + " 07:15 1001 11 Maria Oliveira"), booked());

        // OK goes back to the agenda, which reloads
        screen.getSupportFragmentManager().findFragmentByTag("CONFIRMATION").getView().findViewById(R.id.confirmation_ok).performClick();
        PatientsTest.idle();
        // OK must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and finish the patient
        // screen.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    /** Two weeks of Monday 08:00 and Wednesday 14:30; the booking's own time (10:00) stays as picked, a Friday unchecked again books nothing. */
    @Test
    public void bookingWithWeeklyRecurrence() {
        openForm();
        LocalDate start = LocalDate.now().plusDays(60);
        pickDate(start);
        pickTime(R.id.new_schedule_time, "time", 10, 0);
        form.findViewById(R.id.new_schedule_recurrence_check).performClick();
        ((Spinner) form.findViewById(R.id.new_schedule_duration)).setSelection(1, false);
        form.findViewById(R.id.new_schedule_monday_check).performClick();
        form.findViewById(R.id.new_schedule_wednesday_check).performClick();
        PatientsTest.idle();
        pickTime(R.id.new_schedule_monday_time, "monday", 8, 0);
        pickTime(R.id.new_schedule_wednesday_time, "wednesday", 14, 30);
        // Friday is checked, given 16:00, then unchecked again. No Friday booking may appear.
        form.findViewById(R.id.new_schedule_friday_check).performClick();
        pickTime(R.id.new_schedule_friday_time, "friday", 16, 0);
        form.findViewById(R.id.new_schedule_friday_check).performClick();
        form.findViewById(R.id.btn_new_schedule).performClick();

        StringBuilder message = new StringBuilder("Dia " + start.format(DAY) + " às 10:00\n\nConfira o resultado da recorrência:");
        List<String> expected = new ArrayList<>();
        // Over the 14 days from the start date, each Monday gets 08:00 and each Wednesday 14:30.
        // Any 14 consecutive days hold two of each, so four entries. The start date's own 10:00 is
        // not among them.
        for (LocalDate day = start; day.isBefore(start.plusDays(14)); day = day.plusDays(1)) {
            String time = day.getDayOfWeek() == DayOfWeek.MONDAY ? "08:00" : day.getDayOfWeek() == DayOfWeek.WEDNESDAY ? "14:30" : null;
            if (time != null) {
                message.append("\n").append(day.format(DAY)).append(" ").append(time).append(" - Agendado");
                expected.add(day.format(DAY) + " " + time + " 1001 11 Maria Oliveira");
            }
        }
        assertEquals(message.toString(), confirmation());
        assertEquals(4, expected.size());
        assertEquals(expected, booked());
    }

    /** The session ended while the form was open: the booking goes to the login screen, and nothing is booked. */
    @Test
    public void bookingWithTheSessionGoneLogsOff() {
        openForm();
        pickDate(LocalDate.now().plusDays(40));
        pickTime(R.id.new_schedule_time, "time", 7, 15);
        // Clearing the stored user before the tap leaves the booking without a session.
        SaveSharedPreference.clearUser(context);
        form.findViewById(R.id.btn_new_schedule).performClick();
        // The login screen must already be started right after the tap, with no idle step in
        // between.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(), booked());
    }

    /** Maria's addresses are gone when her form opens: the address list comes empty. */
    @Test
    public void aPatientWithoutAddressesGetsAnEmptyList() {
        logIn();
        screen = start(PacientsActivity.class, null);
        PatientsTest.tapPatient(screen, "Maria Oliveira");
        // After her detail opens but before the form loads, the first patient's Enderecos is
        // replaced with an empty array, under the state lock.
        synchronized (server.state()) {
            server.state().getAsJsonArray("pacientes").get(0).getAsJsonObject().add("Enderecos", new JsonArray());
        }
        screen.findViewById(R.id.btn_schedule).performClick();
        PatientsTest.idle();
        Spinner address = screen.getSupportFragmentManager().findFragmentById(R.id.pacients_layout).getView().findViewById(R.id.new_schedule_address);
        // An adapter being set shows that the address load finished. Only then is its count
        // checked for 0.
        await(() -> address.getAdapter() != null);
        assertEquals(0, address.getCount());
    }

    @Test
    public void missingDateIsReported() {
        openForm();
        // Only the time is set, so the date stays empty when booking is tapped.
        pickTime(R.id.new_schedule_time, "time", 10, 0);
        form.findViewById(R.id.btn_new_schedule).performClick();
        PatientsTest.idle();

        // The snackbar's text view uses the Material library's id, not the app's.
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.select_data), snackbar.getText().toString());
        assertEquals(List.of(), booked());
    }
}
