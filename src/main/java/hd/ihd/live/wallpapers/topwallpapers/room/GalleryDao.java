/*
 * Declares the reads, inserts, deletes and counts run against the gallery database for categories,
 * static wallpapers and live wallpapers. Callers get an instance from
 * GalleryDatabase.galleryDao(), which shares one AlbumDaoImpl per database. List reads return
 * LiveData to observe, while counts and writes return directly on the calling thread.
 */
package hd.ihd.live.wallpapers.topwallpapers.room;

import androidx.lifecycle.LiveData;

import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.List;

public interface GalleryDao {

    LiveData<List<Category>> getCategories();

    LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryRandom(String category);

    /**
     * Insert and delete methods return nothing, so a caller cannot tell from the result whether
     * any row changed.
     */
    void insertCategory(Category category);

    void insertWallpaper(StaticWallpaper wallpaper);

    void insertLiveWallpaper(LiveWallpaper wallpaper);

    LiveData<List<LiveWallpaper>> getLiveWallpapersRandom();

    LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostViewed(String category);

    LiveData<List<StaticWallpaper>> getWallpapersByCategoryRandom(String category);

    void deleteAllCategories();

    LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostViewed(String category);

    void deleteAllWallpapers();

    /**
     * Count methods block the calling thread until the value is read; GalleryDatabase allows this
     * on the main thread.
     */
    int getCategoryCount();

    LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostFavorited(String category);

    int getWallpaperCountByCategory(String category);

    LiveData<List<LiveWallpaper>> getLiveWallpapersMostViewed();

    int getWallpaperCount();

    LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostFavorited(String category);

    int getLiveWallpaperCount();

    LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostDownloaded(String category);

    LiveData<List<StaticWallpaper>> getWallpapersRandom();

    LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostDownloaded(String category);

    int getEditorsChoiceWallpaperCount();

    int getLiveWallpaperCountByCategory(String category);

    LiveData<List<StaticWallpaper>> getWallpapersMostViewed();

    void deleteAllLiveWallpapers();

    LiveData<List<LiveWallpaper>> getLiveWallpapersMostFavorited();

    int getEditorsChoiceLiveWallpaperCount();

    LiveData<List<StaticWallpaper>> getWallpapersMostFavorited();

    LiveData<List<LiveWallpaper>> getLiveWallpapersMostDownloaded();

    LiveData<List<StaticWallpaper>> getWallpapersMostDownloaded();

    LiveData<List<LiveWallpaper>> getEditorsChoiceLiveWallpapersRandom();

    LiveData<List<StaticWallpaper>> getEditorsChoiceWallpapersRandom();
}
