package hd.ihd.live.wallpapers.topwallpapers.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.room.GalleryDao;
import hd.ihd.live.wallpapers.topwallpapers.room.GalleryDatabase;

import java.util.List;

/**
 * Thin layer over GalleryDao. Reads return the DAO's LiveData directly. Writes and clears go
 * through a new AsyncTask per call, because an AsyncTask instance can run only once. By default
 * AsyncTask runs these one at a time on a background thread, so writes happen in call order.
 */
public class WallpaperRepository {
    private GalleryDao dao;

    public WallpaperRepository(Context context) {
        GalleryDatabase db = GalleryDatabase.getInstance(context);
        dao = db.galleryDao();
    }

    public void insertWallpaper(StaticWallpaper wallpaper) {
        new InsertWallpaperTask(dao).execute(wallpaper);
    }

    public void clearOldWallpapers() {
        new ClearOldTask(dao).execute();
    }

    public void clearFavorites() {
        new ClearFavoritesTask(dao).execute();
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByCategory(String category) {
        return dao.getWallpapersByCategoryRandom(category);
    }

    public LiveData<List<StaticWallpaper>> getRecentWallpapers() {
        return dao.getWallpapersRandom();
    }

    public LiveData<List<StaticWallpaper>> getPopularWallpapers() {
        return dao.getWallpapersMostViewed();
    }

    public LiveData<List<StaticWallpaper>> getNewWallpapers() {
        return dao.getWallpapersMostDownloaded();
    }

    public LiveData<List<StaticWallpaper>> getFeaturedWallpapers() {
        return dao.getWallpapersMostFavorited();
    }

    public LiveData<List<LiveWallpaper>> getFavorites() {
        return dao.getLiveWallpapersRandom();
    }

    public LiveData<List<LiveWallpaper>> getTopFavorites() {
        return dao.getLiveWallpapersMostViewed();
    }

    public LiveData<List<LiveWallpaper>> getRecentFavorites() {
        return dao.getLiveWallpapersMostDownloaded();
    }

    public LiveData<List<LiveWallpaper>> getAllFavorites() {
        return dao.getLiveWallpapersMostFavorited();
    }

    public LiveData<List<StaticWallpaper>> getSavedWallpapers() {
        return dao.getEditorsChoiceWallpapersRandom();
    }

    public LiveData<List<LiveWallpaper>> getFavoriteHistory() {
        return dao.getEditorsChoiceLiveWallpapersRandom();
    }

    /**
     * The count methods run the DAO query synchronously on the calling thread.
     */
    public int countWallpapers() {
        return dao.getLiveWallpaperCount();
    }

    public int countFavorites() {
        return dao.getWallpaperCount();
    }

    public int countNewWallpapers() {
        return dao.getCategoryCount();
    }

    public int countCategories() {
        return dao.getEditorsChoiceWallpaperCount();
    }

    public int countRecent() {
        return dao.getEditorsChoiceLiveWallpaperCount();
    }

    public void insertFavorite(LiveWallpaper favorite) {
        new InsertFavoriteTask(dao).execute(favorite);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersBySize(String size) {
        return dao.getWallpapersByCategoryMostViewed(size);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByTag(String tag) {
        return dao.getWallpapersByCategoryMostFavorited(tag);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersBySource(String source) {
        return dao.getWallpapersByCategoryMostDownloaded(source);
    }

    public LiveData<List<Category>> getCategoryList() {
        return dao.getCategories();
    }

    public LiveData<List<LiveWallpaper>> getFavoritesBySource(String source) {
        return dao.getLiveWallpapersByCategoryRandom(source);
    }

    public LiveData<List<LiveWallpaper>> getFavoritesByTag(String tag) {
        return dao.getLiveWallpapersByCategoryMostViewed(tag);
    }

    public LiveData<List<LiveWallpaper>> getFavoritesByColor(String color) {
        return dao.getLiveWallpapersByCategoryMostFavorited(color);
    }

    public LiveData<List<LiveWallpaper>> getFavoritesBySize(String size) {
        return dao.getLiveWallpapersByCategoryMostDownloaded(size);
    }

    public int countWallpapersByCategory(String category) {
        return dao.getWallpaperCountByCategory(category);
    }

    public int countFavoritesByCategory(String category) {
        return dao.getLiveWallpaperCountByCategory(category);
    }

    public void insertCategory(Category category) {
        new InsertCategoryTask(dao).execute(category);
    }

    public void clearAll() {
        new ClearAllTask(dao).execute();
    }

    public LiveData<List<StaticWallpaper>> getRecentWallpapersByTag(String tag) {
        return dao.getWallpapersByCategoryRandom(tag);
    }

    /**
     * Static nested tasks hold only the DAO, not the repository.
     */
    private static class InsertWallpaperTask extends AsyncTask<StaticWallpaper, Void, Void> {
        private GalleryDao dao;

        public InsertWallpaperTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(StaticWallpaper... wallpapers) {
            // Only the first argument is used. Further ones are ignored, and an empty call throws
            // ArrayIndexOutOfBoundsException.
            dao.insertWallpaper(wallpapers[0]);
            return null;
        }
    }

    private static class InsertFavoriteTask extends AsyncTask<LiveWallpaper, Void, Void> {
        private GalleryDao dao;

        public InsertFavoriteTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(LiveWallpaper... favorites) {
            // Only the first argument is written; further ones are ignored.
            dao.insertLiveWallpaper(favorites[0]);
            return null;
        }
    }

    private static class ClearOldTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public ClearOldTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            dao.deleteAllLiveWallpapers();
            return null;
        }
    }

    private static class ClearFavoritesTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public ClearFavoritesTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            dao.deleteAllWallpapers();
            return null;
        }
    }

    private static class InsertCategoryTask extends AsyncTask<Category, Void, Void> {
        private GalleryDao dao;

        public InsertCategoryTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Category... categories) {
            // Only the first argument is written; further ones are ignored.
            dao.insertCategory(categories[0]);
            return null;
        }
    }

    private static class ClearAllTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public ClearAllTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            dao.deleteAllCategories();
            return null;
        }
    }
}
