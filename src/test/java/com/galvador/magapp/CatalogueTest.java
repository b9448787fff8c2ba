/*
 * Robolectric tests of the catalogue refresh in MagazineDownloader. Two tests pass the fixture
 * JSON straight to loadJson, and two call startDownload against the loopback server from
 * TestSupport and watch for the broadcasts that result. Database work runs through
 * TestSupport.inBackground, and waitFor polls until an asynchronous result appears. The fixture
 * 24.json has {base} replaced by BASE, so the expected URLs can be built from it.
 */
package com.galvador.magapp;

import static com.galvador.magapp.TestSupport.inBackground;
import static com.galvador.magapp.TestSupport.issue;
import static com.galvador.magapp.TestSupport.pdf;
import static com.galvador.magapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.galvador.magapp.models.AppDao;
import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalogue: JSON in hand through loadJson, and refreshes that fail. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Only put into the fixture text and the expected URLs; the assertions compare it as a string.
     */
    private static final String BASE = "http://localhost:9";

    /**
     * Gives each refresh test an empty folder to serve, holding only the JSON files that test
     * writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Loads the catalogue and marks both issues downloaded. It then loads a trimmed catalogue and
     * expects the dropped issue deleted, and the issue with a newer PDF back on the to-download
     * list with its file gone.
     */
    @Test
    public void loadJsonStoresTheCatalogueAndMergesALaterOne() throws Exception {
        JSONObject catalogue = catalogue();
        load(catalogue, false);
        // Polled, not asserted once, so storing that ends after load returns still passes; 103
        // precedes 102 because the query sorts newest first.
        waitFor(() -> inBackground(() -> ids(dao().findIssuesToDownload())).equals(List.of(103, 102)));
        // Magazine 25 is the child in the fixture, pointing at 24.
        assertEquals(24, inBackground(() -> dao().findMagazineById(25)).getParentId());
        // v1 (no M-API-VERSION): image names are rewritten for the density, here below 1.8.
        assertEquals(BASE + "/files/standard_logo.png", inBackground(() -> dao().findMagazineById(24)).getLogoUrl());
        assertEquals(BASE + "/files/standard_cover-103.png", issue(103).getCoverUrl());
        assertEquals(BASE + "/files/issue-102.pdf", issue(102).getPdfUrl());

        // Fakes a finished download: a one-byte file at the issue's PDF path and a download date
        // equal to the PDF date, as IssueDownloader's receiver sets it.
        for (int id : new int[] { 102, 103 }) {
            Issue issue = issue(id);
            Files.write(pdf(id).toPath(), new byte[] { 1 });
            issue.setDownloaded(issue.getPdfDate());
            inBackground(() -> { issue.update(); return null; });
        }
        assertEquals(List.of(103, 102), inBackground(() -> ids(dao().findIssuesInLibrary())));
        assertEquals(List.of(), inBackground(() -> ids(dao().findIssuesToDownload())));

        // The server no longer lists May, and June's PDF is newer than the downloaded copy.
        catalogue.getJSONArray("issues").remove(0);
        catalogue.getJSONArray("issues").getJSONObject(0).getJSONArray("pdfs").getJSONObject(0)
                .put("updated_at", "2024-07-01 09:00:00 +0000");
        load(catalogue, false);
        // issue(102) turning null marks the deletion, the sign that the second load has taken
        // effect.
        waitFor(() -> issue(102) == null);
        assertFalse(pdf(102).exists());
        // 103 keeps its row but loses its stale copy, which puts it back on the to-download list
        // below.
        assertFalse(pdf(103).exists());
        assertEquals(List.of(103), inBackground(() -> ids(dao().findIssuesToDownload())));
    }

    /**
     * With migrate true, a PDF saved under its encoded URL is expected to move to its id name and
     * to count as downloaded.
     */
    @Test
    public void loadJsonMigratesAPdfStoredUnderItsUrl() throws Exception {
        String url = BASE + "/files/issue-103.pdf";
        // Builds the old name: the URL percent-encoded as UTF-8, with each % replaced by _, in the
        // same pdf folder that getPdfPath uses.
        File old = new File(IssueDownloader.getExternalFilesDir(context) + "/pdf/" + URLEncoder.encode(url, "utf-8").replace('%', '_'));
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] { 1 });
        load(catalogue(), true);
        waitFor(() -> issue(103) != null);
        Issue june = issue(103);
        // A migrated copy takes the PDF date as its download date, the same rule the download
        // receiver follows.
        assertEquals(june.getPdfDate(), june.getDownloaded());
        assertTrue(pdf(103).exists());
        assertFalse(old.exists());
    }

    /**
     * Covers three failures: magazine 99 has no file on the server, 7.json breaks off mid-object,
     * and after the server stops nothing answers.
     */
    @Test
    public void refreshBroadcastsFailureOnAnEmptyReplyAndOnBadJson() throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("7.json"), "{\"id\": 7,");
        HttpServer server = TestSupport.startServer(folder.getRoot());
        try {
            MagazineDownloader.startDownload(context, 99);
            Intent notFound = failure();
            // A reply without a catalogue carries only MAG; JSON_FAIL marks a reply that failed to
            // parse.
            assertEquals(99, notFound.getIntExtra("MAG", 0));
            assertFalse(notFound.hasExtra("JSON_FAIL"));

            // Cleared because failure() returns the first match, which would otherwise be the
            // earlier broadcast.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            MagazineDownloader.startDownload(context, 7);
            assertTrue(failure().getBooleanExtra("JSON_FAIL", false));
        } finally {
            server.stop(0);
        }

        // With the server gone the connection fails, and that is reported too.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Runs after server.stop, so the request cannot connect.
        MagazineDownloader.startDownload(context, 7);
        assertEquals(7, failure().getIntExtra("MAG", 0));
    }

    /**
     * Removes advert_url and gives the child magazine 200 issues, ids 1001 to 1200, copied from
     * the first issue. The success broadcast must come only after all 200 are stored.
     */
    @Test
    public void refreshStoresAMagazineWithoutAnAdvertAndItsChildBeforeItBroadcasts() throws Exception {
        // API 2.0 leaves out an advert the magazine lacks; the child magazine has a long back catalogue.
        JSONObject catalogue = catalogue();
        catalogue.remove("advert_url");
        JSONArray back = new JSONArray();
        for (int id = 1001; id <= 1200; id++) {
            back.put(new JSONObject(catalogue.getJSONArray("issues").getJSONObject(0).toString()).put("id", id));
        }
        catalogue.getJSONArray("magazines").getJSONObject(0).put("issues", back);
        Files.writeString(folder.getRoot().toPath().resolve("24.json"), catalogue.toString());
        HttpServer server = TestSupport.startServer(folder.getRoot());
        try {
            MagazineDownloader.startDownload(context);
            broadcast(".MAGAZINE_DOWNLOADED");
            // Checked once, right after the broadcast, so the test passes only if storing finished
            // before broadcasting.
            assertEquals(200, inBackground(() -> dao().findIssuesForMagazine(25)).size());
        } finally {
            server.stop(0);
        }
    }

    private Intent failure() throws InterruptedException {
        return broadcast(".MAGAZINE_DOWNLOAD_FAILED");
    }

    /**
     * Waits for the package-prefixed action, then returns the first intent with it; waitFor sets
     * how long the wait lasts.
     */
    private Intent broadcast(String name) throws InterruptedException {
        String action = context.getPackageName() + name;
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction())));
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).findFirst().get();
    }

    /**
     * Runs loadJson through inBackground, keeping its database work off the main thread as Room
     * requires.
     */
    private void load(JSONObject catalogue, boolean migrate) {
        inBackground(() -> {
            MagazineDownloader.loadJson(context, catalogue.toString(), migrate);
            return null;
        });
    }

    private static JSONObject catalogue() throws Exception {
        // Reads the fixture afresh on each call, so changes a test makes to the object stay within
        // that test.
        return new JSONObject(Files.readString(new File(TestSupport.DATA, "24.json").toPath()).replace("{base}", BASE));
    }

    private static AppDao dao() {
        return AppDatabase.get().dao();
    }

    /**
     * Keeps the query's order, so the list assertions check the sort as well.
     */
    private static List<Integer> ids(List<Issue> issues) {
        return issues.stream().map(Issue::getId).collect(Collectors.toList());
    }
}
