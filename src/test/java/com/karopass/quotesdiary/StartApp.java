package com.karopass.quotesdiary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karopass.quotesdiary.activity.MainActivity;

import org.junit.Test;

/**
 * The README's start command, not a test of the normal run: starts the app at SplashScreen under
 * Robolectric and prints what My Download, then Setting, show.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws InterruptedException {
        MainActivity main = startApp();
        View progress = main.findViewById(R.id.progressbar_sub_category);
        // Printing before the progress bar is gone would catch My Download still loading.
        waitFor(() -> progress.getVisibility() == View.GONE);
        print(main);
        openSetting(main);
        print(main);
    }

    private static void print(MainActivity main) {
        // The toolbar title heads each block, naming the screen.
        System.out.println("== " + MainActivity.toolbar.getTitle());
        printTexts(main.findViewById(R.id.frameLayout_main));
    }

    private static void printTexts(View view) {
        // A hidden view drops its whole subtree from the output, since its children are not shown
        // either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
