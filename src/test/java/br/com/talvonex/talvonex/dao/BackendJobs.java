package br.com.talvonex.talvonex.dao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import br.com.talvonex.talvonex.BackendTest;
import br.com.talvonex.talvonex.network.IBackendListener;
import br.com.talvonex.talvonex.network.ResponseWrapper;

/** Helpers of the data-layer job tests: the stand-in's state read under its lock, the connection, dates, OkHttp's log. */
@RunWith(RobolectricTestRunner.class)
abstract class BackendJobs extends BackendTest {

    /** The entry of the state's list whose key holds id, or null. */
    JsonObject find(String list, String key, int id) {
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get(key).getAsInt() == id) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    JsonObject appointment(int id) {
        return find("atendimentos", "ID", id);
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    void online(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Today (or days from today) at that time. */
    static Calendar today(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    /** OkHttp's logger (its platform writes the device log through java.util.logging here). */
    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");

    /** The lines OkHttp writes to the log from now on, joined. */
    static StringBuffer httpLog() {
        StringBuffer log = new StringBuffer();
        HTTP_LOG.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    /** A request-class listener that keeps the wrapper it gets (null included). */
    static class Reply<T> implements IBackendListener<T> {
        ResponseWrapper<T> wrapper;
        boolean done;

        @Override
        public void onResponse(ResponseWrapper<T> response) {
            wrapper = response;
            done = true;
        }

        Reply<T> await() {
            BackendTest.await(() -> done);
            return this;
        }
    }
}
