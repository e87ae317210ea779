/*
 * Holds one specialty as Gson reads it from the backend's JSON, with "ID" and "Nome" filling id
 * and name; toString gives null when the name is missing.
 */
package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A specialty (consultas/especialidades). toString returns the name, for spinners and labels.
 */
public class Specialty {
    @SerializedName("ID")
    @Expose
    private int id;
    @SerializedName("Nome")
    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
