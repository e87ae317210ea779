/*
 * Confirmation dialog shown after an appointment is marked as not rescheduled. It displays the
 * patient's name and address from the appointment passed to newInstance. Its OK button posts a
 * GoHomeEvent carrying that patient's id and name.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.GoHomeEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.utils.BusProvider;

public class NotRescheduledDialogFragment extends DialogFragment
{
  // the fragment initialization parameter
  private static final String ARG_PARAM1 = "param1";

  private TextView done_pacient;
  private TextView done_address;

  /**
   * Read in onCreate and used unchecked in onCreateView, so the dialog must be created through
   * newInstance.
   */
  private Appointment appointment;

  public static NotRescheduledDialogFragment newInstance(Appointment appointment)
  {
    NotRescheduledDialogFragment fragment = new NotRescheduledDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_PARAM1, appointment);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null)
    {
      appointment = getArguments().getParcelable(ARG_PARAM1);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d("central_de_saude","Entrando na NotRescheduledDialogFragment");
    View view = inflater.inflate(R.layout.fragment_not_rescheduled_dialog, container, false);
    view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Only the id and name are copied into the patient object that the home event carries.
        Pacient pacient = new Pacient();
        pacient.setID(appointment.getPacienteId());
        pacient.setName(appointment.getPaciente());

        GoHomeEvent goHomeEvent = new GoHomeEvent();
        goHomeEvent.pacient = pacient;

        BusProvider.getInstance().post(goHomeEvent);
      }
    });

    done_pacient = view.findViewById(R.id.done_pacient);
    done_address = view.findViewById(R.id.done_address);

    done_pacient.setText(appointment.getPaciente());
    done_address.setText(appointment.getEndereco());

    return view;
  }
}
