package br.com.talvonex.talvonex.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FinancialHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
