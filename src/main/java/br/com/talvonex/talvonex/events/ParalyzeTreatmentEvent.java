/*
 * Holds one Pacient in a mutable public field set by the constructor.
 */
package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Pacient;

public class ParalyzeTreatmentEvent {
    public Pacient pacient;

    public ParalyzeTreatmentEvent(Pacient pacient) {
        this.pacient = pacient;
    }
}
