/*
 * Lets the user move an existing appointment to a new date and time, optionally as a weekly
 * recurrence and, after tapping edit, at another address and sub-specialty. onCreate resolves the
 * appointment from the arguments or from shared preferences. onCreateView binds the views and
 * starts async loads of addresses and specialties, whose callbacks fill spinners and set the
 * selected* fields. Picker dialogs report back through onTimeSet and onDateSet, which write into
 * rescheduleDateTime and the text fields. doReschedule validates and sends the request with this
 * fragment as listener, and OnResponse or OnError then posts a ScheduleConfirmationEvent on the
 * bus.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.AddressDAO;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.PacientDAO;
import br.com.talvonex.talvonex.dao.ScheduleDAO;
import br.com.talvonex.talvonex.dao.SpecialtyDAO;
import br.com.talvonex.talvonex.events.ScheduleConfirmationEvent;
import br.com.talvonex.talvonex.models.Address;
import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.Specialty;
import br.com.talvonex.talvonex.models.SubSpecialty;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own time-picker, date-picker and schedule-request listener, so one instance receives
 * every picker result and the final server answer.
 */
public class RescheduleActivityFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, IDaoListener<ResponseWrapper<List<AppointmentResult>>> {

    /**
     * Set to the first address when the list loads, then by the address spinner. doReschedule
     * sends nothing while it is null, even outside edit mode.
     */
    private Address selectedAddress;
    PacientDAO pacientDAO;
    SpecialtyDAO specialtyDAO;
    /**
     * Replaced on every specialty spinner selection. getSubSpecialties compares against it by
     * reference to drop stale answers.
     */
    private Specialty selectedSpecialty;
    private SubSpecialty selectedSubSpecialty;
    private List<Specialty> specialties;
    private List<SubSpecialty> subSpecialties;
    Appointment appointment;
    /**
     * Starts as the current moment in onCreate. The date and time pickers overwrite only year,
     * month, day, hour and minute, so seconds and milliseconds keep their value from creation.
     */
    Calendar rescheduleDateTime;

    List<Address> addresses;

    TextView pacient;
    TextView address;
    TextView service;
    TextView specialty;
    Button rescheduleButton;
    Spinner spinnerAddress;
    EditText date;
    EditText time;
    AppCompatCheckBox recurrenceCheck;
    Spinner rescheduleDuration;
    TextView mondayAt;
    TextView tuesdayAt;
    TextView wednesdayAt;
    TextView thursdayAt;
    TextView fridayAt;
    TextView saturdayAt;
    TextView sundayAt;
    EditText mondayTime;
    EditText tuesdayTime;
    EditText wednesdayTime;
    EditText thursdayTime;
    EditText fridayTime;
    EditText saturdayTime;
    EditText sundayTime;
    AppCompatCheckBox mondayCheck;
    AppCompatCheckBox tuesdayCheck;
    AppCompatCheckBox wednesdayCheck;
    AppCompatCheckBox thursdayCheck;
    AppCompatCheckBox fridayCheck;
    AppCompatCheckBox saturdayCheck;
    AppCompatCheckBox sundayCheck;
    View recurrenceLayout;
    /**
     * Becomes true only through the edit_info button and is not reset here. It decides whether
     * spinner choices or the appointment's own ids are sent and reported.
     */
    private boolean isEdited;
    View infoView;
    View infoEdit;
    Spinner spinnerSpecialty;
    Spinner spinnerSubSpecialty;
    /**
     * Points at this instance so the anonymous click listeners, where this means the listener, can
     * register the fragment with the pickers.
     */
    RescheduleActivityFragment fragment;

    public RescheduleActivityFragment() {
    }

    /**
     * The appointment is stored under "arg1", the same key onCreate reads back.
     */
    public static RescheduleActivityFragment newInstance(Appointment appointment) {
        RescheduleActivityFragment fragment = new RescheduleActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg1", appointment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
        // Arguments take priority. The saved appointment is only a fallback when no argument was
        // given or it held null.
        if (getArguments() != null) {
            appointment = getArguments().getParcelable("arg1");
        }

        if (appointment == null) {
            appointment = SaveSharedPreference.loadAppointment(getActivity());
        }

        // Seeds the date and time the pickers will edit. If the user never picks, the request
        // still needs date and time text, so isValid blocks it.
        rescheduleDateTime = Calendar.getInstance();

        // Both DAOs are created once per fragment instance and reused by the loaders below.
        pacientDAO = new PacientDAO();
        specialtyDAO = new SpecialtyDAO();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na RescheduleActivityFragment");
        View rootView;
        // Inflate the layout for this fragment
        if (getView() != null) {
            rootView = getView();

        } else {
            rootView = inflater.inflate(R.layout.fragment_reschedule, container, false);
        }

        // Must run before the two loaders: their callbacks write into the spinner fields that
        // loadViews assigns.
        loadViews(rootView);

        getAddresses();
        getSpecialties();

        return rootView;
    }

    private void getSpecialties() {
        try {
            // The request needs the saved user's token. The anonymous listener delivers either a
            // list or an error message shown on the current view.
            specialtyDAO.getSpecialtiesAsync(getContext(), SaveSharedPreference.getUser(getContext()).getToken(), new IDaoListener<List<Specialty>>() {
                @Override
                public void OnResponse(List<Specialty> data) {
                    // A null answer is ignored and the specialty spinner keeps whatever adapter it
                    // had.
                    if(data != null) {
                        loadSpecialties(data);
                    }
                }

                @Override
                public void OnError(String message) {
                    GeneralUtils.showSnackbar(getView(), message);
                }
            });
        } catch (Exception e) {
        }
    }

    private void loadSpecialties(List<Specialty> data) {
        // An answer that arrives after the fragment detached has no context for an adapter, so it
        // is dropped.
        if(getContext() == null) return;
        specialties = data;

        if (getContext() != null && specialties != null) {
            // Defaults to the first entry so a selection exists before the user touches the
            // spinner. An empty list leaves none selected.
            selectedSpecialty = specialties.isEmpty() ? null : specialties.get(0);

            ArrayAdapter adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, specialties);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerSpecialty.setAdapter(adapter);
            // A Spinner also reports its initial position after an adapter is set, so the
            // sub-specialties for the default specialty load without user action.
            spinnerSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedSpecialty = (Specialty) parent.getItemAtPosition(position);
                    // Each selection starts a new request; the identity check inside
                    // getSubSpecialties keeps only the latest.
                    getSubSpecialties(selectedSpecialty);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Each specialty change issues a new request. Only the answer for the specialty still selected
     * replaces the sub-specialty list; a late answer for an earlier one is dropped.
     */
    private void getSubSpecialties(Specialty specialty) {
        // The specialty argument is captured by the callback. If the user picks A and then B, and
        // A's answer arrives after B is selected, A is not selectedSpecialty and its list is
        // discarded.
        specialtyDAO.getSubSpecialtiesAsync(getContext(), specialty.getId(), new IDaoListener<List<SubSpecialty>>() {
            @Override
            public void OnResponse(List<SubSpecialty> data) {
                // Reference comparison works because selectedSpecialty always comes from the same
                // specialties list the spinner shows.
                if (specialty == selectedSpecialty) {
                    loadSubSpecialties(data);
                }
            }

            @Override
            public void OnError(String message) {
                GeneralUtils.showSnackbar(getView(), message);
            }
        });
    }

    /**
     * Same detach guard as loadSpecialties. The first sub-specialty becomes the default, and a new
     * adapter resets the spinner to it. A null or empty list leaves the spinner empty and none
     * selected.
     */
    private void loadSubSpecialties(List<SubSpecialty> data) {
        Context context;

        if((context = getContext()) == null) return;
        // Null becomes an empty list, so the adapter and the isEmpty check below always have a
        // list to work with.
        subSpecialties = data != null ? data : new ArrayList<SubSpecialty>();
        // In edit mode doReschedule refuses to send while this is null, so an empty sub-specialty
        // list blocks the edited reschedule.
        selectedSubSpecialty = subSpecialties.isEmpty() ? null : subSpecialties.get(0);

        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, subSpecialties);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerSubSpecialty.setAdapter(adapter);
        spinnerSubSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSubSpecialty = (SubSpecialty) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getAddresses() {
        // Addresses are fetched per patient, so appointment must already be resolved by onCreate
        // before onCreateView runs.
        new AddressDAO().getAddressesAsync(getContext(), appointment.getPacienteId(), new IDaoListener<List<Address>>() {
            @Override
            public void OnResponse(List<Address> data) {
                // Stored before the spinner is built; loadAddressSpinner reads this field rather
                // than taking a parameter.
                addresses = data;
                loadAddressSpinner();
            }

            @Override
            public void OnError(String message) {
                GeneralUtils.showSnackbar(getView(), message);
            }
        });
    }

    private void loadAddressSpinner() {
        try {
            // The same list backs the adapter and the default selection, so spinner positions map
            // one to one onto addresses.
            ArrayAdapter adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, addresses);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerAddress.setAdapter(adapter);
            // Defaults to the first address so a value exists even if the user never opens the
            // spinner. With no addresses, selectedAddress stays null and doReschedule will not
            // send.
            selectedAddress = addresses.get(0);
            spinnerAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedAddress = (Address) parent.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (java.lang.Exception e) {
        }
    }

    /**
     * Binds every view, fills the read-only summary from the appointment, and wires the checkboxes
     * and picker fields to this fragment's callbacks.
     */
    private void loadViews(View rootView) {
        pacient = rootView.findViewById(R.id.reschedule_pacient);
        // Summary texts come straight from the appointment; they are what the event reports when
        // isEdited is false.
        pacient.setText(appointment.getPaciente());
        address = rootView.findViewById(R.id.reschedule_address);
        address.setText(appointment.getEndereco());
        service = rootView.findViewById(R.id.reschedule_service);
        service.setText(appointment.getServico());
        specialty = rootView.findViewById(R.id.reschedule_specialty);
        specialty.setText(appointment.getEspecialidade());
        // infoView shows the current details and infoEdit holds the address and specialty
        // spinners; the edit button swaps them.
        infoView = rootView.findViewById(R.id.reschedule_info_view);
        infoEdit = rootView.findViewById(R.id.reschedule_info_edit);

        spinnerAddress = rootView.findViewById(R.id.reschedule_address_spinner);
        spinnerSubSpecialty = rootView.findViewById(R.id.reschedule_sub_specialty_spinner);
        spinnerSpecialty = rootView.findViewById(R.id.reschedule_specialty_spinner);
        date = rootView.findViewById(R.id.reschedule_date);
        time = rootView.findViewById(R.id.reschedule_time);
        recurrenceCheck = rootView.findViewById(R.id.reschedule_recurrence_check);
        rescheduleDuration = rootView.findViewById(R.id.reschedule_duration);

        mondayCheck = rootView.findViewById(R.id.reschedule_monday_check);
        tuesdayCheck = rootView.findViewById(R.id.reschedule_tuesday_check);
        wednesdayCheck = rootView.findViewById(R.id.reschedule_wednesday_check);
        thursdayCheck = rootView.findViewById(R.id.reschedule_thursday_check);
        fridayCheck = rootView.findViewById(R.id.reschedule_friday_check);
        saturdayCheck = rootView.findViewById(R.id.reschedule_saturday_check);
        sundayCheck = rootView.findViewById(R.id.reschedule_sunday_check);

        mondayAt = rootView.findViewById(R.id.reschedule_monday_at);
        tuesdayAt = rootView.findViewById(R.id.reschedule_tuesday_at);
        wednesdayAt = rootView.findViewById(R.id.reschedule_wednesday_at);
        thursdayAt = rootView.findViewById(R.id.reschedule_thursday_at);
        fridayAt = rootView.findViewById(R.id.reschedule_friday_at);
        saturdayAt = rootView.findViewById(R.id.reschedule_saturday_at);
        sundayAt = rootView.findViewById(R.id.reschedule_sunday_at);

        mondayTime = rootView.findViewById(R.id.reschedule_monday_time);
        tuesdayTime = rootView.findViewById(R.id.reschedule_tuesday_time);
        wednesdayTime = rootView.findViewById(R.id.reschedule_wednesday_time);
        thursdayTime = rootView.findViewById(R.id.reschedule_thursday_time);
        fridayTime = rootView.findViewById(R.id.reschedule_friday_time);
        saturdayTime = rootView.findViewById(R.id.reschedule_saturday_time);
        sundayTime = rootView.findViewById(R.id.reschedule_sunday_time);

        recurrenceLayout = rootView.findViewById(R.id.reschedule_recurrence_layout);

        // The whole recurrence block is only visible while recurrence is checked. Unchecking hides
        // it but keeps the day checkboxes and times as they were.
        recurrenceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                recurrenceLayout.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        // Each day checkbox shows or hides its own "at" label and time field. isValid only
        // requires a time for days that are checked.
        mondayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mondayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                mondayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        tuesdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                tuesdayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                tuesdayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        wednesdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                wednesdayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                wednesdayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        thursdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                thursdayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                thursdayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        fridayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                fridayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                fridayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        saturdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saturdayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                saturdayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        sundayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sundayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                sundayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        sundayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sundayAt.setVisibility(b ? View.VISIBLE : View.GONE);
                sundayTime.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        // The tag string names the target field; onTimeSet switches on the picker's tag using the
        // same strings.
        mondayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "monday").commit();
            }
        });

        tuesdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "tuesday").commit();
            }
        });

        wednesdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "wednesday").commit();
            }
        });

        thursdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "thursday").commit();
            }
        });

        fridayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "friday").commit();
            }
        });

        saturdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "saturday").commit();
            }
        });

        sundayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "sunday").commit();
            }
        });

        // The "time" tag is the only one for which onTimeSet also writes hour and minute into
        // rescheduleDateTime.
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "time").commitAllowingStateLoss();
            }
        });

        // The date picker reports back to onDateSet, which ignores the tag and always updates the
        // main date.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setOnDateSetListener(fragment);
                getFragmentManager().beginTransaction().add(datePickerFragment, "time").commitAllowingStateLoss();
            }
        });

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.recurrence_duration, R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        rescheduleDuration.setAdapter(adapter);

        // Switching to edit mode is one-way here: it sets isEdited and shows the spinners, and
        // nothing shown switches back.
        rootView.findViewById(R.id.edit_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEdited = true;
                infoView.setVisibility(View.GONE);
                infoEdit.setVisibility(View.VISIBLE);
            }
        });

        // The button only calls doReschedule; isValid inside it shows any error on this button.
        rescheduleButton = rootView.findViewById(R.id.btn_reschedule);
        rescheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReschedule();
            }
        });
    }

    /**
     * Sends the request only when the form is valid, a user is saved, a saved appointment exists
     * and an address is selected. The answer comes back through this fragment's OnResponse or
     * OnError.
     */
    private void doReschedule() {
        if (isValid()) {
            // With no saved user there is no token for the request, so the user is logged off
            // instead.
            if (SaveSharedPreference.getUser(getContext()) != null) {
                ScheduleDAO scheduleDAO = new ScheduleDAO();

                // The appointment id sent comes from shared preferences, not from the appointment
                // field, so it must still be saved at this point.
                if (SaveSharedPreference.loadAppointment(getContext()) != null && selectedAddress != null) {
                    // In edit mode the sub-specialty id replaces the appointment's specialty id,
                    // so a missing one stops the call without a message.
                    if(isEdited && selectedSubSpecialty == null) return;
                    // Duration is the spinner position plus one: the first entry, position 0, is
                    // sent as 1, and a non-recurring request sends 0. Day times go as the "HH:mm"
                    // text from onTimeSet, or empty when never picked; non-recurring sends empty
                    // strings for all seven days.
                    scheduleDAO.persistNewScheduleWithAppointId(getContext(),
                            SaveSharedPreference.getUser(getContext()).getToken(),
                            isEdited ? selectedAddress.getID() : appointment.getEnderecoId(),
                            isEdited ? selectedSubSpecialty.getId() : appointment.getEspecialidadeId(),
                            SaveSharedPreference.loadAppointment(getContext()).getID(),
                            rescheduleDateTime,
                            recurrenceCheck.isChecked(),
                            recurrenceCheck.isChecked() ? rescheduleDuration.getSelectedItemPosition() + 1 : 0,
                            recurrenceCheck.isChecked() ? mondayTime.getText().toString() : "",
                            recurrenceCheck.isChecked() ? tuesdayTime.getText().toString() : "",
                            recurrenceCheck.isChecked() ? wednesdayTime.getText().toString() : "",
                            recurrenceCheck.isChecked() ? thursdayTime.getText().toString() : "",
                            recurrenceCheck.isChecked() ? fridayTime.getText().toString() : "",
                            recurrenceCheck.isChecked() ? saturdayTime.getText().toString() : "",
                            recurrenceCheck.isChecked() ? sundayTime.getText().toString() : "",
                            this);
                }
            } else {
                // Called only when no user is saved at the moment of sending.
                GeneralUtils.logoff(getActivity(), 17);
            }
        }
    }

    /**
     * Runs every check, and a later failing check overwrites the message, so only the last failure
     * is shown. With date and time both empty, the user sees select_new_time.
     */
    private boolean isValid() {
        boolean valid = true;
        String message = "";
        if (date.getText().toString().isEmpty()) {
            valid = false;
            message = getString(R.string.select_data);
        }

        if (time.getText().toString().isEmpty()) {
            valid = false;
            message = getString(R.string.select_new_time);
        }

        // Recurrence checks apply only while the box is checked; hidden day settings are otherwise
        // ignored.
        if (recurrenceCheck.isChecked()) {
            // At least one weekday must be checked for a recurring schedule.
            if (!mondayCheck.isChecked() &&
                    !tuesdayCheck.isChecked() &&
                    !wednesdayCheck.isChecked() &&
                    !thursdayCheck.isChecked() &&
                    !fridayCheck.isChecked() &&
                    !saturdayCheck.isChecked() &&
                    !sundayCheck.isChecked()) {
                valid = false;
                message = getString(R.string.select_recurring);
            }

            // Each checked day needs its own time. A day with a time but unchecked does not fail
            // this check.
            if ((mondayCheck.isChecked() && mondayTime.getText().toString().isEmpty()) ||
                    (tuesdayCheck.isChecked() && tuesdayTime.getText().toString().isEmpty()) ||
                    (wednesdayCheck.isChecked() && wednesdayTime.getText().toString().isEmpty()) ||
                    (thursdayCheck.isChecked() && thursdayTime.getText().toString().isEmpty()) ||
                    (fridayCheck.isChecked() && fridayTime.getText().toString().isEmpty()) ||
                    (saturdayCheck.isChecked() && saturdayTime.getText().toString().isEmpty()) ||
                    (sundayCheck.isChecked() && sundayTime.getText().toString().isEmpty())) {
                valid = false;
                message = getString(R.string.select_time_recurring);
            }
        }

        // One Snackbar per failed attempt, anchored on the reschedule button.
        if (!valid)
            Snackbar.make(rescheduleButton, message, Snackbar.LENGTH_LONG).show();

        return valid;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Zero-pads both parts: hour 9 and minute 5 become "09:05". This text is what doReschedule
        // sends for weekday times.
        String selectedTime = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
        // The tag routes the result to one field; an unmatched tag falls through the switch and
        // changes nothing.
        String tag = (String) timePicker.getTag();
        switch (tag) {
            case "time":
                // Only the main time also updates the Calendar; weekday times live only as text in
                // their fields.
                rescheduleDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                rescheduleDateTime.set(Calendar.MINUTE, minute);
                time.setText(selectedTime);
                // Clearing focus leaves the field unfocused after the dialog, so the next tap
                // opens the picker again through its click listener.
                time.clearFocus();
                break;

            case "monday":
                mondayTime.setText(selectedTime);
                mondayTime.clearFocus();
                break;

            case "tuesday":
                tuesdayTime.setText(selectedTime);
                tuesdayTime.clearFocus();
                break;

            case "wednesday":
                wednesdayTime.setText(selectedTime);
                wednesdayTime.clearFocus();
                break;

            case "thursday":
                thursdayTime.setText(selectedTime);
                thursdayTime.clearFocus();
                break;

            case "friday":
                fridayTime.setText(selectedTime);
                fridayTime.clearFocus();
                break;

            case "saturday":
                saturdayTime.setText(selectedTime);
                saturdayTime.clearFocus();
                break;

            case "sunday":
                sundayTime.setText(selectedTime);
                sundayTime.clearFocus();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based like Calendar.MONTH, so the value is stored without
        // adjustment.
        rescheduleDateTime.set(Calendar.YEAR, year);
        rescheduleDateTime.set(Calendar.MONTH, month);
        rescheduleDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // dd gives a two-digit day and MMMM the full month name in the device locale; the quoted
        // DE parts are printed literally between them.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd 'DE' MMMM 'DE' yyyy", Locale.getDefault());
        date.setText(simpleDateFormat.format(rescheduleDateTime.getTime()));
    }

    @Override
    public void OnResponse(ResponseWrapper<List<AppointmentResult>> data) {
        // A successful answer clears the saved step, the attending flag and the saved appointment.
        // A second tap afterwards fails the saved-appointment check in doReschedule and sends
        // nothing.
        SaveSharedPreference.setStep(getActivity(), "0");
        SaveSharedPreference.setIsAttending(getActivity(), false);
        SaveSharedPreference.saveAppointment(getActivity(), null);

        // The event names what was sent: the spinner choices in edit mode, else the appointment's
        // own address and service, so it needs the spinners' choices only in edit mode.
        if (appointment != null && (!isEdited || (selectedAddress != null && selectedSpecialty != null)) && rescheduleDateTime != null)
            BusProvider.getInstance().post(
                    new ScheduleConfirmationEvent(true,
                            data,
                            appointment.getPaciente(),
                            isEdited ? selectedAddress.toString() : appointment.getEndereco(),
                            isEdited ? selectedSpecialty.toString() : appointment.getServico(),
                            rescheduleDateTime));
    }

    @Override
    public void OnError(String message) {
        // Same guard and choice of texts as OnResponse, but the event carries the error message
        // and the saved preferences are left as they were, so the user can try again.
        if (appointment != null && (!isEdited || (selectedAddress != null && selectedSpecialty != null)) && rescheduleDateTime != null)
            BusProvider.getInstance().post(
                    new ScheduleConfirmationEvent(false,
                            message,
                            appointment.getPaciente(),
                            isEdited ? selectedAddress.toString() : appointment.getEndereco(),
                            isEdited ? selectedSpecialty.toString() : appointment.getServico(),
                            rescheduleDateTime));
    }
}
