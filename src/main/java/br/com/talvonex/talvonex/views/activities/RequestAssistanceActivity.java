/*
 * Only shows the activity_request_assistance layout; it reads no extras, adds no fragments and
 * listens to no events.
 */
package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.talvonex.talvonex.R;

public class RequestAssistanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_assistance);
    }
}
