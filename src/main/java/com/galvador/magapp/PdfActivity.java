package com.galvador.magapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvador.magapp.models.Issue;

import java.io.File;

import pdfrenderer.PdfPageView;

/**
 * Shows a downloaded issue's PDF from a given page, and stores the page that shows as the issue's
 * last read page when the reader leaves it.
 */
public class PdfActivity extends Activity {
    private static final String EXTRA_PAGE = "page";

    /** The issue being read; the caller's own instance, so it sees the page stored on leaving. */
    private static Issue issue;

    private PdfPageView pageView;

    public static void openIssue(Activity activity, Issue issue, int page) {
        // Handed over through a static field, not the intent, so the activity must be started
        // through this method; onCreate needs it set.
        PdfActivity.issue = issue;
        Intent intent = new Intent(activity, PdfActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(issue.getTitle());
        pageView = new PdfPageView(this, new File(IssueDownloader.getPdfPath() + "/" + issue.getId() + ".pdf"));
        // Page 0 when the extra is missing.
        pageView.setPage(getIntent().getIntExtra(EXTRA_PAGE, 0));
        setContentView(pageView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs on back, home or a switch to another app, so the page is stored each time.
        issue.setLastReadPage(pageView.getPage());
        issue.updateInBackground(null);
    }
}
