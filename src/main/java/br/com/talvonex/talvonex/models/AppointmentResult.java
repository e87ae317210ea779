/*
 * Holds one scheduling result from JSON, made of a date string and a "Salvo" flag telling whether
 * that date was saved. It is parcelable, and the write and read methods handle the two fields in
 * the same order.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentResult implements Parcelable {
    @SerializedName("Data")
    @Expose
    private String date;
    /**
     * A primitive boolean, so a missing "Salvo" key leaves it false rather than null.
     */
    @SerializedName("Salvo")
    @Expose
    private boolean saved;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(date);
        // The boolean is boxed to Boolean here, so its type tag travels with it.
        dest.writeValue(saved);
    }

    public static final Parcelable.Creator<AppointmentResult> CREATOR = new Parcelable.Creator<AppointmentResult>() {
        public AppointmentResult createFromParcel(Parcel source) {
            AppointmentResult newValue = new AppointmentResult();
            newValue.date = (String) source.readValue(String.class.getClassLoader());
            // The Boolean is unboxed on assignment; a null read here would throw, but
            // writeToParcel always writes a non-null value.
            newValue.saved = (Boolean) source.readValue(Boolean.class.getClassLoader());
            return newValue;
        }

        @Override
        public AppointmentResult[] newArray(int size) {
            return new AppointmentResult[size];
        }
    };

}
