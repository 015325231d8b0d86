/*
 * Gives the app one entry point to the GalleryDao obtained from GalleryDatabase.getInstance.
 * LiveData queries and int counts call the DAO directly on the calling thread. Each insert and
 * delete-all is handed to its own AsyncTask and runs on a background thread. AsyncTask.execute
 * runs tasks one after another on a single worker, so a delete-all followed by inserts keeps that
 * order. Writes return at once with no result or callback, so a count read straight after a write
 * may not include it yet.
 */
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

public class WallpaperRepository {
    /**
     * Set once in the constructor; shared by every query and handed to each write task.
     */
    private GalleryDao dao;

    /**
     * Only the DAO of the database returned by getInstance is kept.
     */
    public WallpaperRepository(Context context) {
        GalleryDatabase db = GalleryDatabase.getInstance(context);
        dao = db.galleryDao();
    }

    /**
     * Queues the write; the call returns before the row is stored.
     */
    public void insertWallpaper(StaticWallpaper wallpaper) {
        new InsertWallpaperTask(dao).execute(wallpaper);
    }

    /**
     * Runs on the same serial worker as the inserts, so calling this before a batch of inserts
     * clears the old rows first.
     */
    public void deleteAllLiveWallpapers() {
        new DeleteAllLiveWallpapersTask(dao).execute();
    }

    public void deleteAllWallpapers() {
        new DeleteAllWallpapersTask(dao).execute();
    }

    /**
     * Runs the same DAO query as getWallpapersByCategoryRandom; the LiveData delivers rows to
     * observers rather than holding them on return.
     */
    public LiveData<List<StaticWallpaper>> getWallpapersByCategory(String category) {
        return dao.getWallpapersByCategoryRandom(category);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersRandom() {
        return dao.getWallpapersRandom();
    }

    public LiveData<List<StaticWallpaper>> getWallpapersMostViewed() {
        return dao.getWallpapersMostViewed();
    }

    public LiveData<List<StaticWallpaper>> getWallpapersMostDownloaded() {
        return dao.getWallpapersMostDownloaded();
    }

    public LiveData<List<StaticWallpaper>> getWallpapersMostFavorited() {
        return dao.getWallpapersMostFavorited();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersRandom() {
        return dao.getLiveWallpapersRandom();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostViewed() {
        return dao.getLiveWallpapersMostViewed();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostDownloaded() {
        return dao.getLiveWallpapersMostDownloaded();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostFavorited() {
        return dao.getLiveWallpapersMostFavorited();
    }

    public LiveData<List<StaticWallpaper>> getEditorsChoiceWallpapersRandom() {
        return dao.getEditorsChoiceWallpapersRandom();
    }

    public LiveData<List<LiveWallpaper>> getEditorsChoiceLiveWallpapersRandom() {
        return dao.getEditorsChoiceLiveWallpapersRandom();
    }

    /**
     * The counts run synchronously on the caller's thread, unlike the writes, so the caller must
     * choose a thread the DAO accepts.
     */
    public int getLiveWallpaperCount() {
        return dao.getLiveWallpaperCount();
    }

    public int getWallpaperCount() {
        return dao.getWallpaperCount();
    }

    public int getCategoryCount() {
        return dao.getCategoryCount();
    }

    public int getEditorsChoiceWallpaperCount() {
        return dao.getEditorsChoiceWallpaperCount();
    }

    public int getEditorsChoiceLiveWallpaperCount() {
        return dao.getEditorsChoiceLiveWallpaperCount();
    }

    /**
     * Shares the queue with insertWallpaper, so live and static inserts run in call order.
     */
    public void insertLiveWallpaper(LiveWallpaper wallpaper) {
        new InsertLiveWallpaperTask(dao).execute(wallpaper);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostViewed(String category) {
        return dao.getWallpapersByCategoryMostViewed(category);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostFavorited(String category) {
        return dao.getWallpapersByCategoryMostFavorited(category);
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostDownloaded(String category) {
        return dao.getWallpapersByCategoryMostDownloaded(category);
    }

    public LiveData<List<Category>> getCategories() {
        return dao.getCategories();
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategory(String category) {
        return dao.getLiveWallpapersByCategoryRandom(category);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostViewed(String category) {
        return dao.getLiveWallpapersByCategoryMostViewed(category);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostFavorited(String category) {
        return dao.getLiveWallpapersByCategoryMostFavorited(category);
    }

    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostDownloaded(String category) {
        return dao.getLiveWallpapersByCategoryMostDownloaded(category);
    }

    public int getWallpaperCountByCategory(String category) {
        return dao.getWallpaperCountByCategory(category);
    }

    public int getLiveWallpaperCountByCategory(String category) {
        return dao.getLiveWallpaperCountByCategory(category);
    }

    /**
     * Returns before the row is stored; a deleteAllCategories issued earlier runs first.
     */
    public void insertCategory(Category category) {
        new InsertCategoryTask(dao).execute(category);
    }

    public void deleteAllCategories() {
        new DeleteAllCategoriesTask(dao).execute();
    }

    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryRandom(String category) {
        return dao.getWallpapersByCategoryRandom(category);
    }

    /**
     * Each task is static and keeps only the DAO, so a queued write holds no reference to the
     * repository.
     */
    private static class InsertWallpaperTask extends AsyncTask<StaticWallpaper, Void, Void> {
        private GalleryDao dao;

        public InsertWallpaperTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(StaticWallpaper... wallpapers) {
            // Only the first argument is written; insertWallpaper passes exactly one.
            dao.insertWallpaper(wallpapers[0]);
            return null;
        }
    }

    private static class InsertLiveWallpaperTask extends AsyncTask<LiveWallpaper, Void, Void> {
        private GalleryDao dao;

        public InsertLiveWallpaperTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(LiveWallpaper... wallpapers) {
            dao.insertLiveWallpaper(wallpapers[0]);
            return null;
        }
    }

    private static class DeleteAllLiveWallpapersTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public DeleteAllLiveWallpapersTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            dao.deleteAllLiveWallpapers();
            return null;
        }
    }

    private static class DeleteAllWallpapersTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public DeleteAllWallpapersTask(GalleryDao dao) {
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
            dao.insertCategory(categories[0]);
            return null;
        }
    }

    /**
     * Follows the other delete tasks: no input, no result, and one DAO call on the worker thread.
     */
    private static class DeleteAllCategoriesTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public DeleteAllCategoriesTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            dao.deleteAllCategories();
            return null;
        }
    }
}
