/*
 * Sends the scheduling actions to the backend, each as one asynchronous Retrofit call whose result
 * reaches a listener the caller supplies. Every public method builds its own client with
 * 180-second timeouts and a Retrofit instance, stores its listener in a field, and enqueues the
 * call. The String-typed requests use this object as their callback and share the listener and
 * context fields. The list-typed requests use anonymous callbacks that read their own listener
 * field. On every path a non-2xx reply gives the listener null, and a transport failure gives null
 * followed by logoff.
 */
package br.com.talvonex.talvonex.network;

import android.content.Context;

import br.com.talvonex.talvonex.models.AppointmentResult;
import br.com.talvonex.talvonex.models.DayScheduleCount;
import br.com.talvonex.talvonex.models.Reason;
import br.com.talvonex.talvonex.utils.GeneralUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Callback type covers only the String replies of postNotRescheduleAsync and both
 * postCancelAsync forms. Other reply types go through anonymous callbacks, which is why the class
 * has four listener fields.
 */
public class ScheduleRequests implements Callback<ResponseWrapper<String>> {

    /**
     * Target of the shared onResponse and onFailure, written by postNotRescheduleAsync and both
     * postCancelAsync forms. A second such call before the first reply sends both replies to the
     * newer listener.
     */
    private IBackendListener<String> listener;
    /**
     * Written only by getReasonsAsync and read only by its anonymous callback.
     */
    private IBackendListener<List<Reason>> listListener;
    /**
     * Written only by getMonthAppointmentCountAsync and read only by its anonymous callback.
     */
    private IBackendListener<List<DayScheduleCount>> dayCountListener;
    /**
     * Read by the anonymous callbacks when the reply lands, not when the call is made, so it
     * reports to whichever listener was stored last.
     */
    private IBackendListener<List<AppointmentResult>> newListener;
    /**
     * Set only by the String-typed methods and read only by the shared onFailure. The anonymous
     * callbacks instead use their own method's context parameter.
     */
    private Context context;

    /**
     * Passes every argument unchanged into the postNewAppointment request. Nothing here checks the
     * date, time, recurrence count or weekday times, so empty or odd values reach the API as
     * given.
     */
    public void postScheduleAsync(Context context,
                                  String token,
                                  int addressId,
                                  int serviceTypeId,
                                  String date,
                                  String time,
                                  boolean periodic,
                                  int recurrenceWeeks,
                                  String mondayTime,
                                  String tuesdayTime,
                                  String wednesdayTime,
                                  String thursdayTime,
                                  String fridayTime,
                                  String saturdayTime,
                                  String sundayTime,
                                  IBackendListener<List<AppointmentResult>> listener) {

        // Stored in the field rather than captured, so the callback below reports to the listener
        // in place when the reply arrives.
        this.newListener = listener;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connect, write and read may each take up to 180 seconds before onFailure fires, so the
        // listener can wait a long time on a stalled server.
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
        Call<ResponseWrapper<List<AppointmentResult>>> call =
                backendAPI.postNewAppointment(token,
                        addressId,
                        serviceTypeId,
                        date,
                        time,
                        periodic,
                        recurrenceWeeks,
                        mondayTime,
                        tuesdayTime,
                        wednesdayTime,
                        thursdayTime,
                        fridayTime,
                        saturdayTime,
                        sundayTime);
        // An anonymous callback is needed because this reply type differs from the String type the
        // class itself implements Callback for.
        call.enqueue(new Callback<ResponseWrapper<List<AppointmentResult>>>() {

            @Override
            public void onResponse(Call<ResponseWrapper<List<AppointmentResult>>> call,
                                   Response<ResponseWrapper<List<AppointmentResult>>> response) {

                // For a non-2xx status, newListener gets null.
                if (response.isSuccessful()) {

                    newListener.onResponse(response.body());
                } else {

                    newListener.onResponse(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<AppointmentResult>>> call, Throwable t) {

                // On a transport failure newListener gets null; logoff then runs.
                newListener.onResponse(null);

                // Here context is the method parameter, captured by this callback, not the field.
                // The caller's context is therefore used even though this.context is never
                // assigned in this method.
                GeneralUtils.logoff(context, 9);
            }
        });
    }

    /**
     * Same request as postScheduleAsync plus appointmentId, sent through postNewAppointmentId. It
     * shares newListener with postScheduleAsync, so the two must not overlap on one instance.
     */
    public void postScheduleWithIdAsync(Context context,
                                  String token,
                                  int addressId,
                                  int serviceTypeId,
                                  int appointmentId,
                                  String date,
                                  String time,
                                  boolean periodic,
                                  int recurrenceWeeks,
                                  String mondayTime,
                                  String tuesdayTime,
                                  String wednesdayTime,
                                  String thursdayTime,
                                  String fridayTime,
                                  String saturdayTime,
                                  String sundayTime,
                                  IBackendListener<List<AppointmentResult>> listener) {

        this.newListener = listener;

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
        // addressId, serviceTypeId and appointmentId are all int, so the compiler cannot catch
        // them being swapped. Keep this order in step with the API declaration.
        Call<ResponseWrapper<List<AppointmentResult>>> call =
                backendAPI.postNewAppointmentId(token,
                        addressId,
                        serviceTypeId,
                        appointmentId,
                        date,
                        time,
                        periodic,
                        recurrenceWeeks,
                        mondayTime,
                        tuesdayTime,
                        wednesdayTime,
                        thursdayTime,
                        fridayTime,
                        saturdayTime,
                        sundayTime);
        call.enqueue(new Callback<ResponseWrapper<List<AppointmentResult>>>() {

            @Override
            public void onResponse(Call<ResponseWrapper<List<AppointmentResult>>> call,
                                   Response<ResponseWrapper<List<AppointmentResult>>> response) {

                // Same outcome split as postScheduleAsync: the body on a 2xx reply, null on any
                // other status.
                if (response.isSuccessful()) {

                    newListener.onResponse(response.body());
                } else {

                    newListener.onResponse(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<AppointmentResult>>> call, Throwable t) {

                newListener.onResponse(null);

                // Code 10 sets this path apart from the 9 used by postScheduleAsync. As there,
                // context is the captured method parameter.
                GeneralUtils.logoff(context, 10);
            }
        });
    }

    /**
     * Unlike the list-typed methods, this one stores both listener and context in fields, because
     * its reply goes through the class-level onResponse and onFailure.
     */
    public void postNotRescheduleAsync(Context context,
                               String token,
                               int appointmentId,
                               int reasonId,
                               String observations,
                               IBackendListener<String> listener) {

        this.listener = listener;
        this.context = context;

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
        // observations is passed as given; an empty or null value is not replaced here.
        Call<ResponseWrapper<String>> call =
                backendAPI.postNotReschedule(token, appointmentId,reasonId,observations);
        call.enqueue(this);
    }

    /**
     * Same flow as postNotRescheduleAsync, but the description goes to postCancel on the API.
     */
    public void postCancelAsync(Context context,
                                String token,
                                int appointmentId,
                                int reasonId,
                                String description,
                                IBackendListener<String> listener) {

        this.listener = listener;
        this.context = context;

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
        Call<ResponseWrapper<String>> call =
                backendAPI.postCancel(token, appointmentId,reasonId,description);
        call.enqueue(this);
    }

    /**
     * Builds and enqueues the same postCancel request as the five-argument overload and answers
     * through the same shared callbacks.
     */
    public void postCancelAsync(Context context,
                                String token,
                                int appointmentId,
                                int reasonId,
                                String description,
                                IBackendListener<String> listener,
                                int test) {

        this.listener = listener;
        this.context = context;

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
        Call<ResponseWrapper<String>> call =
                backendAPI.postCancel(token, appointmentId,reasonId,description);
        call.enqueue(this);
    }

    /**
     * Runs for postNotRescheduleAsync and both postCancelAsync forms. It cannot tell which request
     * a reply belongs to, and relies on the listener field holding the right target.
     */
    @Override
    public void onResponse(Call<ResponseWrapper<String>> call,
                           Response<ResponseWrapper<String>> response) {

        // For a non-2xx status, the listener gets null.
        if (response.isSuccessful()) {

            listener.onResponse(response.body());
        } else {

            listener.onResponse(null);
        }
    }

    @Override
    public void onFailure(Call<ResponseWrapper<String>> call, Throwable t) {

        listener.onResponse(null);

        // The context field is always set here, because only the String-typed methods enqueue this
        // object as callback, and each assigns the field first. Code 11 is used for all three of
        // them.
        GeneralUtils.logoff(context, 11);
    }

    /**
     * Loads the general reason list; no token is sent. The context parameter is used only on the
     * failure path.
     */
    public void getReasonsAsync(Context context, IBackendListener<List<Reason>> listener) {

        this.listListener = listener;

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
        Call<ResponseWrapper<List<Reason>>> call =
                backendAPI.getReasons();
        call.enqueue(new Callback<ResponseWrapper<List<Reason>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<Reason>>> call,
                                   Response<ResponseWrapper<List<Reason>>> response) {

                if (response.isSuccessful()) {

                    // 2xx replies reach listListener with their body. A non-2xx reply or a
                    // transport failure gives null, the latter followed by logoff.
                    listListener.onResponse(response.body());
                } else {

                    listListener.onResponse(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<Reason>>> call, Throwable t) {

                listListener.onResponse(null);

                // Code 12 marks this path, with the captured context parameter rather than the
                // field.
                GeneralUtils.logoff(context, 12);
            }
        });
    }

    /**
     * month and year go to getMonthSchedule unchanged; this method checks the range of neither.
     */
    public void getMonthAppointmentCountAsync(Context context,
                                              String token,
                                              int month,
                                              int year,
                                              IBackendListener<List<DayScheduleCount>> listener) {

        this.dayCountListener = listener;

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
        Call<ResponseWrapper<List<DayScheduleCount>>> call =
                backendAPI.getMonthSchedule(token, month, year);
        call.enqueue(new Callback<ResponseWrapper<List<DayScheduleCount>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<DayScheduleCount>>> call,
                                   Response<ResponseWrapper<List<DayScheduleCount>>> response) {

                // A non-2xx reply passes null. A transport failure passes null, then logs off.
                if (response.isSuccessful()) {

                    dayCountListener.onResponse(response.body());
                } else {

                    dayCountListener.onResponse(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<DayScheduleCount>>> call, Throwable t) {

                dayCountListener.onResponse(null);

                // Code 13 marks this path. context is the captured method parameter, so the field
                // need not be set.
                GeneralUtils.logoff(context, 13);
            }
        });
    }
}
