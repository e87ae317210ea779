/*
 * Updates a patient service-frequency record on the backend in one asynchronous call and hands the
 * Boolean-typed wrapped reply to a listener. updatePatientServiceFrequency stores the listener,
 * builds a client with 180-second timeouts and a Retrofit instance, and enqueues the call with
 * this object as callback; both callbacks read that stored listener.
 */
package br.com.talvonex.talvonex.network;

import br.com.talvonex.talvonex.models.PatientServiceFrequency;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PatientServiceFrequencyUpdateRequest implements Callback<ResponseWrapper<Boolean>> {

    private IBackendListener<Boolean> listener;

    public void updatePatientServiceFrequency(String token, PatientServiceFrequency patientServiceFrequency, IBackendListener<Boolean> listener) {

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
        Call<ResponseWrapper<Boolean>> call =
                backendAPI.updatePatientServiceFrequency(token, patientServiceFrequency);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<Boolean>> call,
                           Response<ResponseWrapper<Boolean>> response) {

        // Non-2xx replies have a null body in Retrofit, so the listener gets null for them.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {

        // Transport failures instead give a wrapper with success set to false. The listener
        // therefore sees two shapes of failure, null or success false, and must handle both.
        ResponseWrapper<Boolean> responseWrapper = new ResponseWrapper<>();
        responseWrapper.setSuccess(false);
        listener.onResponse(responseWrapper);
    }
}
