/*
 * Sends login and password-reset requests and relays each reply to a listener. Every call builds
 * its own OkHttp client with 180-second timeouts and a fresh Retrofit instance, stores the
 * listener in a field, and enqueues this object as the callback, so on Android Retrofit runs
 * onResponse or onFailure on the main thread. Because the listener lives in one field, a second
 * call made before the first completes sends both results to the newer listener.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginRequests implements Callback<ResponseWrapper<String>>{

    private IBackendListener<String> listener;
    private Context context;

    public void doLogin(Context context, String username, String password, IBackendListener<String> listener) {

        this.context = context;
        this.listener = listener;

        // Request bodies are not logged here so the password stays out of the log
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Connect, write and read each get 180 seconds, so a stalled server can delay onFailure by
        // up to that long in each phase.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        // The client() call below replaces the body-logging client that JSONDebug installs, so
        // only the BASIC interceptor is in effect.
        Retrofit retrofit = JSONDebug.addToRetrofit(new Retrofit.Builder())
                .baseUrl(BackendUrl.of("https://clinic-backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);

        Call<ResponseWrapper<String>> call = backendAPI.postLogin(username, password);
        call.enqueue(this);
    }

    public void doResetPassword(Context context, String cpf, IBackendListener<String> listener) {
        this.listener = listener;
        this.context = context;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        // The base ends in Login/, so EsqueciSenha resolves under it, whereas login resolves under
        // app/.
        Retrofit retrofit = JSONDebug.addToRetrofit(new Retrofit.Builder())
                .baseUrl(BackendUrl.of("https://clinic-backend.example/Login/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<String>> call = backendAPI.getResetPassword(cpf);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
        // body() is null for a non-2xx response, so in that case the listener gets null exactly as
        // it does on failure.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
        // Network and decoding failures reach the listener as null, with no message.
        listener.onResponse(null);
    }

}
