package br.com.talvonex.talvonex.events;

/**
 * Evento carregado depois da observação ter sido salva com sucesso
 */
public class OnObservationSavedEvent {
    public final int appointmentId;

    /**
     * Carries only the appointment id, so subscribers get no other appointment data from it.
     */
    public OnObservationSavedEvent(int appointmentId) {
        this.appointmentId = appointmentId;
    }
}
