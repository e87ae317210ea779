package br.com.talvonex.talvonex.utils;

import com.squareup.otto.Bus;

/**
 * The one Otto bus the screens talk over.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
