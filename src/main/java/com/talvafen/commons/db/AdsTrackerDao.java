/*
 * Room data-access interface; insert adds one AdsTracker row, and Room generates its id.
 */
package com.talvafen.commons.db;

import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface AdsTrackerDao {
    /** Not suspend: callers run it off the main thread. */
    @Insert
    void insert(AdsTracker adsTracker);
}
