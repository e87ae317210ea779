package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.views.fragments.CheckoutActionsFragment;

/**
 * Shows CheckoutActionsFragment for the "arg1" appointment. Without it the fragment falls back to
 * the appointment saved in shared preferences.
 */
public class CheckoutActionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_action);

        if (savedInstanceState == null) {
            Appointment appointment = getIntent().getParcelableExtra("arg1");
            getSupportFragmentManager().beginTransaction().add(
                    R.id.placeholder,
                    CheckoutActionsFragment.newInstance(appointment)
            ).commit();
        }
    }
}
