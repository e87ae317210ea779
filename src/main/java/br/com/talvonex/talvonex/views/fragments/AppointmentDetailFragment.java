/*
 * Shows one appointment's detail screen: a date and time header, the patient, and a two-tab area
 * that swaps an info child fragment and a history child fragment. The appointment travels as a
 * parcelable argument from newInstance, is read back in onCreate, and is rendered by loadData
 * during onCreateView, so it must be present before the view is built. The root view also acts as
 * a swipe handle: dragging it right moves it by the finger's distance, and releasing it more than
 * 300 pixels out posts a DismissEvent on the shared bus. Releasing it any closer snaps it back.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.DismissEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;

import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppointmentDetailFragment extends Fragment {

    /**
     * Bundle key shared by newInstance (write) and onCreate (read); both sides must use the same
     * string.
     */
    private static final String ARG_PARAM1 = "arg1";
    private Appointment appointment;

    private AppointmentDetailInfoFragment infoFragment;
    private AppointmentDetailHistoryFragment historyFragment;

    private TabLayout tabLayout;

    /**
     * Distance between the finger's raw X at ACTION_DOWN and the view's left margin; ACTION_MOVE
     * subtracts it so the translation equals how far the finger travelled.
     */
    private int _xDelta;


    public AppointmentDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the appointment through arguments rather than a field lets the framework restore it
     * when it recreates the fragment.
     */
    public static AppointmentDetailFragment newInstance(Appointment item) {
        AppointmentDetailFragment fragment = new AppointmentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // loadData dereferences this appointment without a check, so the fragment needs to be
            // created through newInstance with a non-null item.
            appointment = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na AppointmentDetailFragment");

        View view = inflater.inflate(R.layout.fragment_appointment_detail, container, false);

        loadData(view);

        // Swipe to the right to dismiss the detail view
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Raw screen coordinates are used because coordinates relative to the view would
                // shift as the view itself is translated.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The cast requires the fragment's root to sit inside a RelativeLayout;
                        // any other parent's LayoutParams would throw here.
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Example: a press at X=100 with leftMargin 0 gives _xDelta 100; moving to
                        // X=450 then sets translation 350.
                        _xDelta = X - lParams.leftMargin;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        // The threshold is in pixels. With the example above, 350 > 300 posts the
                        // dismiss event; a release at 250 resets the view to 0.
                        if (view.getTranslationX() > 300) {
                            try {
                                // Any exception thrown while posting is swallowed, and the view
                                // keeps its current translation.
                                BusProvider.getInstance().post(new DismissEvent());
                            } catch (Exception e) {
                            }
                        } else {
                            view.setTranslationX(0);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setTranslationX((X - _xDelta));
                        // Clamping at 0 stops leftward drags, so only a swipe to the right can
                        // move or dismiss the view.
                        if (view.getTranslationX() < 0) view.setTranslationX(0);
                        break;
                }

                // Consuming every event keeps the MOVE and UP events of the same gesture coming to
                // this listener.
                return true;
            }
        });

        return view;
    }

    private void loadData(View view) {

        infoFragment = AppointmentDetailInfoFragment.newInstance(appointment);
        // The history tab receives only the appointment's history list, not the whole appointment.
        historyFragment = AppointmentDetailHistoryFragment.newInstance(appointment.getHistorico());

        // The info content is added right away, so the first tab has content before any
        // tab-selected callback fires. The tabs live in this fragment's child manager, so they go
        // with it.
        this.getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.tab_content, infoFragment)
                .commit();

        tabLayout = view.findViewById(R.id.details_tab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows info and every other position shows history; replace keeps a
                // single child in tab_content.
                if (tab.getPosition() == 0) {
                    //Info
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                            .replace(R.id.tab_content, infoFragment)
                            .commit();
                } else {
                    //Historic
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
                            .replace(R.id.tab_content, historyFragment)
                            .commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The date string is expected as dd/MM/yyyy. On a ParseException the calendar keeps the
        // current time, so today's weekday, day and month are shown instead.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDateString = appointment.getData();

        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(currentDateString);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateFormat df = new SimpleDateFormat("EEEE", Locale.getDefault());
        TextView tvWeekDay = view.findViewById(R.id.detail_weekday);
        // Keeps only the text before the first hyphen of the weekday name, e.g. "segunda-feira"
        // becomes "segunda"; names without a hyphen are shown whole.
        tvWeekDay.setText(df.format(calendar.getTime()).split("-")[0]);

        TextView tvDay = view.findViewById(R.id.detail_day);
        // The day is shown unpadded, e.g. 5 rather than 05.
        tvDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

        df = new SimpleDateFormat("MMMM", Locale.getDefault());
        TextView tvMonth = view.findViewById(R.id.detail_month);
        tvMonth.setText(df.format(calendar.getTime()));

        TextView tvHourStart = view.findViewById(R.id.detail_appointment_start);
        // Keeps the first five characters, e.g. "08:30:00" becomes "08:30"; a shorter string would
        // throw StringIndexOutOfBoundsException.
        tvHourStart.setText(appointment.getHoraInicio().substring(0,5));

        TextView tvHourEnd = view.findViewById(R.id.detail_appointment_end);
        tvHourEnd.setText(appointment.getHoraFim().substring(0, 5));

        TextView tvPacient = view.findViewById(R.id.detail_pacient);
        tvPacient.setText(appointment.getPaciente());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
