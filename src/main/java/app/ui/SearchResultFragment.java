package app.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karopass.quotesdiary.R;
import com.karopass.quotesdiary.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

import util.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the quotes API for the text passed as "search_menu" and lists the matching quotes, or
 * the no-data view when there are none.
 */
@SuppressWarnings("ConstantConditions")
public class SearchResultFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private ConstraintLayout emptyView;
    private List<String> quotes;
    private AppPrefs prefs;
    /**
     * Kept so that onDestroyView can cancel it.
     */
    private AsyncTask<String, String, Boolean> searchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity())
                .inflate(R.layout.sub_cat_fragment, container, false);
        String searchText = requireArguments().getString("search_menu");
        // The toolbar is a static field of MainActivity and is null until that activity has set
        // it.
        Toolbar toolbar = MainActivity.toolbar;
        if (toolbar != null) {
            toolbar.setTitle(searchText);
        }

        prefs = new AppPrefs(requireActivity());
        // The background task fills this list and onPostExecute reads it; each new view starts
        // with an empty list.
        quotes = new ArrayList<>();
        emptyView = view.findViewById(R.id.con_noDataFound);
        loadingBar = view.findViewById(R.id.progressbar_sub_category);
        recyclerView = view.findViewById(R.id.recyclerView_sub_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // Stays hidden until the task has finished and found no quotes.
        emptyView.setVisibility(View.GONE);

        // Argument 0 is the API base URL and argument 1 is the search text.
        searchTask = new SearchQuotesTask().execute(getString(R.string.quotes_api_url), searchText);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling, even without interrupting the request, makes AsyncTask skip onPostExecute,
        // which would otherwise touch resources and views of a fragment that has left the screen.
        searchTask.cancel(false);
        super.onDestroyView();
    }

    //search the quotes API
    @SuppressLint("StaticFieldLeak")
    class SearchQuotesTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The query is form-encoded, so "love you" becomes "/search?q=love+you".
                URL url = new URL(strings[0] + "/search?q=" + URLEncoder.encode(strings[1], "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads in 4 KB chunks until read() returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    // The body must be a JSON array of objects, each with a "quote" string. A
                    // missing key throws midway, and quotes added before that point stay in the
                    // list.
                    JSONArray array = new JSONArray(body.toString("UTF-8"));
                    for (int i = 0; i < array.length(); i++) {
                        quotes.add(array.getJSONObject(i).getString("quote"));
                    }
                } finally {
                    // Runs on failure too, so the connection is always released.
                    connection.disconnect();
                }
                return true;
            } catch (IOException | JSONException e) {
                // An error status makes getInputStream throw IOException, so it counts as not
                // reached, the same as bad JSON.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean reached) {
            // On failure the message is shown, and the code still falls through to the empty or
            // partial list below.
            if (!reached) {
                prefs.showMessage(getResources().getString(R.string.internet_connection));
            }
            // No match and a failed request both end here, on the no-data view.
            if (quotes.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setAdapter(new QuoteAdapter(quotes));
            }
            // Hidden last in every case. Tests wait for this to know the search is done.
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * One plain text row per quote. It shares the fragment's list rather than copying it.
     */
    static class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.ViewHolder> {
        private final List<String> quotes;

        QuoteAdapter(List<String> quotes) {
            this.quotes = quotes;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.textView.setText(quotes.get(position));
        }

        @Override
        public int getItemCount() {
            return quotes.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView textView;

            ViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
