/*
 * Drives the magazine app's main screen the way a user would, against a local HTTP server that
 * serves the test data set with two issues, June (id 103) and May (id 102). Each test starts a
 * fresh server and activity, then clicks cards and buttons and waits for the results through
 * TestSupport.waitFor. The main looper has to be idled so that work posted by the app's background
 * threads reaches the views. The download tests act as the system DownloadManager: they find the
 * enqueued request, set its progress, copy the PDF into place and send the completion broadcast.
 */
package com.galvador.magapp;

import static com.galvador.magapp.TestSupport.inBackground;
import static com.galvador.magapp.TestSupport.issue;
import static com.galvador.magapp.TestSupport.pdf;
import static com.galvador.magapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import magserver.MagServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's screens, started as the launcher starts them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Serves the catalogue for the whole test; the browse test stops it early so that a refresh
     * fails.
     */
    private HttpServer server;
    /**
     * Replaced by recreate and by a second launch, so views must always be read from the current
     * activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Cached views of the current activity; recreate refetches them, because after recreation the
     * old references point at the destroyed activity.
     */
    private RecyclerView list;
    private View details;

    @Before
    public void start() throws Exception {
        // startServer also writes the server's address into the app's api_url setting, so this
        // must happen before the activity is built.
        server = TestSupport.startServer(TestSupport.DATA);
        // The data set holds two issues, so startup is complete once the list shows two cards.
        launch(2);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void launch(int issues) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = controller.get().findViewById(R.id.scrollView);
        details = controller.get().findViewById(R.id.issueFragment);
        // Blocks until the refreshed list is bound; a timeout of 15 seconds raises an
        // AssertionError.
        waitFor(() -> list.getAdapter().getItemCount() == issues);
    }

    @Test
    public void startShowsTheRefreshedDownloadList() {
        assertEquals("Available Issues", text(controller.get().findViewById(R.id.titleView)));
        assertEquals("June 2024", text(card(0).findViewById(R.id.titleView)));
        assertEquals("May 2024", text(card(1).findViewById(R.id.titleView)));
        // With no issue selected the details pane shows an empty title.
        assertEquals("", text(details.findViewById(R.id.titleView)));
        // With no arguments every download, read and delete control must be GONE.
        assertButtons();
    }

    @Test
    public void browseSwitchesListsSelectsAndSurvivesRecreation() throws Exception {
        select(1);
        // Only the selected card shows its pointer; the other cards keep theirs INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.pointerView).getVisibility());
        assertEquals(View.INVISIBLE, card(0).findViewById(R.id.pointerView).getVisibility());
        assertEquals("May 2024", text(details.findViewById(R.id.titleView)));

        // The help button clears the selection: the pointer hides and the details title goes
        // blank.
        controller.get().findViewById(R.id.buttonHelp).performClick();
        waitFor(() -> card(1).findViewById(R.id.pointerView).getVisibility() == View.INVISIBLE);
        assertEquals("", text(details.findViewById(R.id.titleView)));

        // Toggling to the library shows zero cards because nothing is downloaded yet; toggling
        // back restores the two available issues.
        controller.get().findViewById(R.id.buttonSwitchLibrary).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Your Library", text(controller.get().findViewById(R.id.titleView)));
        controller.get().findViewById(R.id.buttonSwitchLibrary).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        select(0);
        // The selected index and the list mode must survive recreation, so June stays selected and
        // the title stays on the available list.
        recreate();
        waitFor(() -> "June 2024".equals(text(details.findViewById(R.id.titleView))) && list.getChildCount() == 2);
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.pointerView).getVisibility());
        assertEquals("Available Issues", text(controller.get().findViewById(R.id.titleView)));

        // May leaves the store after its index is saved, and the refresh fails offline: the saved
        // index is past the end of the shorter list.
        select(1);
        // May is read before the delete so that the database DAO receives the stored entity.
        Issue may = issue(102);
        inBackground(() -> { AppDatabase.get().dao().deleteAllIssues(List.of(may)); return null; });
        // With the server down the list comes only from the database, which now holds only June.
        server.stop(0);
        recreate();
        waitFor(() -> list.getChildCount() == 1);
        // The saved index 1 exceeds the one-card list, so nothing is selected and the title stays
        // blank.
        assertEquals("", text(details.findViewById(R.id.titleView)));
    }

    @Test
    public void showIssueShowsTitleBlurbCoverAndDownload() throws Exception {
        select(0);
        assertEquals("June 2024", text(details.findViewById(R.id.titleView)));
        WebView blurb = details.findViewById(R.id.descriptionView);
        // The shadow records the HTML passed to loadDataWithBaseURL; the blurb text from the
        // catalogue must be in it.
        assertTrue(shadowOf(blurb).getLastLoadDataWithBaseURL().data.contains("Summer travel"));
        assertTrue(((ImageView) details.findViewById(R.id.coverView)).getDrawable() != null);
        // An issue that is not downloaded offers the download button together with its warning.
        assertButtons(R.id.downloadButton, R.id.downloadWarning);
    }

    @Test
    public void downloadShowsProgressThenReadAndMovesToLibrary() throws Exception {
        // On Wi-Fi the download starts at once, with no confirmation dialog.
        setMobile(false);
        select(0);
        details.findViewById(R.id.downloadButton).performClick();
        assertButtons(R.id.downloadCancelButton, R.id.downloadProgress);
        ShadowDownloadManager.ShadowRequest request = request();
        // The request URL is built from the server's base address, and the destination is the
        // app's PDF path for id 103.
        assertEquals(MagServer.baseUrl(server) + "/files/issue-103.pdf", request.getUri().toString());
        assertEquals(Uri.fromFile(pdf(103)), request.getDestination());

        request.setTotalSize(200);
        request.setBytesSoFar(50);
        // Moves the main looper clock 200 ms forward so that tasks scheduled there run before the
        // bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Progress is a percentage: 50 of 200 bytes gives 25.
        assertEquals(25, ((ProgressBar) details.findViewById(R.id.downloadProgress)).getProgress());

        complete(request, DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> details.findViewById(R.id.readButton).getVisibility() == View.VISIBLE);
        assertButtons(R.id.readButton, R.id.deleteButton);
        assertTrue(issue(103).isDownloaded());
        // A finished download switches the list to the library.
        waitFor(() -> "Your Library".equals(text(controller.get().findViewById(R.id.titleView))));

        // Once the download finishes, a dialog offers to read the issue and names it in its
        // message.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("June 2024"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer opens the reader at page 0, the default for an issue not yet read.
        assertEquals(0, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("page", -1));
    }

    @Test
    public void downloadWarnsOnMobileCancelsAndReportsFailure() throws Exception {
        setMobile(true);
        select(0);
        details.findViewById(R.id.downloadButton).performClick();
        // On mobile data the click only raises a warning dialog; nothing is enqueued until the
        // positive button is pressed.
        assertEquals(0, downloads().getRequestCount());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, downloads().getRequestCount());

        details.findViewById(R.id.downloadCancelButton).performClick();
        assertButtons(R.id.downloadButton, R.id.downloadWarning);
        // Cancelling removes the request from the download manager and brings back the download
        // controls.
        assertEquals(0, downloads().getRequestCount());

        setMobile(false);
        details.findViewById(R.id.downloadButton).performClick();
        // A failed status must leave the issue neither downloaded nor downloading.
        complete(request(), DownloadManager.STATUS_FAILED);
        waitFor(() -> details.findViewById(R.id.downloadButton).getVisibility() == View.VISIBLE);
        Issue stored = issue(103);
        assertFalse(stored.isDownloaded() || stored.isDownloading());

        // Leaving the screen mid-download stops the progress polling.
        details.findViewById(R.id.downloadButton).performClick();
        // A download is in progress when the activity is destroyed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration.ZERO means no task remains scheduled on the main looper, so no progress polling
        // survives destruction.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void readOpensAtTheLastReadPageAndAtBlurbLinks() throws Exception {
        downloadJune();
        details.findViewById(R.id.readButton).performClick();
        Intent reader = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(0, reader.getIntExtra("page", -1));
        // logEvent writes the event name and its Bundle to the log under this tag, so the
        // issue_view event is matched by its text.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("issue_view") && log.msg.contains("id=103") && log.msg.contains("title=June 2024")));

        ActivityController<PdfActivity> pdf = Robolectric.buildActivity(PdfActivity.class, reader).setup();
        View page = pdf.get().findViewById(android.R.id.content);
        // Each tap goes down and up at the same point three quarters across, with no horizontal
        // movement; two taps must leave the reader at page 2.
        tap(page, 0.75f);
        tap(page, 0.75f);
        pdf.pause().stop().destroy();
        // The last read page is saved after the reader is destroyed, possibly on another thread,
        // so the test waits for it.
        waitFor(() -> issue(103).getLastReadPage() == 2);

        details.findViewById(R.id.readButton).performClick();
        // The read button now resumes from the saved page instead of page 0.
        assertEquals(2, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("page", -1));

        WebView blurb = details.findViewById(R.id.descriptionView);
        shadowOf(blurb).getWebViewClient().shouldOverrideUrlLoading(blurb, link("page://3"));
        assertEquals(3, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("page", -1));
    }

    @Test
    public void deleteClearsTheDownloadAndReloadsTheLibrary() throws Exception {
        downloadJune();
        // A second launch: with June downloaded, the app opens on the library with a single card.
        launch(1);
        assertEquals("Your Library", text(controller.get().findViewById(R.id.titleView)));
        select(0);
        details.findViewById(R.id.deleteButton).performClick();
        // Deletion asks for confirmation first; the controls return to the download state right
        // away, while the file and list clear asynchronously.
        press(DialogInterface.BUTTON_POSITIVE);
        assertButtons(R.id.downloadButton, R.id.downloadWarning);
        waitFor(() -> !pdf(103).exists() && list.getAdapter().getItemCount() == 0);
        assertFalse(issue(103).isDownloaded());
    }

    private void downloadJune() throws Exception {
        setMobile(false);
        select(0);
        details.findViewById(R.id.downloadButton).performClick();
        // On Wi-Fi no warning dialog appears, so the request exists right after the click.
        complete(request(), DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> details.findViewById(R.id.readButton).getVisibility() == View.VISIBLE);
        // Declines the read offer so that tests calling this helper start with no reader open.
        press(DialogInterface.BUTTON_NEGATIVE);
    }

    /** The DownloadManager finishes the request: the file arrives and the system broadcasts. */
    private static void complete(ShadowDownloadManager.ShadowRequest request, int status) throws Exception {
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // Success needs the file at the destination, as a real download manager would leave
            // it, before the broadcast announces it.
            Files.copy(new File(TestSupport.DATA, "files/issue-103.pdf").toPath(), pdf(103).toPath());
        }
        request.setStatus(status);
        // The completion broadcast carries only the download id; the app has to map that id back
        // to the issue.
        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** Presses a button of the dialog that shows. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click posted, such as enqueueing or deleting, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void recreate() {
        // Rebuilds the activity through its saved state, as happens on a configuration change.
        controller.recreate();
        list = controller.get().findViewById(R.id.scrollView);
        details = controller.get().findViewById(R.id.issueFragment);
    }

    private void select(int position) throws InterruptedException {
        // A card has no view holder until the RecyclerView lays it out, so card() would throw
        // before this point.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        card(position).performClick();
        // Selection is done once the details show the card's title and the card's pointer is
        // visible.
        waitFor(() -> text(card(position).findViewById(R.id.titleView)).equals(text(details.findViewById(R.id.titleView)))
                && card(position).findViewById(R.id.pointerView).getVisibility() == View.VISIBLE);
    }

    private View card(int position) {
        // Returns the laid-out card; throws a NullPointerException if that position has no holder
        // yet.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Only the given controls of the details show. */
    private void assertButtons(int... shown) {
        for (int id : new int[] { R.id.readButton, R.id.deleteButton, R.id.downloadButton, R.id.downloadWarning,
                R.id.downloadCancelButton, R.id.downloadProgress }) {
            // Any control not named in the arguments must be GONE; a named one must be VISIBLE.
            boolean expected = Arrays.stream(shown).anyMatch(s -> s == id);
            assertEquals(expected ? View.VISIBLE : View.GONE, details.findViewById(id).getVisibility());
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The request of June's download, once the issue stores its id. */
    private static ShadowDownloadManager.ShadowRequest request() throws InterruptedException {
        // The download id is stored on the issue together with the downloading flag, so waiting
        // for the flag makes the id readable.
        waitFor(() -> issue(103).isDownloading());
        return shadowOf(downloads().getRequest(issue(103).getDownloadId()));
    }

    private static void setMobile(boolean mobile) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available and connection
        // state; only the type differs between mobile and Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                mobile ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void tap(View view, float across) {
        // across is a fraction of the view's width; 0.75 lands on the right half, 10 pixels from
        // the top.
        float x = view.getWidth() * across;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static WebResourceRequest link(String url) {
        // Only getUrl matters to the blurb's client; the other fields describe a GET main-frame
        // link with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
