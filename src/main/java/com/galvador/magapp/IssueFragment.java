/*
 * Shows one magazine issue's title, HTML blurb and cover, and switches its buttons between read
 * and delete, download, or a progress bar with cancel, depending on whether the issue is
 * downloaded or downloading. Until onCreateView has assigned the views, setIssue only stores the
 * issue; onCreateView then applies it again. Two receivers, registered in onCreate and
 * unregistered in onDestroy, react to broadcasts whose "ID" extra matches the shown issue: they
 * stop progress polling and redraw the buttons. While it is attached, a main-looper handler polls
 * download progress every 150 ms. Across recreation only the issue id is kept, and the issue is
 * then reloaded from the database on a worker thread.
 */
package com.galvador.magapp;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IssueFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for the shown issue's id; 0 is stored when no issue is shown.
     */
    private static final String STATE_ISSUE = "issue";

    /**
     * The shown issue; when it is null, setupButtons hides every button.
     */
    private Issue issue;

    private TextView titleView;
    private WebView descriptionView;
    private ImageView imageView;

    private Button readButton;
    private ImageButton deleteButton;
    private Button downloadButton;
    private TextView downloadInfo;
    private Button downloadCancelButton;
    private ProgressBar downloadProgress;

    /**
     * For the shown issue, stops polling, then calls refresh and redraws the buttons on the main
     * thread only after refresh reports back.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Mag Issue", "Download received: " + intent.getIntExtra("ID", 0));
            // A broadcast without an "ID" extra reads as 0.
            if (issue != null && intent.getIntExtra("ID", 0) == issue.getId()) {
                detachProgressHandler();
                issue.refresh(new CompletionHandler<Issue>() {
                    @Override
                    public void handle(Issue output) {
                        // Below API 28, ContextCompat gives a main-looper handler's executor.
                        ContextCompat.getMainExecutor(requireContext()).execute(new Runnable() {
                            @Override
                            public void run() {
                                setupButtons();
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * On a failed download of the shown issue, polling stops and the buttons are redrawn from the
     * issue's current flags, with no reload.
     */
    private final BroadcastReceiver failedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (issue != null && intent.getIntExtra("ID", 0) == issue.getId()) {
                detachProgressHandler();
                setupButtons();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receivers are registered on the application context, so they outlive the view and
        // must be unregistered in onDestroy; they may fire while issue is still null.
        Context context = MagApplication.getContext();
        // From API 33, registering a receiver for non-system broadcasts requires stating whether
        // it is exported.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(downloadReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOADED"), Context.RECEIVER_EXPORTED);
            context.registerReceiver(failedReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOAD_FAILED"), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOADED"));
            context.registerReceiver(failedReceiver, new IntentFilter(context.getPackageName() + ".ISSUE_DOWNLOAD_FAILED"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Context context = MagApplication.getContext();
        context.unregisterReceiver(downloadReceiver);
        context.unregisterReceiver(failedReceiver);
        // Removes any queued poll so the self-rescheduling handler stops once the fragment is
        // destroyed.
        detachProgressHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_issue, container, false);

        titleView = rootView.findViewById(R.id.titleView);
        descriptionView = rootView.findViewById(R.id.descriptionView);
        // Transparent so the blurb is drawn over the fragment's own background.
        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        descriptionView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(request.getUrl().toString().length() > 7 && request.getUrl().toString().substring(0, 7).equalsIgnoreCase("page://")) {
                    int page = Integer.parseInt(request.getUrl().toString().substring(7));
                    if(page > 0) {
                        Log.d("PDF", "Load page" + page);
                        PdfActivity.openIssue(getActivity(), issue, page);
                    }
                }
                return true;
            }
        });

        imageView = rootView.findViewById(R.id.coverView);
        imageView.setBackground(ViewUtils.issueShadow(imageView));
        readButton = rootView.findViewById(R.id.readButton);
        readButton.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        downloadButton = rootView.findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(this);
        downloadInfo = rootView.findViewById(R.id.downloadWarning);
        downloadCancelButton = rootView.findViewById(R.id.downloadCancelButton);
        downloadCancelButton.setOnClickListener(this);
        downloadProgress = rootView.findViewById(R.id.downloadProgress);

        // Applies an issue that was set before the views existed, since setIssue skips all view
        // work while titleView is null.
        setIssue(issue);

        // A download that already reports full progress has its completion handed to
        // IssueDownloader's receiver, so its finishing steps run even though the system broadcast
        // may have been missed. An app may not send that protected broadcast itself.
        if(issue != null && issue.isDownloading() && IssueDownloader.getProgress(requireContext(), issue) == 1) {
            Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, issue.getDownloadId());
            IssueDownloader.completeReceiver.onReceive(requireContext(), intent);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved id of 0 means no issue was shown, so nothing is looked up.
        if(savedInstanceState != null && savedInstanceState.getInt(STATE_ISSUE) > 0) {

            // The database lookup runs on a one-off worker thread and its result is posted to the
            // main looper; shutdown lets that thread end after this single task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Issue result = AppDatabase.get().dao().findIssueById(savedInstanceState.getInt(STATE_ISSUE));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setIssue(result);
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 0 stands for no issue, which onActivityCreated skips.
        outState.putInt(STATE_ISSUE, issue == null ? 0 : issue.getId());
    }

    /**
     * Stops any earlier polling first, so switching issues never keeps drawing the previous
     * issue's progress.
     */
    public void setIssue(Issue issue) {
        this.issue = issue;

        detachProgressHandler();

        if(titleView != null) {
            if(this.issue != null) {
                titleView.setText(this.issue.getTitle());

                // Converts the pixel dimension into density-independent units for the CSS; for
                // example, 42 px at density 3.0 gives 14.
                float size = getResources().getDimension(R.dimen.details_blurb_textsize) / getResources().getDisplayMetrics().density;
                String text = "<style media=\"screen\" type=\"text/css\">* {font-family: Helvetica Neue;font-size: " + size + "; margin:0; padding:0;}a {color: black;}p {padding-bottom:" + size + "}</style>" + this.issue.getBlurb();
                // Empty base URL; page links in the blurb are caught by the WebViewClient set in
                // onCreateView.
                descriptionView.loadDataWithBaseURL("", text, "text/html", Xml.Encoding.UTF_8.toString(), "");

                MagApplication.getPicasso()
                        .load(this.issue.getCoverUrl())
                        .placeholder(R.drawable.placeholder_cover)
                        .into(imageView);
                // Polling starts here only for an issue that is already downloading; a new
                // download starts it from onClick.
                if(this.issue.isDownloading()) {
                    attachProgressHandler();
                }
            } else {
                titleView.setText("");
                descriptionView.loadDataWithBaseURL("", "", "text/html", Xml.Encoding.UTF_8.toString(), "");
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_cover));
            }
            setupButtons();
        }
    }

    /**
     * Visibility rules: downloaded shows read and delete, neither downloaded nor downloading shows
     * the download button and its notice, and downloading shows cancel and progress. The views
     * must already have been assigned by onCreateView.
     */
    public void setupButtons() {
        if(this.issue != null) {
            int actions = this.issue.isDownloaded() ? View.VISIBLE : View.GONE;
            int download = this.issue.isDownloaded() || this.issue.isDownloading() ? View.GONE : View.VISIBLE;
            int progress = this.issue.isDownloading() ? View.VISIBLE : View.GONE;
            readButton.setVisibility(actions);
            deleteButton.setVisibility(actions);
            downloadButton.setVisibility(download);
            downloadInfo.setVisibility(download);
            downloadCancelButton.setVisibility(progress);
            downloadProgress.setVisibility(progress);
        } else {
            readButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            downloadInfo.setVisibility(View.GONE);
            downloadCancelButton.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Each message redraws the bar as the progress fraction times the maximum, for example max 100
     * and 0.37 give 37, then queues the next message 150 ms later. The chain keeps going, even
     * with no issue or activity, until detachProgressHandler removes it.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (issue != null && getActivity() != null) {
                downloadProgress.setProgress((int)(downloadProgress.getMax() * IssueDownloader.getProgress(getActivity(), issue)));
            }
            sendEmptyMessageDelayed(0, 150);
        }
    };

    public void attachProgressHandler() {
        // Clearing first keeps a single polling chain; without this, each attach would start
        // another loop running alongside the first.
        detachProgressHandler();
        progressHandler.sendEmptyMessage(0);
    }

    public void detachProgressHandler() {
        // Removing the queued what-0 message ends the chain, because the next message is only
        // queued from handleMessage.
        progressHandler.removeMessages(0);
    }

    /**
     * Dispatches on the identity of the four buttons wired in onCreateView.
     */
    @Override
    public void onClick(View v) {
        if (v == readButton) {
            Log.d("Issue", "Read");
            // The reader opens at the issue's last read page.
            PdfActivity.openIssue(requireActivity(), this.issue, this.issue.getLastReadPage());
            Bundle bundle = new Bundle();
            bundle.putInt("id", issue.getId());
            bundle.putString("title", issue.getTitle());
            ((MainActivity)requireActivity()).mFirebaseAnalytics.logEvent("issue_view", bundle);
        } else if (v == deleteButton) {
            Log.d("Issue", "Delete");
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_deleteissue_title)
                    .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The issue is marked not downloaded right away, so setupButtons shows
                            // the download button at once; the PDF is deleted only after the
                            // background update reports back. The ISSUE_DELETED broadcast carries
                            // the issue id.
                            issue.setDownloaded(null);
                            issue.updateInBackground(new CompletionHandler<Issue>() {
                                @Override
                                public void handle(Issue object) {
                                    object.deletePdf();
                                }
                            });
                            setupButtons();
                            Context context = MagApplication.getContext();
                            Intent intent = new Intent(context.getPackageName() + ".ISSUE_DELETED");
                            intent.putExtra("ID", issue.getId());
                            context.sendBroadcast(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_no, null)
                    .create().show();
        } else if (v == downloadButton) {
            Log.d("Issue", "Download");
            // Polling begins at once, before any confirmation below is answered.
            attachProgressHandler();

            // On an active mobile connection the download waits for the user to confirm; the
            // dialog cannot be dismissed without choosing a button.
            if(CommonUtils.isActiveMobileConnection(requireActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(R.string.dialog_title_warning)
                        .setMessage(R.string.dialog_wifi)
                        .setNegativeButton(R.string.dialog_button_no, null)
                        .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performDownload();
                            }
                        })
                        .create().show();
            } else {
                performDownload();
            }
        } else if (v == downloadCancelButton) {
            Log.d("Issue", "Cancel Download");
            // After cancelling, polling stops and the buttons are redrawn from the issue's current
            // flags.
            IssueDownloader.cancelDownload(requireActivity(), issue);
            detachProgressHandler();
            setupButtons();
        }
    }

    private void performDownload() {
        // The buttons are redrawn straight after the download is requested.
        IssueDownloader.startDownload(getActivity(), this.issue, false);
        setupButtons();
    }
}
