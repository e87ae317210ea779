/*
 * Form for adding a free-text observation to one appointment. newInstance stores the appointment
 * id and patient name as arguments, and onCreate reads them back. The save button sends the text
 * through ObservationsDAO with the stored token and passes this fragment as the listener. Success
 * posts OnObservationSavedEvent with the appointment id, and failure shows a snackbar.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.talvonex.talvonex.TalvoNexApp;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ObservationsDAO;
import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.events.OnObservationSavedEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

public class ObservationsFragment extends Fragment implements IDaoListener<String>
{
  /**
   * Holds this instance so the anonymous click listener can pass the fragment, rather than itself,
   * as the DAO listener.
   */
  private ObservationsFragment fragment;

  /**
   * Stays 0 when the fragment has no arguments.
   */
  private int appointmentId;

  private String name;

  private EditText edit;

  private TextView count;

  private DbHelper dbHelper;

  public static ObservationsFragment newInstance(Appointment appointment)
  {
    ObservationsFragment fragment = new ObservationsFragment();
    Bundle args = new Bundle();
    args.putInt("appId", appointment.getID());
    args.putString("pacient", appointment.getPaciente());
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    fragment = this;

    // Created once in onCreate and closed in onDestroy, so its lifetime matches the fragment's.
    dbHelper = new DbHelper(getContext());

    if (getArguments() != null)
    {
      appointmentId = getArguments().getInt("appId");
      name = getArguments().getString("pacient");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d("central_de_saude","Entrando na ObservationsFragment");
    View view = inflater.inflate(R.layout.fragment_observations, container, false);

    ((TextView) view.findViewById(R.id.observation_pacient)).setText(name);

    edit = view.findViewById(R.id.edt_observations);
    count = view.findViewById(R.id.count);

    view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (isValid())
        {
          ObservationsDAO dao = new ObservationsDAO();
          ((TalvoNexApp) getActivity().getApplication()).getLoggedInUserId();

          dao.persistObservation(getContext(), SaveSharedPreference.getUser(getContext()).getToken(), appointmentId, edit.getText().toString(), fragment);
        }
      }
    });

    edit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start,int before, int count){}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}

      @Override
      public void afterTextChanged(Editable s)
      {
        // Shows the characters left out of 220, so 220 typed characters show 0.
        count.setText(String.valueOf(220 - s.length()));
      }
    });

    return view;
  }

  private boolean isValid()
  {
    // Only emptiness is checked, so a single character is enough; nothing is shown when this
    // fails.
    return !edit.getText().toString().isEmpty();
  }

  @Override
  public void OnResponse(String data)
  {
    // Subscribers receive only the appointment id, not the saved text.
    BusProvider.getInstance().post(new OnObservationSavedEvent(appointmentId));
  }

  @Override
  public void OnError(String message)
  {
    GeneralUtils.showSnackbar(getView(), message);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    dbHelper.close();
  }
}
