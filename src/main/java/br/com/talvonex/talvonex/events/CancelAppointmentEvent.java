/*
 * Carries an appointment to cancel, optionally with a reason id and description; the one-argument
 * constructor leaves reasonId at 0 and description null.
 */
package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

public class CancelAppointmentEvent {
    public final Appointment appointment;
    public int reasonId;
    public String description;

    public CancelAppointmentEvent(Appointment appointment, int reasonId, String description) {
        this.appointment = appointment;
        this.reasonId = reasonId;
        this.description = description;
    }

    public CancelAppointmentEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
