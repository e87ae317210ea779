/*
 * Records that an appointment will not be rescheduled. The user picks a reason from a two-column
 * grid filled asynchronously by ScheduleDAO, types observations with a countdown from 220, and
 * saves. The appointment comes from the fragment arguments, or from the one saved in shared
 * preferences when the argument is null. Saving first runs isValid, then sends the user id, token,
 * appointment id, reason and text through ScheduleDAO. Success posts OnNotRescheduledEvent on the
 * bus, and failure shows a snackbar.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.TalvoNexApp;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ScheduleDAO;
import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.events.OnNotRescheduledEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.adapters.ReasonsAdapter;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class NotRescheduleActivityFragment extends Fragment implements IDaoListener<List<Reason>>, ReasonsAdapter.SelectionListener
{
  RecyclerView reasons;

  /**
   * Null until a reason is tapped; isValid also treats 0 as no reason chosen.
   */
  Integer reasonId;

  private EditText edit;

  private TextView count;

  private TextView checkin_pacient;

  Appointment appointment;

  public static NotRescheduleActivityFragment newInstance(Appointment appointment)
  {
    NotRescheduleActivityFragment fragment = new NotRescheduleActivityFragment();
    Bundle args = new Bundle();
    args.putParcelable("arg1", appointment);
    fragment.setArguments(args);
    return fragment;
  }

  DbHelper dbHelper;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    getActivity().setTheme(R.style.AppTheme_Cursor);
    Log.d("central_de_saude","Entrando na NotRescheduleActivityFragment");

    // One helper per fragment, closed in onDestroy, though the view may be created again.
    if (dbHelper == null)
      dbHelper = new DbHelper(getContext());

    // getArguments must be non-null here, which newInstance guarantees.
    appointment = getArguments().getParcelable("arg1");

    if(appointment == null){

      appointment = SaveSharedPreference.loadAppointment(getActivity());

    }

    View view = inflater.inflate(R.layout.fragment_not_reschedule, container, false);

    reasons = view.findViewById(R.id.recycler_reasons);
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
    layoutManager.setOrientation(GridLayoutManager.VERTICAL);

    reasons.setLayoutManager(layoutManager);

    edit = view.findViewById(R.id.edt_observations);
    edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Setting the raw input type after the IME option keeps the keyboard's Done action while the
    // text stays plain text.
    edit.setRawInputType(InputType.TYPE_CLASS_TEXT);

    count = view.findViewById(R.id.count);

    checkin_pacient = view.findViewById(R.id.checkin_pacient);

    checkin_pacient.setText(appointment.getPaciente());

    edit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start,int before, int count){}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}

      @Override
      public void afterTextChanged(Editable s)
      {
        // Shows the characters left out of 220, so 12 typed characters show 208.
        count.setText(String.valueOf(220 - s.length()));
      }
    });

    view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        doNotReschedule();
      }
    });

    ScheduleDAO scheduleDAO = new ScheduleDAO();
    // The grid stays empty until OnResponse sets an adapter with the loaded reasons.
    scheduleDAO.getReasons(getContext(), dbHelper, this);

    return view;
  }

  private void doNotReschedule()
  {
    if (isValid())
    {
      ScheduleDAO scheduleDAO = new ScheduleDAO();
      String userId = ((TalvoNexApp) getActivity().getApplication()).getLoggedInUserId();
      String token = SaveSharedPreference.getUser(getContext()).getToken();

      // The helper is passed along so the DAO can use the local database, which the existing
      // comment below ties to the offline case.
      scheduleDAO.persistNotReschedule(getContext(), userId, token, appointment.getID(), reasonId, edit.getText().toString(), new IDaoListener<String>()
      {
        @Override
        public void OnResponse(String data)
        {
          // Local attendance state is cleared once the server recorded it or it was queued
          // offline (step "0", not attending, no saved appointment). An error keeps it for
          // another try. The view's context serves if the screen has gone meanwhile.
          SaveSharedPreference.setStep(edit.getContext(),"0");
          SaveSharedPreference.setIsAttending(edit.getContext(), false);
          SaveSharedPreference.saveAppointment(edit.getContext(), null);

          BusProvider.getInstance().post(new OnNotRescheduledEvent(appointment));
        }

        @Override
        public void OnError(String message)
        {
          GeneralUtils.showSnackbar(getView(), message);
        }
      }, dbHelper);
    }
  }

  /**
   * Checks the reason first and the text second. A later failure overwrites the message, so only
   * one is shown. For example, no reason and 3 characters shows the minimum-length message.
   */
  private boolean isValid()
  {
    boolean isValid = true;
    String message = "";

    if (reasonId == null || reasonId == 0)
    {
      message = getString(R.string.cancelled_activity_service_message);
      isValid = false;
    }

    if (edit.getText() == null || edit.getText().length() <= 0)
    {
      message = "Observações devem ser preenchidas.";
      isValid = false;
    }
    else if(edit.getText().length() < 8){
        message = "Observações devem ter tamanho igual ou maior que 8.";
        isValid = false;
      };

    if (!isValid)
    {
      Snackbar.make(edit, message, Snackbar.LENGTH_LONG).show();
    }

    return isValid;
  }

  @Override
  public void OnResponse(List<Reason> data)
  {
    // Each response builds a new adapter with this fragment as its selection listener.
    ReasonsAdapter adapter = new ReasonsAdapter(data, this);
    reasons.setAdapter(adapter);
  }

  @Override
  public void OnError(String message)
  {
      try{
        GeneralUtils.showSnackbar(getView(), message);
      }
      catch (Exception ex){}
  }

  @Override
  public void onItemSelected(Reason reason)
  {
    // A null selection keeps whatever reason was chosen before.
    if (reason != null)
    reasonId = reason.getId();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    dbHelper.close();
  }
}
