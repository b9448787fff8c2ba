/*
 * Fetches one magazine's JSON description from a server address kept in preferences, writes the
 * magazine, its issues and any child magazines to the database, and broadcasts the outcome.
 * startDownload runs the request on a single-thread executor, and run posts the body to the main
 * thread, which starts a second executor for parsing. The network read, the empty check and the
 * database work therefore each happen on their own thread. parseJson recurses into child
 * magazines, keeps only issues that have a "standard" PDF, drops stored issues the server no
 * longer lists, and prefetches logo, advert and cover images into Picasso's cache. loadJson skips
 * the network and parses a given string on the calling thread.
 */
package com.galvador.magapp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galvador.magapp.models.AppDao;
import com.galvador.magapp.models.AppDatabase;
import com.galvador.magapp.models.Issue;
import com.galvador.magapp.models.Magazine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one download; run fills apiVersion from the response header, and that value
 * decides how parseJson reads image URLs.
 */
public class MagazineDownloader implements Runnable {
    private String sourceUrl;
    private int magazineId;
    private Context context;

    /**
     * Stays 0 unless the server returns an M-API-VERSION header; below 2.0, image URLs get a
     * density prefix, and from 2.0 they are used as given.
     */
    private float apiVersion = 0.0f;

    public static void startDownload(Context context) {
        // Uses a fixed default magazine id.
        MagazineDownloader.startDownload(context, 24);
    }
    
    public static void startDownload(Context context, int magazineId) {
        if (magazineId <= 0) {
            Log.e("MagazineDownloader", "Invalid magazine provided");
            System.exit(1);
        }

        MagazineDownloader downloader = new MagazineDownloader();
        downloader.context = context;

        downloader.magazineId = magazineId;

        Log.i("Download", "startDownload: " + context.toString());

        // The server's address is a setting, so that a run can point it at another host.
        downloader.sourceUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("api_url", "https://mags.publisher.example/api/magazines/") + magazineId;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(downloader);
        // shutdown lets the worker thread end after run returns; it does not cancel the download.
        executor.shutdown();
    }

    /**
     * Parses JSON that is already in hand without any network access. The downloader made here
     * has apiVersion 0, so parseJson takes the v1 path and rewrites image names for the context's
     * screen density.
     */
    public static void loadJson(Context context, String json, boolean migrate) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // magazineId stays 0 here, so parseJson's closing MAGAZINE_DOWNLOADED broadcast is not
            // sent for JSON loaded this way.
            MagazineDownloader downloader = new MagazineDownloader();
            downloader.context = context;
            downloader.parseJson(jsonObj, null, migrate);
        } catch (JSONException ex) {
            Log.e("MagazineDownloader", "Malformed JSON", ex);
        }
    }

    public static Date timestampFromString(String str) {
        if (str == null || str.length() == 0)
            return null;

        // The pattern is year-month-day, 24-hour time and a numeric zone offset; single pattern
        // letters let numeric fields of any width parse. Text that fails to parse yields null
        // rather than an exception.
        DateFormat format = new SimpleDateFormat("y-M-d H:m:s Z", Locale.getDefault());

        try {
            return format.parse(str);
        } catch (ParseException pe) {
            return null;
        }
    }

    // Prefixes the file name in the URL with the variant for the screen density
    private String rewrittenImage(String input) {
        if (input == null) {
            return null;
        }

        // Walks back from the last character to the last slash, so the prefix lands at the start
        // of the file name: "a/b/c.png" becomes "a/b/standard_c.png" at density 1.5 or
        // "a/b/retina_c.png" at 2.0.
        int position = input.length() - 1;
        while (position > 0 && input.charAt(position) != '/') {
            position -= 1;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics.density < 1.8) {
            return input.substring(0, position + 1) + "standard_" + input.substring(position + 1);
        }


        return input.substring(0, position + 1) + "retina_" + input.substring(position + 1);
    }

    private Magazine parseJson(JSONObject obj, final Magazine parent) throws JSONException {
        return parseJson(obj, parent, false);
    }

    private Magazine parseJson(JSONObject obj, final Magazine parent, boolean migrate) throws JSONException {
        AppDao dao = AppDatabase.get().dao();
        // An id already in the database is updated in place, and its stored issues are loaded for
        // the stale-issue check. A new id gets a fresh Magazine, and then no issue is deleted.
        final Magazine mag = dao.findMagazineById(obj.getInt("id"));
        Magazine item = mag != null ? mag : new Magazine();

        item.setId(obj.getInt("id"));
        if (parent != null) {
            // Only child calls set a parent id here, so a top-level magazine keeps whatever parent
            // id it already has.
            item.setParentId(parent.getId());
        }
        item.setName(obj.getString("name"));
        item.setBlurb(obj.optString("blurb"));
        item.setLatestNewsLink(obj.optString("latest_news_url"));
        item.setAdvertLink(obj.optString("advert_click_url"));

        // optString gives an empty string when updated_at is missing, and timestampFromString
        // turns that into null.
        item.setLastUpdated(MagazineDownloader.timestampFromString(obj.optString("updated_at")));

        // The v2 path reads advert_url as optional with a null default, while the v1 path requires
        // advert_url and throws JSONException when it is missing.
        if (this.apiVersion >= 2.0f) {
            item.setLogoUrl(obj.getString("image_url"));
            item.setAdvertUrl(obj.optString("advert_url", null));
        }
        else {
            item.setLogoUrl(rewrittenImage(obj.getString("image_url")));
            item.setAdvertUrl(rewrittenImage(obj.getString("advert_url")));
        }

        // The images are fetched ahead into Picasso's cache. A missing one is null, which Picasso
        // skips; an empty path would throw.
        MagApplication.getPicasso().load(item.getLogoUrl()).fetch();
        MagApplication.getPicasso().load(item.getAdvertUrl()).fetch();

        List<Issue> existingIssues = null;
        if (mag != null) {
            existingIssues = dao.findIssuesForMagazine(item.getId());
        }

        final List<Issue> insertIssues = new ArrayList<Issue>();
        List<Issue> foundIssues = new ArrayList<Issue>();

        if (obj.has("issues") && obj.getJSONArray("issues").length() > 0) {
            JSONArray issues = obj.getJSONArray("issues");
            for (int i = 0; i < issues.length(); ++i) {
                JSONObject issueData = (JSONObject)issues.get(i);

                // An issue with no pdfs array, or an empty one, is skipped entirely, so it also
                // counts as not found in the deletion pass below.
                if (!issueData.has("pdfs") || issueData.getJSONArray("pdfs").length() <= 0)
                    continue;

                Issue existingIssue = dao.findIssueById(issueData.getInt("id"));
                Issue issue = existingIssue != null ? existingIssue : new Issue();
                issue.setId(issueData.getInt("id"));
                issue.setMagazineId(item.getId());
                issue.setTitle(issueData.getString("title"));
                issue.setBlurb(issueData.optString("blurb"));
                issue.setPublicationDate(MagazineDownloader.timestampFromString(issueData.getString("published_at")));
                issue.setLastUpdated(MagazineDownloader.timestampFromString(issueData.getString("updated_at")));
                if (apiVersion >= 2.0f) {
                    issue.setCoverUrl(issueData.optString("image_url", null));
                }
                else {
                    issue.setCoverUrl(rewrittenImage(issueData.optString("image_url")));
                }

                JSONArray pdfs = issueData.getJSONArray("pdfs");
                // Only the first PDF named "standard", in any letter case, is used; the break
                // below ends the scan after it.
                for (int j = 0; j < pdfs.length(); ++j) {
                    JSONObject pdf = pdfs.getJSONObject(j);
                    if (!pdf.getString("name").equalsIgnoreCase("standard")) {
                        continue;
                    }

                    // A newer PDF on the server invalidates the downloaded copy
                    Date updated = MagazineDownloader.timestampFromString(pdf.getString("updated_at"));
                    // Only a stored issue already marked downloaded can lose its file here, and
                    // only when the stored PDF date is before the server's; an equal date keeps
                    // the copy.
                    if (existingIssue != null && issue.isDownloaded() && issue.getPdfDate().before(updated)) {
                        issue.deletePdf();
                        issue.setDownloaded(null);
                    }

                    issue.setPdfDate(updated);
                    issue.setPdfUrl(pdf.getString("payload_url"));

                    if (migrate) {
                        // Move a PDF stored under its encoded URL to the id-based location
                        try {
                            String pdfPath = IssueDownloader.getExternalFilesDir(this.context) + "/pdf/" +
                                    URLEncoder.encode(issue.getPdfUrl(), "utf-8");
                            // The old file name is the URL-encoded PDF address with each percent
                            // sign turned into an underscore: a space, encoded as "+", stays "+",
                            // while "/", encoded as "%2F", becomes "_2F".
                            pdfPath = pdfPath.replaceAll("%", "_");

                            File oldLocation = new File(pdfPath);
                            if (oldLocation.exists()) {
                                File newLocation = new File(IssueDownloader.getPdfPath() + "/" + issue.getId() + ".pdf");
                                oldLocation.renameTo(newLocation);
                                // The issue is marked downloaded, with the PDF's date, only if a
                                // file exists at the new path after the rename.
                                if (newLocation.exists()) {
                                    issue.setDownloaded(issue.getPdfDate());
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.e("MagPublisher", "Failed to encode PDF url for migration", e);
                        }
                    }

                    break;
                }

                // An issue whose PDF URL is still null after the scan is neither stored nor
                // counted as found. A stored issue is written at once with update, while new ones
                // are gathered for insertAllIssues.
                if (issue.getPdfUrl() != null) {
                    foundIssues.add(issue);

                    if (existingIssue != null) {
                        issue.update();
                    } else {
                        insertIssues.add(issue);
                    }
                }

                MagApplication.getPicasso().load(issue.getCoverUrl()).fetch();

            }
        }

        final List<Issue> deleteIssues = new ArrayList<Issue>();

        // Issues no longer listed by the server are removed
        if (existingIssues != null) {
            for (Issue candidate : existingIssues) {
                // contains compares through Issue's equals, matching the rows loaded from the
                // database against the objects built above, which for known ids come from
                // findIssueById.
                if (foundIssues.contains(candidate)) {
                    continue;
                }

                candidate.deletePdf();
                deleteIssues.add(candidate);
            }
        }
        // Child magazines are parsed and stored first, and the writes run on this thread, so the
        // broadcast below comes after every row is stored.
        if (obj.has("magazines") && obj.getJSONArray("magazines").length() > 0) {
            JSONArray array = obj.getJSONArray("magazines");
            for (int i = 0; i < array.length(); ++i) {
                // Children go through the two-argument form, so migrate is false, and this
                // magazine is their parent, so they set a parent id and skip the broadcast.
                parseJson((JSONObject) array.get(i), item);
            }
        }

        if (mag != null) {
            Log.d("DB", "Updated mag " + item.getId());
            // The magazine row is written after its children's rows and before its own issue
            // inserts and deletes.
            dao.updateMagazine(item);
        }
        else {
            Log.d("DB", "Inserted mag " + item.getId());
            dao.insertMagazine(item);
        }

        Log.d("DB", "Added issues (" + insertIssues.size() + ")");
        Log.d("DB", "Deleted issues (" + deleteIssues.size() + ")");
        dao.insertAllIssues(insertIssues);
        dao.deleteAllIssues(deleteIssues);

        // Only a top-level call with a positive id and a context broadcasts, so child magazines
        // and loadJson never do.
        if (context != null && parent == null && magazineId > 0) {
            Intent intent = new Intent(context.getPackageName() + ".MAGAZINE_DOWNLOADED");
            intent.putExtra("MAG", magazineId);
            context.sendBroadcast(intent);
        }

        return item;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(Looper.getMainLooper());
        
        final StringBuilder output = new StringBuilder();
        
        Log.d("MagazineDownloader", "URL: " + this.sourceUrl);

        try {
            URL url = new URL(sourceUrl);
            URLConnection connection = url.openConnection();

            // The headers report the supported API version, the platform, the OS build and the
            // screen density. The density is formatted with Locale.US so it always uses a dot:
            // 2.625 becomes "2.6".
            connection.setRequestProperty("M-API-VERSION", "2.0");
            connection.setRequestProperty("M-DEVICE", "android");
            connection.setRequestProperty("M-DEVICE-OS", Build.VERSION.INCREMENTAL);
            connection.setRequestProperty("M-DEVICE-SCALE", String.format(Locale.US, "%.1f", context.getResources().getDisplayMetrics().density));

            HttpURLConnection conn = (HttpURLConnection)connection;
            conn.setConnectTimeout(10000);

            // Reading a header opens the connection, so the timeout set above applies; the version
            // the server reports then picks the v1 or v2 parsing path.
            if (connection.getHeaderField("M-API-VERSION") != null) {
                apiVersion = Float.parseFloat(connection.getHeaderField("M-API-VERSION"));
            }

            // Any status other than 200 leaves output empty, and the posted check reports that as
            // a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream stream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = reader.readLine();
                while (line != null) {
                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    output.append(line);
                    line = reader.readLine();
                }
            }
            
            // The empty check runs on the main thread, and parsing is pushed back to a background
            // thread because it uses the database. Network exceptions are logged and broadcast as
            // a failure.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (output.toString().length() == 0) {
                        broadcastFailure();
                    }
                    else {
                        Log.d("MagazineDownloader", "JSON: " + output);
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(output.toString());
                                    parseJson(jsonObj, null);
                                    Log.d("MagazineDownloader", "parse complete");
                                } catch (JSONException e) {
                                    Log.d("MagazineDownloader", "Failed to load json");

                                    // This broadcast carries JSON_FAIL, which broadcastFailure
                                    // never sets, so receivers can tell a bad body from a network
                                    // or empty-response failure.
                                    Intent intent = new Intent(context.getPackageName() + ".MAGAZINE_DOWNLOAD_FAILED");
                                    intent.putExtra("JSON_FAIL", true);
                                    intent.putExtra("MAG", magazineId);
                                    context.sendBroadcast(intent);
                                }
                            }
                        });
                        executor.shutdown();
                    }
                }
            });
            
        } catch (MalformedURLException e) {
            Log.e("MagazineDownloader", "Malformed url", e);
            broadcastFailure();
        } catch (UnknownHostException uhe) {
            Log.e("MagazineDownloader", "Unknown host", uhe);
            broadcastFailure();
        } catch (IOException e) {
            Log.e("MagazineDownloader", "IO Exception", e);
            broadcastFailure();
        }
    }

    private void broadcastFailure() {
        // Shared failure broadcast for network errors and empty bodies; it carries only the
        // magazine id.
        Intent intent = new Intent(context.getPackageName() + ".MAGAZINE_DOWNLOAD_FAILED");
        intent.putExtra("MAG", magazineId);
        context.sendBroadcast(intent);
    }
}
