/*
 * A selectable item with an id, a description and a three-state flag. It travels through Gson and
 * through Parcel. In the Parcel the nullable id is written as a presence byte followed by the int,
 * and the flag as one byte: 0 for null, 1 for true, 2 for false. toString returns the description,
 * so any code that displays these objects through toString shows that text.
 */
package br.com.talvonex.talvonex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FrequencyIndication implements Parcelable {

    @Expose
    @SerializedName("ID")
    private Integer id;
    @Expose
    @SerializedName("Descricao")
    private String description;
    @Expose
    @SerializedName("ApenasParaCliente")
    private Boolean apenasParaCliente;

    public FrequencyIndication(){
        id=null;
        // Gson uses this no-arg constructor when it is present, so a JSON object without
        // "Descricao" keeps this text and one without "ApenasParaCliente" keeps false.
        description="Selecione...";
        apenasParaCliente = false;
    }

    protected FrequencyIndication(Parcel in) {
        // A presence byte of 0 means the id was null and no int follows, so the int is read only
        // in the other branch.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        description = in.readString();
        byte tmpApenasParaCliente = in.readByte();
        // 0 maps to null and 1 to true, and any other byte, which writeToParcel writes as 2, maps
        // to false.
        apenasParaCliente = tmpApenasParaCliente == 0 ? null : tmpApenasParaCliente == 1;
    }

    public static final Creator<FrequencyIndication> CREATOR = new Creator<FrequencyIndication>() {
        @Override
        public FrequencyIndication createFromParcel(Parcel in) {
            return new FrequencyIndication(in);
        }

        @Override
        public FrequencyIndication[] newArray(int size) {
            return new FrequencyIndication[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getApenasParaCliente() {
        return apenasParaCliente;
    }

    public void setApenasParaCliente(Boolean apenasParaCliente) {
        this.apenasParaCliente = apenasParaCliente;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(description);
        // This mapping must stay in step with the decoding in the Parcel constructor.
        dest.writeByte((byte) (apenasParaCliente == null ? 0 : apenasParaCliente ? 1 : 2));
    }

    @Override
    public String toString() {
        // Returns null when the description has been set to null.
        return description;
    }
}
