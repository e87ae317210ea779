/*
 * Fetches a patient's address list from the backend and hands the unwrapped result to a
 * caller-supplied listener. getAddressesAsync stores the listener, builds a new OkHttp client and
 * Retrofit proxy for each call, and enqueues the request with this object as the callback, so
 * onResponse or onFailure later reads the stored listener.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.Address;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddressRequests implements Callback<ResponseWrapper<List<Address>>> {
    /**
     * Every getAddressesAsync call overwrites this, so an instance handles one request at a time.
     * A reply to an earlier call goes to whichever listener was stored last.
     */
    private IBackendListener<List<Address>> listener;
    private Context context;

    public AddressRequests() {
    }

    public void getAddressesAsync(int patientId, IBackendListener<List<Address>> listener, Context context){
        this.listener = listener;
        this.context = context;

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

        Call<ResponseWrapper<List<Address>>> call = backendAPI.getAddresses(patientId);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {
        // Retrofit leaves the body null for a non-2xx status, so the listener gets null both here
        // and on a network failure.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
        listener.onResponse(null);
    }
}
