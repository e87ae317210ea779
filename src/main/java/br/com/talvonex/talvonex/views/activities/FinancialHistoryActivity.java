/*
 * Shows one summary of visits (done, scheduled and total) above a list of visits with the amount
 * passed on for each, all from one FinancialHistoryRequest. onCreate sets up the toolbar and
 * attaches an empty FinancialHistoryAdapter before any network call, so the list exists even when
 * no user is stored or the request fails. The request is sent with the stored user's token and the
 * current date. Its answer replaces the adapter's data and writes each summary line through
 * summary. An error shows an alert with the backend's message, and the up arrow finishes the
 * activity.
 */
package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.AtendimentoFinancialHistory;
import br.com.talvonex.talvonex.models.FinancialHistory;
import br.com.talvonex.talvonex.network.FinancialHistoryRequest;
import br.com.talvonex.talvonex.network.ISimpleBackendListener;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.adapters.FinancialHistoryAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The current month's summary (done, scheduled, total) above its visits with the amount passed on
 * for each, from FinancialHistoryRequest.
 */
public class FinancialHistoryActivity extends AppCompatActivity {
    /**
     * Created empty in onCreate; the anonymous listener reaches it through this field to put in
     * the visits of the answer.
     */
    private FinancialHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_financial_history);
        // The up arrow is handled by onSupportNavigateUp, which only finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView list = findViewById(R.id.list_financial_history);
        list.setLayoutManager(new LinearLayoutManager(this));
        // An empty list gives the RecyclerView an adapter at once, before the answer arrives.
        this.adapter = new FinancialHistoryAdapter(new ArrayList<AtendimentoFinancialHistory>());
        list.setAdapter(adapter);

        // With no stored session there is no token to send, so the list stays empty and the
        // summary views keep their layout text.
        if (SaveSharedPreference.getUser(this) == null) {
            return;
        }

        // The current moment, taken when the screen opens, is the date sent with the request.
        new FinancialHistoryRequest().getFinancialHistory(SaveSharedPreference.getUser(this).getToken(), new Date(),
                new ISimpleBackendListener<FinancialHistory>() {
                    @Override
                    public void onResponse(FinancialHistory response) {
                        // A null answer leaves the list and the three summary lines as they were.
                        if (response != null) {
                            // Without a visit list the adapter keeps what it had, yet the summary
                            // lines below are still written.
                            if (response.getAtendimentos() != null) {
                                adapter.setData(response.getAtendimentos());
                            }
                            // Each line fills its string resource with the count and the amount
                            // formatted by %,.2f in the default locale; for example 1234.5 becomes
                            // 1,234.50 in an English locale and 1.234,50 in a Brazilian one.
                            summary(R.id.financial_done, R.string.financial_done, response.getQuantidadeRealizado(), response.getValorRealizado());
                            summary(R.id.financial_scheduled, R.string.financial_scheduled, response.getQuantidadeAgendado(), response.getValorAgendado());
                            summary(R.id.financial_total, R.string.financial_total, response.getQuantidadeTotal(), response.getValorTotal());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // The outer activity is named explicitly because this code runs inside the
                        // anonymous listener.
                        DialogHelper.alertDialog(FinancialHistoryActivity.this,
                                getString(R.string.atencao), errorMessage);
                    }
                });
    }

    /** One line of the month's summary: the count and the amount, as the list shows amounts. */
    private void summary(int view, int text, long count, double amount) {
        ((TextView) findViewById(view)).setText(getString(text, count, String.format(Locale.getDefault(), "%,.2f", amount)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
