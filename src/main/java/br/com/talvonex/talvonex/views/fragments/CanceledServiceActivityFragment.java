/*
 * Screen for cancelling an appointment: the user picks a reason from a two-column grid loaded
 * through ReasonsDAO and writes observations. onCreateView reads the appointment from the
 * arguments, shows the patient, starts the load of reasons with this fragment as listener and
 * keeps a counter of remaining characters. OnResponse fills the grid, and onItemSelected stores
 * the chosen reason id. On save, isValid checks the reason and the text, and if both pass, a
 * CancelAppointmentEvent with the appointment, reason id and comments is posted on the bus and the
 * activity's back action runs.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ReasonsDAO;
import br.com.talvonex.talvonex.events.CancelAppointmentEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.views.adapters.ReasonsAdapter;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class CanceledServiceActivityFragment extends BaseFragment
        implements IDaoListener<List<Reason>>, ReasonsAdapter.SelectionListener {

    RecyclerView reasons;
    /**
     * Stays null until a reason is tapped, and a null or zero value fails validation.
     */
    Integer reasonId;
    Appointment appointment;
    private EditText edit;
    private TextView count, checkin_pacient;

    public CanceledServiceActivityFragment() {
    }

    /**
     * The appointment is stored under "appointment", the key onCreateView reads back.
     */
    public static CanceledServiceActivityFragment newInstance(Appointment appointment) {
        CanceledServiceActivityFragment fragment = new CanceledServiceActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("appointment", appointment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na CanceledServiceActivityFragment");
        // Assumes the arguments exist, as they do when the fragment is built through newInstance.
        this.appointment = getArguments().getParcelable("appointment");
        View view = inflater.inflate(R.layout.fragment_cancel_service, container, false);
        this.reasons = view.findViewById(R.id.recycler_reasons);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        this.reasons.setLayoutManager(layoutManager);

        this.edit = view.findViewById(R.id.edt_observations);
        this.count = view.findViewById(R.id.count);
        this.checkin_pacient = view.findViewById(R.id.checkin_pacient);
        this.checkin_pacient.setText(appointment.getPaciente());
        this.edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts down from 220, so 5 typed characters show 215.
                int current = s.length();
                CanceledServiceActivityFragment.this.count.setText(String.valueOf(220 - current));
            }
        });

        View save = view.findViewById(R.id.btn_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });

        // The reasons arrive later in OnResponse, or an error text arrives in OnError.
        ReasonsDAO dao = new ReasonsDAO();
        dao.getReasonsAppointment(getContext(), this);

        return view;
    }
    
    /**
     * The event is posted before onBackPressed, so it goes out before this screen leaves.
     */
    private void doCancel() {
        if (this.isValid()) {
            String comments = edit.getText().toString();
            BusProvider.getInstance().post(new CancelAppointmentEvent(appointment, reasonId, comments));
            getActivity().onBackPressed();
        }
    }


    /**
     * The checks run in order, and a later failure replaces the message, so with no reason and
     * empty text only the observations message shows. The text needs at least 8 characters: 7
     * fails and 8 passes.
     */
    private boolean isValid() {
        boolean valid = true;
        String message = "";

        if (this.reasonId == null || this.reasonId == 0) {
            valid = false;
            message = getString(R.string.cancelled_activity_service_message);
        }

        if (this.edit.getText() == null || this.edit.getText().length() <= 0) {
            valid = false;
            message = "Observações devem ser preenchidas.";
        } else if (this.edit.getText().length() < 8) {
            valid = false;
            message = "Observações devem ter tamanho igual ou maior que 8.";
        }

        if (!valid) {
            Snackbar.make(this.edit, message, Snackbar.LENGTH_LONG).show();
        }

        return valid;
    }


    @Override
    public void OnResponse(List<Reason> response) {
        // A new adapter replaces any earlier one, and taps on it report back through
        // onItemSelected.
        ReasonsAdapter adapter = new ReasonsAdapter(response, this);
        this.reasons.setAdapter(adapter);
    }

    @Override
    public void OnError(String message) {
        GeneralUtils.showSnackbar(getView(), message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(Reason reason) {
        // Each tap overwrites the id, so the last reason chosen is the one sent.
        this.reasonId = reason.getId();
    }

    @Override
    public String getName() {
        // This screen reports no name.
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }
}
