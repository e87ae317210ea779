/*
 * Checks the DAOs with no connection, using OfflineFixture's logged-in user and disconnected
 * network. Appointments are read from the local table by date, a version 1 database file is
 * upgraded without losing rows, and check-in and checkout are written to the to_sync queue instead
 * of being sent. Rows are inserted directly through the fixture's DbHelper before the DAO reads
 * them.
 */
package br.com.talvonex.talvonex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.database.contracts.AppointmentContract.AppointmentEntry;
import br.com.talvonex.talvonex.models.Appointment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Robolectric supplies the Android context, SQLite and the connectivity shadow that OfflineFixture
 * configures.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDAOTest {

    @Test
    public void appointmentsOfflineComeFromTheTableForThatDay() {
        OfflineFixture f = new OfflineFixture();
        // Rows are inserted out of order; two are on 10/03 and one is on 11/03, to check both the
        // date filter and the ordering.
        row(f, 7, "10/03/2025", "14:00", "Maria Souza");
        row(f, 5, "10/03/2025", "08:30", "João Lima");
        row(f, 9, "11/03/2025", "09:00", "Ana Reis");

        List<List<Appointment>> answers = new ArrayList<>();
        AppointmentsDAO dao = new AppointmentsDAO();
        // GregorianCalendar months are zero-based constants, so this is 10 March 2025 and must
        // match "10/03/2025" in the data column.
        dao.getAppointmentsAsync(f.context, "token", "111", new GregorianCalendar(2025, Calendar.MARCH, 10),
                OfflineFixture.collect(answers), f.dbHelper);
        // No row is dated 12/03, so the second answer must be an empty list, not an error.
        dao.getAppointmentsAsync(f.context, "token", "111", new GregorianCalendar(2025, Calendar.MARCH, 12),
                OfflineFixture.collect(answers), f.dbHelper);

        List<Appointment> day = answers.get(0);
        assertEquals(2, day.size());
        // Id 5 at 08:30 comes before id 7 at 14:00, even though 7 was inserted first.
        assertEquals(5, day.get(0).getID());
        assertEquals("João Lima", day.get(0).getPaciente());
        assertEquals("08:30", day.get(0).getHoraInicio());
        // -23.56 is the latitude that row() writes to every inserted row.
        assertEquals(-23.56, day.get(0).getLatitudeCliente(), 1e-9);
        assertEquals(7, day.get(1).getID());
        assertTrue(answers.get(1).isEmpty());
    }

    /** A version 1 file: the upgrade keeps each appointment's id and fills cliente, new in version 3. */
    @Test
    public void appointmentsOfAVersionOneFileSurviveTheUpgrade() {
        OfflineFixture f = new OfflineFixture();
        // The raw database is opened under DbHelper's file name before DbHelper touches it, so the
        // file exists in the old shape when the helper first opens it.
        SQLiteDatabase v1 = f.context.openOrCreateDatabase(DbHelper.DATABASE_NAME, 0, null);
        // Dropping "cliente TEXT," from the current create statement reproduces the table as it
        // was before that column existed.
        v1.execSQL(AppointmentEntry.SQL_CREATE_ENTRIES.replace("status TEXT,cliente TEXT,", "status TEXT,"));
        v1.execSQL("INSERT INTO appointment(_id, data, hora_inicio, paciente) VALUES (5, '10/03/2025', '08:30', 'João Lima')");
        // Setting user_version to 1 makes the next DbHelper open run its upgrade path from version
        // 1.
        v1.setVersion(1);
        v1.close();

        List<List<Appointment>> answers = new ArrayList<>();
        new AppointmentsDAO().getAppointmentsAsync(f.context, "token", "111", new GregorianCalendar(2025, Calendar.MARCH, 10),
                OfflineFixture.collect(answers), f.dbHelper);

        Appointment a = answers.get(0).get(0);
        // The upgrade keeps id 5 and fills the new cliente column with "Indisponível" for the
        // existing row.
        assertEquals("5 João Lima Indisponível", a.getID() + " " + a.getPaciente() + " " + a.getCliente());
    }

    @Test
    public void checkinAndCheckoutOfflineAreQueuedAndAnsweredAsSent() {
        OfflineFixture f = new OfflineFixture();
        List<String> answers = new ArrayList<>();
        CheckinDAO dao = new CheckinDAO();

        // The Calendar is 14:05:30 on 10 March 2025, and the DAO answers and queues it formatted
        // as "10/03/2025 14:05:30".
        dao.persistCheckin(f.context, "token", "-23.561414,-46.655881", 42,
                new GregorianCalendar(2025, Calendar.MARCH, 10, 14, 5, 30), "", OfflineFixture.collect(answers));
        // Checkout takes its time already formatted as a string, unlike check-in, which takes a
        // Calendar.
        dao.persistCheckout(f.context, "token", "-23.561414,-46.655881", 42, "10/03/2025 15:10:00",
                "Ana", "Filha", "", "c2lnbmF0dXJl", OfflineFixture.collect(answers));

        // Offline, each call still answers with the time it was given, as if the request had been
        // sent.
        assertEquals(Arrays.asList("10/03/2025 14:05:30", "10/03/2025 15:10:00"), answers);
        // Both operations are queued for user "111" and appointment 42, with the time and position
        // as arguments and is_synced "false"; the signer and signature are not part of these rows.
        assertEquals(Arrays.asList(
                "111|42|checkin|10/03/2025 14:05:30|-23.561414,-46.655881|false",
                "111|42|checkout|10/03/2025 15:10:00|-23.561414,-46.655881|false"), f.queue());
    }

    /**
     * Inserts one appointment row with a fixed end time of 23:59 and latitude -23.56, bypassing
     * the DAOs.
     */
    private static void row(OfflineFixture f, int id, String data, String horaInicio, String paciente) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("data", data);
        values.put("hora_inicio", horaInicio);
        values.put("hora_fim", "23:59");
        values.put("paciente", paciente);
        values.put("latitude_cliente", -23.56);
        f.dbHelper.getWritableDatabase().insert("appointment", null, values);
    }
}
