/*
 * Lists the professional's pending appointment requests in a RecyclerView fed from MatchingDAO,
 * and reacts to bus events from the list and from the request dialog. refreshRequests refills the
 * data list the adapter was built on and tells the adapter to redraw. OnDetailRequest validates
 * one request with the backend before showing it, and OnAnswerRequestResponse reloads the list.
 * The bus subscriptions are live only between onResume and onPause, so this screen does not
 * receive events posted while it is paused.
 */
package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.MatchingDAO;
import br.com.talvonex.talvonex.events.AnswerRequestResponseEvent;
import br.com.talvonex.talvonex.events.DetailRequestEvent;
import br.com.talvonex.talvonex.models.AppointmentRequest;
import br.com.talvonex.talvonex.models.AppointmentRequestsWrapper;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.adapters.AppointmentRequestsAdapter;
import br.com.talvonex.talvonex.views.fragments.AppointmentRequestFragment;
import br.com.talvonex.talvonex.views.fragments.AppointmentValidationLoader;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending appointment requests. A tapped request is first checked with the backend
 * (AppointmentValidationLoader meanwhile); if it is still open AppointmentRequestFragment shows it,
 * otherwise the backend's message is shown. Each answer reloads the list.
 */
public class AppointmentRequestsActivity extends BaseActivity {
    /**
     * The adapter was built on this list, so refreshRequests changes it in place and then calls
     * notifyDataSetChanged.
     */
    private final List<AppointmentRequest> data = new ArrayList<>();
    private AppointmentRequestsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_requests);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_appointment_requests);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView list = findViewById(R.id.list_requests);
        list.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new AppointmentRequestsAdapter(data);
        list.setAdapter(adapter);

        // This is the first load; later reloads come from OnAnswerRequestResponse.
        refreshRequests();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void refreshRequests() {
        // Without a stored session there is no token to send, so nothing loads and the list keeps
        // the rows it already had.
        if (SaveSharedPreference.getUser(this) == null) {
            return;
        }

        new MatchingDAO().getRequests(this, SaveSharedPreference.getUser(this).getToken(),
                new IDaoListener<AppointmentRequestsWrapper>() {
                    @Override
                    public void OnResponse(AppointmentRequestsWrapper response) {
                        // The list is cleared before the response is checked, so a null answer or
                        // a null pending list leaves it empty instead of stale.
                        data.clear();
                        if (response != null && response.getSolicitacoesPendentes() != null) {
                            data.addAll(response.getSolicitacoesPendentes());
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void OnError(String message) {
                    }
                });
    }

    @Subscribe
    public void OnDetailRequest(final DetailRequestEvent event) {
        if (SaveSharedPreference.getUser(this) == null) {
            return;
        }

        // The loader is shown before the request and dismissed in both OnResponse and OnError, so
        // it stays up until the check has an answer either way.
        final AppointmentValidationLoader loader = new AppointmentValidationLoader();
        loader.show(getSupportFragmentManager(), "LOADER");

        new MatchingDAO().validateRequest(this, SaveSharedPreference.getUser(this).getToken(),
                event.request.getRequestId(), new IDaoListener<AppointmentRequest>() {
                    @Override
                    public void OnResponse(AppointmentRequest response) {
                        // dismissAllowingStateLoss lets the dismissal go through even if the
                        // answer arrives after the activity has saved its state, where a plain
                        // dismiss would throw.
                        loader.dismissAllowingStateLoss();
                        if (response == null) {
                            DialogHelper.alertDialog(AppointmentRequestsActivity.this,
                                    R.string.atencao, R.string.aconteceu_um_erro_inesperado);
                            return;
                        }

                        // The dialog shows the request carried by the tap event, not the one the
                        // validation returned.
                        AppointmentRequestFragment.newInstance(event.request)
                                .show(getSupportFragmentManager(), "REQUEST");
                    }

                    @Override
                    public void OnError(String message) {
                        loader.dismissAllowingStateLoss();
                        // The DAO's message is shown as given, under the "atencao" title.
                        DialogHelper.alertDialog(AppointmentRequestsActivity.this,
                                getString(R.string.atencao), message);
                    }
                });
    }

    @Subscribe
    public void OnAnswerRequestResponse(AnswerRequestResponseEvent event) {
        refreshRequests();
    }

    // Registered in onResume to pair with the unregister in onPause
    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Otto throws when asked to unregister an object that is not registered, so this must stay
        // paired with the register call in onResume.
        BusProvider.getInstance().unregister(this);
    }
}
