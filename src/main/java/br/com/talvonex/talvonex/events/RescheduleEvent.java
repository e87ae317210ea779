package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Evento chamado se o usuário deseja reagendar a consulta
 */
public class RescheduleEvent {
    public final Appointment appointment;

    /**
     * Carries the appointment the user wants to reschedule. The reference is shared, not copied.
     */
    public RescheduleEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
