package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Pacient;

/**
 * Quando este evento é carregado, um novo agendamento é iniciado
 */
public class NewAppointmentEvent {
    public Pacient pacient;

    /**
     * The patient for whom the new scheduling starts. It is stored as given and may be null.
     */
    public NewAppointmentEvent(Pacient pacient) {
        this.pacient = pacient;
    }
}
