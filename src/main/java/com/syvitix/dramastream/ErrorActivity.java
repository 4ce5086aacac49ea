package com.syvitix.dramastream;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when no server answered: it only tells the user that the servers could not be reached.
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
    }
}
