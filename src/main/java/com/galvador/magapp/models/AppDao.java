/*
 * Room generates the implementation of this data access object; each method runs one statement
 * against the Magazine or Issue table. The three issue list queries sort newest publication first,
 * and whether downloaded is null splits issues into those still to fetch and the library.
 */
package com.galvador.magapp.models;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Queries of the magazine and issue tables. Issue lists come newest publication first.
 */
@Dao
public interface AppDao {
    @Query("SELECT * FROM Magazine WHERE id = :id")
    Magazine findMagazineById(int id);

    @Query("SELECT * FROM Issue WHERE id = :id")
    Issue findIssueById(int id);

    /**
     * Returns null when no issue row holds this id.
     */
    @Query("SELECT * FROM Issue WHERE downloadId = :downloadId")
    Issue findIssueByDownloadId(long downloadId);

    @Query("SELECT * FROM Issue WHERE magazineId = :magazineId ORDER BY publicationDate DESC")
    List<Issue> findIssuesForMagazine(int magazineId);

    @Query("SELECT * FROM Issue WHERE downloaded IS NULL ORDER BY publicationDate DESC")
    List<Issue> findIssuesToDownload();

    @Query("SELECT * FROM Issue WHERE downloaded IS NOT NULL ORDER BY publicationDate DESC")
    List<Issue> findIssuesInLibrary();

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMagazine(Magazine magazine);

    @Update
    void updateMagazine(Magazine magazine);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllIssues(List<Issue> issues);

    @Update
    void updateIssue(Issue issue);

    @Delete
    void deleteAllIssues(List<Issue> issues);
}
