package br.com.talvonex.talvonex.events;

import android.graphics.Bitmap;

/**
 * Chamado quando a tela de assinatura tem resultado positivo
 */
public class OnSignatureSavedEvent {
    public final Bitmap signature;

    /**
     * Holds the same Bitmap instance the sender passed. No copy is made.
     */
    public OnSignatureSavedEvent(Bitmap signature) {
        this.signature = signature;
    }
}
