/*
 * Lists place search results, showing each result's name and vicinity, and reports taps to
 * OnSearchResultListener with the row's position, vicinity and name. setResults swaps in a new
 * list and rebinds every row. The click listener set in onCreateViewHolder is on the same view as
 * the one set in onBindViewHolder, so the bind-time listener replaces it.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltatec.android.R;
import com.meltatec.android.model.GoogleSearchModel;

import java.util.List;

public class GoogleSearchAdapter extends RecyclerView.Adapter<GoogleSearchAdapter.SearchViewHolder> {
    public List<GoogleSearchModel> results;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    public OnSearchResultListener listener;

    public GoogleSearchAdapter(List<GoogleSearchModel> data) {
        results = data;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // Rows are bound only for a non-empty list; otherwise the holder's text is left as it was.
        if (results.size() != 0) {
            GoogleSearchModel result = results.get(position);
            holder.titleView.setText(result.getName());
            holder.snippetView.setText(result.getVicinity());
        }

        //item点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Arguments go in as vicinity then name, matching the listener's address and
                    // name parameters.
                    listener.onResultClicked(position, results.get(position).vicinity, results.get(position).name);
                }
            }
        });
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_search, parent, false);
        SearchViewHolder holder = new SearchViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                GoogleSearchModel googleSearchModel = results.get(position);

            }
        });
        return holder;
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds everything; a null list
     * shows as empty through getItemCount.
     */
    public void setResults(List<GoogleSearchModel> data) {
        this.results = data;
        this.notifyDataSetChanged();
    }

    public void setListener(OnSearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView titleView;
        public TextView snippetView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            titleView = itemView.findViewById(R.id.title);
            snippetView = itemView.findViewById(R.id.snippet);
        }
    }

    public interface OnSearchResultListener {
        void onResultClicked(int pos, String address, String name);
    }
}
