/*
 * Shows one patient's address and responsible client, and offers three actions for that patient.
 * The patient arrives as a Parcelable through newInstance, is read back in onCreate, and loadViews
 * fills the layout from it. The schedule and pause buttons post a DismissEvent and then an event
 * carrying the patient on the shared bus, while the frequency button opens
 * PatientWeeklyFrequencyActivity directly. The fragment is on the bus only while resumed, so it
 * receives ParalyzeTreatment and pops itself off the back stack only during that window.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.DismissEvent;
import br.com.talvonex.talvonex.events.NewAppointmentEvent;
import br.com.talvonex.talvonex.events.ParalyzeTreatmentEvent;
import br.com.talvonex.talvonex.models.Pacient;
import br.com.talvonex.talvonex.models.ParalyzeTreatment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.views.activities.PatientWeeklyFrequencyActivity;

import com.squareup.otto.Subscribe;

public class PacientDetailInfoFragment extends Fragment {
    
    private static final String ARG_PARAM1 = "param1";
    
    
    private Pacient pacient;
    
    public PacientDetailInfoFragment() {
        // Required empty public constructor
    }
    
    
    /**
     * The patient is put in the argument Bundle rather than a field so that it survives when the
     * system recreates the fragment. A fragment built with the empty constructor has no patient.
     */
    public static PacientDetailInfoFragment newInstance(Pacient pacient) {
        PacientDetailInfoFragment fragment = new PacientDetailInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, pacient);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If there are no arguments, or reading them throws, the exception is swallowed and
        // pacient stays null; the address then falls back to the placeholder text.
        try {
            if (getArguments() != null) {
                pacient = getArguments().getParcelable(ARG_PARAM1);
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na PacientDetailInfoFragment");
        View view = inflater.inflate(R.layout.fragment_pacient_detail_info, container, false);
        
        loadViews(view);
        
        return view;
    }
    
    /**
     * When a ParalyzeTreatment is delivered on the bus, this screen removes itself by popping the
     * back stack. It is on the bus from onResume to onPause.
     */
    @Subscribe
    public void onParalyzeTreatment(ParalyzeTreatment paralyzeTreatment) {
        getFragmentManager().popBackStack();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registration here must stay paired with the unregister in onPause, so the bus never
        // holds a fragment that is not resumed.
        BusProvider.getInstance().register(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
    
    private void loadViews(View view) {
        TextView address = view.findViewById(R.id.info_address);
        // The complement is appended only when present. For example, address "Rua A, 10" with
        // complement "apto 2" shows "Rua A, 10 Complemento: apto 2".
        if(pacient != null && pacient.getAddress() != null) {
            String txt = pacient.getAddress();
            if(pacient.getComplemento() != null) {
                txt+= " Complemento: " + pacient.getComplemento();
            }
            address.setText(txt);
        } else {
            address.setText("Não informado");
        }
        
        TextView client = view.findViewById(R.id.client);
        // The client name is wrapped in bold tags and rendered through Html.fromHtml, so only the
        // name appears in bold.
        client.setText(Html.fromHtml("Responsável " + "<b>" + pacient.getCliente() + "</b>"));
        
        view.findViewById(R.id.btn_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DismissEvent is posted before the action event, so its subscribers handle the
                // dismissal first, then the request for this patient.
                BusProvider.getInstance().post(new DismissEvent());
                BusProvider.getInstance().post(new NewAppointmentEvent(pacient));
            }
        });
        
        view.findViewById(R.id.btn_paralyze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new DismissEvent());
                BusProvider.getInstance().post(new ParalyzeTreatmentEvent(pacient));
            }
        });
        
        view.findViewById(R.id.btn_frequency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PatientWeeklyFrequencyActivity.class);
                // The extra key here is "patient", which is not the "param1" key this fragment
                // uses for its own arguments; the target activity must read this exact key.
                intent.putExtra("patient", pacient);
                startActivity(intent);
            }
        });
    }
    
}
