/*
 * Shows each download as a list row holding its file name and a picture that Glide loads from the
 * app's download folder. The adapter keeps the list it is given and reads it at bind time, so
 * changes to that list appear once the adapter is notified. The folder path is read from AppPrefs
 * once, when the adapter is built.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;
import com.karopass.quotesdiary.R;

import model.DownloadItem;
import util.AppPrefs;

import java.io.File;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    private final Context context;
    private final List<DownloadItem> items;
    private final String downloadPath;

    public DownloadAdapter(Context context, List<DownloadItem> items) {
        this.context = context;
        this.items = items;
        // Read once, so a later change to the download folder needs a new adapter.
        downloadPath = new AppPrefs(context).getDownloadPath();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.download_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        holder.textView.setText(item.getFileName());
        // The file is found by joining the download folder and the item's file name. DownloadItem
        // sets that name only in load(), so each item must have had load() called before it is
        // bound. The placeholder shows until the image is ready.
        Glide.with(context).load(new File(downloadPath, item.getFileName())).placeholder(R.drawable.placeholder_portable).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final MaterialTextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_download_item);
            textView = itemView.findViewById(R.id.textView_download_item);
        }
    }
}
