package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Evento chamado para ver os detalhes de uma consulta
 */
public class DetailAppointmentEvent {
    public final Appointment appointment;

    /**
     * Holds the appointment whose details should be shown. It is neither copied nor checked for
     * null.
     */
    public DetailAppointmentEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
