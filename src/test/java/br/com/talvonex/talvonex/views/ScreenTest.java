/*
 * Base for screen tests that start activities against the test server, poll until a condition
 * holds while the main looper's clock advances, and read texts and rows out of view trees. Each
 * test runs on a 360 by 1000 dp screen set by the Config qualifiers. Server reads take deep copies
 * under the lock on server.state() and filter and sort them outside it.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.talvonex.talvonex.BackendTest;
import br.com.talvonex.talvonex.R;

/** Screens against the backend stand-in: start them, wait with the clock running, read their texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
abstract class ScreenTest extends BackendTest {
    <T extends Activity> T start(Class<T> screen) {
        // Starts the screen with an explicit intent naming its own class.
        return start(screen, new Intent(context, screen));
    }

    /** BackendTest.await with the clock running, so animations (overlay, snackbars) end. */
    static void waitFor(BooleanSupplier done) {
        // The 15 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round advances the main looper by 50 ms so timed posts and animations move on,
            // then parks the thread for 10 ms so background work can deliver its answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(10_000_000);
        }
    }

    static String nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // An intent without a component, such as one that views a URI, is reported by its data
        // string.
        return next[0].getComponent() == null ? next[0].getDataString() : next[0].getComponent().getClassName();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown views count, so hidden text is left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first recursion, so texts come in view-tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    /**
     * Waits until the message shows and then until it has gone. With Material 1.1.0 under
     * Robolectric, a Snackbar asked for while another is still up can stay hidden for good.
     */
    static void waitForMessage(Activity activity, String text) {
        waitForText(activity, text);
        // Waits for the message to vanish as well, so a message that follows is not blocked behind
        // it.
        waitFor(() -> !texts(activity.getWindow().getDecorView()).contains(text));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The agenda's rows as "patient start". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a position with no bound holder, so
            // every row must be laid out before this is called.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, R.id.appointment_pacient) + " " + text(row, R.id.appointment_start));
        }
        return rows;
    }

    /** The backend's appointments (copies); with a day, that day's not cancelled, by start. */
    List<JsonObject> appointments(String day) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("atendimentos")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                // && binds tighter than ||: a null day keeps every appointment, cancelled ones
                // too, while a given day keeps only that date's entries not marked Cancelado.
                if (day == null || a.get("Data").getAsString().equals(day) && !a.get("Status").getAsString().equals("Cancelado")) {
                    list.add(a);
                }
            }
        }
        // HoraInicio is compared as text, which orders zero-padded HH:mm times correctly, for
        // example "09:00" before "10:30".
        list.sort((a, b) -> a.get("HoraInicio").getAsString().compareTo(b.get("HoraInicio").getAsString()));
        return list;
    }

    List<String> backendRows(String day) {
        List<String> rows = new ArrayList<>();
        appointments(day).forEach(a -> rows.add(a.get("Paciente").getAsString() + " " + a.get("HoraInicio").getAsString()));
        return rows;
    }

    JsonObject appointment(int id) {
        // Scans every appointment and throws NoSuchElementException when none has the ID.
        return appointments(null).stream().filter(a -> a.get("ID").getAsInt() == id).findFirst().get();
    }

    static String day(Calendar date) {
        // Formats a date as dd/MM/yyyy in the default locale, the shape of the server's Data
        // field.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date.getTime());
    }
}
