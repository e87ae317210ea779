/*
 * Creates or updates a patient service-frequency record on the backend and reports the
 * Boolean-typed wrapped reply to a listener. Both public methods store the listener, build a
 * client with 180-second timeouts and a Retrofit instance, and enqueue their call with this object
 * as callback. They differ only in the API method they invoke. Because they share one listener
 * field, a second call before the first reply sends both replies to the latest listener.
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

public class PatientServiceFrequencyCreateRequest implements Callback<ResponseWrapper<Boolean>> {

    private IBackendListener<Boolean> listener;

    public void createPatientServiceFrequency(String token, PatientServiceFrequency patientServiceFrequency, IBackendListener<Boolean> listener) {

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
                backendAPI.createPatientServiceFrequency(token, patientServiceFrequency);
        call.enqueue(this);
    }

    /**
     * Follows the same path as createPatientServiceFrequency, but sends the record through
     * updatePatientServiceFrequency on the API.
     */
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

        // For a non-2xx status Retrofit's body() is null, so the listener gets null here. A
        // transport failure instead gives a non-null wrapper, so callers must check for both
        // shapes.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<Boolean>> call, Throwable t) {

        // On a failed call the listener gets a fresh wrapper rather than null, so it can read
        // success as false. The wrapper's other fields stay as its no-argument constructor leaves
        // them.
        ResponseWrapper<Boolean> responseWrapper = new ResponseWrapper<>();
        responseWrapper.setSuccess(false);
        listener.onResponse(responseWrapper);
    }
}
