/*
 * Room entity for one magazine, with plain fields that have getters and setters and no behaviour
 * of their own. Each magazine is stored as one row keyed by id, and AppDatabase's converters turn
 * lastUpdated into milliseconds. parentId holds another magazine's id; the catalogue test expects
 * magazine 25 to have parent 24.
 */
package com.galvador.magapp.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A magazine of the publisher's catalogue; child magazines point at their parent.
 */
@Entity
public class Magazine {
    /**
     * Taken from the data, not generated; insertMagazine uses REPLACE, so it overwrites a row with
     * the same id.
     */
    @PrimaryKey
    private int id;
    /**
     * Left at 0 when no value is set, like any int field.
     */
    private int parentId;
    private String name;
    private String blurb;
    private String latestNewsLink;
    private String advertLink;
    /**
     * Stored as milliseconds through AppDatabase.fromDate; a null date stays null.
     */
    private Date lastUpdated;
    private String logoUrl;
    private String advertUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getBlurb() { return blurb; }
    public void setBlurb(String blurb) { this.blurb = blurb; }

    public String getLatestNewsLink() { return latestNewsLink; }
    public void setLatestNewsLink(String latestNewsLink) { this.latestNewsLink = latestNewsLink; }

    public String getAdvertLink() { return advertLink; }
    public void setAdvertLink(String advertLink) { this.advertLink = advertLink; }

    public Date getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(Date lastUpdated) { this.lastUpdated = lastUpdated; }

    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

    public String getAdvertUrl() { return advertUrl; }
    public void setAdvertUrl(String advertUrl) { this.advertUrl = advertUrl; }
}
