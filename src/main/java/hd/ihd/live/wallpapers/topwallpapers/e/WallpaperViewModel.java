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
    public LiveData<List<StaticWallpaper>> searchWallpapers(String query) { return repository.searchWallpapers(query); }

    public void clearCache() { repository.clearCache(); }

    public void resetSelection() { repository.resetSelection(); }

    public void syncWallpapers() { repository.syncWallpapers(); }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategory(String category) { return repository.getLiveWallpapersByCategory(category); }

    public LiveData<List<StaticWallpaper>> getAllWallpapers() {
        return repository.getAllWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getFavoriteWallpapers() {
        return repository.getFavoriteWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getDownloadedWallpapers() {
        return repository.getDownloadedWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getRecentWallpapers() {
        return repository.getRecentWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getAllLiveWallpapers() {
        return repository.getAllLiveWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getPopularLiveWallpapers() {
        return repository.getPopularLiveWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getNewLiveWallpapers() {
        return repository.getNewLiveWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getLatestLiveWallpapers() {
        return repository.getLatestLiveWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getAllCategories() {
        return repository.getAllCategories();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpaperCategories() {
        return repository.getLiveWallpaperCategories();
    }

    /**
     * The counts return a plain int, not LiveData, so callers get a one-time snapshot that does
     * not update when the data changes.
     */
    public int getWallpaperCount() {
        return repository.getWallpaperCount();
    }

    public int getLiveWallpaperCount() {
        return repository.getLiveWallpaperCount();
    }

    public int getFavoriteCount() {
        return repository.getFavoriteCount();
    }

    public int getDownloadCount() {
        return repository.getDownloadCount();
    }

    public int getRecentCount() {
        return repository.getRecentCount();
    }

    public void insertLiveWallpaper(LiveWallpaper wallpaper) {
        repository.insertLiveWallpaper(wallpaper);
    }
    public LiveData<List<StaticWallpaper>> getWallpapersByTag(String tag) {
        return repository.getWallpapersByTag(tag);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByColor(String color) {
        return repository.getWallpapersByColor(color);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByAuthor(String author) {
        return repository.getWallpapersByAuthor(author);
    }

    public LiveData<List<Category>> getWallpaperGroups() {
        return repository.getWallpaperGroups();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByTag(String tag) {
        return repository.getLiveWallpapersByTag(tag);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByColor(String color) {
        return repository.getLiveWallpapersByColor(color);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByAuthor(String author) {
        return repository.getLiveWallpapersByAuthor(author);
    }

    /**
     * Category and tag strings are forwarded unchanged; matching rules belong to the repository.
     */
    public int countByCategory(String category) {
        return repository.countByCategory(category);
    }

    public int countByTag(String tag) {
        return repository.countByTag(tag);
    }
    public void insertGroup(Category cat) {
        repository.insertGroup(cat);
    }

}
