/*
 * Builds the expected rows of the financial history from the server's appointments in the current
 * month that are not cancelled, sorted by date. It then starts FinancialHistoryActivity and reads
 * each row after scrolling to it. Each row is day, service, patient, status, start-end and the
 * payout value, formatted with the default locale's grouping and two decimals so that both sides
 * match. The summary's counts and totals are fixed numbers that the server's data must produce.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.talvonex.talvonex.BackendTest;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.views.activities.FinancialHistoryActivity;

/** J17: the financial history screen lists the month's visits with their values, under the month's summary. */
@RunWith(RobolectricTestRunner.class)
public class FinancialHistoryTest extends BackendTest {

    @Test
    public void monthsVisitsWithTheirValues() {
        logIn();
        // the month's visits in the stand-in, by date; cancelled ones are not the professional's visits
        String month = new SimpleDateFormat("/MM/yyyy", Locale.getDefault()).format(new Date());
        List<JsonObject> visits = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("atendimentos")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("Data").getAsString().endsWith(month) && !a.get("Status").getAsString().equals("Cancelado")) visits.add(a);
            }
        }
        // Within one month, comparing the dd/MM/yyyy strings orders the visits by day.
        visits.sort((a, b) -> a.get("Data").getAsString().compareTo(b.get("Data").getAsString()));
        List<String> expected = new ArrayList<>();
        for (JsonObject a : visits) {
            // The day is parsed to an int so its leading zero drops, for example 05 becomes 5. The
            // value uses "%,.2f", for example 1234.5 becomes 1,234.50 in an English locale.
            expected.add(Integer.parseInt(a.get("Data").getAsString().substring(0, 2)) + " " + a.get("Servico").getAsString()
                    + " " + a.get("Paciente").getAsString() + " " + a.get("Status").getAsString() + " "
                    + a.get("HoraInicio").getAsString() + "-" + a.get("HoraFim").getAsString()
                    + " " + String.format(Locale.getDefault(), "%,.2f", a.get("ValorRepasse").getAsDouble()));
        }
        // The server's data must hold eight such visits.
        assertEquals(8, expected.size());

        FinancialHistoryActivity activity = start(FinancialHistoryActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.list_financial_history);
        // Rows appear after an asynchronous load, so the item count is awaited first.
        await(() -> list.getAdapter().getItemCount() == expected.size());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < expected.size(); i++) {
            final int position = i;
            // Each position is scrolled into view first, since only rows on screen have view
            // holders to read.
            list.scrollToPosition(position);
            await(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            rows.add(text(row, R.id.day) + " " + text(row, R.id.servico) + " " + text(row, R.id.paciente) + " "
                    + text(row, R.id.status) + " " + text(row, R.id.start_time) + "-" + text(row, R.id.end_time)
                    + " " + text(row, R.id.valor_repasse));
        }
        assertEquals(expected, rows);
        View screen = activity.getWindow().getDecorView();
        // Two done visits total 170.00 and six scheduled total 540.00, giving eight visits for
        // 710.00 (170 + 540). These are formatted in the same locale as the screen.
        assertEquals(String.format(Locale.getDefault(), "Realizado (2): %,.2f | Agendado (6): %,.2f | Total (8): %,.2f", 170.0, 540.0, 710.0),
                text(screen, R.id.financial_done) + " | " + text(screen, R.id.financial_scheduled) + " | " + text(screen, R.id.financial_total));
    }

    /**
     * Returns the text of the TextView with this id under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
