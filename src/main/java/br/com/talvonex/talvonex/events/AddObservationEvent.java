package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Evento chamado quando o botão de Adicionar Observações é clicado
 */
public class AddObservationEvent {
    public final Appointment appointment;

    /**
     * Carries the appointment whose observations are to be added. It is stored as given and may be
     * null.
     */
    public AddObservationEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
