package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Lançado quando o botão de check-in é clicado
 */
public class OnCheckinEvent {
    public final Appointment appointment;

    /**
     * Carries the appointment being checked in. The final field cannot be reassigned by
     * subscribers.
     */
    public OnCheckinEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
