/*
 * Holds three lists of AppointmentRequest that Gson reads from the three JSON keys shown. The
 * fields start as null and have no other default, so a key missing from the JSON leaves its list
 * null rather than empty.
 */
package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppointmentRequestsWrapper {

    @Expose
    @SerializedName("SolicitacoesPendentes")
    private List<AppointmentRequest> solicitacoesPendentes = null;

    @Expose
    @SerializedName("SolicitacoesAceitas")
    private List<AppointmentRequest> solicitacoesAceitas = null;

    @Expose
    @SerializedName("SolicitacoesNegadas")
    private List<AppointmentRequest> solicitacoesNegadas = null;

    public List<AppointmentRequest> getSolicitacoesPendentes() {
        return solicitacoesPendentes;
    }

    public void setSolicitacoesPendentes(List<AppointmentRequest> solicitacoesPendentes) {
        this.solicitacoesPendentes = solicitacoesPendentes;
    }

    public List<AppointmentRequest> getSolicitacoesAceitas() {
        return solicitacoesAceitas;
    }

    public void setSolicitacoesAceitas(List<AppointmentRequest> solicitacoesAceitas) {
        this.solicitacoesAceitas = solicitacoesAceitas;
    }

    public List<AppointmentRequest> getSolicitacoesNegadas() {
        return solicitacoesNegadas;
    }

    public void setSolicitacoesNegadas(List<AppointmentRequest> solicitacoesNegadas) {
        this.solicitacoesNegadas = solicitacoesNegadas;
    }
}
