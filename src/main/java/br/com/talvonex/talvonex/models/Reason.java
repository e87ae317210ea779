/*
 * Holds one reason as Gson reads it from the backend's JSON, with "ID" filling id and "Descricao"
 * filling text; the setters let one be built by hand too.
 */
package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reason for cancelling, not rescheduling or pausing a treatment.
 */
public class Reason {
    @SerializedName("ID")
    @Expose
    private int id;
    @SerializedName("Descricao")
    @Expose
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
