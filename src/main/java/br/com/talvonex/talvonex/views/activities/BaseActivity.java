package br.com.talvonex.talvonex.views.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that keep the appointment requests up to date: each one says how its
 * requests are reloaded.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void refreshRequests();
}
