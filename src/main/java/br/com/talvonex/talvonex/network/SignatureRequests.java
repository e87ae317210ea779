/*
 * Uploads a base64-encoded signature for an appointment in one asynchronous call and reports the
 * outcome to a listener. persistSignature stores the listener and context, builds a client with
 * 180-second timeouts and a Retrofit instance, and enqueues the call with this object as callback.
 * The callbacks later read those stored fields, so calls on one instance must not overlap.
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

public class SignatureRequests implements Callback<ResponseWrapper<String>> {

    private IBackendListener<String> listener;
    /**
     * Kept from persistSignature until onFailure needs it for logoff.
     */
    private Context context;

    public void persistSignature(Context context,
                                 String token,
                                 int appointmentId,
                                 String base64Signature,
                                 IBackendListener<String> listener) {

        this.listener = listener;
        this.context = context;

        // At NONE level, neither the token nor the base64 signature is written to the log.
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
                backendAPI.postSignature(token, appointmentId, base64Signature);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<String>> call,
                           Response<ResponseWrapper<String>> response) {

        // The status is not checked. Retrofit then gives a null body for a non-2xx reply, so the
        // listener gets null rather than a wrapper.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {

        // On a transport failure the listener gets a wrapper with success false and the
        // exception's message.
        ResponseWrapper<String> responseWrapper = new ResponseWrapper<>();
        responseWrapper.setSuccess(false);
        // getMessage() may itself return null, so the listener must not assume a message is
        // present.
        responseWrapper.setMessage(t.getMessage());
        listener.onResponse(responseWrapper);

        // Runs after the listener has been told, with the context saved by persistSignature and
        // code 4.
        GeneralUtils.logoff(context, 4);
    }
}
