package app.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karopass.quotesdiary.R;
import com.karopass.quotesdiary.activity.MainActivity;

import util.AppPrefs;
import adapter.DownloadAdapter;
import database.DownloadStore;
import model.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class MyDownloadFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private ConstraintLayout emptyView;
    private List<DownloadItem> allItems;
    private List<DownloadItem> matchedItems;
    private List<File> downloadedFiles;
    private AppPrefs prefs;

    private DownloadStore downloadStore;

    private DownloadAdapter adapter;

    private AsyncTask<String, String, String> loadTask;

    private boolean scanIncomplete;




    private void clearBackStack() {
        // popBackStack() only queues a pop, so the count stays the same during the loop. One pop
        // is queued per entry.
        for (int i = 0; i < requireActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * An item is kept when any scanned path contains its file name as a substring. Its record is
     * deleted only when no path matched and the whole tree was listed. With an empty path list the
     * inner loop never runs, so nothing is matched and nothing is deleted.
     */
    private void filterDownloads(List<File> paths) {
        for (int i = 0; i < allItems.size(); i++) {
            allItems.get(i).load();
            for (int j = 0; j < paths.size(); j++) {

                if (paths.get(j).toString().contains(allItems.get(i).getFileName())) {
                    matchedItems.add(allItems.get(i));
                    break;
                } else {
                    // Deleting only after the last path has been compared ensures a record is
                    // removed just when no file matched it at all.
                    if (j == paths.size() - 1 && !scanIncomplete) downloadStore.delete(allItems.get(i).getId());
                }
            }
        }
    }

    /**
     * Breadth-first walk that adds every .gif or .jpg file under rootDir to downloadedFiles. If
     * the root can't be listed, Arrays.asList throws and is logged, leaving the list empty, so no
     * records are deleted.
     */
    private void collectFiles(File rootDir) {
        try {
            LinkedList<File> queue = new LinkedList<>(Arrays.asList(rootDir.listFiles()));

            // do a breadth first search
            while (!queue.isEmpty()) {
                File current = queue.remove();

                if (current.isDirectory()) {
                    File[] children = current.listFiles();
                    // listFiles() returns null when a directory can't be read. The flag then stops
                    // filterDownloads from deleting records whose files may sit in the unread
                    // part.
                    if (children == null) scanIncomplete = true;
                    else queue.addAll(Arrays.asList(children));
                    continue;
                }

                // only keep .gif and .jpg files

                if (!current.getName().endsWith(".gif") && !current.getName().endsWith(".jpg")) {
                    continue;
                }

                downloadedFiles.add(current);
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.ic_searchView);
        SearchView searchView =
                (SearchView) searchItem.getActionView();
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(
                            String text) {
                        // blank action
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(
                            String text) {
                        if (prefs.isInternetAvailable()) {
                            clearBackStack();
                            Fragment fragment = new SearchResultFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("search_menu", text);
                            fragment.setArguments(bundle);
                            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_main, fragment, text).commit();
                            // Returning false leaves the SearchView to do its default submit
                            // handling after the fragment swap.
                            return false;
                        }
                        prefs.showMessage(getResources().getString(R.string.internet_connection));
                        return false;
                    }
                });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity())
                .inflate(R.layout.sub_cat_fragment, container, false);
        Toolbar toolbar = MainActivity.toolbar;
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.my_download));
        }

        prefs = new AppPrefs(requireActivity());
        downloadStore = new DownloadStore(requireActivity());

        downloadedFiles = new ArrayList<>();
        allItems = new ArrayList<>();
        matchedItems = new ArrayList<>();
        emptyView = view.findViewById(R.id.con_noDataFound);
        loadingBar = view.findViewById(R.id.progressbar_sub_category);
        recyclerView = view.findViewById(R.id.recyclerView_sub_category);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // ui
        emptyView.setVisibility(View.GONE);
        // Hidden here and shown again by onPreExecute of the task started next.
        loadingBar.setVisibility(View.GONE);


        loadTask = new LoadDownloadsTask().execute();


        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets doInBackground run to the end, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so the destroyed views are never touched.
        loadTask.cancel(false);
        super.onDestroyView();
    }


    //load downloaded data
    @SuppressLint("StaticFieldLeak")
    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            allItems.addAll(downloadStore.loadItems());
            File path = new File(prefs.getDownloadPath());
            collectFiles(path);

            filterDownloads(downloadedFiles);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (matchedItems.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                adapter = new DownloadAdapter(requireActivity(), matchedItems);
                recyclerView.setAdapter(adapter);
            }
            loadingBar.setVisibility(View.GONE);
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            loadingBar.setVisibility(View.VISIBLE);
            // The lists are reset on the UI thread before the background work starts. From then
            // until onPostExecute, only the background thread uses them.
            allItems.clear();
            downloadedFiles.clear();
            matchedItems.clear();
            super.onPreExecute();
        }
    }

}
