/*
 * Hosts RescheduleActivityFragment for one appointment, taken from the "arg1" extra or, failing
 * that, from the copy saved in preferences. While resumed it listens on the Otto bus. A
 * ScheduleConfirmationEvent opens the shared confirmation dialog. A GoHomeEvent finishes with
 * result code KEY_RESCHEDULE and a "success" extra. Unlike NotRescheduleActivity, going home here
 * writes nothing to preferences.
 */
package br.com.talvonex.talvonex.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.GoHomeEvent;
import br.com.talvonex.talvonex.events.ScheduleConfirmationEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.fragments.RescheduleActivityFragment;
import br.com.talvonex.talvonex.views.fragments.ScheduleConfirmationDialogFragment;

import com.squareup.otto.Subscribe;

public class RescheduleActivity extends AppCompatActivity {
    /**
     * Used as the result code in setResult, so the caller gets this value in resultCode rather
     * than RESULT_OK.
     */
    public static final int KEY_RESCHEDULE = 10007;
    private Appointment appointment;
    boolean actions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reschedule);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read only when present; otherwise the preference fallback below supplies the
        // appointment.
        if (getIntent().hasExtra("arg1")) {
            this.appointment = getIntent().getParcelableExtra("arg1");
        }

        if (getIntent().hasExtra("action")) {
            this.actions = getIntent().getBooleanExtra("action", false);
        }

        if (appointment == null) {
            appointment = SaveSharedPreference.loadAppointment(this);
        }
        // With no appointment from either source, no fragment is added. On recreation the
        // fragment manager restores the fragment itself.
        if (appointment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.placeholder,
                    RescheduleActivityFragment.newInstance(appointment)
            ).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing without setResult gives the caller the default RESULT_CANCELED.
        finish();
        return true;
    }

    @Subscribe
    public void OnScheduleConfirmation(ScheduleConfirmationEvent event) {
        ScheduleConfirmationDialogFragment.show(getSupportFragmentManager(), event);
    }

    @Subscribe
    public void OnGoHome(GoHomeEvent event) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("success", true);
        // Sets no patient data; the caller only learns that the flow ended through this result
        // code and the "success" flag.
        setResult(KEY_RESCHEDULE, returnIntent);
        finish();
    }

    // Registered in onResume to pair with the unregister in onPause
    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
