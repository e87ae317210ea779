/*
 * Asks the backend whether an appointment is still open and always gives the listener a non-null
 * wrapper. hasOpenAppointment stores the context and listener, builds a new client and Retrofit
 * proxy, and enqueues the call with this object as the callback. A reply with a body is passed
 * through. A reply without a body is replaced by a wrapper carrying a fixed message. A network
 * failure produces a success-false wrapper whose message comes from string resources.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HasOpenAppointmentRequests implements Callback<ResponseWrapper> {
    /**
     * This field is typed for String replies but is assigned from the raw listener parameter, so
     * the compiler does not check what the listener actually expects.
     */
    private IBackendListener<String> listener;
    private Context context;

    public HasOpenAppointmentRequests() {
    }

    public void hasOpenAppointment (Context context, String token, int appointmentId, IBackendListener listener) {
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

        Call<ResponseWrapper> call = backendAPI.hasOpenAppointment(token, appointmentId);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
        ResponseWrapper responseWrapper = new ResponseWrapper<>();
        // Only the response field is set here; success and message are left untouched.
        responseWrapper.setResponse("Esse atendimento já foi realizado!");

        listener.onResponse(response.body() != null ? response.body() : responseWrapper);
    }

    @Override
    public void onFailure(Call<ResponseWrapper> call, Throwable t) {
        ResponseWrapper<String> responseWrapper = new ResponseWrapper<>();
            responseWrapper.setSuccess(false);
            responseWrapper.setMessage(t.getMessage());

        responseWrapper = new ResponseWrapper<>();
            responseWrapper.setSuccess(false);
            // Reading the string resource needs the context stored by hasOpenAppointment, so that
            // method must run before this callback can.
            responseWrapper.setMessage(context.getResources().getString(R.string.internet_error));

        listener.onResponse(responseWrapper);
    }
}
