package br.com.talvonex.talvonex.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {

    /**
     * A dialog with the title, the message and an OK button that closes it.
     */
    public static void alertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void alertDialog(Context context, int titleRes, int messageRes) {
        alertDialog(context, context.getString(titleRes), context.getString(messageRes));
    }
}
