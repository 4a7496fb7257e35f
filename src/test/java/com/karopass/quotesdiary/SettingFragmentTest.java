/*
 * Drives the Setting screen through its real start path and checks what it shows and what its
 * controls do: the cache size and clearing, the notification switch and its push tag, the theme
 * dialog and restart, and the share, rate, more-apps and privacy links. Saved preferences are
 * changed through AppPrefs before the start when a test needs a state. The theme picture is
 * checked by drawing it and sampling one pixel, after waiting for Glide's background load.
 */
package com.karopass.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.karopass.quotesdiary.activity.MainActivity;
import com.karopass.quotesdiary.activity.SplashScreen;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

// native graphics, so that the theme picture that Glide draws has real pixels
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest extends AppTestBase {
    /**
     * The centre pixel colours of the dark and light theme pictures, compared against what the
     * ImageView draws.
     */
    private static final int DARK_ART = 0xFF9FA8DA;
    private static final int LIGHT_ART = 0xFFFFA000;

    /**
     * The application context, so the preferences and cache folder are the same ones the
     * activities use.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = new AppPrefs(context);

    private MainActivity openSettingScreen() {
        MainActivity main = startApp();
        openSetting(main);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int themePicture(MainActivity main) throws InterruptedException {
        ImageView picture = main.findViewById(R.id.imageView_them_setting);
        // Waits until Glide has replaced any placeholder with one of the two theme pictures.
        waitFor(() -> color(picture.getDrawable()) == DARK_ART || color(picture.getDrawable()) == LIGHT_ART);
        return color(picture.getDrawable());
    }

    private static int color(Drawable drawable) {
        // Draws the drawable onto a 40 by 40 bitmap and returns the pixel at its centre, (20, 20).
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    private static boolean nightMode(MainActivity main) {
        // True when the activity's configuration is in night mode.
        return (main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static void makeFile(File file, long bytes) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any content.
            out.setLength(bytes);
        }
    }

    @Test
    public void openShowsTitleThemeAndCacheSize() throws Exception {
        // 1024 KB plus 512 KB makes 1536 KB, which the screen shows as "Size 1.5 MB".
        makeFile(new File(context.getExternalCacheDir(), "a"), 1024 * 1024);
        makeFile(new File(context.getExternalCacheDir(), "b"), 512 * 1024);
        MainActivity main = openSettingScreen();

        assertEquals("Setting", MainActivity.toolbar.getTitle().toString());
        assertEquals("System default", text(main, R.id.textView_themType_setting));
        assertEquals(LIGHT_ART, themePicture(main));
        assertEquals("Size 1.5 MB", text(main, R.id.textView_size_setting));
    }

    @Test
    public void clearCacheEmptiesCacheDir() throws Exception {
        makeFile(new File(context.getExternalCacheDir(), "a"), 1024 * 1024);
        MainActivity main = openSettingScreen();

        main.findViewById(R.id.imageView_clear_setting).performClick();
        assertEquals(0, context.getExternalCacheDir().list().length);
        assertEquals("Locally cached data cleared", ShadowToast.getTextOfLatestToast());
        // After clearing, the size shown is zero.
        assertEquals("Size 0.0 MB", text(main, R.id.textView_size_setting));
    }

    @Test
    public void notificationSwitchSavesAndSendsTag() {
        MainActivity main = openSettingScreen();
        TextView notificationSwitch = main.findViewById(R.id.switch_setting);
        // The switch starts on when nothing is saved.
        assertTrue(((Checkable) notificationSwitch).isChecked());

        notificationSwitch.performClick();
        // Each click saves the new state. The default in the check is the opposite of the expected
        // value, so a missing value fails the assertion.
        assertFalse(prefs.sharedPreferences.getBoolean(prefs.notificationKey, true));
        // The push user's "Notification" tag follows the switch: "No" when off and "Yes" when on.
        assertEquals("No", OneSignal.getUser().getTags().get("Notification"));

        notificationSwitch.performClick();
        assertTrue(prefs.sharedPreferences.getBoolean(prefs.notificationKey, false));
        assertEquals("Yes", OneSignal.getUser().getTags().get("Notification"));
    }

    private static RadioGroup openThemeDialog(MainActivity main) {
        main.findViewById(R.id.rel_them_setting).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup_them);
    }

    @Test
    public void themeDialogSavesPickAndRestartsInIt() throws Exception {
        MainActivity main = openSettingScreen();
        RadioGroup themes = openThemeDialog(main);
        // With nothing saved, the mode is "system", so its button is checked.
        assertEquals(R.id.radioButton_system_them, themes.getCheckedRadioButtonId());

        themes.check(R.id.radioButton_dark_them);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_ok_them).performClick();
        assertEquals("dark", prefs.getThemeMode());
        // OK with a changed mode finishes MainActivity and restarts through SplashScreen.
        assertTrue(main.isFinishing());

        SplashScreen splash = follow(main, SplashScreen.class);
        MainActivity restarted = follow(splash, MainActivity.class);
        openSetting(restarted);
        // The restarted activity is in night mode because SplashScreen set the default night mode
        // from the saved value.
        assertTrue(nightMode(restarted));
        assertEquals("Dark", text(restarted, R.id.textView_themType_setting));
        assertEquals(DARK_ART, themePicture(restarted));
    }

    @Test
    public void themeDialogCancelAndUnchangedOkKeepTheme() {
        // Saved before the start so that SplashScreen and Setting read "light".
        prefs.editor.putString(prefs.themeKey, "light").commit();
        MainActivity main = openSettingScreen();

        openThemeDialog(main).check(R.id.radioButton_dark_them);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.textView_cancel_them).performClick();
        // Cancel closes the dialog and leaves the saved mode alone.
        assertFalse(dialog.isShowing());
        assertEquals("light", prefs.getThemeMode());

        // Reopening the dialog marks the saved mode, not the unsaved pick; OK with that mode keeps
        // it.
        assertEquals(R.id.radioButton_light_them, openThemeDialog(main).getCheckedRadioButtonId());
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_ok_them).performClick();
        assertEquals("light", prefs.getThemeMode());
    }

    @Test
    public void savedModeSetsLabelPictureAndNightMode() throws Exception {
        prefs.editor.putString(prefs.themeKey, "light").commit();
        MainActivity main = openSettingScreen();
        assertEquals("Light", text(main, R.id.textView_themType_setting));
        assertEquals(LIGHT_ART, themePicture(main));
        assertFalse(nightMode(main));

        // Puts the device in night mode, so "system" has to resolve to dark.
        RuntimeEnvironment.setQualifiers("+night");
        prefs.editor.putString(prefs.themeKey, "system").commit();
        main = openSettingScreen();
        assertEquals("System default", text(main, R.id.textView_themType_setting));
        // Under "system" with the night qualifier, the dark picture is shown.
        assertEquals(DARK_ART, themePicture(main));
        assertTrue(nightMode(main));
    }

    @Test
    public void shareStartsChooserWithAppLink() {
        MainActivity main = openSettingScreen();
        main.findViewById(R.id.textView_shareApp_setting).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared intent sits inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Quotes Diary", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=com.karopass.quotesdiary",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensStoreAppOrWebWhenNoStoreApp() {
        MainActivity main = openSettingScreen();
        main.findViewById(R.id.textView_rateApp_setting).performClick();
        // Robolectric by default starts intents that nothing resolves, so the store-app link is
        // started as is.
        assertEquals(Uri.parse("market://details?id=com.karopass.quotesdiary"), shadowOf(main).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.karopass.quotesdiary");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the web link. With checkActivities on, starting the
        // store-app link fails, so Setting falls back to the web link.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.textView_rateApp_setting).performClick();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsAndPrivacyPolicyOpenTheirLinks() {
        MainActivity main = openSettingScreen();
        main.findViewById(R.id.textView_moreApp_setting).performClick();
        Intent moreApps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        // The more-apps link comes from the play_more_app string resource.
        assertEquals(Uri.parse(context.getString(R.string.play_more_app)), moreApps.getData());

        main.findViewById(R.id.textView_privacy_policy_setting).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link comes from the privacy_url string resource.
        assertEquals(Uri.parse(context.getString(R.string.privacy_url)), privacy.getData());
    }
}
