/*
 * Backs a RecyclerView of issue cards loaded from the database for one of two sources, downloads
 * or library, and tracks which card is selected. setSource reloads the current source on a worker
 * thread, then on the main thread swaps in the new list and restores the selection. The selection
 * comes either from a pending index set through setSourceSelectedIssue or by finding the
 * previously selected issue in the new list. Every selection change is reported to the listener
 * and triggers a reload, and switching to a different source is reported through sourceChanged.
 */
package com.galvador.magapp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IssueListAdapter extends RecyclerView.Adapter<IssueListAdapter.IssueViewHolder> {

    /**
     * Source codes; source starts at 0, meaning none, so the first setSource call does not report
     * a change.
     */
    public static final int SOURCE_DOWNLOADS = 1;
    public static final int SOURCE_LIBRARY = 2;

    private List<Issue> dataset;
    private final IssueSelectedListener listener;

    private int source;
    /**
     * Index to select once the next load finishes, used only once; -1 means none is pending.
     */
    private int sourceSelectedIssue = -1;
    /**
     * Index into dataset of the selected card, or -1 for none.
     */
    private int selectedIssue = -1;

    public IssueListAdapter(final IssueSelectedListener listener) {
        dataset = new ArrayList<>();
        this.listener = listener;
    }

    public IssueSelectedListener getListener() {
        return listener;
    }

    public static class IssueViewHolder extends RecyclerView.ViewHolder {
        protected ImageView pointer;
        protected TextView name;
        protected ImageView image;

        protected IssueViewHolder(View v) {
            super(v);
            setup();
        }

        private void setup() {
            pointer = itemView.findViewById(R.id.pointerView);
            name = itemView.findViewById(R.id.titleView);
            image = itemView.findViewById(R.id.imageView);
            image.setBackground(ViewUtils.issueShadow(image));
        }
    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.issue_card, parent, false);
        return new IssueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IssueViewHolder holder, int position) {
        Issue issue = dataset.get(position);

        // Only the selected card shows its pointer; INVISIBLE keeps the space so the layout does
        // not shift.
        holder.pointer.setVisibility(position == selectedIssue ? View.VISIBLE : View.INVISIBLE);
        holder.name.setText(issue.getTitle());
        MagApplication.getPicasso()
                .load(issue.getCoverUrl())
                .placeholder(R.drawable.placeholder_issue)
                .into(holder.image);
        holder.image.setBackground(ViewUtils.issueShadow(holder.image));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the card was bound.
                setSelectedIssue(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public void setSourceSelectedIssue(int index) {
        sourceSelectedIssue = index;
    }

    /**
     * An out-of-range index, such as -1 or getItemCount(), clears the selection and reports null.
     * The reload that follows rebinds every card, which redraws the pointers.
     */
    public void setSelectedIssue(int index) {
        Log.w("APP","Selected set");
        if(index >= 0 && index < getItemCount()) {
            selectedIssue = index;
            listener.issueSelected(dataset.get(selectedIssue));
        } else {
            selectedIssue = -1;
            listener.issueSelected(null);
        }
        setSource(source);
    }

    public void setSelectedIssue(Issue issue) {
        Log.w("APP","Selected set");
        if(issue == null) {
            selectedIssue = -1;
        } else {
            // indexOf depends on Issue.equals and gives -1 if the issue is not in the list, yet
            // the listener still receives that issue.
            selectedIssue = dataset.indexOf(issue);
        }
        listener.issueSelected(issue);
        setSource(source);
    }

    public int getSelectedIssueIndex() {
        return selectedIssue;
    }

    public Issue getSelectedIssue() {
        if(selectedIssue < 0 || selectedIssue >= dataset.size()) return null;
        return dataset.get(selectedIssue);
    }

    public void setSource(int source) {
        setSource(source, true);
    }

    public void setSource(int source, boolean triggerEvent) {
        // sourceChanged fires only when a source was already set and the new one differs; with
        // triggerEvent false it is never fired.
        if(triggerEvent && this.source > 0 && this.source != source) listener.sourceChanged();
        this.source = source;
        // Each call makes a new single-thread executor; overlapping calls may finish in either
        // order, and a result for a source that is no longer current is dropped.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Captures the source at call time so the callback can tell whether a newer setSource has
        // replaced it.
        final int loadSource = this.source;
        executor.execute(new Runnable() {
            List<Issue> result = new ArrayList<>();
            @Override
            public void run() {
                // An unknown source leaves result as an empty list, which then replaces the
                // dataset.
                switch(loadSource) {
                    case SOURCE_DOWNLOADS:
                        result = AppDatabase.get().dao().findIssuesToDownload();
                        break;
                    case SOURCE_LIBRARY:
                        result = AppDatabase.get().dao().findIssuesInLibrary();
                        break;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if setSource has since switched to another source.
                        if(result != null && loadSource == source) {
                            // Taken before the list is replaced so the same issue can be found
                            // again in the new list.
                            Issue selected = getSelectedIssue();
                            Log.w("APP","Source data retrieved");
                            // Removing and re-inserting the whole range makes the RecyclerView
                            // rebind every card.
                            notifyItemRangeRemoved(0, dataset.size());
                            dataset.clear();
                            dataset = result;
                            notifyItemRangeInserted(0, dataset.size());
                            // A pending index takes priority over the previous selection and is
                            // used once; past the end of the new list it selects nothing.
                            if(sourceSelectedIssue >= 0) {
                                Log.w("APP","Source selected issue = " + sourceSelectedIssue);
                                selectedIssue = sourceSelectedIssue < dataset.size() ? sourceSelectedIssue : -1;
                                listener.issueSelected(getSelectedIssue());
                                sourceSelectedIssue = -1;
                            } else if(selected != null) {
                                Log.w("APP","Issue retrieved");
                                // Gives -1 if the issue is absent from the new list; the listener
                                // is not told in that case.
                                selectedIssue = dataset.indexOf(selected);
                            }
                        }
                    }
                });
            }
        });
        executor.shutdown();
    }

    public int getSource() { return source; }

    /**
     * Receives selection changes, with null for none, and notice of a switch to another source.
     */
    public interface IssueSelectedListener {
        void issueSelected(Issue issue);
        void sourceChanged();
    }
}
