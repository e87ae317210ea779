/*
 * Hosts the agenda fragment and reacts to Otto bus events by adding fragments over it inside
 * main_layout or removing them. Events are received only between onResume and onPause, while the
 * activity is registered on BusProvider's bus. Opening the detail disables the agenda, and the
 * paths that remove it (dismiss, a successful cancel, go home) enable it again; cancel and go home
 * also reload it. The requests menu item shows a count fetched on each resume and after each
 * answered request. On a fresh start, an unfinished visit stored in the preferences reopens at its
 * step.
 */
package br.com.talvonex.talvonex.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.dao.IDaoListener;
import br.com.talvonex.talvonex.dao.ScheduleDAO;
import br.com.talvonex.talvonex.events.AddObservationEvent;
import br.com.talvonex.talvonex.events.AnswerRequestResponseEvent;
import br.com.talvonex.talvonex.events.CancelAppointmentEvent;
import br.com.talvonex.talvonex.events.DetailAppointmentEvent;
import br.com.talvonex.talvonex.events.DismissEvent;
import br.com.talvonex.talvonex.events.GoHomeEvent;
import br.com.talvonex.talvonex.events.OnCheckinEvent;
import br.com.talvonex.talvonex.events.OnObservationSavedEvent;
import br.com.talvonex.talvonex.events.ScheduleConfirmationEvent;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.User;
import br.com.talvonex.talvonex.network.AppointmentRequests;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.utils.GeneralUtils;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.fragments.AppointmentDetailFragment;
import br.com.talvonex.talvonex.views.fragments.MainActivityFragment;
import br.com.talvonex.talvonex.views.fragments.NewAppointmentFragment;
import br.com.talvonex.talvonex.views.fragments.ObservationsFragment;
import br.com.talvonex.talvonex.views.fragments.ScheduleConfirmationDialogFragment;

import com.squareup.otto.Subscribe;

/**
 * Home screen. activity_main holds MainActivityFragment (the agenda) inside main_layout; the
 * appointment detail, the cancel and observation forms and the new appointment form are added
 * over it. The toolbar menu switches the agenda between day, week and month, opens the other
 * screens and logs out; the requests item shows the pending count.
 */
public class MainActivity extends BaseActivity {
    /**
     * The detail is added under this tag without being put on the back stack, so back does not
     * remove it and closeDetail finds it by tag.
     */
    private static final String TAG_DETAIL = "DETAIL";
    /**
     * Serves as both the fragment tag and the back stack name, so OnObservationSaved can pop the
     * stack down to this form.
     */
    private static final String TAG_OBSERVATIONS = "OBSERVATIONS";

    /**
     * Taken from the layout in onCreate rather than created here; each handler that closes an
     * overlay re-enables the agenda through this field.
     */
    private MainActivityFragment mainFragment;
    /**
     * Null until onCreateOptionsMenu runs; showRequestCount does nothing until then.
     */
    private Menu menu;
    /**
     * Null until the first successful count, which keeps the plain title; a count that arrives
     * before the menu exists waits here until onCreateOptionsMenu shows it.
     */
    private Integer requestCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mainFragment = (MainActivityFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The date picker was built before the action bar existed, so the day mode's title is set here.
        mainFragment.onMonthChanged(-1);

        // When savedInstanceState is not null the activity is being recreated, so the visit is not
        // resumed again and its screen is not started a second time.
        if (savedInstanceState == null) {
            resumeVisit();
        }
    }

    /**
     * A visit left unfinished reopens at its stored step with the stored appointment.
     */
    private void resumeVisit() {
        // With no stored appointment nothing is resumed, whatever step is stored.
        Appointment appointment = SaveSharedPreference.loadAppointment(this);
        if (appointment == null) {
            return;
        }
        Intent intent;
        // Form and Signature both reopen SignatureActivity; a step not listed starts nothing.
        switch (SaveSharedPreference.getStep(this)) {
            case "Start":
                intent = new Intent(this, CheckinActivity.class).putExtra("appointment", appointment);
                break;
            case "Form":
            case "Signature":
                intent = new Intent(this, SignatureActivity.class).putExtra("appointment", appointment);
                break;
            case "Evoluction":
                intent = new Intent(this, AppointmentEvolutionActivity.class).putExtra("appointment", appointment);
                break;
            case "Frequency":
                // WeeklyFrequencyActivity and CheckoutActionActivity read the appointment under
                // the extra "arg1", while the other screens use "appointment".
                intent = new Intent(this, WeeklyFrequencyActivity.class).putExtra("arg1", appointment);
                break;
            case "Actions":
                intent = new Intent(this, CheckoutActionActivity.class).putExtra("arg1", appointment);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that a count arriving later from refreshRequests can retitle the item.
        this.menu = menu;
        // Shows a count that was fetched before the menu existed.
        showRequestCount();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_date_type) {
            mainFragment.changeDatePickerType();
        } else if (id == R.id.action_pacients) {
            startActivity(new Intent(this, PacientsActivity.class));
        } else if (id == R.id.action_new_appointment) {
            // No patient in the arguments: the form lists the professional's patients.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_layout, new NewAppointmentFragment())
                    .addToBackStack(null)
                    .commit();
        } else if (id == R.id.action_requests) {
            startActivity(new Intent(this, AppointmentRequestsActivity.class));
        } else if (id == R.id.action_financial_history) {
            startActivity(new Intent(this, FinancialHistoryActivity.class));
        } else if (id == R.id.action_logout) {
            GeneralUtils.logoff(this, 24);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Loads the number of pending appointment requests into the requests menu item.
     */
    @Override
    protected void refreshRequests() {
        // With no stored user no request is sent and the item keeps its last title.
        String token = getToken();
        if (token == null) {
            return;
        }
        new AppointmentRequests().getRequestCountAsync(this, token, new IBackendListener<Integer>() {
            @Override
            public void onResponse(ResponseWrapper<Integer> response) {
                // A failed or null answer keeps the last known count.
                if (response != null && response.isSuccess()) {
                    requestCount = response.getResponse();
                    showRequestCount();
                }
            }
        });
    }

    private void showRequestCount() {
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.action_requests);
        // A count of 3 fills menu_requests_count with 3; null shows the plain menu_requests title.
        if (requestCount == null) {
            item.setTitle(R.string.menu_requests);
        } else {
            item.setTitle(getString(R.string.menu_requests_count, requestCount));
        }
    }

    private String getToken() {
        User user = SaveSharedPreference.getUser(this);
        return user == null ? null : user.getToken();
    }

    /**
     * A null message shows no snackbar, so a DAO answer without text is silent.
     */
    private void showMessage(String message) {
        if (message != null) {
            GeneralUtils.showSnackbar(findViewById(R.id.main_layout), message);
        }
    }

    /**
     * Removes the appointment detail; its tabs live in its child fragment manager and go with it.
     */
    private void closeDetail() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Because the lookup is by tag each time, a second DismissEvent, or GoHomeEvent when no
        // detail is open, finds nothing and returns.
        Fragment detail = fragmentManager.findFragmentByTag(TAG_DETAIL);
        if (detail == null) {
            return;
        }
        // A plain commit with no back stack entry, matching the add in OnDetailAppointment.
        fragmentManager.beginTransaction().remove(detail).commit();
    }

    @Subscribe
    public void OnDetailAppointment(DetailAppointmentEvent event) {
        // main_layout is a RelativeLayout, as the detail's swipe needs.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, AppointmentDetailFragment.newInstance(event.appointment), TAG_DETAIL)
                .commit();
        // Each path that removes the detail must call setEnabled(true) afterward, or the agenda
        // stays locked.
        mainFragment.setEnabled(false);
    }

    @Subscribe
    public void OnDismiss(DismissEvent event) {
        closeDetail();
        mainFragment.setEnabled(true);
    }

    @Subscribe
    public void OnCheckin(OnCheckinEvent event) {
        // One visit at a time.
        if (SaveSharedPreference.isAttending(this)) {
            showMessage(getString(R.string.in_checking_error_2));
        } else {
            startActivity(new Intent(this, CheckinActivity.class).putExtra("appointment", event.appointment));
        }
    }

    @Subscribe
    public void OnCancelAppointment(CancelAppointmentEvent event) {
        // On success the detail closes and the agenda is re-enabled and reloaded so the list shows
        // the change; on error only the message shows and the detail stays open.
        new ScheduleDAO().persistCancel(this, getToken(), event.appointment.getID(), event.reasonId, event.description, new IDaoListener<String>() {
            @Override
            public void OnResponse(String message) {
                showMessage(message);
                closeDetail();
                mainFragment.setEnabled(true);
                mainFragment.doRefresh();
            }

            @Override
            public void OnError(String message) {
                showMessage(message);
            }
        });
    }

    @Subscribe
    public void OnAddObservation(AddObservationEvent event) {
        // Added over the detail and put on the back stack, so back closes only this form and
        // leaves the detail.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_layout, ObservationsFragment.newInstance(event.appointment), TAG_OBSERVATIONS)
                .addToBackStack(TAG_OBSERVATIONS)
                .commit();
    }

    @Subscribe
    public void OnObservationSaved(OnObservationSavedEvent event) {
        // Popping by name, inclusive, removes this form and anything added after it on the back
        // stack; the detail is not on the back stack, so it stays.
        getSupportFragmentManager().popBackStack(TAG_OBSERVATIONS, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Subscribe
    public void OnScheduleConfirmation(ScheduleConfirmationEvent event) {
        // A booking made from the menu's new appointment form.
        ScheduleConfirmationDialogFragment.show(getSupportFragmentManager(), event);
    }

    @Subscribe
    public void OnGoHome(GoHomeEvent event) {
        // Back to the agenda: the forms on the back stack and the detail go, and the agenda reloads.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The pop above does not touch the detail, since it is not on the back stack, so it is
        // removed here by tag.
        closeDetail();
        mainFragment.setEnabled(true);
        mainFragment.doRefresh();
    }

    @Subscribe
    public void OnAnswerRequestResponse(AnswerRequestResponseEvent event) {
        // Answering a request changes the pending count, so the count is fetched again.
        refreshRequests();
    }

    // Registered in onResume to pair with the unregister in onPause
    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Fetched on every resume, so coming back from AppointmentRequestsActivity updates the
        // count.
        refreshRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, events posted on the bus are not delivered to these handlers.
        BusProvider.getInstance().unregister(this);
    }
}
