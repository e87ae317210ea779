package br.com.talvonex.talvonex.events;

/**
 * Este evento é chamado sempre que a contagem de alguns dados (como, por exemplo, solicitações, se
 * o paciente possui ou não convênio, etc..) sofre alguma alteração
 */
public class RefreshCountEvent {
}
