package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Pacient;

/**
 * Evento chamado quando o botão de volta ao início é clicado
 */
public class GoHomeEvent {
    /**
     * No constructor sets this, so it stays null unless assigned after creation.
     */
    public Pacient pacient;
}
