/*
 * Wraps one Appointment in a final field, set once by the constructor, for the consult-finish
 * signal.
 */
package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

public class OnConsultFinishEvent {
    public final Appointment appointment;

    public OnConsultFinishEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
