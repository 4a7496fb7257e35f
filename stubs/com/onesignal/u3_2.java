// Stand-in for the OneSignal push service's SDK, which is not served here: not OneSignal's code.
// Only the call the app makes, sending a user tag; it keeps the last value sent for each key.
package com.onesignal;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class u3_2 {
    public static final Map<String, String> tags = new HashMap<>();

    public static void A1(String key, String value) {
        tags.put(key, value);
        Log.d("OneSignal", "sendTag " + key + "=" + value);
    }
}
