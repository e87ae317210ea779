/*
 * Adds an OkHttp client that logs full request and response bodies to a Retrofit builder.
 */
package br.com.talvonex.talvonex.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class JSONDebug {

    public static Retrofit.Builder addToRetrofit(Retrofit.Builder builder) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A later client() call on the returned builder replaces this client.
        return builder.client(new OkHttpClient.Builder().addInterceptor(logging).build());
    }
}
