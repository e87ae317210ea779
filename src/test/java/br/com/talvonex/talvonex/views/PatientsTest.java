/*
 * Exercises the patients list, a patient's detail fragment and the weekly frequency editor,
 * reading rows out of RecyclerViews and comparing them with the server's JSON state. Each screen
 * is opened through open, which starts it and then advances the main looper by 1.5 s so the first
 * answers and fragment transactions land before any assertion; taps are followed by idle for the
 * same reason. Whether a detail is open is read from the fragment back stack: one entry while it
 * shows, none after it closes. Started activities are only recorded, so each test takes the intent
 * and opens the next screen itself.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.talvonex.talvonex.BackendTest;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.models.ParalyzeTreatment;
import br.com.talvonex.talvonex.models.PatientServiceFrequency;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.views.activities.PacientsActivity;
import br.com.talvonex.talvonex.views.activities.PatientWeeklyFrequencyActivity;
import br.com.talvonex.talvonex.views.activities.WeeklyFrequencyActivity;
import br.com.talvonex.talvonex.views.fragments.ParalyzeTreatmentActivity;

/** J13 the patients list and a patient's detail; J15 editing a patient's weekly frequency. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest extends BackendTest {

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // Starts the activity with the given intent; a null intent is passed on unchanged.
        T screen = start(type, intent);
        // The timed idle lets the first load post its results; lists that arrive later are still
        // awaited by the callers.
        idle();
        return screen;
    }

    static void idle() {
        // idleFor advances the looper's clock, so messages delayed by up to 1.5 s also run, not
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Taps the named patient once the list has come. */
    static void tapPatient(PacientsActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.pacient_list);
        // Waits until every adapter item has a laid-out child, since a row not yet bound could not
        // be found by its name.
        await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        for (int n = 0; n < list.getChildCount(); n++) {
            TextView row = list.getChildAt(n).findViewById(R.id.appointment_pacient);
            // Clicks each row whose patient text matches exactly; with no match nothing is tapped
            // and the later assertions fail.
            if (row.getText().toString().equals(name)) list.getChildAt(n).performClick();
        }
        idle();
    }

    @Test
    public void patientsListAndDetail() {
        logIn();
        PacientsActivity screen = open(PacientsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.pacient_list);
        // Four patients are expected; the loop reads each row as "name | address" in the order
        // shown.
        await(() -> list.getAdapter() != null && list.getChildCount() == 4);
        List<String> rows = new ArrayList<>();
        for (int n = 0; n < list.getChildCount(); n++) {
            rows.add(((TextView) list.getChildAt(n).findViewById(R.id.appointment_pacient)).getText() + " | "
                    + ((TextView) list.getChildAt(n).findViewById(R.id.appointment_address)).getText());
        }
        assertEquals(Arrays.asList(
                "Maria Oliveira | Avenida Paulista, 1578 - Bela Vista, São Paulo/SP",
                "João Pereira | Rua Vergueiro, 3185 - Vila Mariana, São Paulo/SP",
                "Helena Costa | Rua Haddock Lobo, 595 - Cerqueira César, São Paulo/SP",
                "Carlos Mendes | Avenida Brigadeiro Faria Lima, 2232 - Jardim Paulistano, São Paulo/SP"), rows);

        // The second row is the patient whose detail and pause request follow, the one with ID
        // 102.
        list.getChildAt(1).performClick();
        idle();
        // The detail is the fragment held in R.id.pacients_layout, and its view is read directly.
        View detail = screen.getSupportFragmentManager().findFragmentById(R.id.pacients_layout).getView();
        assertEquals("Responsável Saúde Total Seguros | Rua Vergueiro, 3185 - Vila Mariana, São Paulo/SP Complemento: Casa 2",
                ((TextView) detail.findViewById(R.id.client)).getText() + " | " + ((TextView) detail.findViewById(R.id.info_address)).getText());
        // R.id.disabled is the overlay shown beside the detail while it is open.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disabled).getVisibility());

        // a tap beside the detail closes it
        screen.findViewById(R.id.disabled).performClick();
        idle();
        // Tapping the overlay popped the detail off the back stack and hid the overlay again.
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, screen.findViewById(R.id.disabled).getVisibility());

        // pausing the treatment opens the pause screen with the patient under "pacient"
        list.getChildAt(1).performClick();
        idle();
        screen.findViewById(R.id.btn_paralyze).performClick();
        idle();
        // Robolectric records the started intent without launching it, so the test reads it from
        // the screen's shadow.
        Intent pause = shadowOf(screen).getNextStartedActivity();
        assertEquals(ParalyzeTreatmentActivity.class.getName(), pause.getComponent().getClassName());
        // The pause screen must receive the Pacient parcelable under the "pacient" key, carrying
        // the tapped patient's ID.
        assertEquals(102, ((Pacient) pause.getParcelableExtra("pacient")).getID());
        // Starting the pause screen also closed the detail.
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A treatment pause delivered on the bus while a patient's detail shows closes the detail. */
    @Test
    public void aTreatmentPauseClosesThePatientsDetail() {
        logIn();
        PacientsActivity screen = open(PacientsActivity.class, null);
        // The detail is open once the back stack holds one entry.
        tapPatient(screen, "João Pereira");
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
        // The event names the patient by ID as a string, 102, the patient whose detail is open.
        BusProvider.getInstance().post(new ParalyzeTreatment("102", 1, "Paciente internado"));
        idle();
        assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Maria's physiotherapy frequency (301, 3x indicated / 2x accepted) becomes 2x / 1x. */
    @Test
    public void editingAWeeklyFrequencyChangesIt() {
        logIn();
        PacientsActivity screen = open(PacientsActivity.class, null);
        tapPatient(screen, "Maria Oliveira");
        screen.findViewById(R.id.btn_frequency).performClick();
        // The frequency button only records its intent; the test opens the list screen with that
        // intent itself.
        PatientWeeklyFrequencyActivity frequencies = open(PatientWeeklyFrequencyActivity.class, shadowOf(screen).getNextStartedActivity());
        RecyclerView list = frequencies.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The row tap starts the editor later, so the test polls with peek, which leaves the
        // intent in place for getNextStartedActivity below.
        await(() -> shadowOf(frequencies).peekNextStartedActivity() != null);

        Intent edit = shadowOf(frequencies).getNextStartedActivity();
        WeeklyFrequencyActivity editor = open(WeeklyFrequencyActivity.class, edit);
        Spinner indication = editor.findViewById(R.id.indication), accepted = editor.findViewById(R.id.accepted);
        // Both spinners open on the record's stored values.
        assertEquals("3x por semana / 2x por semana", indication.getSelectedItem() + " / " + accepted.getSelectedItem());
        // Indices 2 and 1 are the entries the server is then expected to record as 2x and 1x;
        // animate is false so the change applies at once.
        indication.setSelection(2, false);
        accepted.setSelection(1, false);
        // Lets the spinners' selection listeners run before done is tapped.
        idle();
        editor.findViewById(R.id.btn_done).performClick();
        // Ends the wait on either finishing or a dialog; the server records checked next tell
        // which happened.
        await(() -> editor.isFinishing() || ShadowDialog.getLatestDialog() != null);

        List<String> records = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("frequencias")) {
                JsonObject f = e.getAsJsonObject();
                records.add(f.get("ID") + " " + f.get("Indicacao").getAsString() + " / " + f.get("Aceitou").getAsString());
            }
        }
        // Only record 301 changes; 302 keeps its values.
        assertEquals(Arrays.asList("301 2x por semana / 1x por semana", "302 2x por semana / 2x por semana"), records);

        // the list shows the edited row when the editor returns
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(301, ((PatientServiceFrequency) shadowOf(editor).getResultIntent().getParcelableExtra("frequency")).id);
        // Results are not delivered by Robolectric on their own, so the editor's result intent is
        // handed to the list screen by hand.
        shadowOf(frequencies).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        // After the result, the first row shows the edited indication and accepted values.
        assertEquals("2x por semana 1x por semana", ((TextView) list.getChildAt(0).findViewById(R.id.indicou)).getText() + " "
                + ((TextView) list.getChildAt(0).findViewById(R.id.aceitou)).getText());
    }
}
