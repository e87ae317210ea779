package br.com.talvonex.talvonex.events;

/**
 * Este evento é lançado quando um procedimento em um dialog é descartado
 */
public class DismissEvent {
}
