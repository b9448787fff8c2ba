package com.galvador.magapp.models;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.galvador.magapp.MagApplication;

import java.util.Date;

/**
 * The app's Room database of magazines and issues. Dates are stored as milliseconds.
 */
@Database(entities = {Magazine.class, Issue.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.class)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;
    private static Context instanceContext;

    /**
     * One instance for the application context; a new application context gets its own.
     */
    public static synchronized AppDatabase get() {
        Context context = MagApplication.getContext();
        // A different application context, as each Robolectric test has, gets a database of its
        // own.
        if (instance == null || instanceContext != context) {
            // Room opens the file lazily, on the first query, which Room rejects on the main
            // thread.
            instance = Room.databaseBuilder(context, AppDatabase.class, "magapp.db").build();
            instanceContext = context;
        }
        return instance;
    }

    public abstract AppDao dao();

    @TypeConverter
    public static Date toDate(Long time) {
        // Null stays null both ways, so an unset date becomes a NULL column, which the IS NULL
        // queries rely on.
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }
}
