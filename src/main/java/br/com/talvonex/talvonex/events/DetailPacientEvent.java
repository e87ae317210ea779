/*
 * Holds the one Pacient this event refers to, fixed at construction.
 */
package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Pacient;

public class DetailPacientEvent {
    public final Pacient pacient;

    public DetailPacientEvent(Pacient pacient) {
        this.pacient = pacient;
    }
}
