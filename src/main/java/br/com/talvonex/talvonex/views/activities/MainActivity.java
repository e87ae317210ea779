package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.talvonex.talvonex.R;

/**
 * Home screen. activity_main holds MainActivityFragment inside main_layout; this class only sets
 * the toolbar as the action bar, whose title the fragment changes.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void refreshRequests() {
    }
}
