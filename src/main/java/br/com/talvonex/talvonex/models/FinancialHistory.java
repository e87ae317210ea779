/*
 * Carries counts as long and amounts as double, together with month and year numbers and a list of
 * AtendimentoFinancialHistory entries, all set by Gson or by the setters. Nothing here computes,
 * checks or links the values, so a total need not equal the sum of the other counts or amounts.
 */
package br.com.talvonex.talvonex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FinancialHistory {
    /**
     * A JSON key that is absent leaves a primitive at 0, which cannot be told apart from a real
     * zero.
     */
    @Expose
    @SerializedName("QuantidadeAgendado")
    private long quantidadeAgendado;
    /**
     * The amounts are binary floating point, so sums such as 0.1 + 0.2 give 0.30000000000000004
     * and need rounding or formatting before they are shown.
     */
    @Expose
    @SerializedName("ValorTotal")
    private double valorTotal;
    /**
     * Holds whatever number the JSON gives, with no range check.
     */
    @Expose
    @SerializedName("Mes")
    private long mes;
    @Expose
    @SerializedName("ValorAgendado")
    private double valorAgendado;
    /**
     * Null when the key is absent from the JSON.
     */
    @Expose
    @SerializedName("Atendimentos")
    private List<AtendimentoFinancialHistory> atendimentos;
    @Expose
    @SerializedName("QuantidadeRealizado")
    private long quantidadeRealizado;
    @Expose
    @SerializedName("QuantidadeTotal")
    private long quantidadeTotal;
    @Expose
    @SerializedName("Ano")
    private long ano;
    @Expose
    @SerializedName("ValorRealizado")
    private double valorRealizado;

    public List<AtendimentoFinancialHistory> getAtendimentos() {
        return atendimentos;
    }

    public void setAtendimentos(List<AtendimentoFinancialHistory> atendimentos) {
        this.atendimentos = atendimentos;
    }

    public long getMes() {
        return mes;
    }

    public void setMes(long mes) {
        this.mes = mes;
    }

    public long getAno() {
        return ano;
    }

    public void setAno(long ano) {
        this.ano = ano;
    }

    public long getQuantidadeRealizado() {
        return quantidadeRealizado;
    }

    public void setQuantidadeRealizado(long quantidadeRealizado) {
        this.quantidadeRealizado = quantidadeRealizado;
    }

    public double getValorRealizado() {
        return valorRealizado;
    }

    public void setValorRealizado(double valorRealizado) {
        this.valorRealizado = valorRealizado;
    }

    public long getQuantidadeAgendado() {
        return quantidadeAgendado;
    }

    public void setQuantidadeAgendado(long quantidadeAgendado) {
        this.quantidadeAgendado = quantidadeAgendado;
    }

    public double getValorAgendado() {
        return valorAgendado;
    }

    public void setValorAgendado(double valorAgendado) {
        this.valorAgendado = valorAgendado;
    }

    public long getQuantidadeTotal() {
        return quantidadeTotal;
    }

    public void setQuantidadeTotal(long quantidadeTotal) {
        this.quantidadeTotal = quantidadeTotal;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

}
