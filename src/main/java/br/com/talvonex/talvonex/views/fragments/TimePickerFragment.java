/*
 * Time-picker dialog that opens at the current hour and minute, using 24-hour format when the
 * device setting asks for it. The fragment is the dialog's own listener and forwards the chosen
 * time to the listener registered through setOnTimeSetListener.
 */
package br.com.talvonex.talvonex.views.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.talvonex.talvonex.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private TimePickerDialog.OnTimeSetListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int startingHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startingMinute = calendar.get(Calendar.MINUTE);
        // Passing this as the callback lets onTimeSet tag the picker before forwarding.
        return new TimePickerDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog, this, startingHour, startingMinute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // With no listener registered, the chosen time is dropped.
        if (listener != null) {
            // Setting the fragment's tag on the picker lets a listener shared by several pickers
            // tell which one fired.
            view.setTag(getTag());
            listener.onTimeSet(view, hour, minute);
        }
    }

    /**
     * Must be called before the user confirms a time for the selection to be delivered.
     */
    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }
}
