/*
 * Hosts the app's screens under one toolbar and a bottom bar. Each tap on the bar swaps a new
 * fragment into the frame: Setting for the setting item, and My Download for any other.
 */
package com.karopass.quotesdiary.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karopass.quotesdiary.R;

import app.ui.MyDownloadFragment;
import app.ui.SettingFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it holds the toolbar of the MainActivity created last; the tests read titles
     * through it.
     */
    public static Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation_main);
        bottomNavigation.setOnItemSelectedListener(item -> {
            showScreen(item.getItemId() == R.id.nav_setting ? new SettingFragment() : new MyDownloadFragment());
            return true;
        });
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // that was shown.
        if (savedInstanceState == null) {
            showScreen(new MyDownloadFragment());
        }
    }

    private void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_main, fragment).commit();
    }
}
