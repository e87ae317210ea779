package br.com.talvonex.talvonex;

import android.app.Application;

import br.com.talvonex.talvonex.utils.SaveSharedPreference;

public class TalvoNexApp extends Application {

    /**
     * The id the app keeps for the logged-in professional (the cpf); null when nobody is logged
     * in. The sync queue files its rows under it.
     */
    public String getLoggedInUserId() {
        return SaveSharedPreference.getUserId(this);
    }
}
