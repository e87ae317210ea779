/*
 * Drives the main agenda screen under Robolectric against the server the tests share; each test
 * logs in and starts MainActivity first. Tests compare the appointment list's rows with the rows
 * the server's data predicts for a day. They step the date with the picker arrows or a week page,
 * and they switch views with the date-type menu item, once for the week view and twice for the
 * month view. Month pages are read by walking every view whose tag is a String. Most checks wait
 * for the pull-to-refresh spinner to stop, since loads finish asynchronously.
 */
package br.com.talvonex.talvonex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;

import br.com.talvonex.talvonex.R;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;
import br.com.talvonex.talvonex.views.activities.AppointmentRequestsActivity;
import br.com.talvonex.talvonex.views.activities.LoginActivity;
import br.com.talvonex.talvonex.views.activities.MainActivity;
import br.com.talvonex.talvonex.views.widgets.adapters.MonthAdapter;
import br.com.talvonex.talvonex.views.widgets.adapters.WeekAdapter;

/** J3 the agenda: the chosen date's appointments, the month counts; the toolbar menu. */
public class AgendaTest extends ScreenTest {

    /**
     * Checks today's rows, their exact count of 4, the title and the requests item's pending
     * count. Then it walks the picker one day at a time to the date of appointment 5007 and checks
     * that day's list and its first row.
     */
    @Test
    public void theAgendaListsTheChosenDatesAppointments() {
        logIn();
        MainActivity main = start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.list_appointments);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        Calendar date = Calendar.getInstance();
        // Rows are read only after the spinner stops, since reading earlier could compare against
        // a list that is still loading.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(backendRows(day(date)), rows(list));
        assertEquals(4, rows(list).size());
        assertEquals("CONSULTAS", main.getSupportActionBar().getTitle());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu title is set asynchronously, so the test polls it rather than asserting once.
        waitFor(() -> "Solicitações (2)".equals(String.valueOf(toolbar.getMenu().findItem(R.id.action_requests).getTitle())));

        // the day of appointment 5007, reached with the picker's arrows
        String target = appointment(5007).get("Data").getAsString();
        // The direction comes from a plain comparison of the two date strings: a target that sorts
        // after today's string steps forward with date_next, otherwise backward.
        int step = target.compareTo(day(date)) > 0 ? 1 : -1;
        // Each pass moves the local Calendar and clicks the matching arrow once, so date keeps
        // mirroring the screen's day. The wait keeps one click's load from overlapping the next,
        // and the loop ends only when the strings match.
        while (!day(date).equals(target)) {
            date.add(Calendar.DAY_OF_MONTH, step);
            main.findViewById(step > 0 ? R.id.date_next : R.id.date_previous).performClick();
            waitFor(() -> !refresh.isRefreshing());
        }
        // The picker's day field must show the first two characters of the target string.
        assertEquals(target.substring(0, 2), text(main.findViewById(R.id.date_picker), R.id.day));
        assertEquals("Carlos Mendes 09:00", rows(list).get(0));
        assertEquals(backendRows(target), rows(list));
    }

    /** A load the backend refuses (the session expired there) shows its message and the spinner stops. */
    @Test
    public void aFailedLoadStopsTheSpinner() {
        // logIn returns the session token, which is kept so its entry can be removed from the
        // server's token map.
        String token = logIn();
        MainActivity main = start(MainActivity.class);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> !refresh.isRefreshing());
        // Edits to the server's state lock on that object, as every other read and write of it in
        // these tests does.
        synchronized (server.state()) {
            server.state().getAsJsonObject("tokens").remove(token);
        }
        main.findViewById(R.id.date_next).performClick();
        // The spinner is on right after the click, which proves a load started before it failed.
        assertTrue(refresh.isRefreshing());
        waitForText(main, "Erro ao buscar atendimentos");
        assertFalse(refresh.isRefreshing());
    }

    /**
     * Switches to the month view and checks that each day cell on the current month's page shows
     * how many non-cancelled appointments the server has on that day.
     */
    @Test
    public void monthViewShowsTheBackendsDayCounts() {
        logIn();
        MainActivity main = start(MainActivity.class);
        // The first click reaches the week view, as weekViewListsTheChosenDay shows, and the
        // second reaches the month view.
        shadowOf(main).clickMenuItem(R.id.action_date_type);
        shadowOf(main).clickMenuItem(R.id.action_date_type);

        Calendar now = Calendar.getInstance();
        // The title is the Brazilian Portuguese month name upper-cased, then " - " and the year.
        // For example, March gives "MARÇO - " followed by the year.
        String month = new DateFormatSymbols(new Locale("pt", "BR")).getMonths()[now.get(Calendar.MONTH)];
        assertEquals(month.toUpperCase() + " - " + now.get(Calendar.YEAR), main.getSupportActionBar().getTitle());
        Map<Integer, Integer> expected = new TreeMap<>();
        // Appointments whose date ends with today's month-and-year suffix and that are not
        // cancelled are merged by day of month. For example, three on day 05 give the entry 5 → 3.
        appointments(null).stream()
                .filter(a -> a.get("Data").getAsString().endsWith(day(now).substring(2)) && !a.get("Status").getAsString().equals("Cancelado"))
                .forEach(a -> expected.merge(Integer.parseInt(a.get("Data").getAsString().substring(0, 2)), 1, Integer::sum));
        Map<Integer, Integer> counts = new TreeMap<>();
        // The map is cleared on each poll so that a page still binding leaves no stale counts. The
        // wait ends only on an exact match, so days without appointments must also be absent.
        waitFor(() -> {
            counts.clear();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Position 1200 is the page the test treats as the current month. getView is null
                // until that page's view exists, so such fragments are skipped.
                if (f instanceof MonthAdapter.MonthFragment && f.getArguments().getInt("pos") == 1200 && f.getView() != null) {
                    collect(f.getView(), counts);
                }
            }
            return counts.equals(expected);
        });
        // Today's cell must show 4, the same number of rows as today's list in the day view.
        assertEquals(4, (int) counts.get(now.get(Calendar.DAY_OF_MONTH)));
    }

    /** The first month ahead with fewer than 31 days that does not end on a Sunday shows its days alone, then blanks. */
    @Test
    public void monthViewShowsOnlyTheMonthsDays() {
        logIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_date_type);
        shadowOf(main).clickMenuItem(R.id.action_date_type);
        Calendar last = Calendar.getInstance();
        int page = 1200;
        // From the current month, each pass moves one page ahead and to the last day of the next
        // month. Setting day 1 before adding a month keeps each step in the next month, and
        // getActualMaximum then gives that month's length. The loop stops at the first month with
        // fewer than 31 days whose last day is not a Sunday, for example a 30-day month ending on
        // a Tuesday.
        do {
            page++;
            last.set(Calendar.DAY_OF_MONTH, 1);
            last.add(Calendar.MONTH, 1);
            last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        } while (last.get(Calendar.DAY_OF_MONTH) == 31 || last.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        ((ViewPager) main.findViewById(R.id.month_pager)).setCurrentItem(page, false);

        final int shown = page;
        List<Integer> days = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MonthAdapter.MonthFragment && f.getArguments().getInt("pos") == shown && f.getView() != null) {
                    days(f.getView(), days);
                }
            }
            // The wait ends as soon as any day number has been collected from the shown page.
            return !days.isEmpty();
        });
        // The page must list exactly 1 through the month's last day, in order. Any cell tagged
        // with a day beyond that, or with a repeated day, fails the check.
        assertEquals(IntStream.rangeClosed(1, last.get(Calendar.DAY_OF_MONTH)).boxed().collect(Collectors.toList()), days);
    }

    /** The day numbers of a month page's cells (tag = the day), in order. */
    private static void days(View view, List<Integer> days) {
        // A view counts as a day cell only when its tag is a String. The tag is parsed as the day
        // number.
        if (view.getTag() instanceof String) {
            days.add(Integer.parseInt((String) view.getTag()));
        }
        // The walk is depth-first in child order, so days come out in layout order. The instanceof
        // check in the loop condition stops the walk at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            days(((ViewGroup) view).getChildAt(i), days);
        }
    }

    /** Day cells (tag = the day) with their count shown. */
    private static void collect(View view, Map<Integer, Integer> counts) {
        View count = view.findViewById(R.id.count);
        // A cell counts only if it has a count view and that view is visible. A hidden count
        // leaves the day out of the map, matching its absence from the expected map.
        if (view.getTag() instanceof String && count != null && count.getVisibility() == View.VISIBLE) {
            // If a later cell has the same tag, its count overwrites the earlier entry.
            counts.put(Integer.parseInt((String) view.getTag()), Integer.parseInt(text(view, R.id.count)));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), counts);
        }
    }

    /** The week view's day is today's, then the tapped one's, also after the screen pauses and resumes. */
    @Test
    public void weekViewListsTheChosenDay() {
        logIn();
        MainActivity main = start(MainActivity.class);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        RecyclerView list = main.findViewById(R.id.list_appointments);
        // A single click on the date-type item switches to the week view.
        shadowOf(main).clickMenuItem(R.id.action_date_type);
        waitFor(() -> !refresh.isRefreshing());
        Calendar date = Calendar.getInstance();
        assertEquals(backendRows(day(date)), rows(list));

        // the page's fifth day (appointment 5007's unless that is next month)
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The Friday cell is clicked only on the week page at position 11.
            if (f instanceof WeekAdapter.WeekFragment && f.getArguments().getInt("pos") == 11) {
                f.getView().findViewById(R.id.fri_view).performClick();
            }
        }
        // The expected day is today plus four days, the day the test takes the Friday cell to
        // show.
        date.add(Calendar.DAY_OF_MONTH, 4);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(backendRows(day(date)), rows(list));
        // Pausing and resuming the activity must keep the chosen day rather than returning to
        // today.
        controller(main).pause().resume();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(backendRows(day(date)), rows(list));
    }

    /**
     * The requests item must start AppointmentRequestsActivity. Logout must start LoginActivity
     * and leave no stored user.
     */
    @Test
    public void theMenuOpensTheRequestsAndLogsOut() {
        logIn();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_requests);
        assertEquals(AppointmentRequestsActivity.class.getName(), nextStarted(main));

        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertNull(SaveSharedPreference.getUser(context));
    }
}
