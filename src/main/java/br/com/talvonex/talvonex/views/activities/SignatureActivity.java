package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.views.fragments.SignatureFragment;

/**
 * Signature step of the visit: shows the full-screen SignatureFragment for the "appointment" extra
 * (the fragment itself reads the appointment saved in preferences). There is no toolbar or bus
 * registration here; the checkout's answer finishes this activity.
 */
public class SignatureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        // On recreation the fragment manager restores the dialog itself.
        if (savedInstanceState == null) {
            Appointment appointment = getIntent().getParcelableExtra("appointment");
            SignatureFragment.newInstance(appointment).show(getSupportFragmentManager(), "signature");
        }
    }
}
