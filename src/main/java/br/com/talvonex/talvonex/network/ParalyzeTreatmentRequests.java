/*
 * Sends one treatment-pause request to the backend as an asynchronous call and hands the reply to
 * a listener the caller supplies. paralyzeTreatment stores the listener, builds a client with
 * 180-second timeouts and a Retrofit instance, then enqueues the call with this object as its
 * callback, so onResponse and onFailure later read the stored listener.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.ParalyzeTreatment;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ParalyzeTreatmentRequests implements Callback<ResponseWrapper<String>> {

    /**
     * Set by paralyzeTreatment and read only by the callbacks. A second call on the same instance
     * before the first reply arrives sends both replies to the newer listener.
     */
    private IBackendListener<String> listener;

    public void paralyzeTreatment(Context context,
                                  String token,
                                  ParalyzeTreatment treatmentParalysis,
                                  IBackendListener<String> listener) {

        this.listener = listener;

         HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient client =
                    new OkHttpClient.Builder()
                            .connectTimeout(180, TimeUnit.SECONDS)
                            .writeTimeout(180,TimeUnit.SECONDS)
                            .readTimeout(180,TimeUnit.SECONDS)
                            .addInterceptor(logging)
                            .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.of("https://backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<String>> call =
                backendAPI.paralyzeTreatment(token, treatmentParalysis);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<String>> call,
                           Response<ResponseWrapper<String>> response) {

        // The status is not checked; for a non-2xx reply Retrofit's body() is null, so the
        // listener gets null then too.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {

        // A transport failure, such as a timeout, also reaches the listener as null, so callers
        // cannot tell it apart from an error status.
        listener.onResponse(null);
    }
}
