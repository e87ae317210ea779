/*
 * Pairs a request id with an array of available time strings; the array is kept by reference, not
 * copied.
 */
package br.com.talvonex.talvonex.events;

public class OnRequestReceivedEvent {
    public int solicitacaoId;
    public String[] horariosDisponiveis;

    public OnRequestReceivedEvent(int solicitacaoId, String[] horariosDisponiveis) {
        this.solicitacaoId = solicitacaoId;
        this.horariosDisponiveis = horariosDisponiveis;
    }
}
