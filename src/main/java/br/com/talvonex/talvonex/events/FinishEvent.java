package br.com.talvonex.talvonex.events;

/**
 * Este evento é lançado quando um procedimento em um activity ou fragment é concluído
 */
public class FinishEvent {
}
