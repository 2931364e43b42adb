/*
 * Single Room database instance created lazily on the first getDatabase call, with the AdsTracker
 * table reached through its DAO.
 */
package com.talvafen.commons.db;

import android.content.Context;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The SDK's Room database. Java, because Room's processor runs in javac. */
@Database(entities = {AdsTracker.class}, version = 1, exportSchema = false)
public abstract class PantherDb extends RoomDatabase {
    private static volatile PantherDb instance;

    public abstract AdsTrackerDao getAdsTrackerDao();

    public static PantherDb getDatabase(Context context) {
        // Double-checked locking: the volatile field makes a built instance visible to other
        // threads. The second check stops two threads that both saw null from building two
        // databases.
        if (instance == null) {
            synchronized (PantherDb.class) {
                if (instance == null) {
                    // Using the application context keeps the singleton from holding an Activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), PantherDb.class, "panther_db").build();
                }
            }
        }
        return instance;
    }
}
