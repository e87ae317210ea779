package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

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

/**
 * The current month's visits with the amount passed on for each, from FinancialHistoryRequest.
 */
public class FinancialHistoryActivity extends AppCompatActivity {
    private FinancialHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_financial_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView list = findViewById(R.id.list_financial_history);
        list.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new FinancialHistoryAdapter(new ArrayList<AtendimentoFinancialHistory>());
        list.setAdapter(adapter);

        if (SaveSharedPreference.getUser(this) == null) {
            return;
        }

        new FinancialHistoryRequest().getFinancialHistory(SaveSharedPreference.getUser(this).getToken(), new Date(),
                new ISimpleBackendListener<FinancialHistory>() {
                    @Override
                    public void onResponse(FinancialHistory response) {
                        if (response != null && response.getAtendimentos() != null) {
                            adapter.setData(response.getAtendimentos());
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        DialogHelper.alertDialog(FinancialHistoryActivity.this,
                                getString(R.string.atencao), errorMessage);
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
