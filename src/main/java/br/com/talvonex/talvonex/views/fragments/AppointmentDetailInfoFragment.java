/*
 * Shows an appointment's client, address, transfer value, service, specialty and notes, and wires
 * four actions. Check-in and add-observation are posted as events on the shared bus for other code
 * to handle. Cancel pushes a cancel screen over the activity's main layout. Route opens a maps app
 * through a geo URI. The appointment arrives as the "appointment" argument, is read in onCreate,
 * and is rendered by loadData in onCreateView.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.AddObservationEvent;
import br.com.talvonex.talvonex.events.OnCheckinEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.DialogHelper;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import java.util.Locale;

public class AppointmentDetailInfoFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read by onCreate.
     */
    private static final String ARG_PARAM1 = "appointment";

    private Appointment appointment;

    public AppointmentDetailInfoFragment() {
    }

    public static AppointmentDetailInfoFragment newInstance(Appointment item) {
        AppointmentDetailInfoFragment fragment = new AppointmentDetailInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appointment = getArguments().getParcelable(ARG_PARAM1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na AppointmentDetailInfoFragment");

        View view = inflater.inflate(R.layout.fragment_appointment_detail_info, container, false);

        loadData(view);

        return view;
    }

    private void loadData(View view) {

        String address = appointment.getEndereco();
        // Only a null complement is skipped; an empty string still appends the label. Example:
        // "Rua A, 10" with complement "Apto 2" becomes "Rua A, 10 Complemento: Apto 2".
        if (appointment.getComplemento() != null) {
            address += " Complemento: " + appointment.getComplemento();
        }

        TextView tvClient = view.findViewById(R.id.client);
        // The client name is wrapped in <b> tags and parsed as HTML, so it appears bold after the
        // label.
        tvClient.setText(Html.fromHtml("Responsável <b>" + appointment.getCliente() + "</b>"));

        TextView tvAddress = view.findViewById(R.id.info_address);
        tvAddress.setText(address);

        TextView tvPrice = view.findViewById(R.id.info_price);
        // The value is printed with String.valueOf, without currency or decimal formatting.
        tvPrice.setText(String.valueOf(appointment.getValorRepasse()));

        TextView tvService = view.findViewById(R.id.info_spec1);
        tvService.setText(appointment.getServico());

        TextView tvSpecialty = view.findViewById(R.id.info_spec2);
        tvSpecialty.setText(appointment.getEspecialidade());

        TextView tvObs = view.findViewById(R.id.info_obs);
        tvObs.setText(appointment.getDetalhe());

        view.findViewById(R.id.btn_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check-in is posted only while the stored attending flag is false; otherwise a
                // snackbar shows the in-checking error and no event is sent.
                if (!SaveSharedPreference.isAttending(getContext())) {
                    BusProvider.getInstance().post(new OnCheckinEvent(appointment));
                } else {
                    GeneralUtils.showSnackbar(getView(), getResources().getString(R.string.in_checking_error_2));
                }
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callCanceledFragment(appointment);
            }
        });

        view.findViewById(R.id.btn_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callMaps();
            }
        });

        view.findViewById(R.id.btn_observation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the appointment so a bus subscriber elsewhere can collect the observation.
                BusProvider.getInstance().post(new AddObservationEvent(appointment));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void callMaps() {

        final Activity activity = getActivity();
        // A detached fragment has no activity, and the route button then does nothing.
        if (activity == null) {
            return;
        }

        if (activity.getPackageManager() == null) {
            return;
        }

        // geo URI: the coordinates centre the map and q carries the address, encoded, as the
        // search. The fixed locale keeps the formatting independent of the device language.
        String uri = String.format(Locale.ENGLISH, "geo:%s,%s?q=%s", appointment.getLatitudeCliente(), appointment.getLongitudeCliente(), Uri.encode(appointment.getEndereco()));

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            // startActivity throws when no installed app handles the geo URI; that case, like any
            // other exception here, shows an alert asking for a maps app.
            startActivity(intent);
        } catch (Exception e) {
            DialogHelper.alertDialog(activity, "Aplicativo não encontrado", "Para continuar, é necessário ter um App de mapas instalado.");
        }
    }

    /**
     * The cancel screen is added over main_layout, through the activity's fragment manager (this
     * tab lives in the detail's child manager), and pushed on the back stack, so Back returns to
     * this detail.
     */
    public void callCanceledFragment(Appointment item) {

        CanceledServiceActivityFragment fragment;
        fragment = CanceledServiceActivityFragment.newInstance(item);

        // getActivity() is used without a null check, so this requires the fragment to be attached
        // when the button is pressed.
        FragmentManager mFragmentManager = this.getActivity().getSupportFragmentManager();
        mFragmentManager.beginTransaction().add(R.id.main_layout, fragment).addToBackStack(null).commit();
    }
}
