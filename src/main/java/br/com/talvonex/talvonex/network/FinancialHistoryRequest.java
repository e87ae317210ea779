/*
 * Fetches the financial history for one date and reports it through a listener with separate
 * success and error callbacks. Unlike the ResponseWrapper-based requests, the body is parsed
 * straight into FinancialHistory, and the token is sent with a Bearer prefix.
 */
package br.com.talvonex.talvonex.network;

import br.com.talvonex.talvonex.models.FinancialHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FinancialHistoryRequest implements Callback<FinancialHistory> {

    /**
     * Each getFinancialHistory call sets this, and the callbacks use the value stored last.
     */
    private ISimpleBackendListener<FinancialHistory> listener;

    public void getFinancialHistory(String token, Date date, ISimpleBackendListener<FinancialHistory> listener){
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

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The Date is formatted directly, with two-digit day and month and a four-digit year
        // joined by hyphens, in the device's default locale.
        String strDate = df.format(date);

        // String.format turns a token abc into "Bearer abc". A null token becomes "Bearer null".
        Call<FinancialHistory> call = backendAPI.getFinancialHistory(String.format("Bearer %s", token), strDate);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<FinancialHistory> call, Response<FinancialHistory> response) {
        // Any non-2xx status leads to onError with a fixed coded message, so the server's error
        // body never reaches the listener.
        if (response == null || response.isSuccessful() == false)
            listener.onError("Erro desconhecido. Cod.9236746");
        else
            listener.onResponse(response.body());
    }

    @Override
    public void onFailure(Call<FinancialHistory> call, Throwable t) {
        // getLocalizedMessage can return null for a Throwable without a message, and that null is
        // passed on.
        listener.onError(t.getLocalizedMessage());
    }
}
