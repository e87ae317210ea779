/*
 * Fetches a patient's service-frequency list from the backend asynchronously and passes the result
 * to a listener. listPatientServiceFrequency records the listener in a field, builds a client and
 * a Retrofit instance, and enqueues the call with this object as callback. The field must keep
 * that listener until the reply arrives, so calls on one instance must not overlap.
 */
package br.com.talvonex.talvonex.network;

import br.com.talvonex.talvonex.models.PatientServiceFrequency;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PatientAppointmentFrequencyRequests implements Callback<ResponseWrapper<List<PatientServiceFrequency>>> {

    private IBackendListener<List<PatientServiceFrequency>> listener;

    public void listPatientServiceFrequency(String token, int patientId, IBackendListener<List<PatientServiceFrequency>> listener) {

        this.listener = listener;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At NONE level, no call writes its headers or bodies (token, patient data) to the log.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connect, write and read may each wait up to 180 seconds, so a stalled server can keep
        // the listener waiting minutes before onFailure runs.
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
        Call<ResponseWrapper<List<PatientServiceFrequency>>> call =
                backendAPI.listPatientServiceFrequency(token, patientId);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<List<PatientServiceFrequency>>> call,
                           Response<ResponseWrapper<List<PatientServiceFrequency>>> response) {

        // The status is not checked: a non-2xx reply gives a null body from Retrofit, which the
        // listener receives as null.
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper<List<PatientServiceFrequency>>> call, Throwable t) {

        // A transport failure also yields null, so the listener sees the same value for an error
        // status and for a failed call.
        listener.onResponse(null);
    }
}
