/*
 * Shows the outcome of a scheduling request as a dialog: a title chosen by success, the patient
 * name, address, specialty and a message. show() unpacks a ScheduleConfirmationEvent into
 * newInstance and adds the dialog under the tag "CONFIRMATION" without a back stack entry.
 * newInstance flattens everything into the argument Bundle, and onCreate reads it back into
 * fields. onCreateView then builds the views, replacing the message with a formatted date and
 * recurrence summary on success. The OK button dismisses the dialog and, only on success, also
 * posts GoHomeEvent.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.GoHomeEvent;
import br.com.talvonex.talvonex.events.ScheduleConfirmationEvent;
import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.BusProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Use the {@link ScheduleConfirmationDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ScheduleConfirmationDialogFragment extends DialogFragment {
    
    /**
     * Argument keys: 1 success, 2 name, 3 recurrence results, 4 the response's own success flag, 5
     * message, 6 address, 7 specialty, 8 date in epoch milliseconds.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    private static final String ARG_PARAM8 = "param8";
    
    private boolean success;
    private String name;
    private List<AppointmentResult> results;
    private boolean mainResult;
    private String message;
    private String address;
    private String specialty;
    private Calendar dateTime;
    
    
    public ScheduleConfirmationDialogFragment() {
        // Required empty public constructor
    }
    
    
    public static void show(FragmentManager fragmentManager, ScheduleConfirmationEvent event) {
        ScheduleConfirmationDialogFragment confirmationFragment = newInstance(
                event.success,
                event.name,
                event.response,
                event.address,
                event.specialty,
                event.dateTime,
                event.message);
        fragmentManager.
                beginTransaction().
                add(confirmationFragment, "CONFIRMATION").
                commit();
    }

    public static ScheduleConfirmationDialogFragment newInstance(boolean success, String name, ResponseWrapper<List<AppointmentResult>> response, String address, String specialty, Calendar dateTime, String excMsg) {
        ScheduleConfirmationDialogFragment fragment = new ScheduleConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, success);
        args.putString(ARG_PARAM2, name);
        
        if(response != null) {
            // The raw cast requires the response list to be an ArrayList at runtime; otherwise a
            // ClassCastException is thrown here.
            args.putParcelableArrayList(ARG_PARAM3, (ArrayList) response.getResponse());
            args.putBoolean(ARG_PARAM4, response.isSuccess());
            // The server message is used only when the response reports success; otherwise the
            // caller's message is kept. With a null response, the results key and the response's
            // success flag are never written, so they read back as null and false.
            args.putString(ARG_PARAM5, response.isSuccess() ? response.getMessage() : excMsg);
        } else {
            args.putString(ARG_PARAM5, excMsg);
        }
        args.putString(ARG_PARAM6, address);
        args.putString(ARG_PARAM7, specialty);
        // dateTime must not be null. A Calendar cannot go in a Bundle, so it is stored as
        // milliseconds and rebuilt in onCreate with the device's default time zone.
        args.putLong(ARG_PARAM8, dateTime.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            success = getArguments().getBoolean(ARG_PARAM1);
            name = getArguments().getString(ARG_PARAM2);
            results = getArguments().getParcelableArrayList(ARG_PARAM3);
            mainResult = getArguments().getBoolean(ARG_PARAM4);
            message = getArguments().getString(ARG_PARAM5);
            address = getArguments().getString(ARG_PARAM6);
            specialty = getArguments().getString(ARG_PARAM7);
            dateTime = Calendar.getInstance();
            dateTime.setTimeInMillis(getArguments().getLong(ARG_PARAM8));
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na ScheduleConfirmationDialogFragment");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_schedule_confirmation_dialog, container, false);
        
        TextView title = view.findViewById(R.id.confirmation_title);
        title.setText(success ? getString(R.string.scheduled) : getString(R.string.schedule_rejected));
        
        if(success) {
            // On success, any message passed in is discarded and replaced by the formatted date
            // plus the recurrence lines.
            message = createMessage();
        }
        
        TextView pacient_msg = view.findViewById(R.id.confirmation_message);
        pacient_msg.setText(message);
        
        TextView pacient_name = view.findViewById(R.id.confirmation_pacient);
        pacient_name.setText(name);
        
        TextView pacient_address = view.findViewById(R.id.confirmation_address);
        pacient_address.setText(address);
        
        TextView pacient_specialty = view.findViewById(R.id.confirmation_specialty);
        pacient_specialty.setText(specialty);
        
        view.findViewById(R.id.confirmation_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first and then posting GoHomeEvent lets the home navigation run with
                // the dialog already removed.
                if (success) {
                    dismiss();
                    BusProvider.getInstance().post(new GoHomeEvent());
                } else {
                    dismiss();
                }
            }
        });
        
        return view;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    
    private String createMessage() {
        // The quoted parts are literal text; dd/MM/yyyy is the day, month and four-digit year, and
        // HH gives 24-hour time, so 2:30 pm prints as "14:30".
        SimpleDateFormat sdf = new SimpleDateFormat("'Dia 'dd/MM/yyyy' às 'HH:mm");
        StringBuilder builder = new StringBuilder();
        builder.append(sdf.format(dateTime.getTime()));
        // Results are absent when there was no response, leaving just the date. Otherwise each
        // result adds a line "date - Agendado" or "date - Não agendado" depending on isSaved().
        if(results != null) {
            builder.append("\n\nConfira o resultado da recorrência:");
            for(AppointmentResult result : results) {
                builder.append(String.format("\n%s - %s", result.getDate(), (result.isSaved()?"Agendado":"Não agendado")));
            }
        }
        return builder.toString();
    }
    
    
    
}
