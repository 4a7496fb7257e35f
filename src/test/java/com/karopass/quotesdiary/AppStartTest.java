/*
 * Checks the first screen after start and the switch to Setting, both by the fragment in the main
 * frame and by the toolbar title.
 */
package com.karopass.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.karopass.quotesdiary.activity.MainActivity;

import org.junit.Test;

import app.ui.MyDownloadFragment;
import app.ui.SettingFragment;

public class AppStartTest extends AppTestBase {

    @Test
    public void splashOpensMyDownloadAndBottomBarOpensSetting() {
        MainActivity main = startApp();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main) instanceof MyDownloadFragment);
        // The title is read from the static toolbar of the latest MainActivity.
        assertEquals("My Download", MainActivity.toolbar.getTitle().toString());

        openSetting(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main) instanceof SettingFragment);
        assertEquals("Setting", MainActivity.toolbar.getTitle().toString());
    }
}
