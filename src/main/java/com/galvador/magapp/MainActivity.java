package com.galvador.magapp;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galvador.magapp.models.Issue;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The launcher: the issue strip above the selected issue's details. It refreshes the catalogue
 * each time it is created.
 */
public class MainActivity extends FragmentActivity implements IssueListAdapter.IssueSelectedListener {
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_main);

        // Runs on each creation, including after rotation; the outcome comes back as a broadcast.
        MagazineDownloader.startDownload(this);
    }

    @Override
    public void issueSelected(Issue issue) {
        // Looked up by id each time, so a recreated fragment is the one found.
        issueFragment().setIssue(issue);
    }

    /**
     * The selection belonged to the list shown before, so the details are cleared.
     */
    @Override
    public void sourceChanged() {
        issueFragment().setIssue(null);
    }

    private IssueFragment issueFragment() {
        return (IssueFragment) getSupportFragmentManager().findFragmentById(R.id.issueFragment);
    }
}
