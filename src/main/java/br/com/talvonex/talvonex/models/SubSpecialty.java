package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service type of a specialty (consultas/especialidade/{id}/tiposAtendimento). toString returns the name, for spinners and labels.
 */
public class SubSpecialty {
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
