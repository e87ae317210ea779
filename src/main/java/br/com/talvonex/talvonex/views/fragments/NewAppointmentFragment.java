/*
 * Drives a form for booking an appointment, either for a patient passed in through newInstance or
 * for one picked from a fetched list. Asynchronous DAO callbacks fill the patient field, the
 * address spinner, the specialty spinner and the sub-specialty spinner. Picking a patient fetches
 * that patient's addresses, and picking a specialty fetches its sub-specialties. Date and time
 * pickers write into one shared Calendar, and an optional weekly recurrence adds a duration and a
 * time for each chosen weekday. The button validates the form and sends the booking through
 * ScheduleDAO with this fragment as the listener, which posts a ScheduleConfirmationEvent on the
 * bus with the outcome.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatCheckBox;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.AddressDAO;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.PacientDAO;
import br.com.talvonex.talvonex.dao.ScheduleDAO;
import br.com.talvonex.talvonex.dao.SpecialtyDAO;
import br.com.talvonex.talvonex.events.ScheduleConfirmationEvent;
import br.com.talvonex.talvonex.models.Address;
import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.models.Pacient;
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
 * The fragment is its own listener for the time pickers, the date picker and the booking request,
 * so onTimeSet, onDateSet, OnResponse and OnError are called from outside rather than from within
 * this class.
 */
public class NewAppointmentFragment extends BaseFragment implements
        TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener,
        IDaoListener<ResponseWrapper<List<AppointmentResult>>> {
    /**
     * Argument key for the patient given to newInstance; its presence in onCreate switches the
     * screen into single-patient mode.
     */
    private static final String KEY_ARG1 = "param1";

    AutoCompleteTextView pacientAutoComplete;
    Spinner spinnerAddress;
    Spinner spinnerSpecialty;
    Spinner spinnerSubSpecialty;
    EditText date;
    EditText time;

    AppCompatCheckBox recurrenceCheck;
    Spinner rescheduleDuration;

    /**
     * Each weekday has a check box, an "at" label and a time field; the three are tied together
     * only by the listeners in loadViews and by the matching argument positions in doNewSchedule.
     */
    AppCompatCheckBox mondayCheck;
    AppCompatCheckBox tuesdayCheck;
    AppCompatCheckBox wednesdayCheck;
    AppCompatCheckBox thursdayCheck;
    AppCompatCheckBox fridayCheck;
    AppCompatCheckBox saturdayCheck;
    AppCompatCheckBox sundayCheck;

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

    Button newScheduleButton;

    View recurrenceLayout;
    /**
     * Set to true when a valid booking starts and back to false at the end of doNewSchedule; the
     * button calls doNewSchedule only while it is false.
     */
    private boolean next = false;
    /**
     * True when a patient came in the arguments; then the patient field is disabled and the
     * patient list is never fetched.
     */
    private boolean isSinglePacient;

    /**
     * Index 0 of this list and of subSpecialties is a placeholder named "Selecione", and isValid
     * rejects a selection with that name.
     */
    private List<Specialty> specialties;
    private Specialty selectedSpecialty;
    private List<SubSpecialty> subSpecialties;
    private SubSpecialty selectedSubSpecialty;
    /**
     * Holds the server list as received; unlike the specialty lists, it gets no placeholder entry.
     */
    List<Pacient> pacients;
    Pacient selectedPacient;

    PacientDAO pacientDAO;
    SpecialtyDAO specialtyDAO;
    List<Address> addresses;
    private Address selectedAddress;

    /**
     * Starts at the current time in onCreate and is changed in place by onDateSet and by the main
     * time picker; fields that are never picked, including seconds and milliseconds, keep their
     * creation-time values.
     */
    Calendar newScheduleDateTime;
    /**
     * Lets anonymous listeners reach this fragment, since this inside them means the listener
     * object; it is handed to the picker fragments as their callback.
     */
    NewAppointmentFragment fragment;
    /**
     * Loader overlay, shown while a booking request is in flight and hidden by OnResponse or
     * OnError.
     */
    private View loading;

    /**
     * Stores the patient as a Parcelable under KEY_ARG1; onCreate reads it back, so a fragment
     * built this way skips the patient list and goes straight to that patient's addresses.
     */
    public static NewAppointmentFragment newInstance(Pacient param1) {
        NewAppointmentFragment fragment = new NewAppointmentFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARG1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any input must
     * come through the arguments Bundle, as newInstance does.
     */
    public NewAppointmentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pacientDAO = new PacientDAO();
        specialtyDAO = new SpecialtyDAO();
        next = false;
        // The key check, not only the Bundle check, decides the mode, so arguments without the
        // patient key still lead to the patient list being fetched.
        if (getArguments() != null && getArguments().containsKey(KEY_ARG1)) {
            isSinglePacient = true;
            selectedPacient = getArguments().getParcelable(KEY_ARG1);
            getAddresses(selectedPacient);
        } else {
            getPacients();
        }
        // Specialties are fetched in both modes, independently of the patient and address
        // requests, so their responses can arrive in any order.
        getSpecialties();
        fragment = this;
        // Keeps the current moment, so a date picked without a time, or a time without a date,
        // still combines with the present values of the other fields.
        newScheduleDateTime = Calendar.getInstance();
    }

    /**
     * Fetches specialties with the stored user's token and feeds them to loadSpecialties; without
     * a stored user it logs off instead of sending anything.
     */
    private void getSpecialties() {
        if (SaveSharedPreference.getUser(getContext()) != null) {
            specialtyDAO.getSpecialtiesAsync(getContext(), SaveSharedPreference.getUser(getContext()).getToken(), new IDaoListener<List<Specialty>>() {
                @Override
                public void OnResponse(List<Specialty> response) {
                    // A null list is turned into an error message, so the spinner is only filled
                    // from a real response.
                    if (response != null)
                        loadSpecialties(response);
                    else
                        OnError("Problemas ao buscar especialidades");
                }

                @Override
                public void OnError(String error) {
                    // The view can be gone if the response arrives after the layout is torn down;
                    // the null check and the swallowed exception keep a late error from crashing
                    // the screen.
                    try {
                        if (getView() != null) {
                            Snackbar.make(getView(), error, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            GeneralUtils.logoff(getActivity(), 22);
        }
    }


    /**
     * Fetches the patient list for multi-patient mode; unlike getSpecialties there is no
     * stored-user check, and any exception while starting the request is caught and dropped
     * without a message.
     */
    private void getPacients() {
        try {
            pacientDAO.getPacientsAsync(getContext(), SaveSharedPreference.getUser(getContext()).getToken(), new IDaoListener<List<Pacient>>() {
                @Override
                public void OnResponse(List<Pacient> response) {
                    if (response != null)
                        loadPacients(response);
                    else
                        OnError("Erro ao buscar pacientes");
                }

                @Override
                public void OnError(String error) {
                    try {
                        if (getView() != null) {
                            Snackbar.make(getView(), error, Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.btn_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                        }
                    } catch (Exception ignored) {
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Inflates the form and wires every listener through loadViews; the data spinners are filled
     * later, when their asynchronous responses arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na NewAppointmentFragment");
        View view = inflater.inflate(R.layout.fragment_new_appointment, container, false);
        loadViews(view);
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

    @Override
    public String getName() {
        return NewAppointmentFragment.class.getName();
    }

    /**
     * Builds the specialty list with a placeholder in front, binds it to the spinner and, on a
     * real choice, triggers the sub-specialty fetch.
     */
    private void loadSpecialties(List<Specialty> response) {
        // A null context means the fragment is no longer attached, so a late response is dropped
        // before an adapter is built with it.
        if (getContext() == null)
            return;
        List<Specialty> specialtyList = new ArrayList<>();
        // Placeholder entry shown first; setting selectedSpecialty to it makes isValid reject the
        // form until the user picks a real specialty.
        Specialty specialty = new Specialty();
        specialty.setName("Selecione");
        specialtyList.add(specialty);
        specialtyList.addAll(response);
        this.specialties = specialtyList;

        //Here we're populating the spinner with our specialty list
        selectedSpecialty = specialties.get(0);
        ArrayAdapter<Specialty> specialtyArrayAdapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_item,
                specialties);
        specialtyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSpecialty.setAdapter(specialtyArrayAdapter);
        // A Spinner reports its initial selection once the adapter is set, which here is position
        // 0, the placeholder; the name check below skips it, so no sub-specialty request is sent
        // on load.
        spinnerSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder again leaves selectedSpecialty and the loaded
                // sub-specialties as they were; only a real specialty replaces them.
                if(!((Specialty)parent.getItemAtPosition(position)).getName().equals("Selecione")){
                    selectedSpecialty = (Specialty) parent.getItemAtPosition(position);
                    getSubSpecialties(selectedSpecialty);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Requests the sub-specialties of the given specialty and hands them to loadSubSpecialties;
     * only the context and the specialty id are passed, with no user token.
     */
    private void getSubSpecialties(Specialty specialty) {
        specialtyDAO.getSubSpecialtiesAsync(getContext(), specialty.getId(), new IDaoListener<List<SubSpecialty>>() {
            @Override
            public void OnResponse(List<SubSpecialty> response) {
                loadSubSpecialties(response);
            }

            @Override
            public void OnError(String error) {
                // Goes through the fragment field because this here is the anonymous listener, and
                // skips the message when the layout is already gone.
                if (fragment != null && fragment.getView() != null) {
                    Snackbar.make(fragment.getView(), error, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Rebuilds the sub-specialty spinner for the newly chosen specialty, again with a "Selecione"
     * placeholder first.
     */
    private void loadSubSpecialties(List<SubSpecialty> response) {
        try {
            // Each new specialty resets selectedSubSpecialty to the placeholder, so a
            // sub-specialty from a previous specialty can't be sent with a new one.
            List<SubSpecialty> subSpecialtyList = new ArrayList<>();
            SubSpecialty specialty = new SubSpecialty();
            specialty.setName("Selecione");
            subSpecialtyList.add(specialty);
            // A null response makes addAll throw; the outer catch drops it before any field is
            // assigned, leaving the previous list and selection in place.
            subSpecialtyList.addAll(response);
            this.subSpecialties = subSpecialtyList;

            //Here we're populating the spinner with our subspecialty list
            selectedSubSpecialty = subSpecialties.get(0);
            ArrayAdapter<SubSpecialty> specialtyArrayAdapter = new ArrayAdapter<>(getContext(),
                    R.layout.simple_spinner_item,
                    subSpecialties);
            specialtyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSubSpecialty.setAdapter(specialtyArrayAdapter);
            spinnerSubSpecialty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The same placeholder check as for specialties: the initial position-0
                        // callback and any later choice of "Selecione" leave the current selection
                        // unchanged.
                        if (!((SubSpecialty) parent.getItemAtPosition(position)).getName().equals("Selecione")) {
                            selectedSubSpecialty = (SubSpecialty) parent.getItemAtPosition(position);
                        }
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Stores the patient list and, if it has entries, binds it to the autocomplete field; an empty
     * or null list leaves selectedPacient null, so isValid asks for a patient.
     */
    private void loadPacients(List<Pacient> response) {
        try {
            this.pacients = response;
            if (response != null && response.size() > 0) {
                // Preselects the first patient without fetching addresses; addresses only load
                // when an item is clicked in the dropdown, and until then selectedAddress stays
                // null.
                selectedPacient = response.get(0);
                ArrayAdapter<Pacient> pacientArrayAdapter = new ArrayAdapter<>(getContext(),
                        android.R.layout.simple_dropdown_item_1line,
                        pacients);
                pacientAutoComplete.setAdapter(pacientArrayAdapter);
                // Only a click on a suggestion changes the patient; typed text that is never
                // picked from the list does not change selectedPacient.
                pacientAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            selectedPacient = (Pacient) parent.getItemAtPosition(position);
                            pacientAutoComplete.clearFocus();
                            // Each newly clicked patient triggers a fresh address request, whose
                            // response replaces the address list and the preselected address.
                            getAddresses(selectedPacient);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Fetches the given patient's addresses and passes them to loadAddresses; a null list becomes
     * an error message shown through GeneralUtils.
     */
    private void getAddresses(Pacient pacient) {
        // Skips the request when the fragment is detached, since the DAO needs a context.
        if (getContext() == null)
            return;
        AddressDAO dao = new AddressDAO();
        dao.getAddressesAsync(getContext(), pacient.getID(), new IDaoListener<List<Address>>() {
            @Override
            public void OnResponse(List<Address> response) {
                // An empty but non-null list still goes to loadAddresses, where it leaves
                // selectedAddress null.
                if (response != null) {
                    addresses = response;
                    loadAddresses();
                } else {
                    String error = "Erro ao buscar endereços.";
                    OnError(error);
                }
            }

            @Override
            public void OnError(String error) {
                GeneralUtils.showSnackbar(getView(), error);
            }
        });
    }

    /**
     * Binds the current addresses field to the address spinner; it reads the field rather than a
     * parameter, so getAddresses must store the list first.
     */
    private void loadAddresses() {
        if (getContext() == null)
            return;
        ArrayAdapter<Address> addressArrayAdapter = new ArrayAdapter<>(getContext(),
                R.layout.simple_spinner_item,
                addresses);
        // The dropdown rows use their own layout, while the closed spinner uses the same item
        // layout as the specialty spinners.
        addressArrayAdapter.setDropDownViewResource(R.layout.adress_dropdown_item);
        spinnerAddress.setAdapter(addressArrayAdapter);
        // The first address is selected before the user touches the spinner; with none, isValid
        // asks for an address.
        selectedAddress = addresses.isEmpty() ? null : addresses.get(0);
        spinnerAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAddress = (Address) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Looks up every form view and attaches the listeners; it must run before any data callback
     * touches a spinner or the patient field.
     */
    private void loadViews(View view) {
        pacientAutoComplete = view.findViewById(R.id.new_schedule_pacient);
        // In single-patient mode the field is disabled and shows the given patient's toString
        // text; no adapter is set, so it offers no suggestions.
        pacientAutoComplete.setEnabled(!isSinglePacient);
        if (isSinglePacient)
            pacientAutoComplete.setText(selectedPacient.toString());
        spinnerAddress = view.findViewById(R.id.new_schedule_address);
        spinnerSubSpecialty = view.findViewById(R.id.new_schedule_sub_specialty);
        spinnerSpecialty = view.findViewById(R.id.new_schedule_specialty);
        date = view.findViewById(R.id.new_schedule_date);
        time = view.findViewById(R.id.new_schedule_time);

        recurrenceCheck = view.findViewById(R.id.new_schedule_recurrence_check);
        rescheduleDuration = view.findViewById(R.id.new_schedule_duration);

        mondayCheck = view.findViewById(R.id.new_schedule_monday_check);
        tuesdayCheck = view.findViewById(R.id.new_schedule_tuesday_check);
        wednesdayCheck = view.findViewById(R.id.new_schedule_wednesday_check);
        thursdayCheck = view.findViewById(R.id.new_schedule_thursday_check);
        fridayCheck = view.findViewById(R.id.new_schedule_friday_check);
        saturdayCheck = view.findViewById(R.id.new_schedule_saturday_check);
        sundayCheck = view.findViewById(R.id.new_schedule_sunday_check);

        mondayAt = view.findViewById(R.id.new_schedule_monday_at);
        tuesdayAt = view.findViewById(R.id.new_schedule_tuesday_at);
        wednesdayAt = view.findViewById(R.id.new_schedule_wednesday_at);
        thursdayAt = view.findViewById(R.id.new_schedule_thursday_at);
        fridayAt = view.findViewById(R.id.new_schedule_friday_at);
        saturdayAt = view.findViewById(R.id.new_schedule_saturday_at);
        sundayAt = view.findViewById(R.id.new_schedule_sunday_at);

        mondayTime = view.findViewById(R.id.new_schedule_monday_time);
        tuesdayTime = view.findViewById(R.id.new_schedule_tuesday_time);
        wednesdayTime = view.findViewById(R.id.new_schedule_wednesday_time);
        thursdayTime = view.findViewById(R.id.new_schedule_thursday_time);
        fridayTime = view.findViewById(R.id.new_schedule_friday_time);
        saturdayTime = view.findViewById(R.id.new_schedule_saturday_time);
        sundayTime = view.findViewById(R.id.new_schedule_sunday_time);

        loading = view.findViewById(R.id.relativeLoader);

        recurrenceLayout = view.findViewById(R.id.new_schedule_recurrence_layout);

        // The recurrence panel and each weekday's "at" label and time field are only shown while
        // their box is checked. Hiding them does not clear any time already picked, but only a
        // checked weekday's time is sent.
        recurrenceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recurrenceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Each weekday listener follows the same pattern: the box's state decides whether that
        // day's "at" label and time field are shown.
        mondayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mondayAt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mondayTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        tuesdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tuesdayAt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                tuesdayTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        wednesdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wednesdayAt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                wednesdayTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        thursdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                thursdayAt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                thursdayTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        fridayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fridayAt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                fridayTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        saturdayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saturdayAt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                saturdayTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        sundayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sundayAt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                sundayTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Each time field opens its own picker fragment; the transaction tag is one of the strings
        // that onTimeSet's switch handles, naming the field to fill.
        mondayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                // The fragment field is passed because this inside the click listener would be the
                // listener object, not the OnTimeSetListener.
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "monday").commit();
            }
        });
        tuesdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "tuesday").commit();
            }
        });
        wednesdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "wednesday").commit();
            }
        });
        thursdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "thursday").commit();
            }
        });
        fridayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "friday").commit();
            }
        });
        saturdayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "saturday").commit();
            }
        });
        sundayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "sunday").commit();
            }
        });
        // The main time field uses the tag "time", the only case in onTimeSet that also writes
        // into newScheduleDateTime.
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(fragment);
                getFragmentManager().beginTransaction().add(timePickerFragment, "time").commit();
            }
        });

        // The date picker is added under the tag "time" as well; onDateSet does not read a tag, so
        // the date result goes only to newScheduleDateTime and the date field.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setOnDateSetListener(fragment);
                getFragmentManager().beginTransaction().add(datePickerFragment, "time").commit();
            }
        });

        // Duration choices come from a string-array resource; doNewSchedule sends the selected
        // position plus one, not the item text.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.recurrence_duration, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rescheduleDuration.setAdapter(adapter);


        newScheduleButton = view.findViewById(R.id.btn_new_schedule);
        // The click is ignored while next is true; otherwise it starts validation and sending.
        newScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!next)
                    doNewSchedule();
            }
        });
    }

    /**
     * Sends the booking only when isValid passes and a token is stored (without one it logs off);
     * the loader stays visible until OnResponse or OnError hides it.
     */
    private void doNewSchedule() {
        // Validation shows its own message, so a failed check simply falls through to the reset of
        // next.
        if(isValid()){
            // The loader is shown and next is set before the token check, so the logoff path below
            // leaves both in that state.
            loading.setVisibility(View.VISIBLE);
            next = true;
            // A missing user, a null token or an empty token all count as logged out.
            if (SaveSharedPreference.getUser(getContext()) == null || SaveSharedPreference.getUser(getContext()).getToken() == null || SaveSharedPreference.getUser(getContext()).getToken().equals("")) {
                GeneralUtils.logoff(getActivity(), 23);
                // This return skips the reset at the end of the method, so next stays true and
                // later clicks are ignored; the loader also stays visible.
                return;
            }
            // Without recurrence, the duration is sent as 0 and every weekday time as an empty
            // string. With recurrence, the spinner's zero-based position is sent plus one, so the
            // first entry is sent as 1. A checked weekday's time goes as the "HH:mm" text shown in
            // its field; an unchecked weekday's as an empty string.
            new ScheduleDAO().persistNewSchedule(getContext(),
                    SaveSharedPreference.getUser(getContext()).getToken(),
                    selectedAddress.getID(),
                    selectedSubSpecialty.getId(),
                    newScheduleDateTime,
                    recurrenceCheck.isChecked(),
                    recurrenceCheck.isChecked() ? rescheduleDuration.getSelectedItemPosition() + 1 : 0,
                    recurrenceCheck.isChecked() && mondayCheck.isChecked() ? mondayTime.getText().toString() : "",
                    recurrenceCheck.isChecked() && tuesdayCheck.isChecked() ? tuesdayTime.getText().toString() : "",
                    recurrenceCheck.isChecked() && wednesdayCheck.isChecked() ? wednesdayTime.getText().toString() : "",
                    recurrenceCheck.isChecked() && thursdayCheck.isChecked() ? thursdayTime.getText().toString() : "",
                    recurrenceCheck.isChecked() && fridayCheck.isChecked() ? fridayTime.getText().toString() : "",
                    recurrenceCheck.isChecked() && saturdayCheck.isChecked() ? saturdayTime.getText().toString() : "",
                    recurrenceCheck.isChecked() && sundayCheck.isChecked() ? sundayTime.getText().toString() : "", this);
        }
        // Runs right after the request is started, not when it completes, so next is true only
        // while this method runs.
        next = false;
    }

    /**
     * Runs every check in order, each overwriting the message, so the Snackbar shows only the last
     * failing check; with no patient and an empty date, for example, the date message is shown.
     */
    private boolean isValid() {
        String error = "";
        boolean valid = true;
        if(selectedPacient == null){
            error = getString(R.string.select_paciente);
            valid = false;
        }
        // The address check applies only once a patient is set, so a missing patient isn't also
        // reported as a missing address.
        if(selectedPacient != null && selectedAddress == null){
            error = getString(R.string.select_address);
            valid = false;
        }
        // A specialty still at the placeholder, found by its name, counts as unselected, the same
        // as null.
        if(selectedSpecialty == null || selectedSpecialty.getName().equals("Selecione")){
            error = getString(R.string.select_service);
            valid = false;
        }
        if(selectedSubSpecialty == null || selectedSubSpecialty.getName().equals("Selecione")){
            error = getString(R.string.select_especialidade);
            valid = false;
        }
        // Date and time are checked by their field text, which only the pickers fill, not by
        // newScheduleDateTime, which always holds a value.
        if(date.getText().toString().isEmpty()){
            error = getString(R.string.select_data);
            valid = false;
        }
        if(time.getText().toString().isEmpty()){
            error = getString(R.string.select_new_time);
            valid = false;
        }
        // Recurrence needs at least one weekday checked, and each checked weekday needs a time;
        // unchecked weekdays may keep old times, because doNewSchedule doesn't send them.
        if(recurrenceCheck.isChecked()){
            if(!mondayCheck.isChecked() && !tuesdayCheck.isChecked() && !wednesdayCheck.isChecked() && !thursdayCheck.isChecked() && !fridayCheck.isChecked() && !saturdayCheck.isChecked() && !sundayCheck.isChecked()){
                error = getString(R.string.select_recurring);
                valid = false;
            }
            if((mondayCheck.isChecked() && mondayTime.getText().toString().isEmpty()) || (tuesdayCheck.isChecked() && tuesdayTime.getText().toString().isEmpty()) || (wednesdayCheck.isChecked() && wednesdayTime.getText().toString().isEmpty()) || (thursdayCheck.isChecked() && thursdayTime.getText().toString().isEmpty()) || (fridayCheck.isChecked() && fridayTime.getText().toString().isEmpty()) || (saturdayCheck.isChecked() && saturdayTime.getText().toString().isEmpty()) || (sundayCheck.isChecked() && sundayTime.getText().toString().isEmpty())){
                error = getString(R.string.select_time_recurring);
                valid = false;
            }
        }
        if(!valid){
            // The Snackbar is anchored to the button, since it is always in the layout once
            // loadViews has run.
            Snackbar.make(newScheduleButton, error, Snackbar.LENGTH_LONG).show();
        }
        return valid;
    }

    /**
     * Calls have no effect on this screen; nothing here is enabled or disabled through this
     * method.
     */
    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * Hides the loader and posts a success event carrying the server response and display strings
     * for patient, address and specialty along with the booked date-time.
     */
    @Override
    public void OnResponse(ResponseWrapper<List<AppointmentResult>> response) {
        loading.setVisibility(View.GONE);
        // The selections are read when the response arrives, not when the request was sent, so
        // changes made while waiting appear in the event.
        BusProvider.getInstance().post(
                new ScheduleConfirmationEvent(true, response, selectedPacient.getName(),
                        selectedAddress.toString(),
                        selectedSpecialty.toString(),
                        newScheduleDateTime));
    }

    /**
     * Mirrors OnResponse with a false flag and the error text in place of the response, so one
     * event type carries both outcomes.
     */
    @Override
    public void OnError(String error) {
        loading.setVisibility(View.GONE);
        BusProvider.getInstance().post(
                new ScheduleConfirmationEvent(false, error, selectedPacient.getName(),
                        selectedAddress.toString(),
                        selectedSpecialty.toString(),
                        newScheduleDateTime));
    }

    /**
     * Only the main time picker ("time") writes its hour and minute into newScheduleDateTime; a
     * weekday picker only fills its own field, which is sent as text.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Builds the zero-padded 24-hour text shown in the field and sent for weekdays; hour 9 and
        // minute 5 become "09:05".
        String time = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);
        // Switching on a String throws NullPointerException if the tag is null. A tag with no
        // matching case updates nothing.
        switch ((String) view.getTag()) {
            case "monday":
                mondayTime.setText(time);
                mondayTime.clearFocus();
                break;
            case "tuesday":
                tuesdayTime.setText(time);
                tuesdayTime.clearFocus();
                break;
            case "wednesday":
                wednesdayTime.setText(time);
                wednesdayTime.clearFocus();
                break;
            case "thursday":
                thursdayTime.setText(time);
                thursdayTime.clearFocus();
                break;
            case "friday":
                fridayTime.setText(time);
                fridayTime.clearFocus();
                break;
            case "saturday":
                saturdayTime.setText(time);
                saturdayTime.clearFocus();
                break;
            case "sunday":
                sundayTime.setText(time);
                sundayTime.clearFocus();
                break;
            // Only this case changes the Calendar; the hour is set in 24-hour form from hourOfDay,
            // so 14 and 30 mean 14:30 on the chosen date.
            case "time":
                newScheduleDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newScheduleDateTime.set(Calendar.MINUTE, minute);
                this.time.setText(time);
                this.time.clearFocus();
                break;
        }
    }

    /**
     * Writes the picked day into newScheduleDateTime without touching its hour or minute, so date
     * and time can be picked in either order.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        newScheduleDateTime.set(Calendar.YEAR, year);
        // DatePicker months are zero-based like Calendar.MONTH, so the value is passed through
        // unchanged; March arrives as 2.
        newScheduleDateTime.set(Calendar.MONTH,month);
        newScheduleDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // The quoted DE is literal text, MMMM gives the full month name in the default locale, and
        // dd pads the day to two digits.
        SimpleDateFormat sdf = new SimpleDateFormat("dd 'DE' MMMM 'DE' yyyy", Locale.getDefault());
        date.setText(sdf.format(newScheduleDateTime.getTime()));
    }
}
