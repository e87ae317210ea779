/*
 * Accepts, rejects, lists and validates appointment requests, and each call builds its own OkHttp
 * client and Retrofit instance with 180-second timeouts. Accept and reject share this object's
 * Callback methods and the single listener field, so their results go to whichever listener was
 * set last. Listing and validation use anonymous callbacks that read their own listener fields.
 * Every failure path notifies the listener and then calls GeneralUtils.logoff with its own code.
 * List and validate hand the listener null on failure, while accept and reject hand it a failed
 * ResponseWrapper.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.AppointmentRequest;
import br.com.talvonex.talvonex.models.AppointmentRequestsWrapper;
import br.com.talvonex.talvonex.utils.GeneralUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MatchingRequests implements Callback<ResponseWrapper<String>> {

    private IBackendListener<String> listener;
    /**
     * Each listener field is overwritten by its method on every call, and the callbacks read the
     * field when the call completes, not the value that was passed in.
     */
    private IBackendListener<AppointmentRequestsWrapper> listListener;
    private IBackendListener<AppointmentRequest> validationListener;
    private Context context;

    /**
     * The reply arrives through this class's onResponse or onFailure, shared with rejectRequest.
     */
    public void acceptRequest(Context context, String token, int id, String scheduleTo, IBackendListener<String> listener) {

        this.listener = listener;

        this.context = context;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();


        // The accept and reject requests skip JSONDebug, so only this client's interceptor applies,
        // and it logs nothing.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.of("https://clinic-backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<String>> call = backendAPI.postAcceptRequest(token,id,scheduleTo);
        call.enqueue(this);
    }

    /**
     * Same client setup as acceptRequest; only the endpoint and its two fields differ.
     */
    public void rejectRequest(Context context, String token, int id, IBackendListener<String> listener) {

        this.listener = listener;

        this.context = context;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.of("https://clinic-backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<String>> call = backendAPI.postRejectRequest(token,id);
        call.enqueue(this);
    }

    /**
     * context is not stored in the field here; the anonymous callback captures the parameter,
     * which is why it is final.
     */
    public void listRequests(final Context context, String token, IBackendListener<AppointmentRequestsWrapper> listListener) {
        this.listListener = listListener;


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        // The client() call below replaces the client that JSONDebug installs, so the NONE-level
        // interceptor is the one in effect.
        Retrofit retrofit = JSONDebug.addToRetrofit(new Retrofit.Builder())
                .baseUrl(BackendUrl.of("https://clinic-backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<AppointmentRequestsWrapper>> call = backendAPI.getAppointmentRequests(token);
        call.enqueue(new Callback<ResponseWrapper<AppointmentRequestsWrapper>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AppointmentRequestsWrapper>> call, Response<ResponseWrapper<AppointmentRequestsWrapper>> response) {
                // listListener is read at completion, so if listRequests is called again before
                // this call finishes, both results go to the newer listener.
                MatchingRequests.this.listListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResponseWrapper<AppointmentRequestsWrapper>> call, Throwable t) {
                MatchingRequests.this.listListener.onResponse(null);
                // Runs after the listener has received null, so the listener sees the failure
                // before logoff.
                GeneralUtils.logoff(context, 6);
            }
        });
    }

    public void validateRequest(final Context context, String token, int id, IBackendListener<AppointmentRequest> validationListener) {
        this.validationListener = validationListener;
        // Writing the shared field also changes the context that the accept and reject onFailure
        // use if they fire afterwards.
        this.context = context;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        Retrofit retrofit = JSONDebug.addToRetrofit(new Retrofit.Builder())
                .baseUrl(BackendUrl.of("https://clinic-backend.example/app/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<AppointmentRequest>> call = backendAPI.validateAppointmentRequests(token,id);
        call.enqueue(new Callback<ResponseWrapper<AppointmentRequest>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<AppointmentRequest>> call, Response<ResponseWrapper<AppointmentRequest>> response) {
                MatchingRequests.this.validationListener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResponseWrapper<AppointmentRequest>> call, Throwable t) {
                MatchingRequests.this.validationListener.onResponse(null);
                // Uses the captured parameter, not the field, so a later call's context does not
                // change this logoff.
                GeneralUtils.logoff(context, 7);
            }
        });
    }

    @Override
    public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
        // body() is null for a non-2xx reply, and unlike onFailure, no logoff runs on that path.
        listener.onResponse(response.body());
    }

    /**
     * When accept or reject fails, the listener gets success false with the failure's message.
     * Logoff then runs with code 8, using the context from the latest call.
     */
    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
        ResponseWrapper<String> body = new ResponseWrapper<String>();
        body.setSuccess(false);
        body.setMessage(t.getMessage());
        listener.onResponse(body);
        GeneralUtils.logoff(context, 8);
    }
}
