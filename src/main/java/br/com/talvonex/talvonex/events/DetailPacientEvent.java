package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Pacient;

public class DetailPacientEvent {
    /**
     * Despite its name, this field holds a Pacient, not an Appointment.
     */
    public final Pacient appointment;

    public DetailPacientEvent(Pacient appointment) {
        this.appointment = appointment;
    }
}
