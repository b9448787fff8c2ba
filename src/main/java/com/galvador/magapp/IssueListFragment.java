/*
 * Shows a magazine's issues in a horizontal list that switches between a download list and the
 * local library, and reacts to app-wide broadcasts about downloads and deletions. The three
 * receivers are registered on the application context in onCreate and unregistered in onDestroy,
 * so they follow the fragment's life rather than its view's. The adapter is built in onCreateView,
 * and the view state is then chosen in onActivityCreated, either from saved state or from a
 * background library query whose result is posted back to the main thread. When the selected issue
 * finishes downloading, the fragment moves to the library and offers a dialog that opens the issue
 * in PdfActivity.
 */
package com.galvador.magapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IssueListFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys shared by onSaveInstanceState and onActivityCreated; both sides must use the
     * same key for a restore to work.
     */
    private static final String STATE_SELECTED = "selected_index";
    private static final String STATE_VIEWSTATE = "view_state";

    private static final int DIALOG_VIEWISSUE = 1;

    private IssueListAdapter adapter;

    private TextView libraryText;
    private Button libraryButton;

    /**
     * View states: setViewState maps each one to an adapter source and its labels, and onClick
     * toggles between them.
     */
    static final int VIEW_DOWNLOAD = 1;
    static final int VIEW_LIBRARY = 2;

    /**
     * Starts at 0, which matches neither view state, so the first setViewState call always
     * applies; it is saved as it stands, so a saved 0 means no view was ever set.
     */
    private int viewState;

    private RecyclerView recyclerView;

    /**
     * Handles an issue download, keyed by the int extra "ID" (0 when absent). If it is the
     * selected issue, the list moves to the library with callListener false, the issue is
     * refreshed and the read dialog is shown at once. Otherwise the current list is reloaded and
     * the issue is looked up in the database before the dialog is offered.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Issue selectedIssue = adapter.getSelectedIssue();

            if (selectedIssue != null && intent.getIntExtra("ID", 0) == selectedIssue.getId()) {
                setViewState(VIEW_LIBRARY, false);
                // The dialog below is built from selectedIssue as it was before this call; the
                // refreshed copy reaches the adapter only through the callback.
                selectedIssue.refresh(new CompletionHandler<Issue>() {
                    @Override
                    public void handle(Issue output) {
                        adapter.setSelectedIssue(output);
                    }
                });

                createDialog(DIALOG_VIEWISSUE, selectedIssue).show();
            }
            else {
                // Giving the adapter its own current source is the refresh step that the delete
                // and magazine receivers also use.
                adapter.setSource(adapter.getSource());

                // Look up the downloaded issue off the main thread, then offer to open it
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The database is queried here, on the executor's thread; the result is
                        // handed to the main thread, where the dialog must be built.
                        final Issue issue = AppDatabase.get().dao().findIssueById(intent.getIntExtra("ID", 0));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (issue != null) {
                                    createDialog(DIALOG_VIEWISSUE, issue).show();
                                }
                            }
                        });
                    }
                });
                executor.shutdown();
            }
        }
    };

    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.setSource(adapter.getSource());
        }
    };

    private final BroadcastReceiver magazineDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.setSource(adapter.getSource());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering on the application context keeps the receivers valid when the activity is
        // recreated; onDestroy must unregister these same three objects. Action names carry the
        // package name as a prefix, which matches the intents MagazineDownloader builds.
        Context context = MagApplication.getContext();
        // From API 33 a registration flag is required for receivers of non-system broadcasts.
        // RECEIVER_NOT_EXPORTED lets only this app deliver these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(downloadReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(deleteReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DELETED"), Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(magazineDownloadReceiver, new IntentFilter(context.getPackageName() + ".MAGAZINE_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            context.registerReceiver(downloadReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOADED"));
            context.registerReceiver(deleteReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DELETED"));
            context.registerReceiver(magazineDownloadReceiver, new IntentFilter(context.getPackageName() + ".MAGAZINE_DOWNLOADED"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragment = (ViewGroup)inflater.inflate(R.layout.fragment_issuelist, container, false);

        fragment.findViewById(R.id.buttonSwitchLibrary).setOnClickListener(this);
        fragment.findViewById(R.id.buttonHelp).setOnClickListener(this);

        libraryButton = fragment.findViewById(R.id.buttonSwitchLibrary);
        libraryText = fragment.findViewById(R.id.titleView);

        recyclerView = fragment.findViewById(R.id.scrollView);
        // Horizontal and not reversed, so issues scroll side to side in adapter order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The host activity must implement IssueListAdapter.IssueSelectedListener, or this cast
        // throws ClassCastException.
        adapter = new IssueListAdapter((IssueListAdapter.IssueSelectedListener)getActivity());
        // After each full data change the list scrolls to the selected issue; a negative index
        // means nothing is selected, and then no scroll happens.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                int selectedIssue = adapter.getSelectedIssueIndex();
                if (selectedIssue >= 0)
                    recyclerView.smoothScrollToPosition(selectedIssue);
            }
        });

        recyclerView.setAdapter(adapter);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getInt returns 0 for a missing key, and viewState is 0 until first set, so a fresh start
        // and a save made before any view was chosen both fall through to the database query.
        if (savedInstanceState != null && savedInstanceState.getInt(STATE_VIEWSTATE) != 0) {
            adapter.setSourceSelectedIssue(savedInstanceState.getInt(STATE_SELECTED));
            setViewState(savedInstanceState.getInt(STATE_VIEWSTATE));
        }
        else {
            // Start in the library if anything has been downloaded, otherwise in the download list
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                // state is a field of this Runnable, not a local, so the posted inner Runnable can
                // read the value written on the worker thread.
                int state = 0;

                @Override
                public void run() {
                    if (AppDatabase.get().dao().findIssuesInLibrary().size() > 0) {
                        Log.d("Database", "Library");
                        this.state = VIEW_LIBRARY;
                    }
                    else {
                        Log.d("Database", "Download");
                        this.state = VIEW_DOWNLOAD;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            IssueListFragment.this.setViewState(state);
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Context context = MagApplication.getContext();
        context.unregisterReceiver(downloadReceiver);
        context.unregisterReceiver(deleteReceiver);
        context.unregisterReceiver(magazineDownloadReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_VIEWSTATE, viewState);
        // Only the index is stored, and restoring it relies on the adapter mapping that index back
        // to an issue.
        outState.putInt(STATE_SELECTED, adapter.getSelectedIssueIndex());
    }

    public void setViewState(int state) {
        setViewState(state, true);
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls do not reload the adapter.
     * SOURCE_DOWNLOADS pairs with VIEW_DOWNLOAD and SOURCE_LIBRARY with VIEW_LIBRARY. Any other
     * value updates viewState without touching the adapter or labels.
     */
    public void setViewState(int state, boolean callListener) {
        if (viewState != state) {
            viewState = state;

            switch (state) {
                case VIEW_DOWNLOAD:
                    Log.w("APP", "Setting source");
                    // callListener goes straight to the adapter; downloadReceiver passes false
                    // when it switches to the library.
                    adapter.setSource(IssueListAdapter.SOURCE_DOWNLOADS, callListener);
                    libraryButton.setText(R.string.button_library);
                    libraryText.setText(R.string.library_download);
                    break;
                case VIEW_LIBRARY:
                    Log.w("APP", "Setting source");
                    adapter.setSource(IssueListAdapter.SOURCE_LIBRARY, callListener);
                    libraryButton.setText(R.string.button_download_list);
                    libraryText.setText(R.string.library_title);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonSwitchLibrary) {
            // From the download list this goes to the library; from any other value, including the
            // initial 0 before the background query posts back, it goes to the download list.
            setViewState(viewState == VIEW_DOWNLOAD ? VIEW_LIBRARY : VIEW_DOWNLOAD);
        }
        else if (id == R.id.buttonHelp) {
            // The help button only clears the adapter's selection by setting it to null.
            adapter.setSelectedIssue(null);
        }
    }

    /**
     * Builds a dialog by id, with that dialog's arguments in params. Callers call show() on the
     * result directly, so they must pass an id this switch handles. The dialog cannot be
     * cancelled, so the back key leaves it open until a button is pressed.
     */
    private Dialog createDialog(int id, final Object... params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        switch(id) {
            case DIALOG_VIEWISSUE:
                {
                    // params[0] must be the Issue to offer; its title fills the placeholder in the
                    // message string.
                    final Issue issue = (Issue) params[0];
                    builder
                            .setTitle(R.string.dialog_viewissue_title)
                            .setMessage(String.format(getString(R.string.dialog_viewissue_message), issue.getTitle()))
                            .setPositiveButton(R.string.dialog_viewissue_read, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The adapter's listener is told of the issue before
                                    // PdfActivity opens it; the negative button has a null
                                    // handler, so it only closes the dialog.
                                    adapter.getListener().issueSelected(issue);
                                    PdfActivity.openIssue(getActivity(), issue, 0);
                                }
                            })
                            .setNegativeButton(R.string.dialog_button_nothanks, null);
                    break;
                }
            default: return null;
        }

        return builder.create();
    }
}
