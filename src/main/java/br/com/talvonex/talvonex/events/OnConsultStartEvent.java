package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Este evento é carregado quando as informações foram carregadas com sucesso e a consulta deve
 * começar
 */
public class OnConsultStartEvent {
    public final Appointment appointment;

    /**
     * Delta de tempo entre o start do consult e o carregamento dessa tela
     */
    public final long timestamp;

    /**
     * The timestamp is stored exactly as passed, with no unit or clock conversion here. Sender and
     * subscribers must therefore agree on what it measures.
     */
    public OnConsultStartEvent(Appointment appointment, long timestamp) {
        this.appointment = appointment;
        this.timestamp = timestamp;
    }
}
