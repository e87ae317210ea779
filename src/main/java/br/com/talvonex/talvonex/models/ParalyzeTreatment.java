/*
 * Carries a patient id, a reason id and an observation text under the JSON keys shown.
 * Implementing Serializable lets it travel through Java serialization, for example in Bundle
 * extras.
 */
package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class's shape, and adding
 * or changing fields changes that value.
 */
public class ParalyzeTreatment implements Serializable {
    @Expose
    @SerializedName("PacienteID")
    private String pacientId;
    /**
     * Being an int, this field reads as 0 when the key is absent from the JSON.
     */
    @Expose
    @SerializedName("MotivoParalisacaoID")
    private int paralyzeReasonId;
    @Expose
    @SerializedName("Observacao")
    private String observations;

    /**
     * This is the only constructor, and it takes all three values at once.
     */
    public ParalyzeTreatment(String pacientId, int paralyzeReasonId, String observations) {
        this.pacientId = pacientId;
        this.paralyzeReasonId = paralyzeReasonId;
        this.observations = observations;
    }

    public String getPacientId() {
        return pacientId;
    }

    public void setPacientId(String pacientId) {
        this.pacientId = pacientId;
    }

    public int getParalyzeReasonId() {
        return paralyzeReasonId;
    }

    public void setParalyzeReasonId(int paralyzeReasonId) {
        this.paralyzeReasonId = paralyzeReasonId;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

}
