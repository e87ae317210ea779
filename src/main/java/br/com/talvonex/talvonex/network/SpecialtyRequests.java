/*
 * Fetches the specialties for a token, or the service types of one specialty by id, over Retrofit,
 * and passes the decoded envelope to a listener. Each call builds its own OkHttpClient with
 * 180-second timeouts and its own Retrofit on the base URL that BackendUrl.of resolves, then
 * enqueues the call so the answer arrives asynchronously. Specialty answers come back through this
 * class's own onResponse and onFailure, which read the listener field; service-type answers go
 * through an anonymous callback that reads subListener.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.Specialty;
import br.com.talvonex.talvonex.models.SubSpecialty;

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
 * Specialties and their service types. The listener gets null on a non-2xx reply or a transport
 * failure.
 */
public class SpecialtyRequests implements Callback<ResponseWrapper<List<Specialty>>> {

    /**
     * Set by each getSpecialtiesAsync call and read only when its answer arrives, so the reply
     * goes to whichever listener the latest call on this instance stored; subListener works the
     * same way for service types.
     */
    private IBackendListener<List<Specialty>> listener;
    private IBackendListener<List<SubSpecialty>> subListener;

    public void getSpecialtiesAsync(Context context, String token, IBackendListener<List<Specialty>> listener) {

        this.listener = listener;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        // JSONDebug.addToRetrofit gets the builder before the base URL, client and Gson converter
        // are set; the converter turns the body into a ResponseWrapper holding the list.
        Retrofit retrofit = JSONDebug.addToRetrofit(new Retrofit.Builder())
                .baseUrl(BackendUrl.of("https://backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<List<Specialty>>> call = backendAPI.getSpecialties(token);
        // enqueue returns at once; Retrofit on Android calls onResponse or onFailure later on the
        // main thread.
        call.enqueue(this);
    }

    public void getSubSpecialtiesAsync(Context context, int specialtyId, IBackendListener<List<SubSpecialty>> subListener) {

        this.subListener = subListener;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        Retrofit retrofit = JSONDebug.addToRetrofit(new Retrofit.Builder())
                .baseUrl(BackendUrl.of("https://backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<List<SubSpecialty>>> call = backendAPI.getSubSpecialty(specialtyId);
        // An anonymous callback keeps the service types away from this class's specialty
        // onResponse.
        call.enqueue(new Callback<ResponseWrapper<List<SubSpecialty>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<SubSpecialty>>> call, Response<ResponseWrapper<List<SubSpecialty>>> response) {
                // body() is the decoded envelope on a 2xx reply; checking Success and reading the
                // list are left to the listener.
                SpecialtyRequests.this.subListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<SubSpecialty>>> call, Throwable t) {
                SpecialtyRequests.this.subListener.onResponse(null);
            }
        });
    }

    @Override
    public void onResponse(Call<ResponseWrapper<List<Specialty>>> call, Response<ResponseWrapper<List<Specialty>>> response) {
        // Same hand-off as the service-type callback: the whole envelope, or null when body() has
        // none.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<List<Specialty>>> call, Throwable t) {
        listener.onResponse(null);
    }
}
