/*
 * Holds one patient as Gson reads it from the backend's JSON and passes it between Android
 * components as a Parcelable. The Parcel constructor reads the fields in the order writeToParcel
 * writes them: id, name, address, complemento, cliente. CREATOR is what Android calls to rebuild a
 * patient, or an array of them, from a parcel.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A patient of the professional (consultas/pacientes). toString returns the name, for lists and
 * labels.
 */
public class Pacient implements Parcelable {
    @SerializedName("ID")
    @Expose
    private int id;
    @SerializedName("Nome")
    @Expose
    private String name;
    @SerializedName("Endereco")
    @Expose
    private String address;
    @SerializedName("Complemento")
    @Expose
    private String complemento;
    @SerializedName("Cliente")
    @Expose
    private String cliente;

    public Pacient() {
    }

    /**
     * The reads must follow writeToParcel's order exactly: swapping two readString calls would put
     * one string in the other's field with no error, and moving readInt would misalign every field
     * after it.
     */
    protected Pacient(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        complemento = in.readString();
        cliente = in.readString();
    }

    public static final Creator<Pacient> CREATOR = new Creator<Pacient>() {
        @Override
        public Pacient createFromParcel(Parcel in) {
            return new Pacient(in);
        }

        @Override
        public Pacient[] newArray(int size) {
            return new Pacient[size];
        }
    };

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getCliente() {
        return cliente;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(complemento);
        dest.writeString(cliente);
    }

    @Override
    public String toString() {
        return name;
    }
}
