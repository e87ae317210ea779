/*
 * Shows the running consult with a chronometer counting from its start. When newly started, the
 * start is the current time, which is written to the appointment and preferences together with the
 * attending flag. Otherwise the start is rebuilt from the appointment's saved date and start time.
 * The checkout button, and OnResponse from a DAO, both post OnConsultFinishEvent with the
 * appointment.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.events.OnConsultFinishEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ClockRunningFragment extends Fragment implements IDaoListener<String>, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Argument keys: the first holds the justStarted flag, the second the appointment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ClockRunningFragment fragment;
    private Appointment appointment;
    /**
     * True only when opened right after check-in; false rebuilds the start from the stored
     * appointment.
     */
    private boolean justStarted = false;

    public ClockRunningFragment() {
    }

    public static ClockRunningFragment newInstance(Appointment appointment, boolean justStarted) {
        ClockRunningFragment fragment = new ClockRunningFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, justStarted);
        args.putParcelable(ARG_PARAM2, appointment);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            appointment = getArguments().getParcelable(ARG_PARAM2);
            justStarted = getArguments().getBoolean(ARG_PARAM1);
        }

        this.fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na ClockRunningFragment");

        View view = inflater.inflate(R.layout.fragment_clock_running, container, false);

        loadData(view);

        return view;
    }

    private void loadData(View view) {
        // Fields not set below keep their current values: milliseconds always, and seconds too
        // when the start time has none.
        Calendar calendarStart = Calendar.getInstance();

        if (!justStarted) {
            // Expects "dd/MM/yyyy": "20/05/2025" sets day 20, month index 4 (Calendar months start
            // at 0) and year 2025.
            String[] dateParts = appointment.getData().split("/");
            calendarStart.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateParts[0]));
            calendarStart.set(Calendar.MONTH, Integer.valueOf(dateParts[1]) - 1);
            calendarStart.set(Calendar.YEAR, Integer.valueOf(dateParts[2]));

            // Accepts "14:30" or "14:30:05"; this fragment itself saves the seconds form when
            // justStarted.
            String[] hourParts = appointment.getHoraInicio().split(":");
            calendarStart.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourParts[0]));
            calendarStart.set(Calendar.MINUTE, Integer.valueOf(hourParts[1]));
            if (hourParts.length > 2)
                calendarStart.set(Calendar.SECOND, Integer.valueOf(hourParts[2]));
        }

        SimpleDateFormat dateFormatTeste = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        Log.d("TesteCalendar", "JustStarted: " + justStarted + "\nCalendar: " + dateFormatTeste.format(calendarStart.getTime()));


        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        ((TextView) view.findViewById(R.id.checkin_date)).setText(
                String.format("Dia %s às %s",
                        dateFormat.format(calendarStart.getTime()),
                        hourFormat.format(calendarStart.getTime())));

        ((TextView) view.findViewById(R.id.checkin_pacient)).setText(appointment.getPaciente());


        Chronometer chron = view.findViewById(R.id.checkin_chronometer);
        // Elapsed time since start, e.g. start 14:30:00 and now 14:45:10 give 910000 ms. Setting
        // the base that far back makes the chronometer show 15:10. With abs, a start in the future
        // also counts upward.
        long difMilis = Math.abs(Calendar.getInstance().getTimeInMillis() - calendarStart.getTimeInMillis());
        chron.setBase(SystemClock.elapsedRealtime() - difMilis);
        chron.start();

        // Saving the start and the attending flag lets a later restore (justStarted false here, or
        // CheckinActivityFragment's resume check) rebuild the same start time.
        if (justStarted) {
            appointment.setData(dateFormat.format(calendarStart.getTime()));
            appointment.setHoraInicio((new SimpleDateFormat("HH:mm:ss", Locale.getDefault())).format(calendarStart.getTime()));
            appointment.setEmAtendimento(true);
            SaveSharedPreference.saveAppointment(getActivity(), appointment);
            SaveSharedPreference.setIsAttending(getActivity(), true);
        }

        view.findViewById(R.id.btn_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new OnConsultFinishEvent(appointment));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A DAO success ends the consult in the same way as the checkout button, by posting the finish
     * event with this appointment.
     */
    @Override
    public void OnResponse(String responseObject) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(responseObject));

        } catch (Exception e) {
            e.printStackTrace();
        }

        BusProvider.getInstance().post(new OnConsultFinishEvent(appointment));
    }

    /**
     * DAO failure only shows the message; the attending state is left unchanged.
     */
    @Override
    public void OnError(String errorMessage) {
        GeneralUtils.showSnackbar(getView(), errorMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
