/*
 * Shows the appointments for the date chosen in the custom date picker and reloads them on resume,
 * on pull-to-refresh, on a date change and on a local "refresh" broadcast. Every reload goes
 * through doRefresh, which reads the logged-in user id and stored token and starts an async load
 * through AppointmentsDAO. Results come back through OnResponse or OnError, which fill the list
 * shared with the adapter or show a snackbar. A full-screen overlay blocks the list while
 * disabled, and month changes in the picker set the action bar title.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.talvonex.talvonex.TalvoNexApp;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.AppointmentsDAO;
import br.com.talvonex.talvonex.dao.HasAppointmentDAO;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.events.DismissEvent;
import br.com.talvonex.talvonex.events.RefreshCountEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.MainActivity;
import br.com.talvonex.talvonex.views.adapters.AppointmentsAdapter;
import br.com.talvonex.talvonex.views.widgets.RcaDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivityFragment extends BaseFragment implements RcaDatePicker.OnDateChangedListener, IDaoListener<List<Appointment>>
{
  private RecyclerView appointmentsList;

  private AppointmentsAdapter adapter;

  /**
   * The adapter holds this same list instance, so OnResponse clears and refills it instead of
   * replacing it.
   */
  private ArrayList<Appointment> data;

  private AppointmentsDAO dao;

  private SwipeRefreshLayout swipeRefreshLayout;

  private Calendar selectedDate;

  private RelativeLayout rlMain;

  private FrameLayout disabled;

  /**
   * Set after the first tap on the overlay posts a DismissEvent, and reset only when the fade-out
   * in setEnabled(true) ends, so further taps until then post nothing.
   */
  private boolean disableFlag;

  private RcaDatePicker datePicker;

  /**
   * Cycles 0, 1, 2 through changeDatePickerType and is passed to the picker as its display type.
   */
  private int datePickerType = 0;

  /**
   * Created in onCreateView, handed to every appointment load, and closed in onDestroy.
   */
  private DbHelper dbHelper;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.d("central_de_saude","Entrando na MainActivityFragment");
    dbHelper = new DbHelper(getContext());
    View view = inflater.inflate(R.layout.fragment_main, container, false);
    findViews(view);

    dao = new AppointmentsDAO();
    // Starts as the current moment and is replaced by each date the picker reports through
    // onChange.
    selectedDate = Calendar.getInstance();

    // Anything in the app that sends a local broadcast with action "refresh" makes this list
    // reload, until onDestroyView unregisters it.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter("refresh"));

    return view;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
  }

  private void findViews(View view)
  {
    rlMain = view.findViewById(R.id.activity_main);

    datePicker = view.findViewById(R.id.date_picker);
    datePicker.setOnDateChangedListener(this);
    datePicker.setFragmentManager(getFragmentManager());

    swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

    appointmentsList = view.findViewById(R.id.list_appointments);
    appointmentsList.setHasFixedSize(true);
    appointmentsList.setLayoutManager(new LinearLayoutManager(getContext()));
    data = new ArrayList<>();
    adapter = new AppointmentsAdapter(data, this);
    appointmentsList.setAdapter(adapter);

    disabled = view.findViewById(R.id.disabled);
    disabled.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (!disableFlag)
        {
          BusProvider.getInstance().post(new DismissEvent());
          disableFlag = true;
        }
      }
    });

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        doRefresh();
      }
    });
  }

  /**
   * Uses add rather than replace, so this fragment stays underneath and the back stack entry
   * returns to it.
   */
  public void callCanceledFragment(Appointment appointment)
  {
    CanceledServiceActivityFragment canceled = CanceledServiceActivityFragment.newInstance(appointment);
    getFragmentManager().beginTransaction().add(R.id.main_layout, canceled).addToBackStack(null).commit();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Reloading here means the list is fresh each time the screen comes back to the foreground.
    doRefresh();
  }

  /**
   * Does nothing when no appointment is saved in shared preferences. Otherwise it sends that
   * appointment's id through HasAppointmentDAO and then reloads the list whether that call
   * succeeds or fails. Any exception is printed and swallowed.
   */
  public void checkOpenAppointment(final String token, final String userId)
  {
    try
    {
      Appointment appointment = SaveSharedPreference.loadAppointment(getActivity().getBaseContext());

      if (appointment == null)
      {
        return;
      }

      HasAppointmentDAO hasDAO = new HasAppointmentDAO();
      // The base context is captured here so both callbacks below can use it after the async call
      // returns.
      final Context context = getActivity().getBaseContext();
      hasDAO.persistAppointment(context, token, appointment.getID(), new IDaoListener<String>()
      {

        @Override
        public void OnResponse(String data)
        {
          dao.getAppointmentsAsync(context, token, userId, selectedDate, MainActivityFragment.this, dbHelper);
        }

        @Override
        public void OnError(String message)
        {
          dao.getAppointmentsAsync(context, token, userId, selectedDate, MainActivityFragment.this, dbHelper);
        }
      });
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void doRefresh()
  {
    try
    {
      // The codes 19 and 20 passed to logoff tell apart a missing activity or application from a
      // missing token.
      if (getActivity() == null || getActivity().getApplication() == null)
      {
        GeneralUtils.logoff(getActivity(), 19);
      }
      else
       {
         // The spinner stays on until OnResponse or OnError turns it off.
         swipeRefreshLayout.setRefreshing(true);

         String userId = ((TalvoNexApp) getActivity().getApplication()).getLoggedInUserId();
         // With no stored user, nothing is loaded and no event is posted.
         if(SaveSharedPreference.getUser(getContext()) != null){

         String token = SaveSharedPreference.getUser(getContext()).getToken();

        // A null or empty token ends the session with code 20 instead of loading.
        if (token == null || token.equals("")) {
          GeneralUtils.logoff(getActivity(), 20);
          return;
        }

         checkOpenAppointment(token, userId);
         // When a saved appointment exists, checkOpenAppointment starts one more load for the same
         // date after its persist call.
         dao.getAppointmentsAsync(getContext(), token, userId, selectedDate, this, dbHelper);
         // Posted on the shared bus so subscribers can update their counts in step with the list.
         BusProvider.getInstance().post(new RefreshCountEvent());
         datePicker.refresh();
         }
       }
    }
  catch (Exception ex)
    {

    }
  }

  private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      doRefresh();
    }
  };

  @Override
  public void onChange(Calendar date)
  {
      this.selectedDate = date;
      doRefresh();
  }

  /**
   * A failure here, such as a cast to MainActivity that does not hold or a missing action bar, is
   * logged and leaves the title unchanged.
   */
  private void changeName(String month)
  {
    try
    {
      ((MainActivity)getActivity()).getSupportActionBar().setTitle(month);
    }
    catch (Exception e)
    {
      Log.e("RCA_DATEPICKER", e.getMessage(), e);
    }
  }

  @Override
  public void onMonthChanged(int pos)
  {
    // A position of -1 shows the fixed title "CONSULTAS" instead of a month.
    if (pos == -1)
      changeName("CONSULTAS");
    else
    {
      Calendar today = Calendar.getInstance();
      // Position 1200 stands for the current month, so the offset is pos minus 1200. If the
      // current month is March, pos 1202 adds 2 months and gives May, and pos 1199 gives February.
      today.add(Calendar.MONTH,pos-1200);

      String month = "";
      String year = "";
      year = String.valueOf(today.get(Calendar.YEAR));

      // Calendar.MONTH is zero-based, so 0 is January and 11 is December.
      switch (today.get(Calendar.MONTH))
      {
        case 0:
          month = "JANEIRO";
          break;
        case 1:
          month = "FEVEREIRO";
          break;
        case 2:
          month = "MARÇO";
          break;
        case 3:
          month = "ABRIL";
          break;
        case 4:
          month = "MAIO";
          break;
        case 5:
          month = "JUNHO";
          break;
        case 6:
          month = "JULHO";
          break;
        case 7:
          month = "AGOSTO";
          break;
        case 8:
          month = "SETEMBRO";
          break;
        case 9:
          month = "OUTUBRO";
          break;
        case 10:
          month = "NOVEMBRO";
          break;
        case 11:
          month = "DEZEMBRO";
          break;
      }

      // The title reads like "MAIO - " followed by the four-digit year.
      changeName(month + " - " + year);
    }
  }

  public void changeDatePickerType()
  {
    try {
    datePickerType++;
    // Wraps after 2, so successive calls give 1, 2, 0, 1 and so on.
    if(datePickerType > 2){datePickerType = 0;}
    datePicker.setType(datePickerType);
    }
    catch (Exception ex){

    }
  }

  @Override
  public void OnResponse(List<Appointment> data)
  {
    this.data.clear();

    this.data.addAll(data);

    adapter.notifyDataSetChanged();
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void OnError(String message)
  {
    swipeRefreshLayout.setRefreshing(false);
    // A null message only stops the spinner and shows no snackbar.
    if(message != null) {
        try {
            GeneralUtils.showSnackbar(rlMain, message);
        } catch (Exception ex) {

        }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    dbHelper.close();
  }

  /**
   * Enabling fades the overlay out over 1000 ms, then hides it and re-arms the tap guard.
   * Disabling shows it at alpha 0 and fades it in over 1000 ms.
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    try
    {
      if (enabled)
      {
        disabled.animate().alpha(0f).setDuration(1000).setListener(new Animator.AnimatorListener()
        {
          @Override
          public void onAnimationStart(Animator animator)
          {

          }

          @Override
          public void onAnimationEnd(Animator animator)
          {
            disabled.setVisibility(View.GONE);
            disableFlag = false;
          }

          @Override
          public void onAnimationCancel(Animator animator)
          {

          }

          @Override
          public void onAnimationRepeat(Animator animator)
          {

          }
        });
      }
      else
      {
          disabled.setAlpha(0f);
          disabled.setVisibility(View.VISIBLE);
          // The animator keeps its last listener, so clearing it stops the fade-out's end callback
          // from hiding the overlay again when this fade-in ends.
          disabled.animate().alpha(1f).setDuration(1000).setListener(null);
      }

    }
    catch (Exception ex) {}
  }

  @Override
  public String getName()
  {
    // The fully qualified class name serves as this fragment's name.
    return MainActivityFragment.class.getName();
  }
}
