/*
 * Hosts the patient list and turns bus events from its fragments into navigation. Detail and
 * new-appointment fragments are stacked over the list with back-stack entries. A DismissEvent pops
 * the top entry and turns the list back on. Pausing a treatment opens a separate activity, a
 * schedule confirmation opens the shared confirmation dialog, and GoHome returns to MainActivity.
 * Every handler depends on bus registration, which runs only between onResume and onPause.
 */
package br.com.talvonex.talvonex.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.DetailPacientEvent;
import br.com.talvonex.talvonex.events.DismissEvent;
import br.com.talvonex.talvonex.events.GoHomeEvent;
import br.com.talvonex.talvonex.events.NewAppointmentEvent;
import br.com.talvonex.talvonex.events.ParalyzeTreatmentEvent;
import br.com.talvonex.talvonex.events.ScheduleConfirmationEvent;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.views.fragments.BaseFragment;
import br.com.talvonex.talvonex.views.fragments.NewAppointmentFragment;
import br.com.talvonex.talvonex.views.fragments.PacientDetailInfoFragment;
import br.com.talvonex.talvonex.views.fragments.ParalyzeTreatmentActivity;
import br.com.talvonex.talvonex.views.fragments.ScheduleConfirmationDialogFragment;

import com.squareup.otto.Subscribe;

/**
 * The patient list comes from activity_pacients. A patient's detail and the booking for that
 * patient are added over it in pacients_layout, with back stack.
 */
public class PacientsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pacients);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The list fragment must be a BaseFragment in pacients_fragment, or the cast fails before the
     * detail is added.
     */
    @Subscribe
    public void OnDetailPacient(DetailPacientEvent event) {
        // The list lays its overlay over itself; a tap on it posts DismissEvent.
        ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.pacients_fragment)).setEnabled(false);
        // The back-stack entry lets Back or a DismissEvent remove exactly this detail fragment and
        // uncover the list.
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.pacients_layout, PacientDetailInfoFragment.newInstance(event.pacient)).
                addToBackStack(null).
                commit();
    }

    @Subscribe
    public void OnDismiss(DismissEvent event) {
        // Pops whatever entry is on top, which is the new-appointment fragment if one was stacked
        // after the detail. The pop is asynchronous, while setEnabled runs right away.
        getSupportFragmentManager().popBackStack();
        ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.pacients_fragment)).setEnabled(true);
    }

    @Subscribe
    public void OnNewAppointment(NewAppointmentEvent event) {
        // Unlike the detail, this stacks the booking form without disabling the list underneath.
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.pacients_layout, NewAppointmentFragment.newInstance(event.pacient)).
                addToBackStack(null).
                commit();
    }

    @Subscribe
    public void OnParalyzeTreatment(ParalyzeTreatmentEvent event) {
        // The pause screen reads the patient under "pacient".
        Intent intent = new Intent(this, ParalyzeTreatmentActivity.class);
        intent.putExtra("pacient", event.pacient);
        startActivity(intent);
    }

    @Subscribe
    public void OnScheduleConfirmation(ScheduleConfirmationEvent event) {
        // Uses the same dialog helper as RescheduleActivity, so both screens show the confirmation
        // the same way.
        ScheduleConfirmationDialogFragment.show(getSupportFragmentManager(), event);
    }

    @Subscribe
    public void OnGoHome(GoHomeEvent event) {
        // Back to the agenda: CLEAR_TOP recreates MainActivity, whose list reloads on resume.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish also removes this screen when MainActivity was not below it in the task.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground; events posted while paused do not reach these
        // handlers.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
