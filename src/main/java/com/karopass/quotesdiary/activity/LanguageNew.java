/*
 * Lists the app's languages with the saved one marked. A tap saves the picked code and restarts
 * the app from SplashScreen, which applies it.
 */
package com.karopass.quotesdiary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.karopass.quotesdiary.R;

import util.AppPrefs;

import java.util.Arrays;

public class LanguageNew extends AppCompatActivity {
    // codes of the languages in R.array.languages, in order
    private static final String[] LANGUAGE_CODES = {"en", "ar"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_new);
        AppPrefs prefs = new AppPrefs(this);

        ListView listView = findViewById(R.id.listView_language);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.languages)));
        // The saved code's index in LANGUAGE_CODES picks the row. For example, "ar" gives 1, and a
        // code not in the array gives -1.
        listView.setItemChecked(Arrays.asList(LANGUAGE_CODES).indexOf(prefs.getLanguage()), true);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            prefs.editor.putString(prefs.languageKey, LANGUAGE_CODES[position]);
            // commit writes at once, so the SplashScreen started next already reads the new
            // language.
            prefs.editor.commit();
            startActivity(new Intent(this, SplashScreen.class));
            // Closes every activity of this task so that no screen stays on the old language.
            finishAffinity();
        });
    }
}
