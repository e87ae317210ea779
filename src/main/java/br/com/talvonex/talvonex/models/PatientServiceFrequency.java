/*
 * Carries ids and text for one patient's service link using public fields. Only id has @Expose, so
 * a Gson set to exclude fields without @Expose reads and writes only id, while a default Gson
 * handles all nine fields. The Parcel order in writeToParcel must match the constructor that reads
 * it: five ints, then four strings.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PatientServiceFrequency implements Parcelable {

    @Expose
    @SerializedName("ID")
    public int id;

    @SerializedName("PacienteID")
    public int patientId;

    @SerializedName("ProfissionalID")
    public int profissionalId;

    @SerializedName("ServicoID")
    public int servicoId;
    @SerializedName("ServicoEspecialidadeID")
    public int especialidadeID;

    @SerializedName("Indicacao")
    public String indicated;

    @SerializedName("Aceitou")
    public String accepted;

    @SerializedName("Servico")
    public String service;

    @SerializedName("Especialidade")
    public String specialty;

    public PatientServiceFrequency() {

    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. readString returns null for
     * a string that was written as null.
     */
    protected PatientServiceFrequency(Parcel in) {
        id = in.readInt();
        patientId = in.readInt();
        profissionalId = in.readInt();
        servicoId = in.readInt();
        especialidadeID = in.readInt();
        indicated = in.readString();
        accepted = in.readString();
        service = in.readString();
        specialty = in.readString();
    }

    public static final Creator<PatientServiceFrequency> CREATOR = new Creator<PatientServiceFrequency>() {
        @Override
        public PatientServiceFrequency createFromParcel(Parcel in) {
            return new PatientServiceFrequency(in);
        }

        @Override
        public PatientServiceFrequency[] newArray(int size) {
            return new PatientServiceFrequency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int fields cannot hold null, so an id absent from the JSON is written here as 0.
        dest.writeInt(id);
        dest.writeInt(patientId);
        dest.writeInt(profissionalId);
        dest.writeInt(servicoId);
        dest.writeInt(especialidadeID);
        dest.writeString(indicated);
        dest.writeString(accepted);
        dest.writeString(service);
        dest.writeString(specialty);
    }
}
