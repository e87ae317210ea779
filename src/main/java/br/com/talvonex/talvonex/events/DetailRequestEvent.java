package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.AppointmentRequest;

/**
 * Evento chamado quando um botão de detalhes de uma solicitação é clicado
 */
public class DetailRequestEvent {
    public final AppointmentRequest request;

    /**
     * Carries the clicked request. The reference is shared with the sender, not copied.
     */
    public DetailRequestEvent(AppointmentRequest request) {
        this.request = request;
    }
}
