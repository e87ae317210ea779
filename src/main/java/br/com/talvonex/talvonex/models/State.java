package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The state of an Address ("Estado"). Serializable because Address writes it with
 * Parcel.writeValue.
 */
public class State implements Serializable {
    @SerializedName("ID")
    @Expose
    private int id;
    @SerializedName("Nome")
    @Expose
    private String name;
    @SerializedName("Sigla")
    @Expose
    private String sigla;
}
