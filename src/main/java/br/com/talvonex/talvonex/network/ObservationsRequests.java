/*
 * Posts an observation string for an appointment ID and forwards the result to a listener kept in
 * a field. Each call builds a new OkHttp client with 180-second timeouts and a Retrofit instance
 * without JSONDebug, then enqueues this object as the callback. If calls overlap, both results go
 * to the most recent listener. On failure the listener gets a failed wrapper before logoff runs.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.utils.GeneralUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ObservationsRequests implements Callback<ResponseWrapper<String>> {

    private IBackendListener<String> listener;
    private Context context;

    /**
     * id is sent as atendimentoID and observation as observacoes; the callback methods read the
     * listener field, not this parameter.
     */
    public void persistObservation(Context context, String token, int id, String observation, final IBackendListener<String> listener) {
        this.listener = listener;
        this.context = context;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();


        // Nothing is logged, so the observation text stays out of the log.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.of("https://clinic-backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<String>> call = backendAPI.postObservation(token,id,observation);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
        // body() is null for a non-2xx reply, and no logoff runs on that path, unlike onFailure.
        listener.onResponse(response.body());
    }

    /**
     * On failure the listener gets success false with the failure's message. Logoff then runs
     * with code 5.
     */
    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {

        ResponseWrapper<String> body = new ResponseWrapper<String>();
        body.setSuccess(false);
        body.setMessage(t.getMessage());
        listener.onResponse(body);
        GeneralUtils.logoff(context, 5);
    }
}
