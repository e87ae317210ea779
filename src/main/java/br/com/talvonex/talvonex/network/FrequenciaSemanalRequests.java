/*
 * Requests frequency indications for a patient, service and specialty and forwards the wrapped
 * list to a listener. requestFrequencyIndication stores the listener, builds a client with
 * 180-second timeouts and logging set to NONE, and wraps it in a Retrofit proxy. It then enqueues
 * the call with this object as the callback.
 */
package br.com.talvonex.talvonex.network;

import br.com.talvonex.talvonex.models.FrequencyIndication;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches frequency indications for a patient, service and specialty. The latest call's listener
 * receives the reply.
 */
public class FrequenciaSemanalRequests implements Callback<ResponseWrapper<List<FrequencyIndication>>> {

    private IBackendListener<List<FrequencyIndication>> listener;

    /**
     * The three boxed ids go straight into the API call as given. The token is sent as it is, with
     * no Bearer prefix, unlike the financial history request.
     */
    public void requestFrequencyIndication(String token, Integer patientId, Integer serviceId, Integer specialtyId, final IBackendListener<List<FrequencyIndication>> listener) {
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

        Call<ResponseWrapper<List<FrequencyIndication>>> call = backendAPI.requestFrequencyIndication(token, patientId, serviceId, specialtyId);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<List<FrequencyIndication>>> call, Response<ResponseWrapper<List<FrequencyIndication>>> response) {
        // The body is null for a non-2xx status, so the listener sees null for HTTP errors as well
        // as for the network failures handled below.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<List<FrequencyIndication>>> call, Throwable t) {
        listener.onResponse(null);
    }
}
