/*
 * Gives the Robolectric tests a shared way to launch the app through SplashScreen, follow the
 * activities it starts, open Setting and run queued main-thread work. After each test it resets
 * state that outlives the activities.
 */
package com.karopass.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.karopass.quotesdiary.activity.MainActivity;
import com.karopass.quotesdiary.activity.SplashScreen;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Starts the app as a person does (SplashScreen, then MainActivity) and waits for its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetAppState() {
        // The default night mode is static and SplashScreen changes it, so it is reset here to
        // keep one test from leaking into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Clears Glide's singleton so that every test gets a fresh one.
        Glide.tearDown();
    }

    /** Runs the activity that {@code from} started last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if a different activity was started than the one expected.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The started intent is passed on, so its extras reach the new activity.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    protected static MainActivity startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // SplashScreen finishes itself in onCreate after starting MainActivity.
        assertTrue(splash.isFinishing());
        return follow(splash, MainActivity.class);
    }

    protected static void openSetting(MainActivity main) {
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottomNavigation_main);
        // Selecting the item runs the bar's listener, which swaps in the Setting fragment; idle
        // then runs the fragment transaction.
        bottomNavigation.setSelectedItemId(R.id.nav_setting);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background threads finish their work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 checks, 10 ms apart, about 5 seconds, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
