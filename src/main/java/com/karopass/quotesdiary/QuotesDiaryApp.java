package com.karopass.quotesdiary;

import android.app.Application;

import com.onesignal.OneSignal;

/**
 * Push setup runs once per process, before any activity starts.
 */
public class QuotesDiaryApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // push service, which Setting's notification switch sends its tag to
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id));
    }
}
