/*
 * Runs a full-screen dialog that closes out a finished appointment. It shows the time range,
 * patient and address, and collects the name and relationship of the person present. The fragment
 * is its own TextWatcher for both fields, enabling the signature button only while both are
 * non-empty. When pressed with a connection, the button copies the fields into the appointment and
 * saves the step "Form" and the appointment in shared preferences. It then posts
 * RequestSignatureEvent and dismisses after a one-second pause.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.RequestSignatureEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.ConnectivityUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppointmentDoneDialogFragment extends DialogFragment implements TextWatcher {

    /**
     * Bundle key shared by newInstance and onCreate for the appointment.
     */
    private static final String ARG_PARAM3 = "param3";
    private Appointment appointment;

    private Button btnSignature;
    private EditText etPacientName;
    private EditText etRelationship;
    private ClockRunningFragment fragment;

    public AppointmentDoneDialogFragment() {
        // Required empty public constructor
    }

    public static AppointmentDoneDialogFragment newInstance(Appointment appointment) {
        AppointmentDoneDialogFragment fragment = new AppointmentDoneDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM3, appointment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appointment = getArguments().getParcelable(ARG_PARAM3);
        }

        // The style must be set in onCreate, before the dialog is built, for DialogTheme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na AppointmentDoneDialogFragment");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_appointment_done, container, false);

        loadData(view);

        return view;
    }

    private void loadData(final View v) {

        Calendar horaInicio = Calendar.getInstance();
        // Splits the start time on ':', e.g. "08:30:00" gives ["08","30","00"], so hour 8 and
        // minute 30; at least two parts are required.
        String[] horarioInicioString = appointment.getHoraInicio().split(":");

        // Only hour and minute are overwritten, so the date and seconds come from the current
        // clock.
        horaInicio.set(Calendar.HOUR_OF_DAY, Integer.valueOf(horarioInicioString[0]));
        horaInicio.set(Calendar.MINUTE, Integer.valueOf(horarioInicioString[1]));

        // horaFim is left at the moment loadData runs, so the end time shown is the current time.
        Calendar horaFim = Calendar.getInstance();

        String dataReferencia = "Dia %s das %s às %s";
        SimpleDateFormat inputFmt = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat outputFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Example: an appointment starting "08:30" opened at 10:15 yields "Dia <today dd/MM/yyyy>
        // das 08:30 às 10:15"; the date is formatted from horaInicio, which carries today's date.
        dataReferencia = String.format(dataReferencia, inputFmt.format(horaInicio.getTime()), outputFmt.format(horaInicio.getTime()), outputFmt.format(horaFim.getTime()));

        TextView tvRange = v.findViewById(R.id.done_date);
        tvRange.setText(dataReferencia);

        TextView tvClient = v.findViewById(R.id.done_pacient);
        tvClient.setText(appointment.getPaciente());

        TextView tvAddress = v.findViewById(R.id.done_address);
        tvAddress.setText(appointment.getEndereco());

        etPacientName = v.findViewById(R.id.et_pacient_name);
        // Both fields share this fragment as listener, so an edit in either one re-evaluates the
        // button.
        etPacientName.addTextChangedListener(this);

        etRelationship = v.findViewById(R.id.et_pacient_relationship);
        etRelationship.addTextChangedListener(this);

        btnSignature = v.findViewById(R.id.btn_signature);
        // The button starts disabled and is enabled only by onTextChanged once both fields have
        // text.
        btnSignature.setEnabled(false);
        btnSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a connection nothing is copied or saved; a long snackbar appears in
                // lnContent and the dialog stays open.
                if(ConnectivityUtils.hasConnection(getActivity())) {

                    appointment.setNome(etPacientName.getText().toString());
                    appointment.setRelacionamento(etRelationship.getText().toString());

                    // The step and appointment are stored before the event is posted, so the saved
                    // appointment already carries the entered name and relationship.
                    SaveSharedPreference.setStep(getActivity(), "Form");
                    SaveSharedPreference.saveAppointment(getActivity(), appointment);

                    BusProvider.getInstance().post(new RequestSignatureEvent(appointment));

                    try {
                        // The pause runs on the thread handling the click, so the dialog stays on
                        // screen, unresponsive, for one second before dismiss.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    dismiss();
                } else {
                    Snackbar.make(v.findViewById(R.id.lnContent), getResources().getString(R.string.internet_error), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog. Its window exists by
        // onStart, so sizing it MATCH_PARENT in both directions makes the dialog full-screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads both fields instead of s because the same callback serves both; the background
        // drawable is swapped along with the enabled state.
        if ((etPacientName.getText().length() > 0) && (etRelationship.getText().length() > 0)) {
            btnSignature.setEnabled(true);
            btnSignature.setBackground(getResources().getDrawable(R.drawable.button_border_enabled));
        } else {
            btnSignature.setEnabled(false);
            btnSignature.setBackground(getResources().getDrawable(R.drawable.button_border_shape_selected));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
