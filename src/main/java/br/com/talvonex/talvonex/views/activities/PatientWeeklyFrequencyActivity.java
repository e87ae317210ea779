/*
 * Lists a patient's service frequencies and lets the user edit one. onCreate locks portrait, reads
 * the "patient" extra and asks the backend for that patient's frequencies with the saved user's
 * token. The callback hides the loader and either fills the RecyclerView or shows the noData view.
 * Tapping a row fetches frequency indications, builds an Appointment from the patient and that
 * row's service and specialty, and opens WeeklyFrequencyActivity for a result. An OK result brings
 * back the edited frequency, which goes to the adapter instead of reloading the list. Each request
 * shows the loader first, and its callback hides it first.
 */
package br.com.talvonex.talvonex.views.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.FrequencyIndication;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.models.PatientServiceFrequency;
import br.com.talvonex.talvonex.network.FrequenciaSemanalRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.PatientAppointmentFrequencyRequests;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.adapters.FrequencyAdapter;

import java.util.List;

public class PatientWeeklyFrequencyActivity
        extends BaseActivity
        implements FrequencyAdapter.FrequencyAdapterListener {

    /**
     * Request code for the edit screen; onActivityResult matches on it to tell the
     * edited-frequency result apart from others.
     */
    private static final int UPDATE_FREQUENCY_REQUEST_CODE = 12763;

    //region Variables
    private Pacient pacient;

    private View loaderView;
    private View noData;
    private RecyclerView recyclerView;

    private FrequencyAdapter adapter;

    //endregion

    // region LifeCycle Methods
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait; the SuppressLint above silences the lint warning about locking
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_lista_frequencia_tratamento);

        setupToolbar();
        findViews();

        // Must run before the request below, which reads pacient.getID(); without a "patient"
        // extra pacient is null and that call throws.
        loadPacient();

        listPatientServiceFrequency();
    }
    //endregion

    //region Setup Methods
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void findViews() {
        loaderView = findViewById(R.id.rlLoader);
        noData = findViewById(R.id.noData);

        recyclerView = findViewById(R.id.recyclerView);
    }

    private void didReceiveData(List<PatientServiceFrequency> weeklyFrequency) {
        // A null list and an empty list both show noData; no adapter is set then, so adapter stays
        // null.
        if (weeklyFrequency != null && !weeklyFrequency.isEmpty()) {
            setupRecyclerView(weeklyFrequency);
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh layout manager and adapter each call; the adapter gets this activity as its
     * listener for row taps.
     */
    private void setupRecyclerView(List<PatientServiceFrequency> weeklyFrequency) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FrequencyAdapter(weeklyFrequency, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it behaves exactly like the system Back button.
        onBackPressed();
        return true;
    }

    private void loadPacient() {
        pacient = getIntent().getParcelableExtra("patient");
    }

    private void listPatientServiceFrequency() {
        loaderView.setVisibility(View.VISIBLE);

        // Requires a saved user; the token is read again for every request, not cached.
        String token = SaveSharedPreference.getUser(this).getToken();

        PatientAppointmentFrequencyRequests requests = new PatientAppointmentFrequencyRequests();
        requests.listPatientServiceFrequency(token, pacient.getID(), new IBackendListener<List<PatientServiceFrequency>>() {
            @Override
            public void onResponse(ResponseWrapper<List<PatientServiceFrequency>> wrapper) {
                // Hidden for every answer, including failures, before the result is checked.
                loaderView.setVisibility(View.GONE);

                // On a null or unsuccessful wrapper only the alert appears; the list stays empty
                // and noData stays hidden.
                if (wrapper == null || !wrapper.isSuccess()) {
                    DialogHelper.alertDialog(PatientWeeklyFrequencyActivity.this, R.string.aconteceu_um_erro_inesperado, R.string.tente_novamente_mais_tarde);
                    return;
                }

                didReceiveData(wrapper.getResponse());
            }
        });
    }
    //endregion

    //region FrequencyAdapterListener Methods
    @Override
    public void onItemSelected(PatientServiceFrequency frequency) {
        loaderView.setVisibility(View.VISIBLE);

        String token = SaveSharedPreference.getUser(this).getToken();

        FrequenciaSemanalRequests requests = new FrequenciaSemanalRequests();
        // The chosen frequency is not sent; the callback captures it and combines it with the
        // indications once they arrive.
        requests.requestFrequencyIndication(token, null, null, null, new IBackendListener<List<FrequencyIndication>>() {
            @Override
            public void onResponse(ResponseWrapper<List<FrequencyIndication>> wrapper) {
                loaderView.setVisibility(View.GONE);

                // Unlike the list request, only a null wrapper stops here; any other wrapper goes
                // on with whatever getResponse returns as the indications.
                if (wrapper == null) {
                    GeneralUtils.showSnackbar(recyclerView, "Ocorreu um erro ao iniciar atendimento.");
                    return;
                }

                editPatientWeeklyFrequency(frequency, wrapper.getResponse());
            }
        });
    }

    /**
     * The Appointment is filled only with the ids and names of patient, service and specialty plus
     * the fetched indications, and goes out as "arg1" next to the untouched frequency.
     */
    private void editPatientWeeklyFrequency(PatientServiceFrequency frequency, List<FrequencyIndication> indications) {
        Appointment appointment = new Appointment();

        appointment.setPacienteId(pacient.getID());
        appointment.setPaciente(pacient.getName());
        appointment.setServicoId(frequency.servicoId);
        appointment.setServico(frequency.service);
        appointment.setEspecialidadeId(frequency.especialidadeID);
        appointment.setEspecialidade(frequency.specialty);
        appointment.setFrequencyIndications(indications);

        Intent intent = new Intent(this, WeeklyFrequencyActivity.class);
        intent.putExtra("arg1", appointment);
        intent.putExtra("frequency", frequency);

        // The edit screen's answer returns to onActivityResult with UPDATE_FREQUENCY_REQUEST_CODE.
        startActivityForResult(intent, UPDATE_FREQUENCY_REQUEST_CODE);
    }
    //endregion

    @Override
    protected void refreshRequests() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the edit request is handled here; it must carry the edited entry
        // under "frequency".
        if (requestCode == UPDATE_FREQUENCY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            PatientServiceFrequency frequency = data.getParcelableExtra("frequency");
            adapter.update(frequency);
        } else {
            // Any other request code, or a non-OK result, goes to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
