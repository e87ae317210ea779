/*
 * Holds one past visit of a patient, parsed by Gson from an appointment's history list and carried
 * inside Appointment's Parcel through writeTypedList and createTypedArrayList. Its Parcel
 * constructor and writeToParcel must keep the same six fields in the same order.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A past visit of the patient, from the appointment's "Historico".
 */
public class History implements Parcelable {
    @SerializedName("Data")
    @Expose
    private String data;
    @SerializedName("HoraInicio")
    @Expose
    private String horaInicio;
    @SerializedName("HoraFim")
    @Expose
    private String horaFim;
    @SerializedName("Servico")
    @Expose
    private String servico;
    @SerializedName("Observacoes")
    @Expose
    private String observacoes;
    @SerializedName("ValorRepasse")
    @Expose
    private double valorRepasse;

    /**
     * No-argument constructor used by Gson, which then sets the fields by reflection.
     */
    public History() {
    }

    /**
     * Reads the five strings and then the double, the exact order in which writeToParcel writes
     * them.
     */
    protected History(Parcel in) {
        data = in.readString();
        horaInicio = in.readString();
        horaFim = in.readString();
        servico = in.readString();
        observacoes = in.readString();
        valorRepasse = in.readDouble();
    }

    /**
     * Used by Appointment's createTypedArrayList to rebuild each entry of its history.
     */
    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    public String getData() {
        return data;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public String getServico() {
        return servico;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public double getValorRepasse() {
        return valorRepasse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(horaInicio);
        dest.writeString(horaFim);
        dest.writeString(servico);
        dest.writeString(observacoes);
        // The double goes last; moving it would misalign the reads in the Parcel constructor.
        dest.writeDouble(valorRepasse);
    }
}
