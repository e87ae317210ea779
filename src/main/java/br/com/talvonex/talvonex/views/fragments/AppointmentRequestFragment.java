/*
 * Shows one appointment request in a full-width dialog and lets the user accept it at a chosen
 * time or reject it. onCreate builds the request from the arguments, and onCreateView parses its
 * date and times, fills the labels and schedule list, asks for the map and wires the buttons.
 * Accepting passes through a summary dialog and then validateTime before MatchingDAO.acceptRequest
 * runs, while rejecting calls rejectRequest at once. This fragment is the listener for both calls,
 * and isAccept records which call was made so that OnResponse knows whether to show the success
 * screen. The time field is filled either by the time picker through onTimeSet or with the
 * request's start time when there is a single short slot.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.MatchingDAO;
import br.com.talvonex.talvonex.events.AnswerRequestResponseEvent;
import br.com.talvonex.talvonex.models.AppointmentRequest;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.MapActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppointmentRequestFragment extends DialogFragment
        implements OnMapReadyCallback, IDaoListener<String>, TimePickerDialog.OnTimeSetListener {

    /**
     * Set in onCreateView from the request's date plus start time, and its date is what the date
     * label shows.
     */
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    /**
     * Set in onCreate and read without null checks by onCreateView, the buttons and the DAO calls,
     * so it must exist before the view is built.
     */
    private AppointmentRequest request;
    /**
     * Its text is the HH:mm sent by doAccept, and an empty text blocks both the confirm dialog and
     * validateTime.
     */
    private EditText time;
    private Button accept;
    /**
     * Set just before each DAO call so that OnResponse can tell an accept answer from a reject
     * answer.
     */
    private Boolean isAccept;
    private Calendar newScheduleDateTime;


    public AppointmentRequestFragment() {

    }


    /**
     * The request is stored under "arg2", the key onCreate reads as a parcelable.
     */
    public static AppointmentRequestFragment newInstance(AppointmentRequest request) {
        AppointmentRequestFragment fragment = new AppointmentRequestFragment();
        Bundle args = new Bundle();

        args.putParcelable("arg2", request);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // "arg1" holds JSON text, and Gson turns it into a map of string keys to values for
            // the map constructor of AppointmentRequest; the anonymous TypeToken subclass keeps
            // the generic map type that erasure would otherwise lose.
            if (getArguments().containsKey("arg1")) {
                String messageData = getArguments().getString("arg1");
                Gson gson = new Gson();
                Map<String, Object> map = gson.fromJson(messageData,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());

                this.request = new AppointmentRequest(map);
            } else if (getArguments().containsKey("arg2")) {
                this.request = getArguments().getParcelable("arg2");
            }
        }

        this.newScheduleDateTime = Calendar.getInstance();
    }

    /** The dialog takes the screen's width, so that each text is measured at the width it shows at and wraps whole. */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na AppointmentRequestFragment");
        View view = inflater
                .inflate(R.layout.fragment_appointment_request, container, false);

        TextView textDate = view.findViewById(R.id.request_date);
        LinearLayout scheduleList = view.findViewById(R.id.list_horarios);
        // Date and time text are joined with one space before parsing, so a date with "14:30"
        // becomes "<date> 14:30" and matches the full pattern.
        SimpleDateFormat simpleDateFormatFull = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        try {
            Date startTime = simpleDateFormatFull.parse(String.format("%s %s", request.getDate(), request.getTimeStart()));
            if (startTime != null) {
                start.setTime(startTime);
            }

            Date endTime = simpleDateFormatFull.parse(String.format("%s %s", request.getDate(), request.getTimeEnd()));
            if (endTime != null) {
                end.setTime(endTime);
            }

            textDate.setText(getString(R.string.dia) + " " + dateFormat.format(start.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView addressText = view.findViewById(R.id.request_address);
        addressText.setText("Endereço: " + request.getAddress());
        TextView detailText = view.findViewById(R.id.request_detail);
        detailText.setText(String.valueOf(request.getDetail()));
        TextView textAgePacient = view.findViewById(R.id.tv_pacient_age);
        textAgePacient.setText(getString(R.string.idade) + " " + request.getAge());
        TextView textSexPacient = view.findViewById(R.id.tv_pacient_sex);
        textSexPacient.setText(getString(R.string.sexo) + " " + request.getSex());
        TextView textPriceRepasse = view.findViewById(R.id.tv_request_price);
        textPriceRepasse.setText(getString(R.string.valor_repasse) + request.getPrice());
        TextView serviceText = view.findViewById(R.id.request_service);
        serviceText.setText("Serviço: " + request.getSpeciality());
        TextView specialtyText = view.findViewById(R.id.request_specialty);
        specialtyText.setText(getString(R.string.especialidade) + " " + request.getTipoAtendimento());
        TextView equipmentText = view.findViewById(R.id.request_equipment);
        // The equipment label is only written when the request has equipment text, otherwise the
        // layout's own text stays.
        if (request.getEquipment() != null && !request.getEquipment().isEmpty()) {
            equipmentText.setText(getString(R.string.Equipamentos) + " " + request.getEquipment());
        }

        TextView textPatology = view.findViewById(R.id.tv_request_patology);
        textPatology.setText(getString(R.string.patologia) + " " + request.getPatologia());

        this.time = view.findViewById(R.id.new_schedule_time);


        // The map <fragment> of this layout lives in this fragment's child FragmentManager.
        // onDetach removes it from there.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_appointment_request_map);
        // onMapReady runs later, once the map has loaded, and it reads the request's coordinates
        // itself.
        mapFragment.getMapAsync(this);

        Button btnOpenMaps = view.findViewById(R.id.btnOpenMaps);
        btnOpenMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                // The coordinates go out in the form the request stores them, under the keys "lat"
                // and "lng".
                intent.putExtra("lat", request.getLatitude());
                intent.putExtra("lng", request.getLongitude());
                startActivity(intent);
            }
        });

        this.accept = view.findViewById(R.id.btn_accept);
        this.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check here stops the summary dialog from opening with no time, and doAccept
                // checks the same field again through validateTime.
                if (time.getText().toString().isEmpty()) {
                    DialogHelper.alertDialog(v.getContext(), "Selecione um horário", "Para continuar, selecione o horário do atendimento.");
                    return;
                }

                openConfirmAlertDialog();
            }
        });


        Button reject = view.findViewById(R.id.btn_reject);
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReject();
            }
        });

        // With a single slot no longer than an hour, the start time is filled in so that the user
        // can accept without opening the picker.
        if (hasOneAvailableHour()) {
            time.setText(request.getTimeStart());
        }


        if (request.getHorariosDisponiveis() != null && request.getHorariosDisponiveis().size() > 0) {

            for (String schedule : request.getHorariosDisponiveis()) {
                // Each available slot string becomes one row inflated from item_list without
                // attaching, and addView then places it in the list.
                TextView textView = (TextView) inflater.inflate(R.layout.item_list, scheduleList, false);
                textView.setText(schedule);
                scheduleList.addView(textView);
            }
        }

        Button buttonTime = view.findViewById(R.id.btn_time);
        buttonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment timePicker = new TimePickerFragment();
                // The picker reports its choice back through onTimeSet because this fragment is
                // set as its listener, and it is added under the tag "time" to the manager that
                // holds this fragment.
                timePicker.setOnTimeSetListener(AppointmentRequestFragment.this);
                getFragmentManager().beginTransaction().add(timePicker, "time").commit();
            }
        });

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void openConfirmAlertDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View v = getLayoutInflater().inflate(R.layout.confirm_alert_dailog, null, false);
        TextView textAgePacient = v.findViewById(R.id.information_pacient_age);
        textAgePacient.setText(getString(R.string.idade) + " " + request.getAge());
        TextView detailData = v.findViewById(R.id.information_data);
        detailData.setText(Html.fromHtml("Dia " + "<b>" + request.getDate().toString() + "</b>"));
        TextView detailHour = v.findViewById(R.id.information_hora);
        detailHour.setText(Html.fromHtml("Hora " + "<b>" + time.getText().toString() + "</b>"));
        TextView textSexPacient = v.findViewById(R.id.information_pacient_sex);
        textSexPacient.setText(getString(R.string.sexo) + " " + request.getSex());
        TextView textPrice = v.findViewById(R.id.information_request_price);
        textPrice.setText(getString(R.string.valor_repasse) + request.getPrice());
        TextView textAddressDetail = v.findViewById(R.id.information_request_address);
        textAddressDetail.setText("Endereço: " + request.getAddress());
        TextView serviceText = v.findViewById(R.id.request_service);
        serviceText.setText("Serviço: " + request.getSpeciality());
        TextView specialtyText = v.findViewById(R.id.request_specialty);
        specialtyText.setText(getString(R.string.especialidade) + " " + request.getTipoAtendimento());
        TextView textPatology = v.findViewById(R.id.tv_request_patology);
        textPatology.setText(getString(R.string.patologia) + " " + request.getPatologia());

        if (request.getEquipment() != null && request.getEquipment().length() > 0) {
            TextView textEquipment = v.findViewById(R.id.information_equipment);
            textEquipment.setText(getString(R.string.Equipamentos) + " " + request.getEquipment());
        }

        Button confirm = v.findViewById(R.id.btnAceitar);
        Button cancel = v.findViewById(R.id.btnCacelar);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary closes whether or not validation passes, and the request dialog
                // itself is closed later by OnResponse.
                doAccept();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.setView(v);
        dialog.show();
    }

    /**
     * isAccept is set before the context check. With no context or no stored user the method
     * returns without a call, otherwise the user's token and the request id go to rejectRequest,
     * which answers through OnResponse or OnError.
     */
    private void doReject() {
        this.isAccept = false;
        MatchingDAO dao = new MatchingDAO();
        if (getContext() == null || SaveSharedPreference.getUser(getContext()) == null) {
            return;
        }

        dao.rejectRequest(getContext(), SaveSharedPreference.getUser(getContext()).getToken(),
                this.request.getRequestId(), this);
    }

    /**
     * Sends the user's token, the request id and the time text exactly as shown, in HH:mm form
     * when it comes from the picker or from a single slot.
     */
    private void doAccept() {
        if (validateTime()) {
            this.isAccept = true;
            MatchingDAO dao = new MatchingDAO();
            if (getContext() == null || SaveSharedPreference.getUser(getContext()) == null) {
                return;
            }

            dao.acceptRequest(getContext(), SaveSharedPreference.getUser(getContext()).getToken(),
                    this.request.getRequestId(),
                    this.time.getText().toString(),
                    this);
        }
    }


    /**
     * The only rule is a non-empty time, and a failure is shown as a Snackbar anchored on the
     * accept button.
     */
    private boolean validateTime() {
        boolean valid = true;
        String message = "";

        if (this.time.getText().toString().isEmpty()) {
            valid = false;
            message = getResources().getString(R.string.invalid_appointment_request_time_empty);
        }

        if (!valid) {
            Snackbar.make(this.accept, message, Snackbar.LENGTH_LONG).show();
        }

        return valid;
    }

    /**
     * True only when exactly one slot exists and its end is at most 60 minutes after its start.
     * For example, a slot whose second and fourth parts are 08:00 and 09:00 gives 480 and 540, a
     * difference of 60, and so true, while 08:00 to 09:30 gives 90 and false. A null list, a
     * different part count or an unparsable time all give false.
     */
    private boolean hasOneAvailableHour() {
        try {

            if (request.getHorariosDisponiveis().size() != 1)
                return false;

            String time = request.getHorariosDisponiveis().get(0);

            String[] times = time.split(" ");

            // Quatro partes separadas por espaço: hora inicial no índice 1, hora final no índice 3
            if (times.length != 4) {
                return false;
            }

            Long timeStart = hourToMinutes(times[1]);
            Long timeEnd = hourToMinutes(times[3]);

            if (timeStart == null || timeEnd == null) {
                return false;
            }

            long difference = timeEnd - timeStart;

            return difference <= 60;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Splits on the colon and returns hours times 60 plus minutes, so "14:30" gives 840 + 30 =
     * 870. With no colon or non-digit parts the exception becomes null, and any parts after the
     * minutes are ignored.
     */
    private Long hourToMinutes(String hourTime) {
        try {
            String[] times = hourTime.split(":");
            Long hoursInLong = Long.parseLong(times[0]) * 60;
            Long minutes = Long.parseLong(times[1]);
            return hoursInLong + minutes;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Removes the map fragment from the child manager so it does not stay there after this dialog
     * goes. Any failure is ignored so that super.onDetach still runs.
     */
    @Override
    public void onDetach() {
        try {
            SupportMapFragment f = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragment_appointment_request_map);

            getChildFragmentManager().beginTransaction().remove(f).commit();
        } catch (Exception e) {
        }

        super.onDetach();
    }

    /**
     * Draws a borderless light gray circle of 150 meters around the request's point, centres the
     * camera there and zooms to level 15. If either coordinate does not parse as a number, nothing
     * is drawn and the camera stays where it is.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            double lat = Double.parseDouble(this.request.getLatitude());
            double lng = Double.parseDouble(this.request.getLongitude());

            LatLng myLocation = new LatLng(lat, lng);
            googleMap.addCircle(new CircleOptions()
                    .center(myLocation)
                    .radius(150)
                    .strokeColor(Color.TRANSPARENT)
                    .fillColor(Color.LTGRAY));
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            googleMap.getUiSettings().setMapToolbarEnabled(true);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Geocodes the address and keeps the first of up to five matches. A null result returns null,
     * and an empty list makes get(0) throw, which the catch also turns into null.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }

            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return p1;
    }


    /**
     * Closes this dialog first. After an accept it adds SuccessAcceptFragment to the activity's
     * manager under the tag "NEW_REQUEST"; commitAllowingStateLoss lets this commit go through
     * even after the activity has saved its state, where commit would throw. For both accept and
     * reject, the server text is posted on the bus.
     */
    @Override
    public void OnResponse(String str) {
        dismiss();

        if (isAccept && getActivity() != null) {
            SuccessAcceptFragment fragment = SuccessAcceptFragment.newInstance();

            if (isAdded() && !isDetached()) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .add(fragment, "NEW_REQUEST")
                        .commitAllowingStateLoss();
            }
        }

        BusProvider.getInstance().post(new AnswerRequestResponseEvent(str));
    }

    /**
     * Any exception is ignored, for instance when the fragment is no longer attached and getString
     * cannot reach the resources.
     */
    @Override
    public void OnError(String message) {
        try {
            DialogHelper.alertDialog(getActivity(), getString(R.string.atencao), message);
        } catch (Exception ex) {
        }
    }

    /**
     * The picked time is written zero-padded, so 9 and 5 give "09:05", which is the text doAccept
     * later sends.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        this.newScheduleDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.newScheduleDateTime.set(Calendar.MINUTE, minute);

        String text = String.format(Locale.getDefault(), "%02d:%02d", hourOfDay, minute);

        this.time.setText(text);
        this.time.clearFocus();
    }
}
