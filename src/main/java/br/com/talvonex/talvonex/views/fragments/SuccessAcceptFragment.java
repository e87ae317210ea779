/*
 * Shows a confirmation layout whose OK button pops the back stack of the fragment manager that
 * holds this fragment. The instance needs no arguments, so newInstance only constructs it.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.AppointmentRequest;

public class SuccessAcceptFragment extends DialogFragment implements View.OnClickListener {
    private View v;
    private Button confirmation_ok;
    private AppointmentRequest request;

    public static SuccessAcceptFragment newInstance() {
        return new SuccessAcceptFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("central_de_saude", "Entrando na SuccessAcceptFragment");
        // The inflated root is kept in a field and also returned as the dialog's content.
        v = inflater.inflate(R.layout.fragment_success_accept, container, false);
        confirmation_ok = v.findViewById(R.id.confirmation_ok);
        // The button has its own listener, so the fragment's own onClick is never the handler for
        // it.
        confirmation_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the most recent back-stack transaction, which closes this screen if it was
                // added with addToBackStack.
                getFragmentManager().popBackStack();
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {

    }
}
