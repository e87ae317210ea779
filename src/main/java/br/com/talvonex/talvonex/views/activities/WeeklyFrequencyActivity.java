/*
 * Collects the indicated and accepted weekly treatment frequency for a patient's appointment and
 * saves it to the backend, in a mode chosen by whether a "frequency" extra arrives. Without it the
 * screen is a step of an ongoing visit: the app bar is hidden, back is ignored, and Done creates
 * the record, persists the appointment's evolution, then routes by the accepted value. With it the
 * screen edits that record: spinners start on its stored values, and Save updates it and returns
 * the edited copy. The appointment comes from the "arg1" extra or shared preferences.
 */
package br.com.talvonex.talvonex.views.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ObservationsDAO;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.FrequencyIndication;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.models.PatientServiceFrequency;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.PatientServiceFrequencyCreateRequest;
import br.com.talvonex.talvonex.network.PatientServiceFrequencyUpdateRequest;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.fragments.ParalyzeTreatmentActivity;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class WeeklyFrequencyActivity extends BaseActivity {
    // Spinner position of the first real indication (position 0 is the empty placeholder)
    private static final int WITHOUT_INDICATION_POSITION = 1;
    /**
     * Request codes let onActivityResult tell which follow-up screen returned; the three values
     * must stay distinct.
     */
    private static final int PARALYZE_PATIENT_REQUEST_CODE = 63572;
    private static final int RESCHEDULE_REQUEST_CODE = 63573;
    private static final int NOT_RESCHEDULE_REQUEST_CODE = 63574;
    private TextView pacient;
    private Spinner indication;
    private Spinner accepted;
    private TextView address;
    private TextView service;
    private TextView specialty;
    private View rlLoader;
    private Button buttonDone;
    private Appointment appointment;
    private FrequencyIndication selectedIndication;
    private FrequencyIndication selectedAccepted;
    /**
     * Non-null only in edit mode; most branches below test this field to pick between the visit
     * flow and the edit flow.
     */
    private PatientServiceFrequency frequency;
    private AppBarLayout appbar;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates it and the selections
        // survive.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_frequencia_tratamento);
        findViews();
        // A missing extra yields null, which selects the visit flow: the app bar is hidden and the
        // button keeps its layout text.
        frequency = getIntent().getParcelableExtra("frequency");
        if (frequency == null) appbar.setVisibility(View.GONE);
        else {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            buttonDone.setText(R.string.salvar);
        }
        // Must run before populateFields, which dereferences appointment for every text field and
        // both spinner lists.
        loadAppointment();
        populateFields();
    }

    private void findViews() {
        pacient = findViewById(R.id.pacient);
        indication = findViewById(R.id.indication);
        accepted = findViewById(R.id.accepted);
        address = findViewById(R.id.address);
        service = findViewById(R.id.service);
        specialty = findViewById(R.id.specialty);
        rlLoader = findViewById(R.id.rlLoader);
        buttonDone = findViewById(R.id.btn_done);
        appbar = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {

            // The title is set here even in visit mode, where onCreate then hides the whole app
            // bar.
            toolbar.setTitle(R.string.editar_frequencia_semanal);
        }
    }

    private void populateFields() {
        pacient.setText(appointment.getPaciente());
        address.setText(appointment.getEndereco());
        service.setText(appointment.getServico());
        specialty.setText(appointment.getEspecialidade());
        // The indication spinner is built first, so its filtered copy is taken before the accepted
        // list gets its placeholder inserted at index 0.
        setIndicationSpinner();
        setAcceptedSpinner();
    }

    private void setIndicationSpinner() {
        List<FrequencyIndication> indicationList = getIndicationList();
        // A blank entry at index 0 shifts every real indication up by one, so spinner positions
        // are list index plus one.
        indicationList.add(0, new FrequencyIndication());
        ArrayAdapter<FrequencyIndication> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, indicationList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        indication.setAdapter(adapter);
        indication.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndication = (FrequencyIndication) parent.getItemAtPosition(position);
                // Position 1 forces the accepted spinner to its position 1 and locks it; choosing
                // any other position unlocks it again.
                if (position == WITHOUT_INDICATION_POSITION) {
                    accepted.setSelection(1);
                    accepted.setEnabled(false);
                }else
                    accepted.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedIndication = null;
            }
        });
        // In visit mode no stored value exists, so both spinners start on the blank entry.
        if (frequency == null) return;
        // The loop starts at 1 to skip the placeholder and selects the first entry whose
        // description equals the stored text; with no match the spinner stays on the blank entry.
        for (int i = 1; i < indicationList.size(); i++)
            if (indicationList.get(i).getDescription().equals(frequency.indicated)) {
                indication.setSelection(i);
                break;
            }
    }

    private void setAcceptedSpinner() {
        // Unlike the indication spinner, this one offers every indication of the appointment,
        // including those flagged only for the client.
        List<FrequencyIndication> indications = appointment.getFrequencyIndications();
        indications.add(0, new FrequencyIndication());
        ArrayAdapter<FrequencyIndication> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, indications);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accepted.setAdapter(adapter);
        accepted.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAccepted = (FrequencyIndication) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedAccepted = null;
            }
        });
        if (frequency == null) return;
        // Same description match as the indication spinner, against the stored accepted text.
        for (int i = 1; i < indications.size(); i++)
            if (indications.get(i).getDescription().equals(frequency.accepted)) {
                accepted.setSelection(i);
                break;
            }
    }

    /**
     * Builds a new list, so the placeholder added by the caller lands only in this copy; entries
     * whose getApenasParaCliente is true are dropped.
     */
    private List<FrequencyIndication> getIndicationList() {
        List<FrequencyIndication> list = new ArrayList<>();
        for (FrequencyIndication indication : appointment.getFrequencyIndications())
            if (!indication.getApenasParaCliente()) list.add(indication);
        return list;
    }

    private void loadAppointment() {
        Intent it = getIntent();
        // The "arg1" extra wins; if it is absent or holds null, the appointment saved in shared
        // preferences is used instead.
        if (it.hasExtra("arg1"))
            appointment = it.getParcelableExtra("arg1");
        if (appointment == null)
            appointment = SaveSharedPreference.loadAppointment(this);
    }

    public void onContinuarPressed(View view) {

        // Rejects the form when either chosen entry has a null id, and then sends nothing.
        if ((selectedIndication.getId() == null) || (selectedAccepted.getId() == null))
            DialogHelper.alertDialog(this, "Preencha os campos", "Selecione os valores para as frequências");
        else {
            // This local shadows the field, so the code below uses this.frequency to read the
            // edit-mode record.
            PatientServiceFrequency frequency = new PatientServiceFrequency();
            frequency.patientId = appointment.getPacienteId();
            frequency.servicoId = appointment.getServicoId();
            frequency.especialidadeID = appointment.getEspecialidadeId();
            frequency.indicated = selectedIndication.getDescription();
            frequency.accepted = selectedAccepted.getDescription();
            // Edit mode sends the edited record's id, by which the backend finds it.
            if (this.frequency != null) frequency.id = this.frequency.id;
            // Visit mode always tries to create; edit mode goes straight to the update, without
            // showing the loader.
            if (this.frequency == null)
                createPatientServiceFrequency(frequency);
            else
                updatePatientServiceFrequency(frequency);
        }
    }

    private void createPatientServiceFrequency(PatientServiceFrequency frequency) {
        // The loader stays visible across the create, the possible fallback update and the
        // evolution upload, and is hidden only when that chain ends or fails.
        rlLoader.setVisibility(View.VISIBLE);
        String token = SaveSharedPreference.getUser(this).getToken();
        new PatientServiceFrequencyCreateRequest().createPatientServiceFrequency(token, frequency, new IBackendListener<Boolean>() {
            @Override
            public void onResponse(ResponseWrapper<Boolean> response) {
                // Creation failed: the frequency may already exist, so try updating it
                if (response == null || !response.isSuccess())
                    updatePatientServiceFrequency(frequency);
                else
                    sendEvolutionToServer();
            }
        });
    }

    private void updatePatientServiceFrequency(PatientServiceFrequency edited){
        String token = SaveSharedPreference.getUser(this).getToken();
        new PatientServiceFrequencyUpdateRequest().updatePatientServiceFrequency(token, edited, new IBackendListener<Boolean>() {
            @Override
            public void onResponse(ResponseWrapper<Boolean> response) {
                // On failure the loader is hidden and an error dialog shown; nothing is retried
                // and the screen stays open.
                if (response == null || !response.isSuccess()) {
                    rlLoader.setVisibility(View.GONE);
                    DialogHelper.alertDialog(WeeklyFrequencyActivity.this, R.string.aconteceu_um_erro_inesperado, R.string.tente_novamente_mais_tarde);
                    return;
                }
                // A null field here means this update is the visit flow's fallback after a failed
                // create, so the visit continues with the evolution upload; otherwise the edit is
                // done.
                if (WeeklyFrequencyActivity.this.frequency == null)
                    sendEvolutionToServer();
                else {
                    Intent it = new Intent();
                    // The caller receives the edited copy under the same "frequency" key this
                    // screen reads in onCreate.
                    it.putExtra("frequency", edited);
                    setResult(RESULT_OK, it);
                    WeeklyFrequencyActivity.this.finish();
                }
            }
        });
    }

    private void sendEvolutionToServer() {
        try {
            // Uploads the appointment's evolution text keyed by its ID; success moves on by the
            // accepted value, while an error shows the DAO's message and leaves the screen open.
            new ObservationsDAO().persistObservation(this, SaveSharedPreference.getUser(this).getToken(), appointment.getID(), appointment.getEvolution(), new IDaoListener<String>() {
                @Override
                public void OnResponse(String response) {
                    rlLoader.setVisibility(View.GONE);
                    moveToNextStep();
                }

                @Override
                public void OnError(String error) {
                    rlLoader.setVisibility(View.GONE);
                    DialogHelper.alertDialog(WeeklyFrequencyActivity.this, error, "");
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            rlLoader.setVisibility(View.GONE);
            DialogHelper.alertDialog(this, R.string.aconteceu_um_erro_inesperado, R.string.tente_novamente_mais_tarde);
        }
    }

    private void moveToNextStep() {

        // Routes by the accepted entry's exact description text; for example "Cliente não escolheu
        // ainda" opens NotRescheduleActivity, and any text not listed falls to rescheduling.
        switch (selectedAccepted.getDescription()) {
            case "Sem indicação":
                // Only the no-indication case passes a reason; a client refusal passes null and
                // leaves the reason to the next screen.
                openParalyzeTreatmentActivity("Sem indicação de tratamento");
                break;
            case "Cliente recusou continuidade":
                openParalyzeTreatmentActivity(null);
                break;
            case "Cliente não escolheu ainda":
                openNotRescheduleActivity();
                break;
            default:
                openRescheduleActivity();
        }
    }

    private void openParalyzeTreatmentActivity(String motivo) {
        // Builds a minimal Pacient carrying just the id and name that the pause screen receives.
        Pacient pacient = new Pacient();
        pacient.setID(appointment.getPacienteId());
        pacient.setName(appointment.getPaciente());
        Intent it = new Intent(this, ParalyzeTreatmentActivity.class);
        it.putExtra("pacient", pacient);
        it.putExtra("motivo", motivo);
        // This screen stays open here, so the pause result comes back to onActivityResult.
        startActivityForResult(it, PARALYZE_PATIENT_REQUEST_CODE);
    }

    private void openRescheduleActivity() {
        Intent it = new Intent(this, RescheduleActivity.class);
        it.putExtra("arg1", appointment);
        // Both follow-up screens receive the appointment and "action" set to true.
        it.putExtra("action", true);
        startActivityForResult(it, RESCHEDULE_REQUEST_CODE);
        finish();
    }

    private void openNotRescheduleActivity() {
        Intent it = new Intent(this, NotRescheduleActivity.class);
        it.putExtra("arg1", appointment);
        it.putExtra("action", true);
        startActivityForResult(it, NOT_RESCHEDULE_REQUEST_CODE);
        finish();
    }

    @Override
    protected void refreshRequests() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PARALYZE_PATIENT_REQUEST_CODE:
                // Any result from the pause screen leads to MainActivity; only RESULT_OK also
                // clears the visit state.
                if (resultCode == RESULT_OK) {
                    // A pause ends the visit, as the other next steps do.
                    SaveSharedPreference.setStep(this, "0");
                    SaveSharedPreference.setIsAttending(this, false);
                    SaveSharedPreference.saveAppointment(this, null);
                }
                moveToMainActivity();
                break;
            case RESCHEDULE_REQUEST_CODE:
            case NOT_RESCHEDULE_REQUEST_CODE:
                moveToMainActivity();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void moveToMainActivity() {
        Intent it = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the visit screens above an existing MainActivity, so back does not
        // return into the finished visit.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }

    // Going back is only allowed when editing an existing frequency
    @Override
    public void onBackPressed() {
        if (frequency != null)
            super.onBackPressed();
    }
}
