/*
 * Covers logging in with a right and a wrong password, loading the day's appointments online and
 * then offline, and the per-day counts for the month. Results from the DAOs are compared with the
 * fake backend's JSON state, read under its lock, and with SaveSharedPreference. The offline load
 * depends on the online load having written the appointments table first.
 */
package br.com.talvonex.talvonex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.DayScheduleCount;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

/** J1 log in, J3 the day's appointments (online, then from the table offline) and the month counts. */
public class LoginAndAgendaJobsTest extends BackendJobs {

    @Test
    public void loginWithTheRightPasswordGetsATokenTheBackendKnows() {
        Answer<String> answer = new Answer<>();
        new LoginDAO().loginAsync(context, CPF, PASSWORD, answer);

        assertNull(answer.await().error);
        synchronized (server.state()) {
            // The backend's "tokens" object maps each issued token to its CPF, so the token
            // returned by the login must point back to the CPF that logged in.
            assertEquals(CPF, server.state().getAsJsonObject("tokens").get(answer.response).getAsString());
        }
        // A successful login also stores the password in shared preferences.
        assertEquals(PASSWORD, SaveSharedPreference.getUserPassword(context));
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() {
        Answer<String> answer = new Answer<>();
        new LoginDAO().loginAsync(context, CPF, "errada", answer);

        assertEquals("CPF ou senha inválidos", answer.await().error);
        synchronized (server.state()) {
            // A refused login must not create any session on the backend.
            assertEquals(0, server.state().getAsJsonObject("tokens").size());
        }
        // After a refusal the stored password reads back as an empty string, not the wrong one.
        assertEquals("", SaveSharedPreference.getUserPassword(context));
    }

    /** Online the list is the backend's (cancelled 5004 left out); offline the same list comes from the table. */
    @Test
    public void appointmentsOfTodayOnlineAndThenOfflineFromTheTable() {
        String token = logIn();
        DbHelper db = new DbHelper(context);
        Answer<List<Appointment>> online = new Answer<>();
        new AppointmentsDAO().getAppointmentsAsync(context, token, CPF, Calendar.getInstance(), online, db);
        // Waiting for the online answer before going offline ensures that the first load has
        // finished before the second one is asked to read from the table.
        online.await();
        online(false);
        Answer<List<Appointment>> offline = new Answer<>();
        new AppointmentsDAO().getAppointmentsAsync(context, token, CPF, Calendar.getInstance(), offline, db);

        List<String> expected = new ArrayList<>();
        for (int id : new int[] {5001, 5002, 5003, 5005}) {
            JsonObject a = appointment(id);
            expected.add(id + " " + s(a, "Paciente") + " " + s(a, "HoraInicio") + " " + s(a, "LatitudeCliente"));
        }
        assertEquals(expected, lines(online.response));
        assertEquals(expected, lines(offline.await().response));
        assertEquals("Cancelado", s(appointment(5004), "Status"));
    }

    @Test
    public void monthCountsAreTheBackendsAppointmentsPerDay() {
        String token = logIn();
        Calendar now = Calendar.getInstance();
        Answer<List<DayScheduleCount>> answer = new Answer<>();
        // Calendar.MONTH is zero-based, so 1 is added; for example, March is 2 and is sent as 3.
        new ScheduleDAO().getScheduleCount(context, token, now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR), answer);

        Map<Integer, Integer> counts = new TreeMap<>();
        for (DayScheduleCount day : answer.await().response) {
            counts.put(day.getDay(), day.getCount());
        }
        Map<Integer, Integer> expected = new TreeMap<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("atendimentos")) {
                if (!s(e.getAsJsonObject(), "Status").equals("Cancelado")) {
                    // The day comes from the first two characters of "dd/MM/yyyy", so "07/03/2025"
                    // counts toward day 7; cancelled rows are skipped, as the DAO's counts are
                    // expected to skip them.
                    expected.merge(Integer.parseInt(s(e.getAsJsonObject(), "Data").substring(0, 2)), 1, Integer::sum);
                }
            }
        }
        assertEquals(expected, counts);
        // Today has exactly four non-cancelled appointments, the same four ids that the agenda
        // test lists.
        assertEquals(4, (int) counts.get(now.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Builds one "id patient start latitude" line per appointment, in list order, so order
     * differences also fail the comparison.
     */
    private static List<String> lines(List<Appointment> list) {
        List<String> lines = new ArrayList<>();
        for (Appointment a : list) {
            lines.add(a.getID() + " " + a.getPaciente() + " " + a.getHoraInicio() + " " + a.getLatitudeCliente());
        }
        return lines;
    }
}
