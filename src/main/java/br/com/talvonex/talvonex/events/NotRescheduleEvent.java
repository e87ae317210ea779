package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Evento chamado quando o botão de "Não Remarcar" é clicado
 */
public class NotRescheduleEvent {
    public final Appointment appointment;

    /**
     * Unlike OnNotRescheduledEvent, this exposes its appointment publicly to subscribers.
     */
    public NotRescheduleEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
