/*
 * Shows a full-screen dialog asking for a reason when the user is out of range, in check-in or
 * checkout mode according to the "isCheckin" argument. In either mode, the conclude button hands
 * the reason back to the target fragment with RESULT_CANCELED and then dismisses. In check-in mode
 * the main button does the same with RESULT_OK. In checkout mode the main button gets the device's
 * last known location, requesting location permissions when needed, and posts the checkout with
 * the reason through CheckinDAO. Success opens AppointmentEvolutionActivity. doCheckout,
 * getLocalization and onRequestPermissionsResult call one another until a location is found or the
 * loader is hidden.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.CheckinDAO;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.User;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.AppointmentEvolutionActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class AppointmentOutOfRangeFragment extends DialogFragment {

    /**
     * The reason text, sent as the "reason" extra in check-in mode or as the checkout text.
     */
    private EditText etpacientevolution;
    private View loading;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Cached last location; once it is set, later doCheckout calls use it without asking for a
     * location again.
     */
    private Location mLastLocation;

    /**
     * Defaults to false, so a dialog without arguments runs in checkout mode.
     */
    private boolean isCheckin = false;


    /**
     * Sets no arguments, so a dialog built only through this factory is in checkout mode.
     */
    public static AppointmentOutOfRangeFragment newInstance() {
        AppointmentOutOfRangeFragment fragment = new AppointmentOutOfRangeFragment();
        return fragment;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTheme(R.style.AppTheme_Cursor);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getArguments() != null) {
            this.isCheckin = getArguments().getBoolean("isCheckin");

        }

        // Needs a context, so it is created in onCreate; getLocalization uses it.
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

    }


    /**
     * Adds itself with commitAllowingStateLoss, so showing after the state is saved does not
     * throw. Any IllegalStateException from the transaction is logged and the dialog is not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException e) {

            Log.d("DIALOG_OUT_OF_RANGE", "Exception", e);

        }

    }

    /**
     * A grant re-runs getLocalization (coarse is asked first, and any grant includes it). A denial
     * is not asked again: the waiting checkout's loader is hidden.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a denial. The
        // request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.getLocalization();
        } else {
            this.loading.setVisibility(View.GONE);
        }
    }



    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back is forwarded to the host activity instead of only dismissing the dialog.
        Dialog dialog = new Dialog(this.getActivity(), this.getTheme()) {
            @Override
            public void onBackPressed() {

                getActivity().onBackPressed();
            }
        };

        // The animation is set on the window attributes before the dialog is returned and shown.
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_appointment_out_of_range, container, false);

        this.etpacientevolution = root.findViewById(R.id.et_pacient_evolution);
        this.etpacientevolution.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.etpacientevolution.setRawInputType(InputType.TYPE_CLASS_TEXT);
        this.loading = root.findViewById(R.id.loading);

        Button btnCheckin = root.findViewById(R.id.btn_do_checkin);
        Button btnConclude =  root.findViewById(R.id.btn_conclude);

        TextView tvDoneEvolution =  root.findViewById(R.id.tv_done_evolution);
        TextView tvGPSMessageLabel = root.findViewById(R.id.tvGPSLabel);

        // The mode picks the button text and both labels.
        if(isCheckin) {
            btnCheckin.setText(getString(R.string.do_checkin));

            tvGPSMessageLabel.setText(getResources().getString(R.string.out_of_range_checkin_gps_message));
            tvDoneEvolution.setText(getResources().getString(R.string.out_of_range_checkin_input_label1));

        } else  {
            btnCheckin.setText(getString(R.string.do_checkout));

            tvGPSMessageLabel.setText(getResources().getString(R.string.out_of_range_checkout_gps_message));
            tvDoneEvolution.setText(getResources().getString(R.string.out_of_range_checkin_input_label2));
        }

        // Conclude needs no reason, so the extra may be empty. It returns RESULT_CANCELED in both
        // modes.
        btnConclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppointmentOutOfRangeFragment.this.doCheckin(Activity.RESULT_CANCELED);
            }
        });

        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The main button requires a non-empty reason in both modes.
                if (AppointmentOutOfRangeFragment.this.etpacientevolution.getText().toString().isEmpty()) {
                    GeneralUtils.showSnackbar(getView(), getString(R.string.motivo_prosseguir));
                } else {
                    if (AppointmentOutOfRangeFragment.this.isCheckin) {
                        AppointmentOutOfRangeFragment.this.doCheckin(Activity.RESULT_OK);
                    } else {
                        AppointmentOutOfRangeFragment.this.doCheckout();
                    }

                }
            }
        });
        return root;
    }

    /**
     * Calls the target fragment's onActivityResult directly and synchronously, with its stored
     * request code, before dismissing. A target fragment must have been set, otherwise
     * getTargetFragment returns null.
     */
    private void doCheckin(int resultCode) {

        Bundle bundle = new Bundle();
        bundle.putString("reason", AppointmentOutOfRangeFragment.this.etpacientevolution.getText().toString());
        Intent intent = new Intent().putExtras(bundle);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        this.dismiss();
    }

    private void doCheckout() {

        this.loading.setVisibility(View.VISIBLE);

        // Without a location the loader stays visible. getLocalization calls doCheckout again once
        // a location arrives, or hides the loader when none can be had.
        if(mLastLocation == null) {
            getLocalization();
            return;
        }

        // A missing appointment, context, user or token hides the loader and returns silently,
        // with no message.
        Appointment appointment = SaveSharedPreference.loadAppointment(this.getActivity());
        User user = SaveSharedPreference.getUser(this.getContext());

        if(appointment == null || this.getContext() == null || user == null || user.getToken() == null) {
            this.loading.setVisibility(View.GONE);
            return;
        }


        // Joins the coordinates as "latitude,longitude", so -23.5 and -46.6 become "-23.5,-46.6".
        String coords = mLastLocation.getLatitude() + "," + mLastLocation.getLongitude();
        // The stored date-hour is sent as the start value.
        String startAppointment = SaveSharedPreference.getDateHour(this.getActivity());

        CheckinDAO dao= new CheckinDAO();
        dao.persistCheckout(
                this.getContext(),
                SaveSharedPreference.getUser(this.getContext()).getToken(),
                coords,
                appointment.getID(),
                startAppointment,
                appointment.getNome(),
                appointment.getRelacionamento(),
                etpacientevolution.getText().toString(),
                appointment.getSignature(),
                new IDaoListener<String>() {
                    @Override
                    public void OnResponse(String data) {
                        // If the activity is gone, nothing further happens, not even hiding the
                        // loader.
                        if(getActivity() == null) {
                            return;
                        }

                        loading.setVisibility(View.GONE);
                        // Records the next step, then starts AppointmentEvolutionActivity in a new
                        // task and finishes the current activity.
                        SaveSharedPreference.setStep(getActivity().getBaseContext(), "Evoluction");

                        Intent intent = new Intent(getActivity(), AppointmentEvolutionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void OnError(String msgError) {
                        // mLastLocation is kept, so a retry skips the location lookup.
                        loading.setVisibility(View.GONE);
                        GeneralUtils.showSnackbar(getView(), msgError);
                    }
                });
    }

    /// Localization
    private void getLocalization() {

        // The request is made only when neither fine nor coarse location is held; holding either
        // one goes straight on to the lookup. Request code 1 leads to onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String [] permissions = {
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            };

            requestPermissions(permissions, 1);
            return;
        }

        // Failure clears the attending flag and shows a message. Only a non-null last location
        // continues the checkout; without one the loader is hidden and the message shown.
        fusedLocationClient.getLastLocation().addOnFailureListener(this.getActivity(), e -> {
            // The failure path leaves the loader visible. Both listeners are scoped to the
            // activity, so they are removed when it stops.
            try {

                SaveSharedPreference.setIsAttending(getActivity(), false);
                GeneralUtils.showSnackbar(getView(), "Erro ao obter a localização");

            }catch (Exception er) {
                er.printStackTrace();
            }

        }).addOnSuccessListener(this.getActivity(), location -> {

            if (location != null) {
                this.mLastLocation = location;
                // mLastLocation is now set, so doCheckout passes its null check and sends the
                // checkout.
                this.doCheckout();
            } else {
                this.loading.setVisibility(View.GONE);
                GeneralUtils.showSnackbar(getView(), "Erro ao obter a localização");
            }
        });

    }
}
