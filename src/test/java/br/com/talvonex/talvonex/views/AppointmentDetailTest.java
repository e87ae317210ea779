/*
 * Opens an appointment's detail from the agenda's first row and exercises it. The tests cover the
 * patient and times, the directions intent, closing with a swipe, closing after a recreate with a
 * dismiss event, cancelling with a reason and saving an observation. Fragment views are found by
 * searching the activity's fragment manager and, recursively, the child managers of added
 * fragments, because some of these fragments are children of others. Effects are checked both on
 * screen and in the server's appointment data.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.events.DismissEvent;
import br.com.talvonex.talvonex.utils.BusProvider;
import br.com.talvonex.talvonex.views.activities.MainActivity;
import br.com.talvonex.talvonex.views.fragments.AppointmentDetailFragment;
import br.com.talvonex.talvonex.views.fragments.AppointmentDetailInfoFragment;
import br.com.talvonex.talvonex.views.fragments.CanceledServiceActivityFragment;
import br.com.talvonex.talvonex.views.fragments.ObservationsFragment;

/** J4 details and directions, J5 cancel with a reason, J6 an observation; on the agenda's first row (5001). */
public class AppointmentDetailTest extends ScreenTest {
    /**
     * view(Class) searches this activity's fragments, so a test must set this field before calling
     * it. The recreate test replaces it with the new instance.
     */
    private MainActivity main;
    private RecyclerView list;

    /**
     * Logs in, starts the agenda and waits for the first load, then taps row 0 and waits until the
     * info tab has a view. It returns the detail fragment's view.
     */
    private View openDetail() {
        logIn();
        main = start(MainActivity.class);
        list = main.findViewById(R.id.list_appointments);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> !refresh.isRefreshing());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> view(AppointmentDetailInfoFragment.class) != null);
        return view(AppointmentDetailFragment.class);
    }

    /** The view of the added fragment of that type (the detail's tabs among its own), or null. */
    private View view(Class<? extends Fragment> type) {
        return view(main.getSupportFragmentManager(), type);
    }

    /**
     * A match at this level is returned before any children are searched. Children of fragments
     * that are not added are skipped, so a removed detail never yields a stale tab view.
     */
    private static View view(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return f.getView();
            }
            View child = f.isAdded() ? view(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void detailsShowThePatientAndTimesGiveDirectionsAndCloseWithASwipe() {
        View detail = openDetail();
        assertEquals("Maria Oliveira", text(detail, R.id.detail_pacient));
        assertEquals("08:00", text(detail, R.id.detail_appointment_start));
        assertEquals("09:00", text(detail, R.id.detail_appointment_end));
        assertEquals("Responsável Plano Vida Saúde", text(view(AppointmentDetailInfoFragment.class), R.id.client));
        // The disabled overlay is visible while the detail is open. The swipe test checks that it
        // is gone once the detail closes.
        assertEquals(View.VISIBLE, main.findViewById(R.id.disabled).getVisibility());

        view(AppointmentDetailInfoFragment.class).findViewById(R.id.btn_path).performClick();
        // For directions, the string nextStarted returns must begin with a geo URI holding the
        // coordinates and a percent-encoded address query.
        String geo = nextStarted(main);
        assertTrue(geo, geo.startsWith("geo:-23.561414,-46.655881?q=Avenida%20Paulista"));

        // The events form a single gesture because they share one down time t: a horizontal drag
        // at y=5 from x=10 to x=500 over 100 ms (down, move, up).
        long t = SystemClock.uptimeMillis();
        detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 5, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, 5, 0));
        // The detail closes asynchronously, so both its removal and the overlay going GONE are
        // awaited.
        waitFor(() -> view(AppointmentDetailFragment.class) == null && main.findViewById(R.id.disabled).getVisibility() == View.GONE);
        assertNull(view(AppointmentDetailInfoFragment.class));
    }

    /** A detail shown while the screen is recreated closes with its tabs. */
    @Test
    public void aDetailAcrossARecreationClosesWithItsTabs() {
        logIn();
        main = start(MainActivity.class);
        RecyclerView rows = main.findViewById(R.id.list_appointments);
        // The test waits for the first row's view holder rather than for the spinner.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> view(AppointmentDetailInfoFragment.class) != null);
        // recreate().get() returns the new activity instance. main must point to it so that view()
        // searches the new fragment manager.
        main = controller(main).recreate().get();
        waitFor(() -> view(AppointmentDetailInfoFragment.class) != null);
        // A DismissEvent posted on the shared bus must close the restored detail together with its
        // child tabs.
        BusProvider.getInstance().post(new DismissEvent());
        waitFor(() -> view(AppointmentDetailFragment.class) == null);
        assertNull(view(AppointmentDetailInfoFragment.class));
    }

    @Test
    public void cancellingWithAReasonReachesTheBackendAndTheRowLeavesTheAgenda() {
        openDetail();
        view(AppointmentDetailInfoFragment.class).findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> view(CanceledServiceActivityFragment.class) != null);
        View cancel = view(CanceledServiceActivityFragment.class);
        RecyclerView reasons = cancel.findViewById(R.id.recycler_reasons);
        // The reasons load from the server, so the first row is awaited before any interaction.
        waitFor(() -> reasons.findViewHolderForAdapterPosition(0) != null);
        ((EditText) cancel.findViewById(R.id.edt_observations)).setText("Paciente não estava em casa");

        // Saving before any reason is chosen only shows a message, and the appointment stays
        // Agendado on the server.
        cancel.findViewById(R.id.btn_save).performClick();
        waitForMessage(main, main.getString(R.string.cancelled_activity_service_message));
        assertEquals("Agendado", appointment(5001).get("Status").getAsString());

        // one reason after another (rows are reused as each changes): only the last one tapped shows selected
        for (int reason : new int[]{1, 2, 3, 0}) {
            reasons.findViewHolderForAdapterPosition(reason).itemView.performClick();
            waitFor(() -> !reasons.isLayoutRequested() && !reasons.isAnimating());
        }
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < reasons.getAdapter().getItemCount(); i++) {
            selected.add(reasons.findViewHolderForAdapterPosition(i).itemView.isSelected());
        }
        // Only reason 0, the last one tapped, shows as selected.
        assertEquals(List.of(true, false, false, false), selected);
        cancel.findViewById(R.id.btn_save).performClick();
        waitForText(main, "Atendimento cancelado");
        JsonObject cancelled = appointment(5001);
        assertEquals("Cancelado", cancelled.get("Status").getAsString());
        // Reason position 0 is stored as MotivoCancelamentoID 1.
        assertEquals(1, cancelled.get("MotivoCancelamentoID").getAsInt());
        assertEquals("Paciente não estava em casa", cancelled.get("DescricaoCancelamento").getAsString());

        // Today's list must drop from four rows to three once the detail has closed.
        waitFor(() -> view(AppointmentDetailFragment.class) == null && list.getAdapter().getItemCount() == 3);
        assertEquals(backendRows(day(Calendar.getInstance())), rows(list));
    }

    @Test
    public void anObservationIsSavedOnTheAppointment() {
        openDetail();
        view(AppointmentDetailInfoFragment.class).findViewById(R.id.btn_observation).performClick();
        waitFor(() -> view(ObservationsFragment.class) != null);
        View form = view(ObservationsFragment.class);
        // The observation form names the patient of the opened row.
        assertEquals("Maria Oliveira", text(form, R.id.observation_pacient));

        ((EditText) form.findViewById(R.id.edt_observations)).setText("Família pediu para chegar mais cedo");
        form.findViewById(R.id.btn_save).performClick();
        // The form closes on a successful save, and only then is the server's record checked.
        waitFor(() -> view(ObservationsFragment.class) == null);
        assertEquals("Família pediu para chegar mais cedo", appointment(5001).get("Evolucao").getAsString());
    }
}
