package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Este evento é lançado quando o botão de "Não Remarcar" é clicado no Diálogo de cancelamento da
 * consulta
 */
public class OnNotRescheduledEvent {
    /**
     * Package-private, so only classes in the events package can read this appointment.
     */
    Appointment appointment;

    public OnNotRescheduledEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
