/*
 * Gives screens access to static wallpapers, live wallpapers and categories by forwarding every
 * call unchanged to one WallpaperRepository built from the application. Queries return LiveData
 * lists that observers follow as the data changes, while the counts return a plain int read at
 * call time. Inserts and deletes pass straight through with no checks or threading added here. As
 * an AndroidViewModel it survives configuration changes, so the repository is created once per
 * view model rather than once per screen instance.
 */
package hd.ihd.live.wallpapers.topwallpapers.e;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.repository.WallpaperRepository;

import java.util.List;

public class WallpaperViewModel extends AndroidViewModel {
    /**
     * Built from the Application rather than an Activity, so it holds no screen that this view
     * model would outlive.
     */
    private WallpaperRepository repository;

    public WallpaperViewModel(Application application) {
        super(application);
        repository = new WallpaperRepository(application);
    }

    /**
     * Any thread switching for the insert is left to the repository; nothing here waits for it to
     * finish.
     */
    public void insertWallpaper(StaticWallpaper wallpaper) { repository.insertWallpaper(wallpaper); }

    /**
     * The category is forwarded as is; no trimming or empty check happens here.
     */
    public LiveData<List<StaticWallpaper>> getWallpapersByCategory(String category) { return repository.getWallpapersByCategory(category); }

    /**
     * Each delete forwards exactly one repository call, so clearing static wallpapers, categories
     * and live wallpapers takes all three methods.
     */
    public void deleteAllWallpapers() { repository.deleteAllWallpapers(); }

    public void deleteAllCategories() { repository.deleteAllCategories(); }

    public void deleteAllLiveWallpapers() { repository.deleteAllLiveWallpapers(); }

    /**
     * Returns live wallpapers, a separate model type from the static list that
     * getWallpapersByCategory returns.
     */
    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategory(String category) { return repository.getLiveWallpapersByCategory(category); }

    /**
     * The ordering comes entirely from the repository method chosen; this class adds no sorting or
     * limit.
     */
    public LiveData<List<StaticWallpaper>> getWallpapersMostDownloaded() {
        return repository.getWallpapersMostDownloaded();
    }

    public LiveData<List<StaticWallpaper>> getWallpapersMostFavorited() {
        return repository.getWallpapersMostFavorited();
    }

    public LiveData<List<StaticWallpaper>> getWallpapersMostViewed() {
        return repository.getWallpapersMostViewed();
    }

    /**
     * Which items are picked, and how many, is decided by the repository.
     */
    public LiveData<List<StaticWallpaper>> getWallpapersRandom() {
        return repository.getWallpapersRandom();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersRandom() {
        return repository.getLiveWallpapersRandom();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostViewed() {
        return repository.getLiveWallpapersMostViewed();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostDownloaded() {
        return repository.getLiveWallpapersMostDownloaded();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostFavorited() {
        return repository.getLiveWallpapersMostFavorited();
    }

    /**
     * Editors' choice lists have their own repository queries, kept apart from the general random
     * ones.
     */
    public LiveData<List<StaticWallpaper>> getEditorsChoiceWallpapersRandom() {
        return repository.getEditorsChoiceWallpapersRandom();
    }

    public LiveData<List<LiveWallpaper>> getEditorsChoiceLiveWallpapersRandom() {
        return repository.getEditorsChoiceLiveWallpapersRandom();
    }

    /**
     * Returns a snapshot int rather than LiveData, so the value does not update when the data
     * changes afterward.
     */
    public int getCategoryCount() {
        return repository.getCategoryCount();
    }

    public int getEditorsChoiceLiveWallpaperCount() {
        return repository.getEditorsChoiceLiveWallpaperCount();
    }

    public int getWallpaperCount() {
        return repository.getWallpaperCount();
    }

    public int getLiveWallpaperCount() {
        return repository.getLiveWallpaperCount();
    }

    public int getEditorsChoiceWallpaperCount() {
        return repository.getEditorsChoiceWallpaperCount();
    }

    /**
     * Uses the live wallpaper insert, which is separate from insertWallpaper for static items.
     */
    public void insertLiveWallpaper(LiveWallpaper wallpaper) {
        repository.insertLiveWallpaper(wallpaper);
    }
    /**
     * Combines a category filter with an ordering in one repository call; the category string is
     * not checked here.
     */
    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostFavorited(String category) {
        return repository.getWallpapersByCategoryMostFavorited(category);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostViewed(String category) {
        return repository.getWallpapersByCategoryMostViewed(category);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostDownloaded(String category) {
        return repository.getWallpapersByCategoryMostDownloaded(category);
    }

    /**
     * Observers of this LiveData receive the full category list whenever the repository's data
     * changes.
     */
    public LiveData<List<Category>> getCategories() {
        return repository.getCategories();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostViewed(String category) {
        return repository.getLiveWallpapersByCategoryMostViewed(category);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostFavorited(String category) {
        return repository.getLiveWallpapersByCategoryMostFavorited(category);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostDownloaded(String category) {
        return repository.getLiveWallpapersByCategoryMostDownloaded(category);
    }

    /**
     * Category strings are forwarded unchanged; matching rules belong to the repository.
     */
    public int getWallpaperCountByCategory(String category) {
        return repository.getWallpaperCountByCategory(category);
    }

    /**
     * Counts live wallpapers only; getWallpaperCountByCategory covers static ones.
     */
    public int getLiveWallpaperCountByCategory(String category) {
        return repository.getLiveWallpaperCountByCategory(category);
    }
    /**
     * Categories are inserted separately from wallpapers; nothing here links the two.
     */
    public void insertCategory(Category category) {
        repository.insertCategory(category);
    }

}
