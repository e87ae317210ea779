/*
 * Shows a full-screen dialog where the user records a patient's evolution text for an appointment,
 * then moves the attendance flow on. The appointment comes from the fragment arguments, else the
 * host activity's intent extra, else the copy in SaveSharedPreference, and each local save writes
 * it back to that store. On continue, an appointment with frequency indications goes to
 * WeeklyFrequencyActivity. Otherwise the text is posted through ObservationsDAO, and
 * CheckinButtonsDAO then decides between ending the attendance and opening CheckoutActionActivity.
 * Each path that finishes the host activity first records a step in SaveSharedPreference.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.CheckinButtonsDAO;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ObservationsDAO;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.User;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.CheckoutActionActivity;
import br.com.talvonex.talvonex.views.activities.WeeklyFrequencyActivity;

public class AppointmentEvolutionFragment extends DialogFragment {

    /**
     * The appointment being edited; if every source in onCreate yields null, onCreateView returns
     * the bare layout with no listeners attached.
     */
    private Appointment appointment;
    /**
     * Loader overlay that stays visible from the continue tap until an error hides it, the
     * reschedule check returns, or the activity finishes.
     */
    private RelativeLayout relativeLoader;
    private EditText etEvolution;

    /**
     * Stores the appointment in the arguments under "appointment", which is the first source
     * onCreate reads, so it is present when the fragment is re-created.
     */
    public static AppointmentEvolutionFragment newInstance(Appointment appointment) {
        AppointmentEvolutionFragment fragment = new AppointmentEvolutionFragment();
        Bundle args = new Bundle();
        args.putParcelable("appointment", appointment);
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the portrait lock are applied to the host activity, not only to this
        // dialog.
        getActivity().setTheme(R.style.AppTheme_Cursor);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The intent extra is consulted only when there are no arguments at all; arguments that
        // lack the key leave the appointment null, so it falls through to the stored copy.
        if (getArguments() != null) {
            this.appointment = getArguments().getParcelable("appointment");

        } else if (getActivity().getIntent().hasExtra("appointment")) {
            this.appointment = getActivity().getIntent().getParcelableExtra("appointment");

        }

        if(this.appointment == null){
            this.appointment = SaveSharedPreference.loadAppointment(getActivity());
        }


        // The style is set here, before the dialog is created, so that DialogTheme takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_appointment_evolution, container, false);

        this.relativeLoader = root.findViewById(R.id.relativeLoader);

        if (this.appointment == null){
            return root;
        }

        this.populateView(root);

        return root;
    }

    private void populateView(View root){

        // Stays empty if any part of the parsing throws, so the date label is then blank. With a
        // start of 08:30 and a stored date-hour whose text after the first space is 09:45, the
        // format gets the appointment date, 08, 30, 09 and 45. The end time is the stored current
        // date-hour, not a field of the appointment.
        String dateHourEnd = "";

        try {
            String[] hourIni = this.appointment.getHoraInicio().split(":");
            String currentDateTime = SaveSharedPreference.getDateHour(getActivity());
            String[] currentSplit = currentDateTime.split(" ");
            String hourFin [] = currentSplit[1].split(":");
            dateHourEnd = String.format(getResources().getString(R.string.date_hour_final), this.appointment.getData(), hourIni[0],  hourIni[1], hourFin[0], hourFin[1]);

        }catch (Exception e){
        }

        TextView tvDate = root.findViewById(R.id.done_date);
        tvDate.setText(dateHourEnd);

        TextView tvPacient = root.findViewById(R.id.done_pacient);
        tvPacient.setText(this.appointment.getPaciente());

        final Button btnContinue = root.findViewById(R.id.btn_ok);
        this.etEvolution = root.findViewById(R.id.et_pacient_evolution);

        // Done action with a plain text keyboard class; the editor listener below treats Done as a
        // local save.
        this.etEvolution.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.etEvolution.setRawInputType(InputType.TYPE_CLASS_TEXT);

        if (this.appointment.getEvolution() != null && !this.appointment.getEvolution().isEmpty()) {
            this.etEvolution.setText(this.appointment.getEvolution());
        }

        // A prefilled evolution enables continue at once; otherwise the button keeps its layout
        // state until the text watcher runs.
        if (this.appointment.getEvolution() != null && !this.appointment.getEvolution().isEmpty()) {
            this.etEvolution.setText(this.appointment.getEvolution());
            btnContinue.setEnabled(true);
            btnContinue.setBackground(getResources().getDrawable(R.drawable.button_checkin_selector));
        }

        this.etEvolution.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Search, or an Enter key-down with non-empty text saves locally only and
                // does not advance. Returning false lets the default editor action run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && !etEvolution.getText().toString().isEmpty())) {
                    saveEvolutionLocally();
                }

                return false;
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text shows an alert and stops. Otherwise the loader is shown and stays
                // until a later step hides it.
                if (etEvolution.getText().toString().isEmpty()) {
                    DialogHelper.alertDialog(etEvolution.getContext(), R.string.atencao, R.string.informe_a_evolucao_do_paciente);
                    return;
                }
                relativeLoader.setVisibility(View.VISIBLE);
                // Saving first means the stored appointment holds the text before any screen
                // change or server call.
                saveEvolutionLocally();
                moveToNextStep();
            }
        });


        etEvolution.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every change, so the threshold is strict: 100 characters
                // disables continue and 101 enables it. Deleting back below the threshold disables
                // it again.
                if(etEvolution.getText().length() > 100) {
                    btnContinue.setEnabled(true);
                    btnContinue.setBackground(getResources().getDrawable(R.drawable.button_checkin_selector));
                }else{
                    btnContinue.setEnabled(false);
                    btnContinue.setBackground(getResources().getDrawable(R.drawable.button_border_shape_selected));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });
    }

    /**
     * Copies the text into the appointment and persists the whole appointment, so later screens
     * that load it from the store see the text.
     */
    private void saveEvolutionLocally(){
        this.appointment.setEvolution(etEvolution.getText().toString());
        SaveSharedPreference.saveAppointment(getActivity(), this.appointment);
    }

    private void moveToNextStep(){
        // Without frequency indications the text goes to the server. Otherwise the step becomes
        // "Frequency" and the appointment is passed on as an extra, with no server call on this
        // path.
        if (this.appointment.getFrequencyIndications() == null){
            sendEvolutionToServer();
        }else{

            SaveSharedPreference.setStep(getContext(), "Frequency");
            Intent it = new Intent(getContext(), WeeklyFrequencyActivity.class);
            it.putExtra("arg1", this.appointment);
            this.startActivity(it);

            if (getActivity() != null){
                getActivity().finish();
            }

        }
    }

    /**
     * Reads the token from the stored user. Any exception while reading it or starting the request
     * hides the loader and shows a generic message. A successful response continues to the
     * reschedule-button check.
     */
    private void sendEvolutionToServer(){

        try {
            User user = SaveSharedPreference.getUser(getContext());
            String token = user.getToken();

            ObservationsDAO dao = new ObservationsDAO();
            dao.persistObservation(getContext(), token, this.appointment.getID(), etEvolution.getText().toString(), new IDaoListener<String>() {
                @Override
                public void OnResponse(String data) {
                    checkAvailabilityOfRescheduleButtons();
                }

                @Override
                public void OnError(String msgError) {
                    relativeLoader.setVisibility(View.GONE);
                    GeneralUtils.showSnackbar(getView(), msgError);
                }
            });

        }catch (Exception e){
            e.printStackTrace();

            relativeLoader.setVisibility(View.GONE);
            GeneralUtils.showSnackbar(getView(), "Erro desconhecido");
        }
    }

    private void checkAvailabilityOfRescheduleButtons(){
        // The screen may have been left while the evolution was sent; the visit then stays at
        // this step.
        if (getActivity() == null){
            return;
        }
        // Shown again here, in case an earlier path had hidden it.
        relativeLoader.setVisibility(View.VISIBLE);

        String token = SaveSharedPreference.getUser(getContext()).getToken();

        CheckinButtonsDAO dao = new CheckinButtonsDAO();
        dao.checkAvailabilityOfRescheduleButtons(getContext(), token, appointment.getID(), new IDaoListener<String>() {
            @Override
            public void OnResponse(String data) {
                // Likewise if the screen was left while this request ran.
                if (getActivity() == null){
                    return;
                }
                relativeLoader.setVisibility(View.GONE);

                // A null or "true" response ends the attendance through cleanAttendingProcessInfo.
                // Any other value sets the "Actions" step and opens CheckoutActionActivity with
                // the appointment. In every case the host activity then finishes.
                if (data == null){
                    cleanAttendingProcessInfo();

                }else{
                    if (data.equals("true")){
                        cleanAttendingProcessInfo();

                    }else{
                        SaveSharedPreference.setStep(getContext(), "Actions");

                        Intent it = new Intent(relativeLoader.getContext(), CheckoutActionActivity.class);
                        it.putExtra("arg1", appointment);
                        startActivity(it);
                    }
                }

                getActivity().finish();
            }

            @Override
            public void OnError(String msgError) {
                relativeLoader.setVisibility(View.GONE);
                GeneralUtils.showSnackbar(getView(), msgError);
            }
        });
    }

    /**
     * Resets the step to "0", clears the attending flag and removes the stored appointment, in
     * that order. An exception part-way leaves the later values unchanged.
     */
    private void cleanAttendingProcessInfo(){
        try {

            SaveSharedPreference.setStep(getContext(), "0");
            SaveSharedPreference.setIsAttending(getContext(), false);
            SaveSharedPreference.saveAppointment(getContext(), null);
        }catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to fill the screen on each start, once the window exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);

        }
    }
}
