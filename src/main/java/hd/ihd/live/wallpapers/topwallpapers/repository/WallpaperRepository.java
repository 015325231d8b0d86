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
        return dao.getLiveWallpapersByCategory(category);
    }

    public LiveData<List<StaticWallpaper>> getRecentWallpapers() {
        return dao.getTrendingWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getPopularWallpapers() {
        return dao.getFeaturedWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getNewWallpapers() {
        return dao.getTopLiveWallpapers();
    }

    public LiveData<List<StaticWallpaper>> getFeaturedWallpapers() {
        return dao.getPopularLiveWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getFavorites() {
        return dao.getLatestCategories();
    }

    public LiveData<List<LiveWallpaper>> getTopFavorites() {
        return dao.getAllLiveWallpaperAlbums();
    }

    public LiveData<List<LiveWallpaper>> getRecentFavorites() {
        return dao.getTopCategories();
    }

    public LiveData<List<LiveWallpaper>> getAllFavorites() {
        return dao.getAllCategories();
    }

    public LiveData<List<StaticWallpaper>> getSavedWallpapers() {
        return dao.getEditorsChoiceWallpapers();
    }

    public LiveData<List<LiveWallpaper>> getFavoriteHistory() {
        return dao.getRecentAlbums();
    }

    /**
     * The count methods run the DAO query synchronously on the calling thread.
     */
    public int countWallpapers() {
        return dao.getLiveWallpaperCount();
    }

    public int countFavorites() {
        return dao.getAlbumTotal();
    }

    public int countNewWallpapers() {
        return dao.getCategoryCount();
    }

    public int countCategories() {
        return dao.getAlbumCount();
    }

    public int countRecent() {
        return dao.getTotalDownloadCount();
    }

    public void insertFavorite(LiveWallpaper favorite) {
        new InsertFavoriteTask(dao).execute(favorite);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersBySize(String size) {
        return dao.getDownloadedLiveWallpapers(size);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByTag(String tag) {
        return dao.getLiveWallpapersByAlbum(tag);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersBySource(String source) {
        return dao.getFavouriteLiveWallpapers(source);
    }

    public LiveData<List<Category>> getCategoryList() {
        return dao.getAllAlbums();
    }

    public LiveData<List<LiveWallpaper>> getFavoritesBySource(String source) {
        return dao.searchCategories(source);
    }

    public LiveData<List<LiveWallpaper>> getFavoritesByTag(String tag) {
        return dao.getCategoryList(tag);
    }

    public LiveData<List<LiveWallpaper>> getFavoritesByColor(String color) {
        return dao.getRecentCategories(color);
    }

    public LiveData<List<LiveWallpaper>> getFavoritesBySize(String size) {
        return dao.getPopularCategories(size);
    }

    public int countWallpapersByCategory(String category) {
        return dao.countCategoryItems(category);
    }

    public int countFavoritesByCategory(String category) {
        return dao.getDownloadCountByAlbum(category);
    }

    public void insertCategory(Category category) {
        new InsertCategoryTask(dao).execute(category);
    }

    public void clearAll() {
        new ClearAllTask(dao).execute();
    }

    public LiveData<List<StaticWallpaper>> getRecentWallpapersByTag(String tag) {
        return dao.getLiveWallpapersByQuery(tag);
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
            dao.insertLiveWallpaper(wallpapers[0]);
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
            dao.insertCategory(favorites[0]);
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
            dao.clearLiveWallpapers();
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
            dao.clearAlbums();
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
            dao.insertAlbum(categories[0]);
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
            dao.clearCategories();
            return null;
        }
    }
}
