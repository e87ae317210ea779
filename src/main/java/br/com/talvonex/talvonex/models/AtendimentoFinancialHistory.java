/*
 * Holds one appointment row of a month's financial history, filled from JSON by Gson. It has only
 * getters, so its values come from the parsed response and the app only reads them.
 */
package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One appointment of the month's financial history (FinancialHistory "Atendimentos").
 */
public class AtendimentoFinancialHistory {
    /**
     * All fields are strings except the value, so dates and times keep the server's text format.
     */
    @Expose
    @SerializedName("Data")
    private String data;
    @Expose
    @SerializedName("Servico")
    private String servico;
    @Expose
    @SerializedName("Status")
    private String status;
    @Expose
    @SerializedName("Paciente")
    private String paciente;
    @Expose
    @SerializedName("HoraInicio")
    private String horaInicio;
    @Expose
    @SerializedName("HoraFim")
    private String horaFim;
    /**
     * Parsed as a double; when "ValorRepasse" is absent, Gson leaves the default 0.0.
     */
    @Expose
    @SerializedName("ValorRepasse")
    private double valorRepasse;

    public String getData() {
        return data;
    }

    public String getServico() {
        return servico;
    }

    public String getStatus() {
        return status;
    }

    public String getPaciente() {
        return paciente;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public double getValorRepasse() {
        return valorRepasse;
    }
}
