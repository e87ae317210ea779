package br.com.talvonex.talvonex.network;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks whether a position is close enough to the appointment's address. In range, the message is
 * "Distância dentro do limite". Uses a raw ResponseWrapper and a raw listener, like
 * HasOpenAppointmentRequests. The listener gets null on a non-2xx reply or a transport failure.
 */
public class VerifyDistanceRequests implements Callback<ResponseWrapper> {
    private IBackendListener listener;
    private Context context;

    public VerifyDistanceRequests() {
    }

    public void verifyDistance(Context context, String token, LatLng latLng, int appointmentId, IBackendListener listener) {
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

        Retrofit retrofit = JSONDebug.addToRetrofit(new Retrofit.Builder())
                .baseUrl(BackendUrl.of("https://backend.example/app/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        IBackendAPI backendAPI = retrofit.create(IBackendAPI.class);

        // The coordinates go into the path as plain decimals with a '.' whatever the device
        // language, e.g. "-23.561414".
        String latitude = String.format(Locale.ROOT, "%.6f", latLng.latitude);
        String longitude = String.format(Locale.ROOT, "%.6f", latLng.longitude);

        Call<ResponseWrapper> call = backendAPI.verifyDistance(token, latitude, longitude, appointmentId);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
        listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<ResponseWrapper> call, Throwable t) {
        listener.onResponse(null);
    }
}
