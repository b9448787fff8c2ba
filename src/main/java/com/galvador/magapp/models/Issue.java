/*
 * Room entity for one issue, with its own storing helpers. update writes on the caller's thread,
 * while updateInBackground and refresh run their work through inBackground, which uses a one-off
 * thread and then posts the handler call to the main looper. Both change this instance in place,
 * so the object a screen holds carries the stored or reloaded values when the handler fires.
 * downloaded and downloadId carry the downloaded and downloading states, and the PDF lives at
 * getPdfPath()/id.pdf, which deletePdf removes.
 */
package com.galvador.magapp.models;

import android.os.Handler;
import android.os.Looper;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.galvador.magapp.CompletionHandler;
import com.galvador.magapp.IssueDownloader;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One issue of a magazine. It is downloaded while a download date is stored, and downloading
 * while a DownloadManager id (not -1) is set. Issues are equal when their ids are.
 */
@Entity
public class Issue {
    /**
     * Assigned by the data, not generated; it is also the PDF file name and the only input to
     * equals and hashCode.
     */
    @PrimaryKey
    private int id;
    private int magazineId;
    private String title;
    private String blurb;
    private Date publicationDate;
    private Date lastUpdated;
    private String coverUrl;
    private String pdfUrl;
    /**
     * The date of the PDF file; a successful download copies it into downloaded.
     */
    private Date pdfDate;
    /**
     * Null until the PDF is stored; the DAO splits the library and to-download lists on it.
     */
    private Date downloaded;
    /**
     * -1 means no download is running; Room sets the stored value over this default when it loads
     * a row.
     */
    private long downloadId = -1;
    /**
     * The page index PdfActivity stores when the reader leaves; 0 until then.
     */
    private int lastReadPage;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getMagazineId() { return magazineId; }
    public void setMagazineId(int magazineId) { this.magazineId = magazineId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBlurb() { return blurb; }
    public void setBlurb(String blurb) { this.blurb = blurb; }

    public Date getPublicationDate() { return publicationDate; }
    public void setPublicationDate(Date publicationDate) { this.publicationDate = publicationDate; }

    public Date getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(Date lastUpdated) { this.lastUpdated = lastUpdated; }

    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    public String getPdfUrl() { return pdfUrl; }
    public void setPdfUrl(String pdfUrl) { this.pdfUrl = pdfUrl; }

    public Date getPdfDate() { return pdfDate; }
    public void setPdfDate(Date pdfDate) { this.pdfDate = pdfDate; }

    public Date getDownloaded() { return downloaded; }
    public void setDownloaded(Date downloaded) { this.downloaded = downloaded; }

    public long getDownloadId() { return downloadId; }
    public void setDownloadId(long downloadId) { this.downloadId = downloadId; }

    public int getLastReadPage() { return lastReadPage; }
    public void setLastReadPage(int lastReadPage) { this.lastReadPage = lastReadPage; }

    public boolean isDownloaded() {
        return downloaded != null;
    }

    public boolean isDownloading() {
        return downloadId != -1;
    }

    /**
     * Stores this issue on the caller's thread, which must not be the main thread.
     */
    public void update() {
        AppDatabase.get().dao().updateIssue(this);
    }

    /**
     * Stores this issue off the main thread, then hands it to the handler, if any, on the main
     * thread.
     */
    public void updateInBackground(final CompletionHandler<Issue> handler) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread, as update requires.
                update();
            }
        }, handler);
    }

    /**
     * Reloads this issue's stored fields off the main thread, then hands it to the handler on the
     * main thread.
     */
    public void refresh(final CompletionHandler<Issue> handler) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                // When the row is gone, the result is null, every field stays as it was, and the
                // handler still runs.
                Issue stored = AppDatabase.get().dao().findIssueById(id);
                if (stored != null) {
                    // Every column but id is copied; id is the key that was looked up.
                    magazineId = stored.magazineId;
                    title = stored.title;
                    blurb = stored.blurb;
                    publicationDate = stored.publicationDate;
                    lastUpdated = stored.lastUpdated;
                    coverUrl = stored.coverUrl;
                    pdfUrl = stored.pdfUrl;
                    pdfDate = stored.pdfDate;
                    downloaded = stored.downloaded;
                    downloadId = stored.downloadId;
                    lastReadPage = stored.lastReadPage;
                }
            }
        }, handler);
    }

    private void inBackground(final Runnable work, final CompletionHandler<Issue> handler) {
        // Bound to the main looper whatever thread calls this, so the handler always runs on the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call gets its own thread, so separate calls have no order between them; two updates
        // of one issue can land in either order.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                // updateInBackground(null) ends here, after the work has run.
                if (handler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hands over this same instance, now holding what the work wrote or
                        // loaded.
                        handler.handle(Issue.this);
                    }
                });
            }
        });
        // shutdown lets the queued work finish and then releases the thread.
        executor.shutdown();
    }

    public void deletePdf() {
        // The result of delete is not checked, so a missing file passes silently.
        new File(IssueDownloader.getPdfPath() + "/" + id + ".pdf").delete();
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so a copy loaded from the database equals the instance on screen;
        // hashCode returns the id to stay consistent with this.
        return o instanceof Issue && ((Issue) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
