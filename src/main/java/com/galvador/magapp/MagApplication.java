/*
 * Sets up app-wide state at startup: it keeps the application context in a static field, hands it
 * to IssueDownloader, and builds a Picasso instance that downloads through OkHttp with a disk
 * cache. The static getters return null until onCreate has run.
 */
package com.galvador.magapp;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class MagApplication extends MultiDexApplication {
    private static Context context;
    public static Picasso picassoWithCache;

    @Override
    public void onCreate() {
        super.onCreate();

        // The assignment happens inside the argument, so the static context is set before
        // IssueDownloader.init runs.
        IssueDownloader.init(context = getApplicationContext());
        // 15 MB disk cache for downloaded images
        File httpCacheDirectory = new File(getCacheDir(), "picasso-cache");
        Cache cache = new Cache(httpCacheDirectory, 15728640L);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cache(cache);
        
        picassoWithCache = new Picasso.Builder(this).downloader(new OkHttp3Downloader(builder.build())).build();
    }

    public static Context getContext() {
        return context;
    }

    public static Picasso getPicasso() {
        return picassoWithCache;
    }
}
