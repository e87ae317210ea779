package br.com.talvonex.talvonex.events;

public class AnswerRequestResponseEvent {
    /**
     * A mensagem de retorno da resposta para a solicitação
     */
    public String message;

    /**
     * The message is stored as given and stays writable by any subscriber.
     */
    public AnswerRequestResponseEvent(String message) {
        this.message = message;
    }
}
