/*
 * Stores and reads three kinds of rows in a Room database: static wallpapers in album_info, live
 * wallpapers in livewallpapers_album_info, and categories in categories. Inserts and delete-all
 * operations use adapters and shared statements built once in the constructor. Each one runs in
 * its own transaction, so a failure rolls that write back. List reads return LiveData tied to
 * Room's invalidation tracker, which reruns the query and rebuilds the entity list when its table
 * changes, so writes made here refresh active observers. Count reads run at once on the calling
 * thread and return a plain int. Every method works against the single RoomDatabase passed to the
 * constructor.
 */
package hd.ihd.live.wallpapers.topwallpapers.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import hd.ihd.live.wallpapers.topwallpapers.model.Category;
import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;
import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for static wallpapers, live wallpapers and categories.
 */
public final class AlbumDaoImpl implements GalleryDao {
    /**
     * Shared by every method: it runs the statements and queries, supplies the
     * begin/set-successful/end transaction calls, and owns the invalidation tracker that the
     * LiveData reads subscribe to.
     */
    private final RoomDatabase database;

    /**
     * Inserts one StaticWallpaper into album_info. Being a shared statement, it compiles its SQL
     * on first use and reuses it on later inserts when it is free.
     */
    private final EntityInsertionAdapter<StaticWallpaper> albumInsertAdapter;
    /**
     * Empties album_info for deleteAllWallpapers. It is acquired and released around each use, so
     * the compiled statement can be reused by the next call.
     */
    private final SharedSQLiteStatement deleteAllAlbumsStatement;
    /**
     * Inserts one LiveWallpaper into livewallpapers_album_info. Its column layout differs from the
     * static adapter: it has no uhd column and ends with tallVideo.
     */
    private final EntityInsertionAdapter<LiveWallpaper> liveAlbumInsertAdapter;
    /**
     * Empties livewallpapers_album_info for deleteAllLiveWallpapers. It follows the same
     * acquire/release cycle as the other delete statements.
     */
    private final SharedSQLiteStatement deleteAllLiveAlbumsStatement;
    /**
     * Inserts one Category into categories using five placeholders, with the key first as in the
     * wallpaper tables.
     */
    private final EntityInsertionAdapter<Category> categoryInsertAdapter;
    /**
     * Empties categories for deleteAllCategories.
     */
    private final SharedSQLiteStatement deleteAllCategoriesStatement;
    /**
     * Only stores the database and builds the six statement objects; no SQL runs here. Each object
     * compiles its query the first time it is acquired, so building this instance touches no
     * table.
     */
    public AlbumDaoImpl(RoomDatabase database) {
        this.database = database;
        this.albumInsertAdapter = new EntityInsertionAdapter<StaticWallpaper>(database) {
            // Fills placeholders 1 to 8 in exactly the column order of createQuery below. Moving a
            // column in either place without the other would store values under the wrong columns.
            @Override
            public void bind(SupportSQLiteStatement statement, StaticWallpaper entity) {
                // Placeholder 1 sits inside nullif(?, 0), so a row id of 0 is sent as NULL and
                // SQLite can pick the key when _id is the table's integer primary key. For
                // example, getRowId() 0 gives nullif(0, 0) = NULL, while 17 gives 17 and keeps
                // that exact key.
                statement.bindLong(1, entity.getRowId());
                // Nullable strings must be bound with bindNull explicitly, since bindString takes
                // a non-null value. The same null check repeats for every String column below.
                if (entity.getId() == null) {
                    statement.bindNull(2);
                }else {
                    statement.bindString(2, entity.getId());
                }
                if (entity.getCatname() == null) {
                    statement.bindNull(3);
                }else {
                    statement.bindString(3, entity.getCatname());
                }
                if (entity.getUhd() == null) {
                    statement.bindNull(4);
                }else {
                    statement.bindString(4, entity.getUhd());
                }
                // The three counters are bound with bindLong, so each int value is widened to
                // long. Unlike the strings, they have no null branch.
                statement.bindLong(5, entity.getViewcount());
                statement.bindLong(6, entity.getFavcount());
                statement.bindLong(7, entity.getDownloadcount());
                // editorschoice is stored as given. The read queries later filter on the exact
                // text 'yes', so the value written here decides whether the row counts as editors'
                // choice.
                if (entity.getEditorschoice() == null) {
                    statement.bindNull(8);
                }else {
                    statement.bindString(8, entity.getEditorschoice());
                }
            }

            // INSERT OR ABORT makes a constraint conflict, such as reusing an existing key, stop
            // this statement and throw. The calling method never reaches setTransactionSuccessful
            // in that case, so the insert is rolled back.
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `album_info` (`_id`,`id`,`catname`,`uhd`,`viewcount`,`favcount`,`downloadcount`,`editorschoice`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }
        };
        this.deleteAllAlbumsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The DELETE has no WHERE clause, so it removes every row of album_info. Observers
                // of that table then rerun and receive an empty list.
                final String query = "DELETE FROM album_info";
                return query;
            }
        };
        // Same scheme as the static adapter, but the eight placeholders run _id, id, catname, the
        // three counts, editorschoice, then tallVideo. Here the counts sit at positions 4 to 6,
        // not 5 to 7.
        this.liveAlbumInsertAdapter = new EntityInsertionAdapter<LiveWallpaper>(database){

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `livewallpapers_album_info` (`_id`,`id`,`catname`,`viewcount`,`favcount`,`downloadcount`,`editorschoice`,`tallVideo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LiveWallpaper entity) {
                // Row id 0 becomes NULL through nullif in the query above, which lets the database
                // assign the key instead of storing 0.
                statement.bindLong(1, entity.getRowId());
                if (entity.getId() == null) {
                    statement.bindNull(2);
                }else {
                    statement.bindString(2, entity.getId());
                }
                if (entity.getCatname() == null) {
                    statement.bindNull(3);
                }else {
                    statement.bindString(3, entity.getCatname());
                }
                // The counts occupy placeholders 4 to 6 here because this table has no uhd column
                // before them.
                statement.bindLong(4, entity.getViewcount());
                statement.bindLong(5, entity.getFavcount());
                statement.bindLong(6, entity.getDownloadcount());
                // editorschoice is at position 7 in this table. It is matched against 'yes' by the
                // editors' choice queries.
                if (entity.getEditorschoice() == null) {
                    statement.bindNull(7);
                }else {
                    statement.bindString(7, entity.getEditorschoice());
                }
                // tallVideo is the last column, at placeholder 8. A null value is stored as SQL
                // NULL and comes back as null on read.
                if (entity.getTallVideo() == null) {
                    statement.bindNull(8);
                }else {
                    statement.bindString(8, entity.getTallVideo());
                }
            }
        };
        // Removes every row of livewallpapers_album_info when executed. It is shared the same way
        // as the other delete statements.
        this.deleteAllLiveAlbumsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM livewallpapers_album_info";
                return query;
            }
        };
        // Category rows use a five-column layout, again with the key wrapped in nullif so an
        // unsaved entity with row id 0 gets a database-assigned key.
        this.categoryInsertAdapter = new EntityInsertionAdapter<Category>(database){

            @Override
            public String createQuery() {
                // Five placeholders: key, id, title, liveWallpapers, package_name. The bind method
                // below must fill them in this order.
                return "INSERT OR ABORT INTO `categories` (`_id`,`id`,`title`,`liveWallpapers`,`package_name`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Category entity) {
                // Placeholder 1 feeds nullif(?, 0), so 0 is treated as no key yet.
                statement.bindLong(1, entity.getRowId());

                if (entity.getId() == null) {
                    statement.bindNull(2);
                }else {
                    statement.bindString(2, entity.getId());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                }else {
                    statement.bindString(3, entity.getTitle());
                }
                // liveWallpapers is bound as a String, so whatever the getter returns is stored as
                // text.
                if (entity.getLiveWallpapers() == null) {
                    statement.bindNull(4);
                }else {
                    statement.bindString(4, entity.getLiveWallpapers());
                }
                 // package_name is the fifth and last placeholder. A null value is stored as SQL
                 // NULL.
                 if (entity.getPackageName() == null) {
                    statement.bindNull(5);
                }else {
                    statement.bindString(5, entity.getPackageName());
                }

            }
        };
        // Clears the whole categories table. Observers of getCategories then rerun with an empty
        // result.
        this.deleteAllCategoriesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM categories";
                return query;
            }
        };
    }

    /**
     * Inserts a single static wallpaper in its own transaction. If the insert throws, for example
     * on a key conflict from INSERT OR ABORT, the finally block ends the transaction without the
     * success mark. The row is rolled back and the exception reaches the caller. On success, Room
     * marks album_info as changed and LiveData reads of that table rerun.
     */
    @Override
    public void insertWallpaper(StaticWallpaper wallpaper) {
        // Throws if the caller is already inside a suspending Room transaction, where this
        // blocking call would not join that transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            albumInsertAdapter.insert(wallpaper);
            // This must come last inside try. Without it, endTransaction rolls back the insert
            // even when no exception was thrown.
            database.setTransactionSuccessful();
        } finally {
            // Runs whether the insert succeeded or threw, so the transaction never stays open on
            // this thread.
            database.endTransaction();
        }
    }

    /**
     * Deletes every live wallpaper in one transaction. The shared statement is taken before the
     * transaction starts and handed back in finally after the transaction ends, so it returns for
     * reuse even when the delete throws.
     */
    @Override
    public void deleteAllLiveWallpapers() {
        database.assertNotSuspendingTransaction();
        // acquire hands out the cached compiled statement when no other caller holds it, and a new
        // one otherwise. Each acquire must be matched by the release below.
        final SupportSQLiteStatement statement = deleteAllLiveAlbumsStatement.acquire();
        database.beginTransaction();
        try {
            // The number of deleted rows returned here is not used. An empty table simply deletes
            // nothing and still commits.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The release comes after endTransaction so the statement stays valid for the whole
            // transaction, including a rollback.
            deleteAllLiveAlbumsStatement.release(statement);
        }
    }

    /**
     * Returns all live wallpapers in random order. The order is drawn again on every rerun, so any
     * write to the table reshuffles the list observers see. Other tables changing do not trigger a
     * rerun, because only this table is watched.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersRandom() {
        final String _sql = "SELECT * FROM livewallpapers_album_info ORDER BY random()";
        // The 0 means there are no arguments to bind. This one query object is kept by the
        // callable and reused for every rerun, so it is not released here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table array tells the tracker which table's changes rerun the callable. The false
        // flag means each run is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[] {"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>() {
            // The query runs again on every invalidation, so it cannot be released after one run.
            // It goes back to Room's pool only when the callable is garbage-collected.
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LiveWallpaper> call() {
                // The false flag reads straight from the cursor without first copying it into
                // memory. The null means the query cannot be cancelled.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Looking columns up by name makes the mapping independent of the column order
                    // of SELECT *. A renamed or missing column throws IllegalArgumentException
                    // before any row is read.
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // The list is presized to the row count. An empty table yields an empty list,
                    // never null.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        // Android's Cursor returns null from getString for a NULL column and 0
                        // from getInt. A NULL count therefore becomes 0 in the entity.
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        // The constructor takes id, catname, the three counts, editorschoice and
                        // tallVideo in that order. The row key is not among its parameters.
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice,_tmpTallVideo);
                        final int _tmpRowId;
                        // The key is read with getInt and set after construction, because the
                        // constructor has no parameter for it. This keeps the entity's row id
                        // equal to the stored key, so a later insert keeps that key.
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally {
                    // Closing in finally frees the cursor even if mapping a row throws. The query
                    // object itself stays open for the next rerun.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live wallpapers with the highest favcount first. For example, counts 5, 12 and 0 come back
     * as 12, 5, 0. SQL leaves the relative order of equal counts unspecified, so tied rows may
     * swap between reruns.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostFavorited() {
        // Only the ORDER BY clause differs from the random query. The row mapping below is the
        // same.
        final String _sql = "SELECT * FROM livewallpapers_album_info ORDER BY favcount DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches only livewallpapers_album_info, so inserts into album_info or categories do not
        // rerun this query.
        return database.getInvalidationTracker().createLiveData(new String[] {"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LiveWallpaper> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // Empty table: the loop body never runs and observers get an empty list.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice,_tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live wallpapers sorted by viewcount, highest first. Counts 40, 7 and 40 come back as 40, 40,
     * 7, with the order of the two 40s not fixed by the query.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostViewed() {
        final String _sql = "SELECT * FROM livewallpapers_album_info ORDER BY viewcount DESC";
        // The statement has no bind arguments and lives as long as the callable, as in the other
        // LiveData reads.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[] {"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LiveWallpaper> call() {
                // Runs on the executor the LiveData uses for Room queries, not on the thread that
                // called getLiveWallpapersMostViewed.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // A NULL viewcount is read as 0 below. SQLite, however, sorts NULL before any
                    // number, so in this descending order such rows come last.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice,_tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live wallpapers sorted by downloadcount, highest first, and re-sorted each time the table
     * changes.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersMostDownloaded() {
        final String _sql = "SELECT * FROM livewallpapers_album_info ORDER BY downloadcount DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Only a write to livewallpapers_album_info invalidates this LiveData. The rebuilt list
        // replaces the old one rather than merging with it.
        return database.getInvalidationTracker().createLiveData(new String[] {"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LiveWallpaper> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // Each rerun builds a new list, so entities given to observers earlier are not
                    // changed by later reruns.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice,_tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Static wallpapers from album_info, highest favcount first. These rows have a uhd column and
     * no tallVideo, so the mapping differs from the live wallpaper queries.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersMostFavorited() {
        final String _sql = "SELECT * FROM album_info ORDER BY favcount DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        // The tracker watches album_info. insertWallpaper and deleteAllWallpapers are the writes
        // in this class that rerun this query.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                // Returns the pooled query once the callable is collected, not after each run.
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    // uhd exists only in the static table. Looking it up in
                    // livewallpapers_album_info would throw.
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // The list is presized from the cursor count. An empty table gives an empty
                    // list.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        // The StaticWallpaper constructor takes id, catname, uhd, the three
                        // counts, then editorschoice. Swapping the String arguments would compile
                        // but store the values in the wrong fields.
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        // The row key is set after construction, as in every mapping in this
                        // class.
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    // Frees the cursor even when a column lookup throws. The query stays open for
                    // the next invalidation.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Static wallpapers by viewcount, highest first. Example: 3, 30 and 10 come back as 30, 10, 3.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersMostViewed() {
        final String _sql = "SELECT * FROM album_info ORDER BY viewcount DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        // Reruns on every change to album_info, including a delete-all, which yields an empty
        // list.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // A count read as an int is exact for stored values in int range. Larger
                    // stored integers would not fit.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Static wallpapers by downloadcount, highest first. Otherwise it matches the other album_info
     * sort queries.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersMostDownloaded() {
        final String _sql = "SELECT * FROM album_info ORDER BY downloadcount DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        // A single table name in the array, so live wallpaper or category writes leave this
        // LiveData alone.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // Rows are appended in cursor order, so the list keeps the ORDER BY sort.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Every static wallpaper in random order. A fresh shuffle is delivered after each write to
     * album_info, and again on any later rerun of the query.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersRandom() {
        final String _sql = "SELECT * FROM album_info ORDER BY random()";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        // Room skips a rerun while the LiveData has no active observers. It requeries when one
        // becomes active again, and that requery is shuffled again here.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // An empty album_info gives observers an empty list rather than null.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live wallpapers whose editorschoice equals the exact text 'yes', in random order. With =
     * under SQLite's default BINARY collation, values such as 'Yes', 'yes ' or NULL do not match.
     * This holds unless the column declares another collation.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getEditorsChoiceLiveWallpapersRandom() {
        // 'yes' is a literal in the SQL, not a bound argument, so the statement has no parameters.
        final String _sql = "SELECT * FROM livewallpapers_album_info WHERE editorschoice = 'yes' ORDER BY random()";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The whole table is watched, so a change to any live wallpaper reruns the filter, even if
        // no editors' choice row changed.
        return database.getInvalidationTracker().createLiveData(new String[] {"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LiveWallpaper> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // No matching rows gives an empty list.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        // Same constructor order as the other live wallpaper mappings. tallVideo
                        // is the last argument.
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice, _tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Static wallpapers marked with the exact text 'yes', shuffled on each rerun. The matching
     * rule is the same as for the live list.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getEditorsChoiceWallpapersRandom() {
        final String _sql = "SELECT * FROM album_info WHERE editorschoice = 'yes' ORDER BY random()";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        // Watches album_info, so marking a wallpaper as editors' choice through a new insert
        // reruns the query.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // The filter can leave zero rows, which gives an empty list.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Counts live wallpapers at once on the calling thread rather than through LiveData. Room's
     * own checks reject queries on the main thread unless the database allows them. COUNT(*)
     * always returns exactly one row, so an empty table reads 0 from that row; the else branch
     * covers only a cursor with no row at all.
     */
    @Override
    public int getLiveWallpaperCount() {
        final String _sql = "SELECT Count(*) FROM livewallpapers_album_info";
        // This query is used once, so unlike the LiveData reads it is released in finally right
        // after use.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        // Throws when called inside a suspending Room transaction, where this blocking read would
        // not join it.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try{
            final int _result;
            // Example: three rows give one cursor row holding 3, so _result is 3. An empty table
            // gives one row holding 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }else {
                _result = 0;
            }
            return _result;
        }finally{
            _cursor.close();
            // Released after close, so the pooled query is not reused while this cursor still
            // reads from it.
            _statement.release();
        }
    }

    /**
     * Synchronous count of album_info rows. Like the other counts, it sees only what was committed
     * before the call.
     */
    @Override
    public int getWallpaperCount() {
        final String _sql = "SELECT Count(*) FROM album_info";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        database.assertNotSuspendingTransaction();
        // The false flag reads the single-row cursor directly. No copy is needed for one value.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try{
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }else {
                _result = 0;
            }
            return _result;
        }finally{
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Number of category rows, read synchronously. After deleteAllCategories it returns 0.
     */
    @Override
    public int getCategoryCount() {
        final String _sql = "SELECT Count(*) FROM categories";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        database.assertNotSuspendingTransaction();
        // Room's checks block this read on the main thread unless the database allows it. Call it
        // from a background thread.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try{
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }else {
                _result = 0;
            }
            return _result;
        }finally{
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts static wallpapers whose editorschoice is exactly 'yes', using the same exact-text
     * match as getEditorsChoiceWallpapersRandom, so both agree on which rows qualify.
     */
    @Override
    public int getEditorsChoiceWallpaperCount() {
        final String _sql = "SELECT Count(*) FROM album_info WHERE editorschoice = 'yes'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try{
            final int _result;
            if (_cursor.moveToFirst()) {
                // Example: rows with 'yes', 'no' and NULL give a count of 1.
                _result = _cursor.getInt(0);
            }else {
                _result = 0;
            }
            return _result;
        }finally{
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts live wallpapers marked with exactly 'yes', matching the rows returned by
     * getEditorsChoiceLiveWallpapersRandom at the same moment.
     */
    @Override
    public int getEditorsChoiceLiveWallpaperCount() {
        final String _sql = "SELECT Count(*) FROM livewallpapers_album_info WHERE editorschoice = 'yes'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try{
            final int _result;
            if (_cursor.moveToFirst()) {
                // The count is read with getInt from the first column of the only row.
                _result = _cursor.getInt(0);
            }else {
                _result = 0;
            }
            return _result;
        }finally{
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Removes every static wallpaper in one transaction. album_info LiveData observers then rerun
     * and get empty lists. The shared statement goes back for reuse in finally, even if the delete
     * throws.
     */
    @Override
    public void deleteAllWallpapers() {
        database.assertNotSuspendingTransaction();
        // Acquired before beginTransaction and released only after endTransaction, in the same
        // order as the other delete methods.
        final SupportSQLiteStatement statement = deleteAllAlbumsStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // Without this call, endTransaction would roll the delete back and the table would
            // keep its rows.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Every acquire needs a release. Skipping it would make later calls build a new
            // statement each time instead of reusing the cached one.
            deleteAllAlbumsStatement.release(statement);
        }
    }

    /**
     * Inserts one live wallpaper in its own transaction. A conflict under INSERT OR ABORT throws,
     * rolls back, and reaches the caller. On success, every LiveData watching
     * livewallpapers_album_info reruns.
     */
    @Override
    public void insertLiveWallpaper(LiveWallpaper liveAlbum) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The adapter binds the entity through the bind method in the constructor, then
            // executes the insert.
            liveAlbumInsertAdapter.insert(liveAlbum);
            database.setTransactionSuccessful();
        } finally {
            // Always ends the transaction. It commits only when setTransactionSuccessful was
            // reached.
            database.endTransaction();
        }
    }

    /**
     * All categories ordered by the _id key ascending. Unlike the random lists, the order stays
     * the same between reruns.
     */
    @Override
    public LiveData<List<Category>> getCategories() {
        final String _sql = "SELECT * FROM categories ORDER BY _id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Only writes to categories rerun this query. Wallpaper inserts do not refresh it.
        return database.getInvalidationTracker().createLiveData(new String[] {"categories"}, false, new Callable<List<Category>>() {
            @Override
            protected void finalize() {
                // Returns the pooled query when the callable is garbage-collected, as in the
                // wallpaper reads.
                _statement.release();
            }

            @Override
            public List<Category> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    // liveWallpapers is read as text, the same type insertCategory binds.
                    final int _cursorIndexOfLiveWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "liveWallpapers");
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
                    // An empty categories table gives an empty list.
                    final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        // The constructor takes id, title, liveWallpapers and package name in
                        // that order.
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpLiveWallpapers;
                        _tmpLiveWallpapers = _cursor.getString(_cursorIndexOfLiveWallpaper);
                        final String _tmpPackageName;
                        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        final Category _item = new Category(_tmpId,_tmpTitle,_tmpLiveWallpapers,_tmpPackageName);
                        final int _tmpRowId;
                        // The key is restored with setRowId, since the Category constructor does
                        // not take it.
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally {
                    // Frees the cursor in all cases. The query object stays open for later reruns.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Removes every category in one transaction. The statement is handed back in finally after the
     * transaction ends.
     */
    @Override
    public void deleteAllCategories() {
        database.assertNotSuspendingTransaction();
        // Paired with the release in finally. Each call takes and returns the statement once.
        final SupportSQLiteStatement statement = deleteAllCategoriesStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllCategoriesStatement.release(statement);
        }
    }

    /**
     * Inserts one category in its own transaction. A key conflict throws and rolls back through
     * INSERT OR ABORT and the missing success mark.
     */
    @Override
    public void insertCategory(Category category) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Runs the five-placeholder insert built in the constructor. A row id of 0 lets the
            // database choose the key.
            categoryInsertAdapter.insert(category);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Static wallpapers whose catname matches the given pattern with LIKE, in random order. No
     * wildcards are added, so a plain name must match the whole catname, ignoring ASCII case:
     * "nature" matches "Nature" but not "Nature HD". A % or _ in the argument acts as a wildcard,
     * so "nat%" matches both. A null category binds NULL, LIKE then never matches, and the list is
     * empty.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryRandom(String category) {
        final String _sql = "SELECT * FROM album_info WHERE catname LIKE ? ORDER BY random()";
        // One argument slot. The category is bound once, here, so this LiveData keeps filtering on
        // that value for its whole life. A different category needs a new call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        // A null category must be bound with bindNull, because bindString takes a non-null value.
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Reruns whenever album_info changes, reapplying the same bound pattern and shuffling
        // again.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                // Reuses the statement with its argument still bound, so each rerun filters on the
                // same category.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // A pattern that matches nothing gives an empty list.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Static wallpapers of one category, by viewcount, highest first. The LIKE matching is the
     * same as in getWallpapersByCategoryRandom.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostViewed(String category) {
        final String _sql = "SELECT * FROM album_info WHERE catname LIKE ? ORDER BY viewcount DESC";
        // The category is bound once at creation, not read again on reruns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Any write to album_info reruns the query, even for rows outside the requested category.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // Example: two matching rows with viewcount 2 and 9 come back as 9, 2.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }


    /**
     * Static wallpapers of one category, by favcount, highest first. A null category gives an
     * empty list, because LIKE NULL never matches.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostFavorited(String category) {
        final String _sql = "SELECT * FROM album_info WHERE catname LIKE ? ORDER BY favcount DESC";
        // One argument slot, filled just below and kept for every rerun of this LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Watches album_info only. The rebuilt list replaces the previous one for observers.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // The list size equals the number of rows that matched the pattern.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Static wallpapers of one category, by downloadcount, highest first. Matching is LIKE, so
     * case and wildcards behave as in the other category queries.
     */
    @Override
    public LiveData<List<StaticWallpaper>> getWallpapersByCategoryMostDownloaded(String category) {
        final String _sql = "SELECT * FROM album_info WHERE catname LIKE ? ORDER BY downloadcount DESC";
        // Bound once. Later reruns reuse this argument unchanged.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Changes to album_info trigger a rerun with the same filter.
        return database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<StaticWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<StaticWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    // An empty result gives an empty list, not null.
                    final List<StaticWallpaper> _result = new ArrayList<StaticWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final String _tmpUhd;
                        _tmpUhd = _cursor.getString(_cursorIndexOfUhd);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final StaticWallpaper _item = new StaticWallpaper(_tmpId,_tmpCatname,_tmpUhd,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Counts album_info rows whose catname matches the pattern, using the same LIKE rules as the
     * category lists, so it agrees with their sizes at the same moment. It runs at once on the
     * calling thread.
     */
    @Override
    public int getWallpaperCountByCategory(String category) {
        final String _sql = "SELECT Count(*) FROM album_info WHERE catname LIKE ?";
        // Unlike the LiveData reads, this query is released in finally as soon as the count is
        // read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        // A null category makes the LIKE test NULL for every row, so the count is 0.
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try{
            final int _result;
            // COUNT(*) returns one row even when nothing matches. Example: no match gives 0, while
            // two rows in "Nature" and one in "nature" give 3 for the pattern "nature".
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }else {
                _result = 0;
            }
            return _result;
        }finally{
            _cursor.close();
            // Released after the cursor is closed, in finally, so the release happens even if
            // reading the count throws.
            _statement.release();
        }
    }

    /**
     * Synchronous count of live wallpapers whose catname matches the pattern with LIKE. A null
     * category returns 0.
     */
    @Override
    public int getLiveWallpaperCountByCategory(String category) {
        final String _sql = "SELECT Count(*) FROM livewallpapers_album_info WHERE catname LIKE ?";
        // One argument slot, bound just below. The statement is used once and released.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Throws when called inside a suspending Room transaction. Main-thread calls are handled
        // by Room's own query checks.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try{
            final int _result;
            if (_cursor.moveToFirst()) {
                // Reads the single count value. An empty match gives 0 from this same row.
                _result = _cursor.getInt(0);
            }else {
                _result = 0;
            }
            return _result;
        }finally{
            _cursor.close();
            // Returns the pooled query after the cursor is closed.
            _statement.release();
        }
    }

    /**
     * Live wallpapers of one category, highest favcount first. The category is matched with LIKE,
     * ignoring ASCII case, and % and _ act as wildcards.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostFavorited(String category) {
        final String _sql = "SELECT * FROM livewallpapers_album_info WHERE catname LIKE ? ORDER BY favcount DESC";
        // The category is bound once here and fixed for every rerun of the returned LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Reruns only when livewallpapers_album_info changes.
        return database.getInvalidationTracker().createLiveData(new String[]{"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<LiveWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // Matching nothing gives an empty list.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        // Live wallpaper constructor order: id, catname, the three counts,
                        // editorschoice, tallVideo.
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice, _tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live wallpapers of one category, highest downloadcount first. Ties keep no fixed order.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostDownloaded(String category) {
        final String _sql = "SELECT * FROM livewallpapers_album_info WHERE catname LIKE ? ORDER BY downloadcount DESC";
        // Bound once. A new category needs a new call and a new LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Any write to the live table reruns this query with the same bound category.
        return database.getInvalidationTracker().createLiveData(new String[]{"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<LiveWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // The list is presized to the number of matching rows.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice, _tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live wallpapers of one category, highest viewcount first. Example: matching counts 1, 8 and
     * 4 come back as 8, 4, 1.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryMostViewed(String category) {
        final String _sql = "SELECT * FROM livewallpapers_album_info WHERE catname LIKE ? ORDER BY viewcount DESC";
        // The category stays bound to this statement for as long as the LiveData's callable lives.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Watches livewallpapers_album_info, so insertLiveWallpaper and deleteAllLiveWallpapers
        // both trigger a rerun.
        return database.getInvalidationTracker().createLiveData(new String[]{"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<LiveWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // An empty or non-matching table gives an empty list.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice, _tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live wallpapers of one category in random order, shuffled again on each rerun. A null
     * category yields an empty list.
     */
    @Override
    public LiveData<List<LiveWallpaper>> getLiveWallpapersByCategoryRandom(String category) {
        final String _sql = "SELECT * FROM livewallpapers_album_info WHERE catname LIKE ? ORDER BY random()";
        // One argument slot, bound below and kept for the life of the returned LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql,1);
        if (category == null) {
            _statement.bindNull(1);
        }else {
            _statement.bindString(1, category);
        }
        // Reruns after each write to the live table, so observers see a new random order even when
        // their category's rows did not change.
        return database.getInvalidationTracker().createLiveData(new String[]{"livewallpapers_album_info"}, false, new Callable<List<LiveWallpaper>>(){
            @Override
            protected void finalize(){
                _statement.release();
            }
            @Override
            public List<LiveWallpaper> call(){
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try{
                    final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCatname = CursorUtil.getColumnIndexOrThrow(_cursor, "catname");
                    final int _cursorIndexOfViewcount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewcount");
                    final int _cursorIndexOfFavcount = CursorUtil.getColumnIndexOrThrow(_cursor, "favcount");
                    final int _cursorIndexOfDownloadcount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadcount");
                    final int _cursorIndexOfEditorschoice = CursorUtil.getColumnIndexOrThrow(_cursor, "editorschoice");
                    final int _cursorIndexOfTallVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "tallVideo");
                    // The number of matching rows sizes the list. Zero matches give an empty list.
                    final List<LiveWallpaper> _result = new ArrayList<LiveWallpaper>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpCatname;
                        _tmpCatname = _cursor.getString(_cursorIndexOfCatname);
                        final int _tmpViewcount;
                        _tmpViewcount = _cursor.getInt(_cursorIndexOfViewcount);
                        final int _tmpFavcount;
                        _tmpFavcount = _cursor.getInt(_cursorIndexOfFavcount);
                        final int _tmpDownloadcount;
                        _tmpDownloadcount = _cursor.getInt(_cursorIndexOfDownloadcount);
                        final String _tmpEditorschoice;
                        _tmpEditorschoice = _cursor.getString(_cursorIndexOfEditorschoice);
                        final String _tmpTallVideo;
                        _tmpTallVideo = _cursor.getString(_cursorIndexOfTallVideo);
                        final LiveWallpaper _item = new LiveWallpaper(_tmpId,_tmpCatname,_tmpViewcount,_tmpFavcount,_tmpDownloadcount,_tmpEditorschoice, _tmpTallVideo);
                        final int _tmpRowId;
                        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
                        _item.setRowId(_tmpRowId);
                        // Rows are added in the cursor's random order, which is the order
                        // observers receive.
                        _result.add(_item);
                    }
                    return _result;
                }finally{
                    _cursor.close();
                }
            }
        });
    }
}
