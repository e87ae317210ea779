/*
 * Stands in for Google Play services' UiSettings (play-services-maps). The text map has no
 * toolbar, so the setting is accepted and has no effect.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
