/*
 * Closes itself as soon as it is created, so it never shows any layout.
 */
package com.meltatec.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NoLayoutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.finish();
    }
}
