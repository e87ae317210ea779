/*
 * Shows the appointment to check in to and runs the check-in. Pressing the button goes through
 * validateCheckinDate, then the weekly frequency request, then verifyDistance, which sends
 * mLastLocation to the backend. Within the limit, CheckinDAO persists the check-in and reports to
 * OnResponse, which posts OnConsultStartEvent. Out of range opens AppointmentOutOfRangeFragment,
 * whose reason comes back through onActivityResult and is persisted the same way. mLastLocation is
 * fed by fused location updates, which onCreate and onResume register and onPause removes;
 * getLocalization fills it on demand when it is still null.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.talvonex.talvonex.TalvoNexApp;
import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.CheckinDAO;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.events.OnConsultStartEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.FrequencyIndication;
import br.com.talvonex.talvonex.network.FrequenciaSemanalRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.network.VerifyDistanceRequests;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckinActivityFragment extends Fragment implements IDaoListener<String>, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request codes that let onRequestPermissionsResult tell the updates request apart from the
     * on-demand location request.
     */
    private static final int REQUEST_LOCATION = 982369171;
    private static final int REQUEST_LOCATION_UPDATES = 982369172;
    private LocationManager locationManager;
    /**
     * Read from the "arg1" argument; loadData and the check-in steps use it without a null check,
     * so the fragment must be built through newInstance.
     */
    Appointment appointment;
    DbHelper dbHelper;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last fix, written by the updates callback or by onLocationChanged; verifyDistance falls back
     * to getLocalization while it is null.
     */
    private Location mLastLocation;
    /**
     * Self reference handed to persistCheckin as the listener, so OnResponse and OnError here
     * receive the DAO result; it is set only when arguments exist.
     */
    CheckinActivityFragment fragment;
    private RelativeLayout rlLoader;
    /**
     * Stays empty unless the out-of-range dialog returned a reason; it is sent with each persisted
     * check-in.
     */
    private String strReason = "";
    private LocationCallback locationCallback;

    public CheckinActivityFragment() {
    }

    /**
     * Packs the appointment under "arg1", which onCreate reads back, so it survives fragment
     * recreation.
     */
    public static CheckinActivityFragment newInstance(Appointment appointment) {
        CheckinActivityFragment fragment = new CheckinActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg1", appointment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DbHelper(getContext());

        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Updates start before the user presses the button, so a fix may already be in
        // mLastLocation by check-in time; without permission this asks for it instead.
        requestLocationUpdates();

        if (getArguments() != null) {
            appointment = getArguments().getParcelable("arg1");
            fragment = this;
            // The appointment and the "Start" step are saved to preferences each time the fragment
            // is created with arguments.
            SaveSharedPreference.saveAppointment(getActivity(), appointment);
            SaveSharedPreference.setStep(getActivity(), "Start");

            // A stored start time means the consult is already running, so the start event is
            // posted again at once with that start time instead of waiting for a new check-in.
            if (appointment.getHoraInicio() != null && !appointment.getHoraInicio().isEmpty()) {
                Log.d("central_de_saude", "Voltando para ultima instancia de tal de relogio");

                // The start time is parsed on the appointment's date: "14:30" on "20/05/2025"
                // becomes 14:30 that day (seconds, when stored, are left out). If parsing fails,
                // calendarStart keeps the current time.
                SimpleDateFormat dateStartFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Calendar calendarStart = Calendar.getInstance();
                try {
                    calendarStart.setTime(dateStartFormat.parse(appointment.getData() + " " + appointment.getHoraInicio()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BusProvider.getInstance().post(new OnConsultStartEvent(appointment, calendarStart.getTimeInMillis()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na ChekinActivityFragment");

        View view = inflater.inflate(R.layout.fragment_checkin, container, false);

        loadData(view);

        return view;
    }

    /**
     * The header shows the current date and time, not the scheduled ones, e.g. "Dia 20/05/2025 às
     * 14:30".
     */
    private void loadData(View view) {
        Calendar currentTime = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        ((TextView) view.findViewById(R.id.checkin_date)).setText(
                String.format("Dia %s às %s",
                        dateFormat.format(currentTime.getTime()),
                        hourFormat.format(currentTime.getTime())));

        ((TextView) view.findViewById(R.id.checkin_pacient)).setText(appointment.getPaciente());
        ((TextView) view.findViewById(R.id.checkin_address)).setText(appointment.getEndereco());
        ((TextView) view.findViewById(R.id.checkin_service)).setText(appointment.getServico());
        ((TextView) view.findViewById(R.id.checkin_specialty)).setText(appointment.getEspecialidade());

        rlLoader = view.findViewById(R.id.rlLoader);

        view.findViewById(R.id.btn_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attending flag blocks a second check-in while one is in progress; OnError
                // and setIsNotAttending clear it.
                if (SaveSharedPreference.isAttending(getContext())) {
                    GeneralUtils.showSnackbar(getView(), getResources().getString(R.string.in_checking_error));
                } else {
                    validateCheckinDate();
                }
            }
        });
    }

    /**
     * Dates are compared as strings, so the appointment's date must match "dd/MM/yyyy" exactly:
     * "05/03/2025" passes on that day, but "5/3/2025" never matches.
     */
    private void validateCheckinDate() {

        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDateStr = sdf.format(currentDate);

        if (!appointment.getData().equals(currentDateStr)) {
            GeneralUtils.showSnackbar(getView(), "Atendimento fora da data agendada.");
        } else {
            verificarDadosDeFrequencia();
        }
    }

    private void verificarDadosDeFrequencia() {
        // The loader stays up through the frequency request and the distance check; the
        // null-response branch, the distance callback, onLocationChanged or setIsNotAttending hide
        // it.
        rlLoader.setVisibility(View.VISIBLE);
        String strToken = SaveSharedPreference.getUser(getActivity()).getToken();

        FrequenciaSemanalRequests frequenciaSemanalRequests = new FrequenciaSemanalRequests();
        frequenciaSemanalRequests.requestFrequencyIndication(
                strToken,
                appointment.getPacienteId(),
                appointment.getServicoId(),
                appointment.getEspecialidadeId(),

                new IBackendListener<List<FrequencyIndication>>() {
                    @Override
                    public void onResponse(ResponseWrapper<List<FrequencyIndication>> response) {

                        if (response == null) {
                            rlLoader.setVisibility(View.GONE);
                            GeneralUtils.showSnackbar(getView(), "Ocorreu um erro ao iniciar atendimento.");
                        } else {
                            // The indications are kept on the appointment, which is saved to
                            // preferences later on the in-range path.
                            appointment.setFrequencyIndications(response.getResponse());
                            verifyDistance();
                        }
                    }
                });
    }

    /**
     * Needs a fix: without one, getLocalization gets one, and onLocationChanged calls back here,
     * so each check-in reaches the backend at most once per fix.
     */
    private void verifyDistance() {
        if(mLastLocation != null){
            if (SaveSharedPreference.getUser(getActivity()) == null) {
                GeneralUtils.logoff(getActivity(), 18);

            } else {
                rlLoader.setVisibility(View.VISIBLE);

                VerifyDistanceRequests verifyDistanceRequests = new VerifyDistanceRequests();
                String strToken = SaveSharedPreference.getUser(getActivity()).getToken();
                LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                verifyDistanceRequests.verifyDistance(getContext(), strToken, latLng, appointment.getID(), new IBackendListener() {
                    @Override
                    public void onResponse(ResponseWrapper response) {

                        rlLoader.setVisibility(View.GONE);
                        
                        if (response != null && response.getMessage() != null) {
                            

                            // Only this exact message, compared case-insensitively, counts as in
                            // range; any other non-null message opens the out-of-range dialog.
                            if (!response.getMessage().equalsIgnoreCase("Distância dentro do limite")) {
                                Bundle args = new Bundle();
                                args.putBoolean("isCheckin", true);

                                try {
                                    AppointmentOutOfRangeFragment outOfRangeFragment = new AppointmentOutOfRangeFragment();
                                    // Request code 10 routes the dialog's result to
                                    // onActivityResult here, which checks for that code.
                                    outOfRangeFragment.setTargetFragment(CheckinActivityFragment.this, 10);
                                    outOfRangeFragment.setArguments(args);

                                    if (getActivity().getSupportFragmentManager() == null) {
                                        return;
                                    }
                                    outOfRangeFragment.show(getActivity().getSupportFragmentManager(), "out_of_range_dialog");

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    if (getContext() != null) {
                                        GeneralUtils.showSnackbar(getView(), "Ocorreu um erro ao iniciar atendimento.");
                                    }
                                }

                            } else {
                                // The attending flag and the saved appointment are set before
                                // persisting; if the DAO then fails, OnError clears the flag
                                // again.
                                appointment.setEmAtendimento(true);

                                if (getContext() == null || getActivity() == null)
                                    return;

                                SaveSharedPreference.setIsAttending(getContext(), true);
                                SaveSharedPreference.saveAppointment(getContext(), appointment);

                                // Sent as "latitude,longitude", e.g. "-23.55,-46.63".
                                String strLocal = mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();

                                CheckinDAO dao = new CheckinDAO();

                                ((TalvoNexApp) getActivity().getApplication()).getLoggedInUserId();
                                dao.persistCheckin(getContext(), strToken, strLocal, appointment.getID(), Calendar.getInstance(), strReason, fragment);
                            }
                        }else{
                            // A null response or message only shows a snackbar; the attending flag
                            // is left as it was.
                            GeneralUtils.showSnackbar(getView(), "Ocorreu um erro ao buscar a localização. ");
                        }
                        
                    }
                });
            }
        }else{
            getLocalization();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant re-runs its step (coarse is asked first, and any grant includes it). A
        // denial is not asked again: the updates stay off and a waiting check-in ends with the
        // location alert.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if(requestCode == REQUEST_LOCATION_UPDATES){
            if(granted){
                requestLocationUpdates();
            }
        }else if(requestCode == REQUEST_LOCATION){
            if(granted){
                getLocalization();
            }else{
                setIsNotAttending();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Handles the out-of-range dialog: RESULT_OK with extras carries the "reason" that is stored
     * in strReason and persisted with the check-in, by the same DAO call as the in-range path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data.getExtras() != null) {

            strReason = data.getExtras().getString("reason");

            // The flag is set before the location and user checks below, so it stays set even if
            // one of them returns early.
            SaveSharedPreference.setIsAttending(getContext(), true);

            if (mLastLocation == null)
                return;

            String strLocal = mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();

            CheckinDAO dao = new CheckinDAO();

            if (getContext() == null || SaveSharedPreference.getUser(getContext()) == null || getActivity() == null)
                return;

            ((TalvoNexApp) getActivity().getApplication()).getLoggedInUserId();
            dao.persistCheckin(getContext(),
                    SaveSharedPreference.getUser(getContext()).getToken(),
                    strLocal,
                    appointment.getID(),
                    Calendar.getInstance(),
                    strReason,
                    fragment);
        }
    }

    /**
     * On success the DAO returns a timestamp such as "20/05/2025 14:30:05", which becomes the
     * event's start millis; if it cannot be parsed, the current time is used.
     */
    @Override
    public void OnResponse(String object) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(object));

        } catch (Exception e) {
            e.printStackTrace();
        }

        BusProvider.getInstance().post(new OnConsultStartEvent(appointment, calendar.getTimeInMillis()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper created in onCreate.
        dbHelper.close();
    }

    /**
     * Either fine or coarse permission is enough. With neither, permission is requested and a
     * grant calls this method again from onRequestPermissionsResult.
     */
    private void requestLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, REQUEST_LOCATION_UPDATES);
            return;
        }

        // The callback of an earlier call (onCreate, then onResume) is removed before it is
        // replaced, so only one stays registered.
        if (locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Only the first non-null location of a batch is kept, since the fragment holds a
                // single fix.
                for (Location location : locationResult.getLocations()) {
                    // Atualiza sua variável de localização
                    if (location != null) {
                        mLastLocation = location;
                        break;
                    }
                }
            }
        };

        // An interval of 0 asks for fixes as often as they come, without holding the first one
        // back until it is accurate.
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0)
                .setWaitForAccurateLocation(false)
                .build();

        // Delivered on the main looper, so mLastLocation is written on the same thread that reads
        // it.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    public void onPause() {
        super.onPause();
        // mLastLocation keeps its last value while paused; onResume registers updates again.
        // Without a callback the updates never started (no permission yet).
        if (locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only updates that onPause stopped start again. A missing permission is asked for by
        // onCreate and by the check-in, not on each resume (the permission dialog itself pauses
        // and resumes the screen).
        if (locationCallback != null) {
            requestLocationUpdates();
        }
    }

    /**
     * Steps in order: use the cached fix, else ask for permission, else require the GPS provider,
     * else take the fused last location. Any failure along the way ends in setIsNotAttending.
     */
    private void getLocalization() {
        if(mLastLocation != null) {
            onLocationChanged(mLastLocation);
            return;
        }
        
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            }, REQUEST_LOCATION);
            return;
        }

        // Only the GPS provider is checked: with GPS off this fails even when other providers
        // could give a location.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (location != null) {
                            onLocationChanged(location);
                        } else {
                            setIsNotAttending();
                        }
                    })
                    .addOnFailureListener(e -> setIsNotAttending());

        } else {
            setIsNotAttending();
        }
    }

    /**
     * Hides the loader, keeps the fix and resumes the check-in with verifyDistance.
     */
    private void onLocationChanged(@NonNull Location location) {
        rlLoader.setVisibility(View.GONE);
        mLastLocation = location;
        verifyDistance();
    }

    /**
     * Ends a check-in attempt that has no location by clearing the attending flag and showing the
     * location alert.
     */
    private void setIsNotAttending() {
        rlLoader.setVisibility(View.GONE);
        SaveSharedPreference.setIsAttending(getActivity(), false);

        DialogHelper.alertDialog(getContext(),
                "Localização necessária",
                "Não foi possível detectar a sua localização. Por favor, verifique se o GPS está ativo e tente novamente.");
    }

    /**
     * DAO failure: clears the attending flag and shows the error; an exception from either step is
     * ignored, e.g. when the fragment is already detached.
     */
    @Override
    public void OnError(String error) {
        try {
            SaveSharedPreference.setIsAttending(getActivity(), false);
            GeneralUtils.showSnackbar(getView(), error);
        } catch (Exception e) {
        }
    }
}
