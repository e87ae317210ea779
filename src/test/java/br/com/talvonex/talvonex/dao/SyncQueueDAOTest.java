package br.com.talvonex.talvonex.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncQueueDAOTest {

    /**
     * Only the user's unsynced rows are replayed, in queue order. Offline, a check-in or checkout
     * goes to CheckinDAO, which queues it again at the same time of day (the replayed row is
     * answered, so flagged); an observation is refused offline and stays unsynced.
     */
    @Test
    public void syncReplaysOnlyTheUsersUnsyncedRowsInOrder() {
        OfflineFixture f = new OfflineFixture();
        SyncQueueDAO queue = new SyncQueueDAO();
        queue.enqueue("111", 1, "checkin", "10/03/2025 09:15:00", "-23.5,-46.6", f.dbHelper);
        queue.enqueue("222", 2, "checkin", "10/03/2025 09:20:00", "-23.5,-46.6", f.dbHelper);
        queue.enqueue("111", 3, "observations", "Paciente estável", null, f.dbHelper);
        queue.enqueue("111", 4, "checkin", "10/03/2025 15:45:00", "-22.9,-43.2", f.dbHelper);
        queue.enqueue("111", 5, "checkin", "09/03/2025 08:00:00", "-22.9,-43.2", f.dbHelper);
        queue.enqueue("111", 6, "checkout", "10/03/2025 16:20:00", "-22.9,-43.2", f.dbHelper);
        f.dbHelper.getWritableDatabase().execSQL("UPDATE to_sync SET is_synced = 'true' WHERE appointment_id = 5");

        queue.sync(f.context, "111", "token", f.dbHelper);

        assertEquals(Arrays.asList(
                "111|1|checkin|10/03/2025 09:15:00|-23.5,-46.6|true",
                "222|2|checkin|10/03/2025 09:20:00|-23.5,-46.6|false",
                "111|3|observations|Paciente estável|null|false",
                "111|4|checkin|10/03/2025 15:45:00|-22.9,-43.2|true",
                "111|5|checkin|09/03/2025 08:00:00|-22.9,-43.2|true",
                "111|6|checkout|10/03/2025 16:20:00|-22.9,-43.2|true",
                "111|1|checkin|10/03/2025 09:15:00|-23.5,-46.6|false",
                "111|4|checkin|10/03/2025 15:45:00|-22.9,-43.2|false",
                "111|6|checkout|10/03/2025 16:20:00|-22.9,-43.2|false"), f.queue());
    }
}
