package hd.ihd.live.wallpapers.topwallpapers.e;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.repository.WallpaperRepository;

import java.util.List;

/**
 * Thin pass-through: every method forwards to WallpaperRepository unchanged, so handling of null
 * or empty arguments is the repository's. Extends AndroidViewModel because the repository is built
 * from the Application.
 */
public class WallpaperViewModel extends AndroidViewModel {
    private WallpaperRepository repository;

    public WallpaperViewModel(Application application) {
        super(application);
        // One repository per view model instance, living exactly as long as this view model.
        repository = new WallpaperRepository(application);
    }

    /**
     * Inserts return nothing, so completion or failure is never reported back through this class.
     */
    public void insertWallpaper(StaticWallpaper wallpaper) { repository.insertWallpaper(wallpaper); }

    /**
     * The query is forwarded as is; no trimming or empty check happens here.
     */
    public LiveData<List<StaticWallpaper>> searchWallpapers(String query) { return repository.getWallpapersByCategory(query); }

    public void clearCache() { repository.clearFavorites(); }

    public void resetSelection() { repository.clearAll(); }

    public void syncWallpapers() { repository.clearOldWallpapers(); }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategory(String category) { return repository.getFavoritesBySource(category); }

    public LiveData<List<StaticWallpaper>> getAllWallpapers() {
        return repository.getNewWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getFavoriteWallpapers() {
        return repository.getFeaturedWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getDownloadedWallpapers() {
        return repository.getPopularWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getRecentWallpapers() {
        return repository.getRecentWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getRandomWallpapers() {
        return repository.getFavorites();
    }

    public LiveData<List<LiveWallpaper>> getWallpapersByViews() {
        return repository.getTopFavorites();
    }

    public LiveData<List<LiveWallpaper>> getWallpapersByDownloads() {
        return repository.getRecentFavorites();
    }

    public LiveData<List<LiveWallpaper>> getWallpapersByFavorites() {
        return repository.getAllFavorites();
    }

    public LiveData<List<StaticWallpaper>> getAllCategories() {
        return repository.getSavedWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpaperCategories() {
        return repository.getFavoriteHistory();
    }

    /**
     * The counts return a plain int, not LiveData, so callers get a one-time snapshot that does
     * not update when the data changes.
     */
    public int getWallpaperCount() {
        return repository.countNewWallpapers();
    }

    public int getLiveWallpaperCount() {
        return repository.countRecent();
    }

    public int getFavoriteCount() {
        return repository.countFavorites();
    }

    public int getDownloadCount() {
        return repository.countWallpapers();
    }

    public int getRecentCount() {
        return repository.countCategories();
    }

    public void insertLiveWallpaper(LiveWallpaper wallpaper) {
        repository.insertFavorite(wallpaper);
    }
    public LiveData<List<StaticWallpaper>> getWallpapersByTag(String tag) {
        return repository.getWallpapersByTag(tag);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByColor(String color) {
        return repository.getWallpapersBySize(color);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByAuthor(String author) {
        return repository.getWallpapersBySource(author);
    }

    public LiveData<List<Category>> getWallpaperGroups() {
        return repository.getCategoryList();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByTag(String tag) {
        return repository.getFavoritesByTag(tag);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByColor(String color) {
        return repository.getFavoritesByColor(color);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByAuthor(String author) {
        return repository.getFavoritesBySize(author);
    }

    /**
     * Category and tag strings are forwarded unchanged; matching rules belong to the repository.
     */
    public int countByCategory(String category) {
        return repository.countWallpapersByCategory(category);
    }

    public int countByTag(String tag) {
        return repository.countFavoritesByCategory(tag);
    }
    public void insertGroup(Category cat) {
        repository.insertCategory(cat);
    }

}
