/*
 * Loads one of two reason lists from the backend, chosen by which getter runs, and hands the list
 * to a listener. Each getter stores the listener and context, builds a Retrofit instance, and
 * enqueues its call with this object as the shared callback. Both getters therefore end in the
 * same onResponse and onFailure, and calls on one instance must not overlap.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.utils.GeneralUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReasonsRequests implements Callback<ResponseWrapper<List<Reason>>> {

    private IBackendListener<List<Reason>> listener;
    /**
     * Kept only so onFailure can pass it to logoff; the caller's context stays referenced until
     * the reply arrives.
     */
    private Context context;

    public void getReasonsAppointment(Context context, IBackendListener<List<Reason>> listener) {

        this.listener = listener;
        this.context = context;

        // No custom client is set, so OkHttp's default 10 s timeouts apply; nothing is logged.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BackendUrl.of("https://backend.example/app/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<List<Reason>>> call =
                backendAPI.getReasonsAppointment();
        call.enqueue(this);
    }

    /**
     * Identical to getReasonsAppointment except that it calls getReasonsParalyze on the API.
     */
    public void getReasonsParalyze(Context context, IBackendListener<List<Reason>> listener) {

        this.listener = listener;
        this.context = context;

        Retrofit retrofit = new Retrofit.Builder().baseUrl(BackendUrl.of("https://backend.example/app/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);
        Call<ResponseWrapper<List<Reason>>> call =
                backendAPI.getReasonsParalyze();
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<List<Reason>>> call, Response<ResponseWrapper<List<Reason>>> response) {

        // 2xx replies reach the listener with their body; any other status gives null.
        if (response.isSuccessful()) {

            listener.onResponse(response.body());
        } else {

            listener.onResponse(null);
        }
    }

    @Override
    public void onFailure(Call<ResponseWrapper<List<Reason>>> call, Throwable t) {

        // The listener is told first, then logoff runs with the context the getter saved and code
        // 14.
        listener.onResponse(null);

        GeneralUtils.logoff(context, 14);
    }
}
