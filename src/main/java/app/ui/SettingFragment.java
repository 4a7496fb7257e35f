/*
 * Builds the settings screen: onCreateView inflates the layout, reads AppPrefs for the theme and
 * notification state, totals the external cache size into a label and attaches every click and
 * toggle handler. The theme flow is spread over three methods that share the themeChoice field:
 * showThemeDialog seeds it from the stored mode, onThemeSelected overwrites it as radio buttons
 * change, and confirmTheme saves it and restarts the app. prefs is assigned in onCreateView before
 * any handler that reads it is attached. The remaining handlers launch share, store, browser and
 * language intents or delete cache files.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.karopass.quotesdiary.R;
import com.karopass.quotesdiary.activity.LanguageNew;
import com.karopass.quotesdiary.activity.MainActivity;
import com.karopass.quotesdiary.activity.SplashScreen;
import com.onesignal.OneSignal;

import util.AppPrefs;

import java.io.File;
import java.text.DecimalFormat;

@SuppressWarnings("ConstantConditions")
public class SettingFragment extends Fragment {
    private AppPrefs prefs;
    private ProgressDialog progressDialog;
    /**
     * Pending theme picked in the dialog ("light", "dark" or "system"); it is only written to
     * preferences by confirmTheme, so cancelling discards it and the next dialog reseeds it.
     */
    private String themeChoice;




    /**
     * Converts bytes to mebibytes by dividing by 1048576, e.g. 524288 bytes gives 0.5.
     */
    private static double fileSizeMb(File file) {
        return (double) file.length() / (1024 * 1024);
    }





    /**
     * Deletes each direct entry of the external cache directory; File.delete removes a directory
     * only when it is empty, so a non-empty subfolder stays. The toast and label reset happen only
     * when the path is a directory.
     */
    private void clearCache(MaterialTextView textViewSize, View view) {

        String path = requireActivity().getExternalCacheDir().getAbsolutePath();

        File folder = new File(path);
        if (folder.isDirectory()) {
            String[] list = folder.list();
            for (String aList : list) {
                File f = new File(folder, aList);
                f.delete();
            }
            Toast.makeText(requireActivity(), getResources().getString(R.string.locally_cached_data), Toast.LENGTH_SHORT).show();

            // The label is set to a fixed zero rather than recomputed, whatever the delete results
            // were.
            textViewSize.setText(getResources().getString(R.string.size) + " 0.0 " + getResources().getString(R.string.mb));


        }
    }

    /**
     * commit writes the flag synchronously before the OneSignal user is tagged "Notification" with
     * "Yes" or "No", so the stored switch state and the tag agree.
     */
    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        prefs.editor.putBoolean(prefs.notificationKey, isChecked);
        prefs.editor.commit();

        OneSignal.getUser().addTag("Notification", isChecked ? "Yes" : "No");
    }

    private void showThemeDialog(View view) {

        final Dialog dialog_them = new Dialog(requireActivity());
        dialog_them.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog_them.setContentView(R.layout.dialogbox_them);
        // Mirrors the dialog's layout direction for right-to-left languages.
        if(prefs.isRtl()) {
            dialog_them.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        dialog_them.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the drawing of the inflated layout visible.
        dialog_them.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RadioGroup radioGroup_them = dialog_them.findViewById(R.id.radioGroup_them);

        MaterialTextView textView_ok_them = dialog_them.findViewById(R.id.textView_ok_them);
        MaterialTextView textView_cancel_them = dialog_them.findViewById(R.id.textView_cancel_them);

        String theme = prefs.getThemeMode();
        // Seeding the choice means pressing OK without touching the radios re-saves the current
        // mode.
        themeChoice = theme;

        // Relies on the radio group's child order: index 0 is system, 1 light, 2 dark; an unknown
        // stored mode leaves no button checked.
        switch (theme) {
            case "light":
                radioGroup_them.check(radioGroup_them.getChildAt(1).getId());
                break;
            case "dark":
                radioGroup_them.check(radioGroup_them.getChildAt(2).getId());
                break;
            case "system":
                radioGroup_them.check(radioGroup_them.getChildAt(0).getId());
                break;
            default:
                break;
        }

        // Attached after the initial check, so setting the stored mode does not run
        // onThemeSelected.
        radioGroup_them.setOnCheckedChangeListener((group, checkedId) -> onThemeSelected(group, checkedId));

        textView_ok_them.setOnClickListener(v -> confirmTheme(dialog_them, v));

        textView_cancel_them.setOnClickListener(v -> dismissDialog(dialog_them, v));
        dialog_them.show();
    }

    /**
     * checkedId is -1 when the group is cleared, and that case is skipped; ids other than the
     * three theme buttons leave themeChoice unchanged.
     */
    private void onThemeSelected(RadioGroup group, int checkedId) {
        MaterialRadioButton rb = group.findViewById(checkedId);
        if (rb != null && checkedId > -1) {
            switch (checkedId) {
                case R.id.radioButton_dark_them:
                    themeChoice = "dark";
                    break;
                case R.id.radioButton_light_them:
                    themeChoice = "light";
                    break;
                case R.id.radioButton_system_them:
                    themeChoice = "system";
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * After the commit, SplashScreen is started and finishAffinity closes this task's activities,
     * so the app starts again under the new mode; choosing Dark then OK stores "dark" under
     * themeKey.
     */
    private void confirmTheme(Dialog dialog_them, View view) {
        prefs.editor.putString(prefs.themeKey, themeChoice);
        prefs.editor.commit();


        dialog_them.dismiss();
        startActivity(new Intent(requireActivity(), SplashScreen.class));
        requireActivity().finishAffinity();
    }

    /**
     * Closes the dialog without saving; the view argument only matches the click listener shape.
     */
    private static void dismissDialog(Dialog dialog_them, View view) {
        dialog_them.dismiss();
    }

    /**
     * Shares a recommendation text ending in a Play Store link built from the package name; any
     * exception, such as no chooser being available, is swallowed and nothing is shown.
     */
    private void shareApp() {

        try {
            String text = "\n" + getResources().getString(R.string.Let_me_recommend_you_this_application) + "\n\n" + "https://play.google.com/store/apps/details?id=" + requireActivity().getApplication().getPackageName();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.choose_one)));
        } catch (Exception e) {
        }

    }

    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + requireActivity().getApplication().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack, while NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Falls back to the web listing when no app handles market: links; this second launch
            // has no catch.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().getApplication().getPackageName())));
        }
    }

    private void openMoreApps() {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_more_app)));
        startActivity(browse);
    }

    private void openLanguageSelection(View view) {

        Intent intent = new Intent(requireActivity(), LanguageNew.class);
        // The "type" extra is set to "setting" so LanguageNew can tell it was opened from this
        // screen.
        intent.putExtra("type", "setting");
        startActivity(intent);
    }

    private void openPrivacyPolicy(View view) {

        String url = requireActivity().getApplicationContext().getString(R.string.privacy_url);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }

    /**
     * Thin wrappers that adapt the click listener's View argument to the no-argument actions.
     */
    private void onShareClick(View view) {


        shareApp();

    }

    private void onRateClick(View view) {

        rateApp();


    }

    private void onMoreAppsClick(View view) {

        openMoreApps();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all items already in the menu before the default handling, so no option items
        // appear for this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }




    @Override
    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.setting_fragment, container, false);
        // The toolbar is read from a static field on MainActivity and may be null, hence the
        // check.
        Toolbar toolbar = MainActivity.toolbar;
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.setting));
        }


        prefs = new AppPrefs(requireActivity());
        progressDialog = new ProgressDialog(requireActivity());

        SwitchMaterial switchMaterial = view.findViewById(R.id.switch_setting);
        MaterialTextView textView_shareApp = view.findViewById(R.id.textView_shareApp_setting);
        MaterialTextView textView_rateApp = view.findViewById(R.id.textView_rateApp_setting);
        MaterialTextView textView_moreApp = view.findViewById(R.id.textView_moreApp_setting);

        MaterialTextView textView_privacyPolicy = view.findViewById(R.id.textView_privacy_policy_setting);
        MaterialTextView textView_language = view.findViewById(R.id.textView_language_setting);
        MaterialTextView textView_themType = view.findViewById(R.id.textView_themType_setting);
        ConstraintLayout con_them = view.findViewById(R.id.rel_them_setting);
        MaterialTextView textView_size = view.findViewById(R.id.textView_size_setting);
        ImageView imageView_clear = view.findViewById(R.id.imageView_clear_setting);
        ImageView imageView_them = view.findViewById(R.id.imageView_them_setting);

        // loading image
        if (prefs.isDarkMode()) {
            // The icon is chosen from isDarkMode; loading through the application context ties the
            // Glide request to the application, not to this fragment.
            Glide.with(requireActivity().getApplicationContext()).load(R.drawable.mode_dark).placeholder(R.drawable.placeholder_portable).into(imageView_them);
        } else {
            Glide.with(requireActivity().getApplicationContext()).load(R.drawable.mode_icon).placeholder(R.drawable.placeholder_portable).into(imageView_them);
        }

        String theme = prefs.getThemeMode();

        // A stored mode outside the three known strings leaves the layout's own text in the label.
        switch (theme) {
            case "light":
                textView_themType.setText(getResources().getString(R.string.light));
                break;
            case "dark":
                textView_themType.setText(getResources().getString(R.string.dark));
                break;
            case "system":
                textView_themType.setText(getResources().getString(R.string.system_default));
                break;
            default:
                break;
        }

        // Sums the lengths of the cache directory's direct entries, e.g. files of 1048576 and
        // 524288 bytes give 1.5; a subdirectory adds only its own File.length, not its contents.
        // If the loop throws, the label written after it shows the partial sum.
        String path = requireActivity().getExternalCacheDir().getAbsolutePath();

        File folder = new File(path);
        double size = 0.0;
        try {
            if (folder.isDirectory()) {
                String[] list = folder.list();
                for (String s : list) {
                    File f = new File(path + "/" + s);
                    size = size + fileSizeMb(f);
                }
            }
        } catch (Exception e) {
            textView_size.setText("Size 0.0 mb");
        }

        // "##.##" prints at most two decimals and drops trailing zeros: 1.5 gives "1.5", 0.3333
        // gives "0.33", 0.0 gives "0".
        DecimalFormat df = new DecimalFormat("##.##");

        textView_size.setText(getResources().getString(R.string.size) + " " + df.format(size) + " " + getResources().getString(R.string.mb));

        // clear cache data
        imageView_clear.setOnClickListener(v -> clearCache(textView_size, v));

        // Notification
        switchMaterial.setChecked(prefs.sharedPreferences.getBoolean(prefs.notificationKey, true));
        // The listener is attached after setChecked, which defaults to true when the key is
        // absent, so restoring the stored state neither commits nor sends a tag.
        switchMaterial.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationToggled(buttonView, isChecked));

        textView_shareApp.setOnClickListener(v -> onShareClick(v));
        textView_rateApp.setOnClickListener(v -> onRateClick(v));
        textView_moreApp.setOnClickListener(v -> onMoreAppsClick(v));
        textView_privacyPolicy.setOnClickListener(v -> openPrivacyPolicy(v));
        textView_language.setOnClickListener(v -> openLanguageSelection(v));

        // Tapping the theme row opens the dialog, which reads and writes themeChoice.
        con_them.setOnClickListener(v -> showThemeDialog(v));
        setHasOptionsMenu(false);
        return view;
    }


}
