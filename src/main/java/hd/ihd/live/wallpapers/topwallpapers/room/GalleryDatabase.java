/*
 * Holds the single database for gallery data and builds it lazily on the first getInstance call.
 */
package hd.ihd.live.wallpapers.topwallpapers.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

// Singleton pattern to maintain a single global instance
public abstract class GalleryDatabase extends RoomDatabase {
    private static GalleryDatabase instance;
    public abstract GalleryDao galleryDao();

    /**
     * Synchronized so two first calls cannot build two databases; later calls ignore their context
     * argument.
     */
    public static synchronized GalleryDatabase getInstance(Context context) {
        if (instance == null) {
            RoomDatabase.Builder<GalleryDatabase> builder = Room.databaseBuilder(context,
                            GalleryDatabase.class,
                            "gallery_database");
            builder.allowMainThreadQueries();
            builder.fallbackToDestructiveMigration();
            instance = builder.build();
        }
        return instance;
    }
}
