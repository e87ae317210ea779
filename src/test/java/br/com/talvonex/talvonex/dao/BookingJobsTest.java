/*
 * Exercises cancelling, not-rescheduling, weekly recurring booking, failed backend answers and the
 * three reason lists against the fake backend inherited from BackendJobs. Each test calls a DAO
 * with an Answer or listener, reads the result after await, and then checks the DAO's effect by
 * reading the backend's JSON state directly. Every read or change of that state is done inside a
 * block synchronized on server.state(), the same lock used in every test here.
 */
package br.com.talvonex.talvonex.dao;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.network.ResponseWrapper;

/** J5 cancel, J11 not-reschedule, J14 booking with recurrence, and the reason lists. */
public class BookingJobsTest extends BackendJobs {

    @Test
    public void cancelWithAReason() {
        Answer<String> answer = new Answer<>();
        new ScheduleDAO().persistCancel(context, logIn(), 5002, 1, "Paciente viajou", answer);

        assertEquals("Atendimento cancelado", answer.await().response);
        JsonObject a = appointment(5002);
        // Status, reason id and description are joined into one string, so a single assertion
        // checks all three fields the cancel wrote to appointment 5002.
        assertEquals("Cancelado 1 Paciente viajou", s(a, "Status") + " " + s(a, "MotivoCancelamentoID") + " " + s(a, "DescricaoCancelamento"));
    }

    @Test
    public void notRescheduleWithAReason() {
        Answer<String> answer = new Answer<>();
        new ScheduleDAO().persistNotReschedule(context, CPF, logIn(), 5001, 2, "Família vai ligar", answer, new DbHelper(context));

        assertEquals("Não reagendamento registrado", answer.await().response);
        JsonObject a = appointment(5001);
        // Only the reason id and the free-text observation are compared; any status change on 5001
        // is not checked here.
        assertEquals("2 Família vai ligar", s(a, "MotivoNaoReagendamentoID") + " " + s(a, "ObservacoesNaoReagendamento"));
    }

    /**
     * As NewAppointmentFragment calls it: the address id and the service type id in the patient and
     * specialist slots, the number of weeks, then the Monday..Sunday times ("" for unchecked days).
     * Two weeks of Monday 08:00 and Wednesday 14:30, two months from now.
     */
    @Test
    public void bookingWithWeeklyRecurrence() {
        String token = logIn();
        StringBuffer log = httpLog();
        Answer<ResponseWrapper<List<AppointmentResult>>> answer = new Answer<>();
        // The seven trailing strings are the Monday to Sunday times, and only Monday and Wednesday
        // are filled.
        new ScheduleDAO().persistNewSchedule(context, token, 1006, 11, today(60, 8, 0), true, 2,
                "08:00", "", "14:30", "", "", "", "", answer);

        List<String> expected = new ArrayList<>();
        // The loop covers days 60 to 73 from today, 14 days, so each weekday falls in it exactly
        // twice; for example, if day 60 is a Thursday, the Mondays are days 64 and 71 and the
        // Wednesdays are days 66 and 73.
        for (LocalDate day = LocalDate.now().plusDays(60); day.isBefore(LocalDate.now().plusDays(74)); day = day.plusDays(1)) {
            String date = day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            // Both checks sit inside one loop in calendar order, so the expected list mixes
            // Mondays and Wednesdays by date, which is the order the DAO's answer and the backend
            // array must also follow.
            if (day.getDayOfWeek() == DayOfWeek.MONDAY) expected.add(date + " 08:00");
            if (day.getDayOfWeek() == DayOfWeek.WEDNESDAY) expected.add(date + " 14:30");
        }
        List<String> answered = new ArrayList<>();
        for (AppointmentResult r : answer.await().response.getResponse()) {
            // A result the backend did not save gets a " not saved" suffix, so it breaks the
            // equality with expected instead of passing silently.
            answered.add(r.getDate() + (r.isSaved() ? "" : " not saved"));
        }
        List<String> booked = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("atendimentos")) {
                JsonObject a = e.getAsJsonObject();
                // Only rows with an ID above 5009 are collected, so the appointments that were
                // already in the state are left out and only the rows from this booking are
                // compared.
                if (a.get("ID").getAsInt() > 5009) {
                    booked.add(s(a, "Data") + " " + s(a, "HoraInicio") + " " + s(a, "EnderecoID") + " " + s(a, "TipoAtendimentoID") + " " + s(a, "Paciente"));
                }
            }
        }
        // Two weeks of two weekdays gives exactly 4 dates; this guards the loop bounds before the
        // lists are compared.
        assertEquals(4, expected.size());
        assertEquals(expected, answered);
        List<String> expectedBooked = new ArrayList<>();
        for (String when : expected) expectedBooked.add(when + " 1006 11 Rosa Almeida");
        assertEquals(expectedBooked, booked);
        // The HTTP log captured before the call must not contain the session token anywhere.
        assertEquals(-1, log.indexOf(token));
    }

    /**
     * Answers that fail reach the caller as errors: a session the backend no longer knows (401),
     * reasons asked at an address it does not serve (404), and pause reasons it has none of.
     */
    @Test
    public void failedAnswersReachTheCaller() {
        Answer<ResponseWrapper<List<AppointmentResult>>> booking = new Answer<>();
        // "expirado" is a token the backend has no session for, and with recurrence off and 0
        // weeks every day slot is left empty.
        new ScheduleDAO().persistNewSchedule(context, "expirado", 1006, 11, today(60, 8, 0), false, 0,
                "", "", "", "", "", "", "", booking);
        Answer<String> cancel = new Answer<>();
        new ScheduleDAO().persistCancel(context, "expirado", 5002, 1, "Paciente viajou", cancel);
        // The two DAOs report the same kind of failure with different messages: the booking has
        // its own text, while the cancel falls back to a generic one.
        assertEquals("Erro ao realizar agendamento", booking.await().error);
        assertEquals("Erro desconhecido", cancel.await().error);

        synchronized (server.state()) {
            // Removing the whole array leaves the backend with no pause reasons, which is the
            // failing case for the pause list.
            server.state().remove("motivosParalisacao");
        }
        Answer<List<Reason>> pause = new Answer<>();
        new ReasonsDAO().getReasonsParalyze(context, pause);
        assertEquals("Erro ao listar motivos de paralização", pause.await().error);

        // The backend base URL is read from this system property, and it is moved under a path the
        // server does not serve, so the cancel reasons request fails.
        System.setProperty("talvonex.backend", server.url() + "antigo/");
        Answer<List<Reason>> cancelReasons = new Answer<>();
        new ReasonsDAO().getReasonsAppointment(context, cancelReasons);
        assertEquals("Erro desconhecido", cancelReasons.await().error);
    }

    /** Cancel and pause reasons from ReasonsDAO; not-reschedule reasons from ScheduleDAO, cached for the next call. */
    @Test
    public void reasonListsOfCancelPauseAndNotReschedule() {
        Answer<List<Reason>> cancel = new Answer<>();
        new ReasonsDAO().getReasonsAppointment(context, cancel);
        Answer<List<Reason>> pause = new Answer<>();
        new ReasonsDAO().getReasonsParalyze(context, pause);
        DbHelper db = new DbHelper(context);
        List<List<Reason>> notReschedule = Collections.synchronizedList(new ArrayList<>());
        // getReasons answers through the listener more than once, and every answer is appended to
        // notReschedule, which is synchronized because answers can arrive from another thread.
        new ScheduleDAO().getReasons(context, db, OfflineFixture.collect(notReschedule));
        // the answer comes on OkHttp's thread, which then writes the table
        await(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "reasons") == 4);
        // With the connection off, the second getReasons can only answer from the "reasons" table
        // filled by the first call.
        online(false);
        new ScheduleDAO().getReasons(context, db, OfflineFixture.collect(notReschedule));

        assertEquals(expected("motivosCancelamento"), texts(cancel.await().response));
        assertEquals(expected("motivosParalisacao"), texts(pause.await().response));
        // The assertions expect three answers: first an empty list, then the backend's list, and
        // then the same list read offline from the table.
        assertEquals(0, notReschedule.get(0).size());
        assertEquals(expected("motivosNaoReagendamento"), texts(notReschedule.get(1)));
        assertEquals(expected("motivosNaoReagendamento"), texts(notReschedule.get(2)));
    }

    /**
     * Builds "ID Descricao" lines from one reason array in the backend state, for example "1
     * text", in the same format that texts() builds from Reason objects.
     */
    private List<String> expected(String list) {
        List<String> texts = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray(list)) {
                texts.add(s(e.getAsJsonObject(), "ID") + " " + s(e.getAsJsonObject(), "Descricao"));
            }
        }
        return texts;
    }

    /**
     * Turns Reason objects into "id text" lines so they can be compared with expected() line by
     * line, in order.
     */
    private static List<String> texts(List<Reason> reasons) {
        List<String> texts = new ArrayList<>();
        for (Reason r : reasons) texts.add(r.getId() + " " + r.getText());
        return texts;
    }
}
