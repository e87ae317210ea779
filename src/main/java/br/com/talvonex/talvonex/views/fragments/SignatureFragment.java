/*
 * Collects a signature in a full-screen landscape dialog and submits the checkout for the
 * appointment loaded from shared preferences. Location updates start in onCreate and keep
 * mLastLocation current. Save calls sendCheckout, which falls back to getLocalization when there
 * is no fix; that path re-enters sendCheckout through onLocationChanged. sendCheckout stores the
 * encoded signature and the "Signature" step, then asks the server to verify the distance. If the
 * check fails and no reason is set yet, it opens AppointmentOutOfRangeFragment, whose result sets
 * strReason and runs sendCheckout again. Persisting the checkout hands the outcome to
 * CheckoutListener.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.CheckinDAO;
import br.com.talvonex.talvonex.events.OnEndSignatureEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.network.VerifyDistanceRequests;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import com.github.gcacace.signaturepad.view.ViewTreeObserverCompat;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;

public class SignatureFragment extends DialogFragment {
    private SignaturePad pad;
    View loading;
    private Appointment appointment;
    /**
     * Empty until the out-of-range dialog returns a reason. While it is empty, a failed distance
     * check stops the checkout. Once it is set, the checkout proceeds whatever the distance
     * message says.
     */
    private String strReason = "";
    private LocationManager locationManager;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Rebuilt on each pass through sendCheckout as "latitude,longitude" and sent with the
     * checkout.
     */
    private String sLatLong = "";
    /**
     * Written by the update callback and by onLocationChanged. While it is null, sendCheckout
     * makes a one-shot lookup instead of sending.
     */
    private Location mLastLocation;

    /**
     * The two codes let onRequestPermissionsResult tell which step to re-run after a grant: the
     * one-shot lookup or the continuous updates.
     */
    private static int REQUEST_LOCATION = 982369171;
    private static int REQUEST_LOCATION_UPDATES = 982369172;


    public static SignatureFragment newInstance(Appointment appointment) {
        SignatureFragment fragment = new SignatureFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("appointment", appointment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces landscape on the host activity. onActivityResult applies it again after the
        // reason dialog returns.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // The appointment used everywhere below is the one in shared preferences; it is later
        // written back there with its signature.
        appointment = SaveSharedPreference.loadAppointment(getContext());
        // Updates start at creation so a fix is usually ready by the time save is tapped. Without
        // permission this asks for it and retries from onRequestPermissionsResult once granted.
        requestLocationUpdates();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signature, container, false);
        populateView(view);
        return view;
    }

    private void populateView(View view) {
        pad = view.findViewById(R.id.signature_pad);
        loading = view.findViewById(R.id.loading);

        String doneDate = "";
        try {
            // The end time is taken from the part of getDateHour after the first space. For
            // example, "<date> 14:30" gives ["14","30"]. Any parse failure leaves the label empty.
            String[] horaInicioParts = appointment.getHoraInicio().split(":");
            String[] horaFinalParts = SaveSharedPreference.getDateHour(getActivity()).split(" ")[1].split(":");
            doneDate = String.format(getString(R.string.date_hour_final), appointment.getData(), horaInicioParts[0], horaInicioParts[1], horaFinalParts[0], horaFinalParts[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.done_date)).setText(doneDate);

        view.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pad.clear();
            }
        });

        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty pad only shows a hint; nothing is sent.
                if (pad.isEmpty()) {
                    Snackbar.make(pad, getString(R.string.signature_snackbar), Snackbar.LENGTH_LONG).show();
                } else {
                    sendCheckout();
                }
            }
        });

        // The step is "Signature" only after sendCheckout has stored a signature and before
        // success moves it on. In that case the saved Base64 PNG is decoded and drawn back.
        if (SaveSharedPreference.getStep(getActivity()).equals("Signature")) {
            try {
                byte[] decodedString = Base64.decode(appointment.getSignature(), Base64.DEFAULT);
                final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // Drawing is deferred to the first layout pass, when the pad has its size. The
                // listener removes itself, so the bitmap is set once.
                pad.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                ViewTreeObserverCompat.removeOnGlobalLayoutListener(pad.getViewTreeObserver(), this);

                                pad.setSignatureBitmap(decodedByte);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-entered from the save button, from onLocationChanged after a lookup, and from
     * onActivityResult after a reason is given. Each pass starts again from the top.
     */
    private void sendCheckout() {
        // launch progress view
        loading.setVisibility(View.VISIBLE);

        // log off when the application is no longer available
        if (getActivity() != null && getActivity().getApplication() == null) {
            loading.setVisibility(View.GONE);
            GeneralUtils.logoff(getActivity(), 16);
            return;
        }

        // The lookup either ends in onLocationChanged, which calls back here, or hides the spinner
        // and stops.
        if (mLastLocation == null) {
            getLocalization();
            return;
        }

        // Posted on every pass that has a location, so a pass repeated after a reason posts it
        // again. It is also posted before the size check and the server reply.
        BusProvider.getInstance().post(new OnEndSignatureEvent(appointment));

        sLatLong = mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
        Bitmap signatureBitmap = pad.getTransparentSignatureBitmap();

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. Base64 DEFAULT inserts line
        // breaks.
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 50, byteStream);
        String signature = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
        // At 1,500,000 characters or more the signature is refused before anything is stored, and
        // the spinner is hidden.
        if (signature.length() >= 1500000) {
            loading.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Por favor, tente uma assinatura menor", Toast.LENGTH_LONG).show();
            return;
        }

        // The signature and step are saved before the network call, so a reopened screen can
        // restore the drawing even if the request never completes.
        appointment.setSignature(signature);
        SaveSharedPreference.saveAppointment(getActivity(), appointment);
        SaveSharedPreference.setStep(getActivity(), "Signature");

        VerifyDistanceRequests requests = new VerifyDistanceRequests();
        loading.setVisibility(View.VISIBLE);
        // The server checks the current fix against this appointment. A null response or a null
        // message ends the attempt with an error snackbar.
        requests.verifyDistance(getContext(), SaveSharedPreference.getUser(getActivity()).getToken(), new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), appointment.getID(), response -> {
            if (response == null || response.getMessage() == null) {
                loading.setVisibility(View.GONE);
                GeneralUtils.showSnackbar(getView(), "Ocorreu um erro ao buscar a localização. ");
                return;
            }

            // Any message other than the within-limit text, compared ignoring case, needs a
            // reason. For example, the first pass opens the dialog; after a reason is returned,
            // the second pass skips this test and persists the checkout.
            if (!response.getMessage().equalsIgnoreCase("Distância dentro do limite") && strReason.isEmpty()) {
                loading.setVisibility(View.GONE);
                requestOutsideLocationLimitReason();
                return;
            }

            // Unlike the label in populateView, the full stored date-hour string is sent.
            String doneDate = SaveSharedPreference.getDateHour(getActivity());
            new CheckinDAO().persistCheckout(getContext(), SaveSharedPreference.getUser(getContext()).getToken(), sLatLong, appointment.getID(), doneDate, appointment.getNome(), appointment.getRelacionamento(), strReason, signature, new CheckoutListener(this));
        });
    }

    private void requestOutsideLocationLimitReason() {
        try {
            Bundle args = new Bundle();
            args.putBoolean("isCheckin", false);
            DialogFragment dialogFragment = new AppointmentOutOfRangeFragment();
            // Request code 10 routes the dialog's result to onActivityResult. The isCheckin flag
            // set to false marks this as a checkout.
            dialogFragment.setTargetFragment(this, 10);
            dialogFragment.setArguments(args);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "out_of_range_dialog");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (requestCode == 10) { // request code for the outside location limit reason
            // Only RESULT_OK with extras resends. A cancel leaves strReason empty, so nothing is
            // sent until save is tapped again.
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                strReason = data.getExtras().getString("reason");
                sendCheckout();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog's window exists by then; it stretches the dialog
            // to fill the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updates started in onCreate end with the dialog.
        if (locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void requestLocationUpdates() {
        // Either permission is enough; updates are requested only when both are missing.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_UPDATES);
            return;
        }

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Keeps the first non-null location of each batch delivered to the callback.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        mLastLocation = location;
                        break;
                    }
                }
            }
        };

        // An interval of 0 asks for updates as often as the provider can give them. Not waiting
        // for an accurate fix lets the first location arrive sooner.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0)
                .setWaitForAccurateLocation(false)
                .build();

        // Callbacks run on the main looper, the same thread that reads mLastLocation in
        // sendCheckout.
        mFusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    private void getLocalization() {
        if (mLastLocation != null) {
            onLocationChanged(mLastLocation);
            return;
        }
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The spinner is hidden while the prompt is shown. A grant re-runs this method through
            // onRequestPermissionsResult.
            requestPermissions(perms, REQUEST_LOCATION);
            loading.setVisibility(View.GONE);
        } else {
            // Only the GPS provider is checked. If it is off, or the last known location is null
            // or fails, setIsNotAttending is called.
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (enabled) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(location -> {
                            if (location != null) {
                                onLocationChanged(location);
                            } else {
                                setIsNotAttending();
                            }
                        })
                        .addOnFailureListener(failure -> setIsNotAttending());
            } else {
                setIsNotAttending();
            }
        }
    }

    private void onLocationChanged(@NonNull Location location) {
        loading.setVisibility(View.GONE);
        // Storing the location first lets the re-entered sendCheckout pass its null check.
        mLastLocation = location;
        sendCheckout();
    }

    private void setIsNotAttending() {
        loading.setVisibility(View.GONE);
        // Clears the attending flag before telling the user to enable GPS and retry.
        SaveSharedPreference.setIsAttending(getActivity(), false);
        DialogHelper.alertDialog(getContext(), "Localização necessária", "Não foi possível detectar a sua localização. Por favor, verifique se o GPS está ativo e tente novamente.");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant re-runs its step (coarse is asked first, and any grant includes it); a
        // denial is not asked again.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_LOCATION_UPDATES) {
            if (granted) {
                requestLocationUpdates();
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (granted) {
                getLocalization();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
