package hd.ihd.live.wallpapers.topwallpapers.room;

import androidx.lifecycle.LiveData;

import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.List;

/**
 * Queries over categories, static wallpapers and live wallpapers. Methods returning LiveData hand
 * results to observers as they arrive. The int methods return their value directly, so they block
 * the calling thread until the query ends. Static and live wallpapers have parallel sets of
 * methods, so a change to one list usually needs the matching change to the other.
 */
public interface GalleryDao {

    LiveData<List<Category>> getAllCategories();

    LiveData<List<LiveWallpaper>> getLiveWallpapersByCategory(String category);

    void insertCategory(Category category);

    void insertWallpaper(StaticWallpaper wallpaper);

    void insertLiveWallpaper(LiveWallpaper wallpaper);

    LiveData<List<LiveWallpaper>> getAllLiveWallpapers();

    LiveData<List<LiveWallpaper>> getPopularLiveWallpapersByCategory(String category);

    LiveData<List<StaticWallpaper>> getWallpapersByCategory(String category);

    void clearCategories();

    LiveData<List<StaticWallpaper>> getPopularWallpapersByCategory(String category);

    void clearWallpapers();

    int getCategoryCount();

    LiveData<List<StaticWallpaper>> getFavouriteWallpapersByCategory(String category);

    int getWallpaperCountByCategory(String category);

    LiveData<List<LiveWallpaper>> getPopularLiveWallpapers();

    int getWallpaperCount();

    LiveData<List<LiveWallpaper>> getFavouriteLiveWallpapersByCategory(String category);

    int getLiveWallpaperCount();

    LiveData<List<StaticWallpaper>> getDownloadedWallpapersByCategory(String category);

    LiveData<List<StaticWallpaper>> getAllWallpapers();

    LiveData<List<LiveWallpaper>> getDownloadedLiveWallpapersByCategory(String category);

    int getEditorsChoiceWallpaperCount();

    int getLiveWallpaperCountByCategory(String category);

    LiveData<List<StaticWallpaper>> getPopularWallpapers();

    void clearLiveWallpapers();

    LiveData<List<LiveWallpaper>> getFavouriteLiveWallpapers();

    int getEditorsChoiceLiveWallpaperCount();

    LiveData<List<StaticWallpaper>> getFavouriteWallpapers();

    LiveData<List<LiveWallpaper>> getDownloadedLiveWallpapers();

    LiveData<List<StaticWallpaper>> getDownloadedWallpapers();

    LiveData<List<LiveWallpaper>> getEditorsChoiceLiveWallpapers();

    LiveData<List<StaticWallpaper>> getEditorsChoiceWallpapers();
}
