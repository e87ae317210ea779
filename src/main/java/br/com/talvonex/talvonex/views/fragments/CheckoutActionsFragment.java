/*
 * Shows the actions after a finished consult: reschedule, or end without rescheduling. The
 * appointment comes from the fragment's arguments, else from the host activity's "arg1" extra,
 * else from the one saved in preferences. Each button starts its activity with the appointment and
 * an "action" flag and then finishes the host activity; leaving through onDetach finishes it too.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.NotRescheduleActivity;
import br.com.talvonex.talvonex.views.activities.RescheduleActivity;

public class CheckoutActionsFragment extends Fragment {

    /**
     * May still be null if neither the arguments, the intent nor the preferences hold one; only
     * the patient label below checks for that.
     */
    private Appointment appointment;

    public static CheckoutActionsFragment newInstance(Appointment appointment) {
        CheckoutActionsFragment fragment = new CheckoutActionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("appointment", appointment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            appointment = getArguments().getParcelable("appointment");
        } else if (getActivity().getIntent().hasExtra("arg1")) {
            appointment = getActivity().getIntent().getParcelableExtra("arg1");
        }

        if (appointment == null) {
            appointment = SaveSharedPreference.loadAppointment(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na CheckoutActionsFragment");

        View view = inflater.inflate(R.layout.fragment_checkout_actions, container, false);
        loadData(view);

        return view;
    }

    private void loadData(View view) {
        view.findViewById(R.id.btn_reschedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RescheduleActivity.class);
                intent.putExtra("arg1", appointment);
                intent.putExtra("action", true);
                startActivityForResult(intent, RescheduleActivity.KEY_RESCHEDULE);

                // The host activity finishes right after launching, so going back does not return
                // to these actions.
                getActivity().finish();
            }
        });

        view.findViewById(R.id.btn_not_reschedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotRescheduleActivity.class);
                intent.putExtra("arg1", appointment);
                intent.putExtra("action", true);
                startActivityForResult(intent, 10002);

                getActivity().finish();
            }
        });


        TextView textDonePaciente = view.findViewById(R.id.done_pacient);

        // With no appointment or patient name, the label is left empty instead of failing.
        if (appointment != null && appointment.getPaciente() != null)
            textDonePaciente.setText(appointment.getPaciente());
        else {
            textDonePaciente.setText("");
            Log.d("central_de_saude", "Appointment->Paciente is null!");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Detaching this fragment finishes its activity as well, unless the activity is only
        // being recreated (e.g. rotated) or this fragment is removed or replaced.
        if (!getActivity().isChangingConfigurations() && !isRemoving()) {
            getActivity().finish();
        }

        super.onDetach();
    }
}
