/*
 * Hosts NotRescheduleActivityFragment for one appointment, taken from the "arg1" extra or, failing
 * that, from the appointment saved in preferences. While resumed, the activity listens on the Otto
 * bus. An OnNotRescheduledEvent shows a confirmation dialog for the same appointment. A
 * GoHomeEvent stores that event's patient in the login preferences and finishes with result
 * KEY_NOT_RESCHEDULE. Registration starts in onResume and ends in onPause, so events posted while
 * the screen is paused are not delivered here.
 */
package br.com.talvonex.talvonex.views.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.GoHomeEvent;
import br.com.talvonex.talvonex.events.OnNotRescheduledEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.fragments.NotRescheduleActivityFragment;
import br.com.talvonex.talvonex.views.fragments.NotRescheduledDialogFragment;

import com.squareup.otto.Subscribe;

public class NotRescheduleActivity extends AppCompatActivity {
    /**
     * Passed to setResult as the result code, not as a request code, so the caller gets this value
     * as resultCode in place of RESULT_OK.
     */
    public static final int KEY_NOT_RESCHEDULE = 10008;
    Appointment appointment;
    boolean actions = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_reschedule);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // The extra is read only when present; otherwise appointment stays null until the
        // preference fallback below.
        if (getIntent().hasExtra("arg1")) {
            this.appointment = getIntent().getParcelableExtra("arg1");
        }

        if (getIntent().hasExtra("action")) {
            this.actions = getIntent().getBooleanExtra("action", false);
        }

        // Falls back to the saved appointment. If that is null too, no fragment is added and the
        // placeholder stays empty. On recreation the fragment manager restores the fragment itself.
        if (appointment == null) {
            appointment = SaveSharedPreference.loadAppointment(this);
        }
        if (appointment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.placeholder,
                    NotRescheduleActivityFragment.newInstance(appointment)
            ).commit();
        }

    }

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

    @Subscribe
    public void OnNotRescheduled(OnNotRescheduledEvent event) {
        // Builds the dialog from the field, so it shows whichever appointment onCreate settled on,
        // extra or saved.
        NotRescheduledDialogFragment notRescheduledDialogFragment = NotRescheduledDialogFragment.newInstance(
                appointment
        );
        // The dialog is added by tag only, with no container, so it shows as a dialog over the
        // screen.
        getSupportFragmentManager().
                beginTransaction().
                add(notRescheduledDialogFragment, "CONFIRMATION").
                commit();
    }

    @Subscribe
    public void OnGoHome(GoHomeEvent event){
        // Marks a patient as chosen in the login preferences file; event.pacient must be non-null,
        // or getName throws before anything is saved.
        SharedPreferences.Editor editor = getSharedPreferences("br.com.talvonex.talvonex.login", Context.MODE_PRIVATE).edit();
        editor.putBoolean("hasPacient", true);
        editor.putString("Name", event.pacient.getName());
        editor.putInt("ID", event.pacient.getID());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the caller can read the new values right after this activity finishes.
        editor.apply();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("success", true);
        setResult(KEY_NOT_RESCHEDULE, returnIntent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes without setResult, so the caller receives the default RESULT_CANCELED rather
        // than KEY_NOT_RESCHEDULE.
        finish();
        return true;
    }
}
