package br.com.talvonex.talvonex.events;

import br.com.talvonex.talvonex.models.Appointment;

/**
 * Evento é chamado após a finalização da assinatura e finalização da consulta
 */
public class OnEndSignatureEvent {
    public final Appointment appointment;

    /**
     * Carries the appointment once both signing and consult completion are done.
     */
    public OnEndSignatureEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
