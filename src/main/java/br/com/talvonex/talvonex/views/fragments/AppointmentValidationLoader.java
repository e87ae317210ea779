/*
 * A dialog that only inflates the appointment_validation_loader layout and cannot be closed by the
 * user, so the code that shows it has to dismiss it.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;

public class AppointmentValidationLoader extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appointment_validation_loader, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so back presses and outside taps never close the dialog.
        this.setCancelable(false);
    }
}
