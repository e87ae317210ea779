/*
 * Dialog fragment that opens a DatePickerDialog on today's date and passes the chosen date on to a
 * listener set through setOnDateSetListener. The fragment registers itself as the dialog's
 * callback, and onDateSet forwards the date to the stored listener.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;

import java.util.Calendar;

/**
 * Date picker dialog that starts at today's date and hands the picked date to its listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Held only in this field and not in the arguments, so a recreated fragment starts with no
     * listener.
     */
    private DatePickerDialog.OnDateSetListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int startingYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0 for January, as DatePickerDialog expects, so the value is
        // passed on unchanged.
        int startingMonth = calendar.get(Calendar.MONTH);
        int startingDay = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog, this, startingYear, startingMonth, startingDay);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // With no listener set, the picked date is dropped.
        if (listener != null) {
            listener.onDateSet(view, year, month, dayOfMonth);
        }
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }
}
