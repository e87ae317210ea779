/*
 * Asks the backend whether this app version is accepted and passes the Boolean reply to the
 * listener given at construction. validateAppVersion builds its own client and Retrofit proxy,
 * sends a literal version string with the platform name, and enqueues the call with this object as
 * the callback.
 */
package br.com.talvonex.talvonex.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfiguracaoAppRequests implements Callback<ResponseWrapper<Boolean>> {

    /**
     * This field is final and set once, so, unlike in the other request classes, every call on an
     * instance reports to the same listener.
     */
    private final IBackendListener<Boolean> listener;

    public ConfiguracaoAppRequests(IBackendListener<Boolean> listener) {
        this.listener = listener;
    }

    public void validateAppVersion() {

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

        Call<ResponseWrapper<Boolean>> call = backendAPI.validateAppVersion("1.7.4", "Android");

        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<Boolean>> call, Response<ResponseWrapper<Boolean>> response) {
        // A non-2xx reply has a null body, so the listener gets null for it, the same as on a
        // network failure.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {
        listener.onResponse(null);
    }
}
