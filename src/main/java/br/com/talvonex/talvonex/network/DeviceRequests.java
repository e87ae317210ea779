/*
 * Registers this device with the backend, sending the Android ID, a push token, the platform name
 * and a fixed true flag. persistDevice builds a one-off client and Retrofit proxy and enqueues the
 * call with this object as the callback. There is no listener, so the caller never learns the
 * outcome. A reply without a body is only logged, and a network failure passes the stored context
 * and 1 to GeneralUtils.logoff.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import br.com.talvonex.talvonex.utils.GeneralUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeviceRequests implements Callback<ResponseWrapper<String>> {
    private Context context;

    public DeviceRequests() {
    }

    public void persistDevice(Context context, String token, String pushToken){
        this.context = context;

        // ANDROID_ID is read from the system's secure settings through the context's content
        // resolver and sent as the device identifier.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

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

        Call<ResponseWrapper<String>> call = backendAPI.postRegisterDevice(token, androidId, pushToken, "android", true);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseWrapper<String>> call, Response<ResponseWrapper<String>> response) {
        // Retrofit gives a null body for a non-2xx status, and only then is the error body read.
        if (response.body() == null) {
            try {
                // Reading the error body as a string can throw IOException, which is caught and
                // printed instead of being thrown.
                Log.e("API ERROR", response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {
        ResponseWrapper<String> responseWrapper = new ResponseWrapper<>();
        responseWrapper.setSuccess(false);
        responseWrapper.setMessage(t.getMessage());

        GeneralUtils.logoff(context, 1);
    }
}
