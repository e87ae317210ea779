/*
 * Covers check-in and checkout together with the distance check against the patient's address, and
 * a check-in made offline that is replayed later. Each test logs in, checks distance with
 * VerifyDistanceRequests where relevant, sends through CheckinDAO, and then compares the backend's
 * appointment fields. The offline test turns the connection off and on with online() and waits for
 * the replay to reach both the backend and the to_sync table.
 */
package br.com.talvonex.talvonex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.network.VerifyDistanceRequests;

/** J7 check-in and J8 checkout with the distance check, J18 a check-in queued offline and replayed. */
public class VisitJobsTest extends BackendJobs {

    /** 5001's patient lives at -23.561414,-46.655881; the maximum distance is 300 m. */
    @Test
    public void checkinInsideTheDistance() {
        String token = logIn();
        Reply<Object> distance = new Reply<>();
        // (-23.5615, -46.6559) is about 10 m from the address at -23.561414,-46.655881, well
        // inside 300 m.
        new VerifyDistanceRequests().verifyDistance(context, token, new LatLng(-23.5615, -46.6559), 5001, distance);
        assertEquals("Distância dentro do limite", distance.await().wrapper.getMessage());

        Calendar at = today(0, 8, 5);
        Answer<String> answer = new Answer<>();
        // The position is passed as "lat,lng" text, and the time as a Calendar that the DAO
        // formats.
        new CheckinDAO().persistCheckin(context, token, "-23.5615,-46.6559", 5001, at, "", answer);

        String sent = format("dd/MM/yyyy HH:mm:ss", at);
        assertEquals(sent, answer.await().response);
        JsonObject a = appointment(5001);
        assertEquals(sent, s(a, "Checkin"));
        // The trailing space stays because the distance reason is empty for a check-in inside the
        // limit.
        assertEquals("-23.5615 -46.6559 ", s(a, "LatitudeCheckin") + " " + s(a, "LongitudeCheckin") + " " + s(a, "MotivoDistanciaCheckin"));
        // A check-in moves the appointment to "Em atendimento".
        assertEquals("Em atendimento", s(a, "Status"));
    }

    /**
     * About 1 km north of the address: the checkout carries the out-of-range reason and the signer.
     * Neither the token nor the signature reaches the device log.
     */
    @Test
    public void checkoutOutsideTheDistance() {
        String token = logIn();
        StringBuffer log = httpLog();
        Reply<Object> distance = new Reply<>();
        // 0.009 degrees of latitude north of the address, about 0.009 × 111 km ≈ 1 km, so well
        // over the 300 m limit.
        new VerifyDistanceRequests().verifyDistance(context, token, new LatLng(-23.552414, -46.655881), 5001, distance);
        assertFalse(distance.await().wrapper.isSuccess());
        assertEquals("Distância fora do limite", distance.wrapper.getMessage());

        String when = format("dd/MM/yyyy HH:mm:ss", today(0, 9, 0));
        Answer<String> answer = new Answer<>();
        new CheckinDAO().persistCheckout(context, token, "-23.552414,-46.655881", 5001, when, "Ana Lima", "Filha",
                "Paciente na casa da filha", "c2lnbmF0dXJl", answer);

        assertEquals(when, answer.await().response);
        JsonObject a = appointment(5001);
        assertEquals(when + "|Ana Lima|Filha|c2lnbmF0dXJl|-23.552414|-46.655881|Paciente na casa da filha|Realizado",
                String.join("|", s(a, "Checkout"), s(a, "NomeAssinante"), s(a, "Relacionamento"), s(a, "Assinatura"),
                        s(a, "LatitudeCheckout"), s(a, "LongitudeCheckout"), s(a, "MotivoDistanciaCheckout"), s(a, "Status")));
        // The log captured since httpLog() must contain neither the token nor the signature
        // string.
        assertFalse(log.indexOf(token) >= 0 || log.indexOf("c2lnbmF0dXJl") >= 0);
    }

    @Test
    public void checkinOfflineIsQueuedAndSentByTheNextAppointmentsLoad() {
        String token = logIn();
        DbHelper db = new DbHelper(context);
        // The connection goes off before the check-in, so CheckinDAO queues it instead of sending
        // it.
        online(false);
        Calendar at = today(0, 10, 35);
        String sent = format("dd/MM/yyyy HH:mm:ss", at);
        Answer<String> queued = new Answer<>();
        new CheckinDAO().persistCheckin(context, token, "-23.589200,-46.634100", 5002, at, "", queued);

        assertEquals(sent, queued.await().response);
        // The backend has no check-in yet, even though the queued call already answered with the
        // time.
        assertNull(s(appointment(5002), "Checkin"));

        online(true);
        Answer<List<Appointment>> load = new Answer<>();
        // With the connection back, loading the appointments sends the queued check-in.
        new AppointmentsDAO().getAppointmentsAsync(context, token, CPF, Calendar.getInstance(), load, db);
        assertNull(load.await().error);
        // The load can answer before the replay reaches the backend, so the test polls for the
        // check-in.
        await(() -> s(appointment(5002), "Checkin") != null);

        JsonObject a = appointment(5002);
        assertEquals(sent + " -23.589200 -46.634100", s(a, "Checkin") + " " + s(a, "LatitudeCheckin") + " " + s(a, "LongitudeCheckin"));
        // The replay also marks the queued row as synced, which happens after the backend update,
        // so it is polled too.
        await(() -> synced(db));
    }

    /** The queue's only row was flagged as sent. */
    private static boolean synced(DbHelper db) {
        // is_synced is stored as text, so it is compared with "true".
        android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT is_synced FROM to_sync", null);
        // Also requires that the replay added no second row to the queue.
        boolean synced = c.getCount() == 1 && c.moveToFirst() && "true".equals(c.getString(0));
        c.close();
        return synced;
    }
}
