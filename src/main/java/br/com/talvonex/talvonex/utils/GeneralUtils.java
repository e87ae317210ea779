package br.com.talvonex.talvonex.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import br.com.talvonex.talvonex.views.activities.LoginActivity;

public class GeneralUtils {

    private static final String TAG = "GeneralUtils";

    /**
     * Shows the message in a Snackbar on the view. A null view (e.g. a detached fragment's
     * getView()) shows nothing.
     */
    public static void showSnackbar(View view, String message) {
        if (view == null) {
            return;
        }
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Ends the session and opens the login screen as a new task. The code tells which call site
     * logged off; it goes to the log. A null context only logs.
     */
    public static void logoff(Context context, int code) {
        Log.w(TAG, "logoff " + code);
        if (context == null) {
            return;
        }
        SaveSharedPreference.clearUser(context);

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
