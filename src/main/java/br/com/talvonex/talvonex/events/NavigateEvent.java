package br.com.talvonex.talvonex.events;

/**
 * Quando este evento é lançado, um item do menu é selecionado
 */
public class NavigateEvent {
    public int navItem;

    /**
     * The item id is passed through as given, with no range check.
     */
    public NavigateEvent(int navItem) {
        this.navItem = navItem;
    }
}
