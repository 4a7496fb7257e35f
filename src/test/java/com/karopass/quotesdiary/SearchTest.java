package com.karopass.quotesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.karopass.quotesdiary.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.ui.MyDownloadFragment;
import app.ui.SearchResultFragment;
import app.ui.SettingFragment;
import quotesapi.QuotesApiServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches go to a local HTTP server started on the port of the app's configured API URL.
 */
public class SearchTest extends AppTestBase {
    private HttpServer quotesApi;

    @Before
    public void startQuotesApi() throws Exception {
        // The port comes from the configured URL, so the app's real base URL reaches the test
        // server.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.quotes_api_url)).getPort();
        quotesApi = QuotesApiServer.start(port);
    }

    @After
    public void stopQuotesApi() {
        // Stops with no delay for open exchanges.
        quotesApi.stop(0);
    }

    private static Fragment search(MainActivity main, String text) {
        SearchView searchView = (SearchView) MainActivity.toolbar.getMenu().findItem(R.id.ic_searchView).getActionView();
        // true submits the query as if the search key were pressed.
        searchView.setQuery(text, true);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main);
    }

    private static void waitForResults(MainActivity main) throws InterruptedException {
        View progress = main.findViewById(R.id.progressbar_sub_category);
        waitFor(() -> progress.getVisibility() == View.GONE);
        idle();
    }

    @Test
    public void submittedTextListsMatchingQuotes() throws Exception {
        MainActivity main = startApp();
        Fragment results = search(main, "love");
        assertTrue(results instanceof SearchResultFragment);
        // The results fragment is tagged with the search text and adds no back stack entry.
        assertEquals("love", results.getTag());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("love", MainActivity.toolbar.getTitle().toString());

        waitForResults(main);
        RecyclerView list = main.findViewById(R.id.recyclerView_sub_category);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // Quotes are listed in the order the server returned them.
        assertEquals(List.of("Love all, trust a few, do wrong to none.", "Where there is love there is life.",
                "A friend is someone who knows all about you and still loves you."), shown);
    }

    @Test
    public void textMatchingNothingShowsNoDataView() throws Exception {
        MainActivity main = startApp();
        // The test server has no quote for "zebra".
        search(main, "zebra");
        waitForResults(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.con_noDataFound).getVisibility());
    }

    @Test
    public void offlineSubmitShowsInternetMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the app sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = startApp();

        // An offline submit stays on My Download and only shows the message.
        assertTrue(search(main, "love") instanceof MyDownloadFragment);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSearchAfterLeavingTheScreenDoesNotCrash() {
        List<Runnable> held = new ArrayList<>();
        // Background tasks are held so the request runs after the screen has been left.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = startApp();
        search(main, "love");
        openSetting(main);
        // With the server stopped, the held request fails, which takes the failure path after the
        // view is gone.
        quotesApi.stop(0);
        held.forEach(Runnable::run);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main) instanceof SettingFragment);
    }
}
