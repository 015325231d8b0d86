package hd.ihd.live.wallpapers.topwallpapers.room;

import android.content.Context;

import androidx.room.h_2;
import androidx.room.i;

// Singleton pattern to maintain a single global instance
public abstract class GalleryDatabase extends i {
    private static GalleryDatabase instance;
    public abstract GalleryDao galleryDao();

    /**
     * Synchronized, so concurrent first calls build only one instance. Later calls return that
     * instance and ignore the context passed.
     */
    public static synchronized GalleryDatabase getInstance(Context context) {
        if (instance == null) {
            i.a builder = h_2.a(context,
                            GalleryDatabase.class,
                            "gallery_database");
            builder.a();
            builder.c();
            instance = (GalleryDatabase) builder.b();
        }
        return instance;
    }
}
