/*
 * Wraps the app's private preferences file "quotes_diary" and a few device queries behind one
 * object. Theme, language and notification values are read here, and callers write them through
 * the public editor with the public keys, then commit. It also gives the download folder, network
 * state and short toasts.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

public class AppPrefs {
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public String themeKey = "theme";
    public String notificationKey = "notification";
    public String languageKey = "language";
    private final Context context;

    public AppPrefs(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("quotes_diary", Context.MODE_PRIVATE);
        // One editor per instance, so puts from different callers on the same instance share it
        // until committed.
        editor = sharedPreferences.edit();
    }

    // "light", "dark" or "system"
    public String getThemeMode() {
        // Falls back to "system" when nothing is saved.
        return sharedPreferences.getString(themeKey, "system");
    }

    public boolean isDarkMode() {
        // "light" and any unknown value give false, and "system" asks the current configuration.
        switch (getThemeMode()) {
            case "dark":
                return true;
            case "system":
                return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            default:
                return false;
        }
    }

    public String getLanguage() {
        // Falls back to "en" when nothing is saved.
        return sharedPreferences.getString(languageKey, "en");
    }

    public boolean isRtl() {
        // Decided by the saved language's layout direction: for example, "ar" gives RTL and "en"
        // gives LTR.
        return TextUtils.getLayoutDirectionFromLocale(new Locale(getLanguage())) == View.LAYOUT_DIRECTION_RTL;
    }

    public String getDownloadPath() {
        // A "QuotesDiary" folder under the app's external Pictures directory.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/QuotesDiary";
    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as when there is none, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
