/*
 * Sends a check-in, a check-out or a reschedule-button availability query for one appointment and
 * reports the backend's string reply. All three methods share one callback pair and the listener
 * and context fields. Each method stores its listener before enqueuing, so an instance should
 * carry one request at a time. Each call builds its own OkHttp client, with 180-second timeouts
 * and logging set to NONE, plus its own Retrofit proxy. The listener can tell three outcomes
 * apart: a parsed wrapper, null for a non-2xx reply, or a success-false wrapper when the request
 * never completes.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CheckinRequests implements Callback<ResponseWrapper<String>> {
    /**
     * Each of the three request methods replaces this, and the callback methods read whatever was
     * stored last.
     */
    private IBackendListener<String> listener;
    private Context context;

    public CheckinRequests() {
    }

    /**
     * Latitude, longitude and motivoDistancia arrive as strings and are forwarded unchanged. Only
     * the check-in time is converted here.
     */
    public void doCheckin(final Context context, String token, int appointmentId, Calendar checkin, String latitude, String longitude, String motivoDistancia, IBackendListener<String> listener){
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

        // HH is the 24-hour clock, so a check-in at 2:07:09 in the afternoon is sent as 14:07:09
        // after the slash-separated day, month and year. This differs from the hyphenated day
        // format used by the appointment queries.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        String sCheckin = df.format(checkin.getTime());
        Call<ResponseWrapper<String>> call = backendAPI.postCheckin(token, appointmentId, sCheckin, latitude, longitude, motivoDistancia);
        call.enqueue(this);
    }

    /**
     * Unlike doCheckin, the checkout time arrives as the ready-made string data and is sent
     * without formatting, so the caller is responsible for its format.
     */
    public void doCheckout(final Context context, String token, int appointmentId, String data, String latitude, String longitude, String nome, String relacionamento, String assinatura, String motivoDistancia, IBackendListener<String> listener){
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

        // The arguments go in a different order from this method's parameters: nome,
        // relacionamento and assinatura come before latitude and longitude. Keep this order when
        // editing.
        Call<ResponseWrapper<String>> call = backendAPI.postCheckout(token, appointmentId, data, nome, relacionamento, assinatura, latitude, longitude, motivoDistancia);
        call.enqueue(this);
    }

    /**
     * The reply has the same String type as check-in and check-out, so it goes through the same
     * onResponse and onFailure handling.
     */
    public void checkAvailabilityOfRescheduleButtons(final Context context, String token, int appointmentId, IBackendListener<String> listener){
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

        Call<ResponseWrapper<String>> call = backendAPI.checkAvailabilityOfRescheduleButtons(token, appointmentId);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
        // Retrofit leaves the body null for non-2xx statuses, so the listener gets null there
        // rather than a failure wrapper.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
        ResponseWrapper<String> responseWrapper = new ResponseWrapper<>();
        responseWrapper.setSuccess(false);
        responseWrapper.setMessage(t.getMessage());

        responseWrapper = new ResponseWrapper<>();
        responseWrapper.setSuccess(false);
        // Whatever the cause of the failure, the listener always receives success false with this
        // fixed connection message.
        responseWrapper.setMessage("Sem conexão com a internet");
        listener.onResponse(responseWrapper);
    }
}
