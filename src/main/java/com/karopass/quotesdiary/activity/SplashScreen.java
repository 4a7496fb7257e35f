/*
 * Applies the saved theme mode and language before any screen draws, then hands over to
 * MainActivity and closes itself. LanguageNew and the theme dialog restart the app through here to
 * apply a new choice.
 */
package com.karopass.quotesdiary.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import util.AppPrefs;

import java.util.Locale;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs prefs = new AppPrefs(this);

        // "light" and "dark" force a mode, and any other value, such as the default "system",
        // follows the device.
        switch (prefs.getThemeMode()) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        // language
        Resources resources = getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        // The Locale is made from the saved code, for example "ar", and set on the application's
        // resources, so later screens load strings in that language.
        configuration.setLocale(new Locale(prefs.getLanguage()));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Called only after the theme and locale are set, so this activity is created with them.
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
