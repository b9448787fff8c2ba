/*
 * Queues issue PDFs with the system DownloadManager and turns its completion broadcasts into app
 * broadcasts about the issue. init stores the context that the receiver, getStatus and getPdfPath
 * read, and registers completeReceiver, so it has to run before any of them. startDownload stores
 * the DownloadManager id on the issue and keeps the issue in the downloads map under that id. On
 * completion the receiver takes the issue from the map, or from the database by download id when
 * the map lacks it. It then clears the id, records the download date on success, stores the issue
 * and broadcasts the outcome with the issue id.
 */
package com.galvador.magapp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads issue PDFs through the system DownloadManager into getPdfPath(), and marks an issue
 * downloaded when the DownloadManager reports its download complete.
 */
public class IssueDownloader {
    /**
     * Set by init; the receiver, getStatus and getPdfPath all read it, so each throws a
     * NullPointerException if called before init has run.
     */
    private static Context context;
    /** The issues whose downloads started here, so that the screens that show them see the outcome. */
    private static final Map<Long, Issue> downloads = new ConcurrentHashMap<>();

    static final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // -1 is the default when the extra is absent, the same value Issue uses to mean no
            // download.
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Read before the work is handed off; getStatus reports STATUS_FAILED when no row
            // matches, so a download that was removed ends as a failure.
            final boolean successful = getStatus(downloadId) == DownloadManager.STATUS_SUCCESSFUL;
            // The issue is looked up and stored off the main thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // remove rather than get, so an entry lives only until its download ends; the
                    // instance taken is the one startDownload was given, so whoever holds it sees
                    // the fields set below.
                    Issue issue = downloads.remove(downloadId);
                    if (issue == null) {
                        // The static map is empty in a new process, so downloads queued earlier
                        // are found through the id stored on the issue row.
                        issue = AppDatabase.get().dao().findIssueByDownloadId(downloadId);
                    }
                    if (issue == null) {
                        // An id that no issue holds, for example after cancelDownload reset it,
                        // ends here without any broadcast.
                        return;
                    }
                    issue.setDownloadId(-1);
                    if (successful) {
                        // The download date is the PDF's own date, not the current time.
                        issue.setDownloaded(issue.getPdfDate());
                    }
                    // update, not updateInBackground: this already runs on the executor's thread,
                    // and the broadcast below goes out only after the row is stored.
                    issue.update();

                    // With package p the action is p.ISSUE_DOWNLOADED or p.ISSUE_DOWNLOAD_FAILED;
                    // the ID extra carries the issue id.
                    Intent result = new Intent(context.getPackageName() + (successful ? ".ISSUE_DOWNLOADED" : ".ISSUE_DOWNLOAD_FAILED"));
                    result.putExtra("ID", issue.getId());
                    context.sendBroadcast(result);
                }
            });
            // shutdown lets the queued task finish and then ends the thread, so each completion
            // uses one short-lived thread.
            executor.shutdown();
        }
    };

    public static void init(Context context) {
        IssueDownloader.context = context;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From Android 13 registerReceiver takes an export flag; older versions lack that
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(completeReceiver, filter);
        }
    }

    /**
     * Queues the issue's PDF for getPdfPath()/&lt;id&gt;.pdf and stores the download id on the
     * issue. With wifiOnly the download waits for an unmetered network.
     */
    public static void startDownload(Context context, final Issue issue, boolean wifiOnly) {
        // The file name is the issue id, the same name PdfActivity opens and deletePdf removes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(issue.getPdfUrl()))
                .setTitle(issue.getTitle())
                .setDestinationUri(Uri.fromFile(new File(getPdfPath() + "/" + issue.getId() + ".pdf")))
                .setAllowedOverMetered(!wifiOnly);
        // enqueue returns the new download's id, and isDownloading is true from here on.
        issue.setDownloadId(downloadManager(context).enqueue(request));
        // Keyed only after the id is set, so the receiver finds this very instance.
        downloads.put(issue.getDownloadId(), issue);
        // Stored so that findIssueByDownloadId can still find the issue if the map is lost before
        // completion.
        issue.updateInBackground(null);
    }

    /**
     * The id is read for both removals before it is reset to -1, so these three steps must stay in
     * this order.
     */
    public static void cancelDownload(Context context, Issue issue) {
        downloadManager(context).remove(issue.getDownloadId());
        downloads.remove(issue.getDownloadId());
        issue.setDownloadId(-1);
        issue.updateInBackground(null);
    }

    /**
     * The fraction of the issue's download that has arrived, 0 while the total is unknown.
     */
    public static float getProgress(Context context, Issue issue) {
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = downloadManager(context).query(new DownloadManager.Query().setFilterById(issue.getDownloadId()))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // Example: 2,500,000 of 10,000,000 bytes gives 0.25; a total of 0 or below gives 0
            // instead of a division by zero.
            return total > 0 ? (float) soFar / total : 0;
        }
    }

    /**
     * Returns a DownloadManager STATUS_ constant, STATUS_FAILED when no row matches the id.
     */
    private static int getStatus(long downloadId) {
        try (Cursor cursor = downloadManager(context).query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return DownloadManager.STATUS_FAILED;
            }
            return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        }
    }

    private static DownloadManager downloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static File getExternalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * The folder of the issue PDFs, made when missing.
     */
    public static String getPdfPath() {
        // mkdirs runs on every call and its result is not checked; the path is returned either
        // way.
        File folder = new File(getExternalFilesDir(context), "pdf");
        folder.mkdirs();
        return folder.getPath();
    }
}
