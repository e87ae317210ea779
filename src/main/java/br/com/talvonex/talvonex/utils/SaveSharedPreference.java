package br.com.talvonex.talvonex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.talvonex.talvonex.models.Appointment;
import br.com.talvonex.talvonex.models.User;

import com.google.gson.Gson;

/**
 * The session and the visit in progress, in the preferences file LoginDAO reads
 * ("br.com.talvonex.talvonex.login", token under "token").
 */
public class SaveSharedPreference {

    private static final String PREFS_NAME = "br.com.talvonex.talvonex.login";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ATTENDING = "isAttending";
    private static final String KEY_STEP = "step";
    private static final String KEY_APPOINTMENT = "appointment";
    private static final String KEY_DATE_HOUR = "dateHour";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the logged-in professional: the token, the id the app keeps for them (the cpf) and
     * the username typed at login.
     */
    public static void setUser(Context context, String token, String userId, String username) {
        getPreferences(context).edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_USER_ID, userId)
                .putString(KEY_USERNAME, username)
                .apply();
    }

    /**
     * Null when nobody is logged in.
     */
    public static User getUser(Context context) {
        String token = getPreferences(context).getString(KEY_TOKEN, null);
        return token == null ? null : new User(token);
    }

    public static String getUserId(Context context) {
        return getPreferences(context).getString(KEY_USER_ID, null);
    }

    /**
     * Ends the session: the token and the user id go, so getUser answers null. The username and
     * password stay for the login screen.
     */
    public static void clearUser(Context context) {
        getPreferences(context).edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER_ID)
                .apply();
    }

    public static String getUsername(Context context) {
        return getPreferences(context).getString(KEY_USERNAME, "");
    }

    public static String getUserPassword(Context context) {
        return getPreferences(context).getString(KEY_PASSWORD, "");
    }

    public static void setUserPassword(Context context, String password) {
        getPreferences(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    public static boolean isAttending(Context context) {
        return getPreferences(context).getBoolean(KEY_ATTENDING, false);
    }

    public static void setIsAttending(Context context, boolean attending) {
        getPreferences(context).edit().putBoolean(KEY_ATTENDING, attending).apply();
    }

    /**
     * The visit step: "Start", "Form", "Signature", "Evoluction", "Frequency", "Actions", or "0"
     * when no visit is in progress.
     */
    public static String getStep(Context context) {
        return getPreferences(context).getString(KEY_STEP, "0");
    }

    public static void setStep(Context context, String step) {
        getPreferences(context).edit().putString(KEY_STEP, step).apply();
    }

    /**
     * Stores the appointment as JSON; null removes it.
     */
    public static void saveAppointment(Context context, Appointment appointment) {
        if (appointment == null) {
            getPreferences(context).edit().remove(KEY_APPOINTMENT).apply();
        } else {
            getPreferences(context).edit().putString(KEY_APPOINTMENT, new Gson().toJson(appointment)).apply();
        }
    }

    /**
     * Null when none is stored.
     */
    public static Appointment loadAppointment(Context context) {
        String json = getPreferences(context).getString(KEY_APPOINTMENT, null);
        return json == null ? null : new Gson().fromJson(json, Appointment.class);
    }

    /**
     * The visit's checkout date-hour, "dd/MM/yyyy HH:mm:ss"; null until set.
     */
    public static String getDateHour(Context context) {
        return getPreferences(context).getString(KEY_DATE_HOUR, null);
    }

    public static void setDateHour(Context context, String dateHour) {
        getPreferences(context).edit().putString(KEY_DATE_HOUR, dateHour).apply();
    }
}
