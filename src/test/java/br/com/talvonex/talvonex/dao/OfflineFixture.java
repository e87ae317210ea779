/*
 * Sets up the state that the offline DAO tests need: an application context, a DbHelper, a stored
 * login for user "111" and a connectivity shadow that reports a disconnected network. queue()
 * reads the to_sync table back as pipe-joined lines in _id order, and collect() turns a list into
 * a listener that records each answer and fails on any error.
 */
package br.com.talvonex.talvonex.dao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.talvonex.talvonex.database.DbHelper;
import br.com.talvonex.talvonex.utils.SaveSharedPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A logged-in user "111" on a device without a connection, and the sync queue read back as
 * "user|appointment|operation|argument_1|argument_2|is_synced" lines in _id order.
 */
final class OfflineFixture {

    /**
     * Used both as the stored user name and as the user id written to queued rows.
     */
    static final String USER = "111";

    final Context context = RuntimeEnvironment.getApplication();
    final DbHelper dbHelper = new DbHelper(context);

    /**
     * The user is saved and the network is marked disconnected in the constructor, so each fixture
     * starts logged in and offline before any DAO call.
     */
    OfflineFixture() {
        SaveSharedPreference.setUser(context, "token", USER, USER);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    List<String> queue() {
        List<String> rows = new ArrayList<>();
        // Ordering by _id gives insertion order, which is the order the queue is replayed in.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT user_id, appointment_id, operation, "
                + "argument_1, argument_2, is_synced FROM to_sync ORDER BY _id", null);
        while (c.moveToNext()) {
            // user_id, operation and the arguments are read as strings and appointment_id as an
            // int; a SQL NULL argument prints as "null".
            rows.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|"
                    + c.getString(4) + "|" + c.getString(5));
        }
        c.close();
        return rows;
    }

    /**
     * Each OnResponse appends to the list, so tests index answers by call order.
     */
    static <T> IDaoListener<T> collect(final List<T> answers) {
        return new IDaoListener<T>() {
            @Override
            public void OnResponse(T response) {
                answers.add(response);
            }

            @Override
            public void OnError(String message) {
                // Any OnError fails the test with its message, since these tests expect only
                // successful answers.
                throw new AssertionError("OnError: " + message);
            }
        };
    }
}
