/*
 * Loads one day's appointments and, separately, a request count from the backend through Retrofit.
 * Each public method builds its own client with 180-second connect, write and read timeouts,
 * stores its listener in a field and enqueues the call. The day query uses this object as its
 * callback. The count query uses an anonymous callback that reads countListener through the outer
 * instance. On a network failure both paths give their listener null and call GeneralUtils.logoff,
 * passing 3 for the day query and 2 for the count.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.utils.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppointmentRequests implements Callback<ResponseWrapper<List<Appointment>>> {
    private IBackendListener<List<Appointment>> listener;
    private IBackendListener<Integer> countListener;
    /**
     * Only the appointment-list onFailure reads this. getRequestCountAsync leaves it unchanged and
     * captures its own final parameter instead.
     */
    private Context context;

    public void getAppointmentsAsync(Context context, String token, Calendar date, IBackendListener<List<Appointment>> listener){
        this.context = context;
        this.listener = listener;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.of("https://backend.example/app/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);

        // The pattern pads day and month to two digits and adds a four-digit year, all joined by
        // hyphens. The fifth day of the third month is sent starting 05-03-.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String strDate = df.format(date.getTime());

        Call<ResponseWrapper<List<Appointment>>> call = backendAPI.getAppointments(token, strDate);
        call.enqueue(this);
    }

    public void getRequestCountAsync(final Context context, String token, IBackendListener<Integer> countListener){
        this.countListener = countListener;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.of("https://backend.example/app/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);

        Call<ResponseWrapper<Integer>> call = backendAPI.getRequestCount(token);
        call.enqueue(new Callback<ResponseWrapper<Integer>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<Integer>> call, Response<ResponseWrapper<Integer>> response) {
                // Only an exact 200 counts as success here. Any other code, including another 2xx
                // such as 201, gives the listener null.
                if (response.code() != 200)
                    AppointmentRequests.this.countListener.onResponse(null);
                else
                    AppointmentRequests.this.countListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResponseWrapper<Integer>> call, Throwable t) {
                GeneralUtils.logoff(context, 2);
                AppointmentRequests.this.countListener.onResponse(null);
            }
        });
    }

    @Override
    public void onResponse(Call<ResponseWrapper<List<Appointment>>> call, Response<ResponseWrapper<List<Appointment>>> response) {
        try {
            // isSuccessful accepts every 2xx code, unlike the count query's check for exactly 200.
            if (response == null || response.isSuccessful() == false){
                throw new Exception();
            }
            listener.onResponse(response.body());
        }catch (Exception e){
            listener.onResponse(null);
        }
    }

    @Override
    public void onFailure(Call<ResponseWrapper<List<Appointment>>> call, Throwable t) {
        listener.onResponse(null);

        // This runs after the listener has been told, and it uses the context stored by
        // getAppointmentsAsync.
        GeneralUtils.logoff(context, 3);
    }
}
