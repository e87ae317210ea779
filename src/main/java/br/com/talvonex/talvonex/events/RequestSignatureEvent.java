package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Evento chamado quando o botão de Assinar é clicado
 */
public class RequestSignatureEvent {
    public final Appointment appointment;

    /**
     * Carries the appointment to be signed. It is stored unchanged, with no null check.
     */
    public RequestSignatureEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
