package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Number of appointments on one day of a month (Agenda/{token}/{month}/{year}).
 */
public class DayScheduleCount {
    @SerializedName("Dia")
    @Expose
    private int day;
    @SerializedName("Quantidade")
    @Expose
    private int count;

    public int getDay() {
        return day;
    }

    public int getCount() {
        return count;
    }
}
