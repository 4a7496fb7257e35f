/*
 * Checks that a language picked in Setting is saved and applied at the next start: the texts, the
 * RTL flag and the layout direction of a dialog all follow it.
 */
package com.karopass.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.karopass.quotesdiary.activity.LanguageNew;
import com.karopass.quotesdiary.activity.MainActivity;
import com.karopass.quotesdiary.activity.SplashScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import util.AppPrefs;

public class LanguageTest extends AppTestBase {

    /** Opens the language row of Setting, checks the marked language, picks another and follows the restart. */
    private static MainActivity pickLanguage(MainActivity main, int marked, int picked) {
        openSetting(main);
        main.findViewById(R.id.textView_language_setting).performClick();
        // Setting starts LanguageNew with the extra "type" set to "setting".
        assertEquals("setting", shadowOf(main).peekNextStartedActivity().getStringExtra("type"));
        LanguageNew language = follow(main, LanguageNew.class);
        ListView languages = language.findViewById(R.id.listView_language);
        // The marked row is the saved language's index in the list.
        assertEquals(marked, languages.getCheckedItemPosition());

        // Clicks row picked with no view, which is enough to run the list's click listener.
        languages.performItemClick(null, picked, picked);
        // Picking restarts through SplashScreen, which in turn starts MainActivity.
        MainActivity restarted = follow(follow(language, SplashScreen.class), MainActivity.class);
        openSetting(restarted);
        return restarted;
    }

    private static int themeDialogDirection(MainActivity main) {
        main.findViewById(R.id.rel_them_setting).performClick();
        // The theme dialog's window direction shows whether the layout follows the locale.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().getLayoutDirection();
    }

    @Test
    public void pickedLanguageIsAppliedAtRestart() {
        // Starts in English at row 0 and picks Arabic at row 1.
        MainActivity arabic = pickLanguage(startApp(), 0, 1);
        assertEquals("الإعدادات", MainActivity.toolbar.getTitle().toString());
        assertEquals("اللغة", ((TextView) arabic.findViewById(R.id.textView_language_setting)).getText().toString());
        assertTrue(new AppPrefs(arabic).isRtl());
        assertEquals(View.LAYOUT_DIRECTION_RTL, themeDialogDirection(arabic));

        // Arabic is now marked at row 1, and English at row 0 is picked back.
        MainActivity english = pickLanguage(arabic, 1, 0);
        assertEquals("Setting", MainActivity.toolbar.getTitle().toString());
        assertFalse(new AppPrefs(english).isRtl());
        assertEquals(View.LAYOUT_DIRECTION_LTR, themeDialogDirection(english));
    }
}
