package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The city of an Address ("Cidade"). Serializable because Address writes it with
 * Parcel.writeValue.
 */
public class City implements Serializable {
    @SerializedName("ID")
    @Expose
    private int id;
    @SerializedName("Nome")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
