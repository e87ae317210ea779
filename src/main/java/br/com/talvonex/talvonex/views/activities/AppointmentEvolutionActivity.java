package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.views.fragments.AppointmentEvolutionFragment;

/**
 * Evolution screen of the visit. It is started with no extras: the embedded
 * AppointmentEvolutionFragment finds the appointment in the intent or in shared preferences.
 */
public class AppointmentEvolutionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_evolution);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.placeholder,
                    new AppointmentEvolutionFragment()
            ).commit();
        }
    }
}
