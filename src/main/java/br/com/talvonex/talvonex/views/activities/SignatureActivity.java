package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.talvonex.talvonex.R;

/**
 * Only inflates activity_signature. There is no toolbar, intent extra or bus registration here.
 */
public class SignatureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
    }
}
