package br.com.talvonex.talvonex.views.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.talvonex.talvonex.events.OnConsultFinishEvent;
import br.com.talvonex.talvonex.events.OnConsultStartEvent;
import br.com.talvonex.talvonex.events.RequestSignatureEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.fragments.AppointmentDoneDialogFragment;
import br.com.talvonex.talvonex.views.fragments.CheckinActivityFragment;
import br.com.talvonex.talvonex.views.fragments.ClockRunningFragment;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Visit host for the "appointment" extra: check-in, the running clock, then the signer's name and
 * relationship. The signature step opens SignatureActivity and this host finishes.
 */
public class CheckinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Appointment appointment = getIntent().getParcelableExtra("appointment");

        // In the activity's own fragment manager, where the out-of-range dialog looks for its
        // target. CheckinActivityFragment posts OnConsultStartEvent from its onCreate, before
        // onResume registers this host, so a visit already running opens on the clock instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(
                    android.R.id.content,
                    SaveSharedPreference.isAttending(this)
                            ? ClockRunningFragment.newInstance(appointment, false)
                            : CheckinActivityFragment.newInstance(appointment)
            ).commit();
        }
    }

    @Subscribe
    public void OnConsultStart(OnConsultStartEvent event) {
        // Only the check-in's answer reaches this (see onCreate), so the clock starts now.
        getSupportFragmentManager().beginTransaction().replace(
                android.R.id.content,
                ClockRunningFragment.newInstance(event.appointment, true)
        ).commit();
    }

    @Subscribe
    public void OnConsultFinish(OnConsultFinishEvent event) {
        // The checkout date-hour: the signature and evolution screens show it and the checkout
        // sends it.
        SaveSharedPreference.setDateHour(this, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        AppointmentDoneDialogFragment.newInstance(event.appointment).show(getSupportFragmentManager(), "appointment_done");
    }

    @Subscribe
    public void OnRequestSignature(RequestSignatureEvent event) {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("appointment", event.appointment);
        startActivity(intent);
        finish();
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
}
