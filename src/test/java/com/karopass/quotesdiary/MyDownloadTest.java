package com.karopass.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karopass.quotesdiary.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.ui.SettingFragment;

import database.DownloadStore;
import model.DownloadItem;
import util.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDownloadTest extends AppTestBase {
    /**
     * Uses the same application context as the app, so records inserted here are what the screen
     * reads.
     */
    private final DownloadStore store = new DownloadStore(RuntimeEnvironment.getApplication());
    private final File downloads = new File(new AppPrefs(RuntimeEnvironment.getApplication()).getDownloadPath());

    /**
     * Inserted directly; the id is auto-assigned.
     */
    private void addRecord(String imageUrl) {
        ContentValues values = new ContentValues();
        values.put(DownloadStore.COLUMN_IMAGE_URL, imageUrl);
        store.getWritableDatabase().insert(DownloadStore.TABLE_DOWNLOADS, null, values);
    }

    private static void addFile(File file) throws Exception {
        // The download folder is not created by getDownloadPath, so it is made here.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private static MainActivity openMyDownload() throws InterruptedException {
        MainActivity main = startApp();
        View progress = main.findViewById(R.id.progressbar_sub_category);
        // The listing runs in the background, and the progress bar is hidden once it is done.
        waitFor(() -> progress.getVisibility() == View.GONE);
        return main;
    }

    @Test
    public void listsRecordsWhoseFileIsThereAndDeletesTheOthers() throws Exception {
        // Record a has its file at the top level, b only in a subfolder, and c has no file.
        addRecord("https://quotes.example/images/a.jpg");
        addRecord("https://quotes.example/images/b.gif");
        addRecord("https://quotes.example/images/c.jpg");
        addFile(new File(downloads, "a.jpg"));
        addFile(new File(downloads, "sub/b.gif"));
        // A file with no record must not be listed.
        addFile(new File(downloads, "note.txt"));

        MainActivity main = openMyDownload();
        assertEquals("My Download", MainActivity.toolbar.getTitle().toString());
        RecyclerView list = main.findViewById(R.id.recyclerView_sub_category);
        idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_download_item)).getText().toString());
        }
        // b.gif is listed though it sits in sub/, and c.jpg, which has no file, is left out.
        assertEquals(List.of("a.jpg", "b.gif"), shown);
        assertEquals(View.GONE, main.findViewById(R.id.con_noDataFound).getVisibility());

        List<String> kept = new ArrayList<>();
        for (DownloadItem item : store.loadItems()) {
            item.load();
            kept.add(item.getFileName());
        }
        // The record whose file is missing was deleted from the store.
        assertEquals(List.of("a.jpg", "b.gif"), kept);
    }

    @Test
    public void noRecordsShowsNoDataView() throws Exception {
        // A file alone, with no record, still shows the no-data view.
        addFile(new File(downloads, "a.jpg"));
        MainActivity main = openMyDownload();
        assertEquals(View.VISIBLE, main.findViewById(R.id.con_noDataFound).getVisibility());
    }

    @Test
    public void leavingBeforeTheListIsLoadedDoesNotCrash() throws Exception {
        addRecord("https://quotes.example/images/a.jpg");
        addFile(new File(downloads, "a.jpg"));
        List<Runnable> held = new ArrayList<>();
        // Background tasks are held and run by hand only after the screen has been left.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = startApp();
        openSetting(main);
        // Runs the held listing after My Download has been replaced by Setting.
        held.forEach(Runnable::run);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main) instanceof SettingFragment);
    }
}
