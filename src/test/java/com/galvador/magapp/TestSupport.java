package com.galvador.magapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import magserver.MagServer;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the tests: the server replacement, waiting on the app's threads. */
final class TestSupport {
    /**
     * A relative path, so the tests must run from the project root.
     */
    static final File DATA = new File("stubs/magserver/data");
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** Starts the server replacement on loopback and points the app's api_url setting at it. */
    static HttpServer startServer(File data) throws IOException {
        // Port 0 picks a free port. baseUrl reads the port that was bound.
        HttpServer server = MagServer.start(0, data);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_url", MagServer.baseUrl(server) + "/api/magazines/").commit();
        return server;
    }

    /** Runs what the app's other threads post to the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs what other threads posted to the main looper, then sleeps 20 ms. The
            // deadline is 15 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The stored issue, read on a worker thread. */
    static Issue issue(int id) {
        return inBackground(() -> AppDatabase.get().dao().findIssueById(id));
    }

    /** Where the app keeps an issue's downloaded PDF. */
    static File pdf(int id) {
        return new File(IssueDownloader.getPdfPath(), id + ".pdf");
    }

    /** Runs the work on a worker thread, as the database requires, and returns its result. */
    static <T> T inBackground(Callable<T> work) {
        try {
            // Blocks until the work is done. An exception thrown by the work comes back wrapped
            // and fails the test.
            return WORKER.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
