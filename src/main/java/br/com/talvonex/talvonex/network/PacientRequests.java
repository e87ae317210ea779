/*
 * Fetches the patient list for a token and hands the wrapped result to a listener stored in a
 * field, with this object as the Retrofit callback. The client has 180-second connect, write and
 * read timeouts and logs nothing.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.Pacient;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PacientRequests implements Callback<ResponseWrapper<List<Pacient>>> {

    private IBackendListener<List<Pacient>> listener;

    public void getPacientsAsync(Context context, String token, IBackendListener<List<Pacient>> listener) {

        this.listener = listener;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        // No JSONDebug here, so the NONE-level interceptor is the only logging.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.of("https://clinic-backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<List<Pacient>>> call = backendAPI.getPacients(token);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<List<Pacient>>> call, Response<ResponseWrapper<List<Pacient>>> response) {
        // body() is null when the reply is not 2xx.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<List<Pacient>>> call, Throwable t) {
        // Failures also yield null, so the listener cannot tell a network failure from an HTTP
        // error. No logoff runs here, unlike in MatchingRequests and ObservationsRequests.
        listener.onResponse(null);
    }
}
