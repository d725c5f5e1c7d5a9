package com.norvitia.fitzeeerun.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvitia.fitzeeerun.R;

/**
 * Shown instead of MainActivity when the location permission is refused.
 */
public class PermissionDeniedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_denied);
    }
}
