/*
 * Implements GalleryDatabase on SQLite: it creates, drops, checks and clears the three tables
 * album_info, categories and livewallpapers_album_info, and hands out the DAO. createOpenHelper
 * wires a RoomOpenHelper delegate whose callbacks run when the file is created, opened or
 * migrated. A version change with no migration path drops and recreates the tables. The schema
 * written in createAllTables must match, column for column, what onValidateSchema expects, or
 * opening fails. createInvalidationTracker lists the same tables, so observers of them are told
 * after writes.
 */
package hd.ihd.live.wallpapers.topwallpapers.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class GalleryDatabase_Impl extends GalleryDatabase {
    /**
     * Volatile so a thread that skips the lock in galleryDao still sees a fully built DAO.
     */
    private volatile GalleryDao _galleryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 2 is the schema version; a file at another version is rebuilt through dropAllTables and
        // createAllTables, given the destructive fallback GalleryDatabase sets.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each table keys rows by an autoincrementing _id; the text id column is a
                // separate nullable field, and the three count columns are NOT NULL integers.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `album_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `catname` TEXT, `uhd` TEXT, "
                        + "`viewcount` INTEGER NOT NULL, `favcount` INTEGER NOT NULL, `downloadcount` INTEGER NOT NULL, `editorschoice` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `title` TEXT, "
                        + "`liveWallpapers` TEXT, `package_name` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `livewallpapers_album_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, "
                        + "`catname` TEXT, `viewcount` INTEGER NOT NULL, `favcount` INTEGER NOT NULL, `downloadcount` INTEGER NOT NULL, "
                        + "`editorschoice` TEXT, `tallVideo` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // Stores the identity hash in row 42; on later opens RoomOpenHelper compares it
                // with the hash passed to the constructor below to detect a schema mismatch.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '30947405878b24c8d7ae3f079c570952')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `album_info`");
                _db.execSQL("DROP TABLE IF EXISTS `categories`");
                _db.execSQL("DROP TABLE IF EXISTS `livewallpapers_album_info`");
                if (GalleryDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GalleryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) GalleryDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (GalleryDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GalleryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) GalleryDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before the invalidation tracker initialises on it, and
                // both must happen before user callbacks run, so the callbacks can already query.
                GalleryDatabase_Impl.this.mDatabase = _db;
                GalleryDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (GalleryDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = GalleryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) GalleryDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes any full-text-search sync triggers left behind after a migration.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table in turn and compares it with what the
                // file holds; the first table that differs ends the check with a message listing
                // expected and found. Column arguments are name, SQL type, not-null, primary-key
                // position, default and source, so _id is the only key column (position 1) and
                // viewcount, favcount and downloadcount must be NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsAlbumInfo = new HashMap<String, TableInfo.Column>(8);
                _columnsAlbumInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsAlbumInfo.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
                _columnsAlbumInfo.put("catname", new TableInfo.Column("catname", "TEXT", false, 0, null, 1));
                _columnsAlbumInfo.put("uhd", new TableInfo.Column("uhd", "TEXT", false, 0, null, 1));
                _columnsAlbumInfo.put("viewcount", new TableInfo.Column("viewcount", "INTEGER", true, 0, null, 1));
                _columnsAlbumInfo.put("favcount", new TableInfo.Column("favcount", "INTEGER", true, 0, null, 1));
                _columnsAlbumInfo.put("downloadcount", new TableInfo.Column("downloadcount", "INTEGER", true, 0, null, 1));
                _columnsAlbumInfo.put("editorschoice", new TableInfo.Column("editorschoice", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAlbumInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAlbumInfo = new TableInfo("album_info", _columnsAlbumInfo, _foreignKeysAlbumInfo, _indicesAlbumInfo);
                final TableInfo _existingAlbumInfo = TableInfo.read(_db, "album_info");
                // equals compares columns, foreign keys and indices; a mismatch makes opening fail
                // instead of reading rows of the wrong shape.
                if (! _infoAlbumInfo.equals(_existingAlbumInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "album_info(hd.ihd.live.wallpapers.topwallpapers.models.Gallery).\n"
                            + " Expected:\n" + _infoAlbumInfo + "\n"
                            + " Found:\n" + _existingAlbumInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(5);
                _columnsCategories.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsCategories.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
                _columnsCategories.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsCategories.put("liveWallpapers", new TableInfo.Column("liveWallpapers", "TEXT", false, 0, null, 1));
                _columnsCategories.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
                final TableInfo _existingCategories = TableInfo.read(_db, "categories");
                if (! _infoCategories.equals(_existingCategories)) {
                    return new RoomOpenHelper.ValidationResult(false, "categories(hd.ihd.live.wallpapers.topwallpapers.models.Category).\n"
                            + " Expected:\n" + _infoCategories + "\n"
                            + " Found:\n" + _existingCategories);
                }
                final HashMap<String, TableInfo.Column> _columnsLivewallpapersAlbumInfo = new HashMap<String, TableInfo.Column>(8);
                _columnsLivewallpapersAlbumInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsLivewallpapersAlbumInfo.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("catname", new TableInfo.Column("catname", "TEXT", false, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("viewcount", new TableInfo.Column("viewcount", "INTEGER", true, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("favcount", new TableInfo.Column("favcount", "INTEGER", true, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("downloadcount", new TableInfo.Column("downloadcount", "INTEGER", true, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("editorschoice", new TableInfo.Column("editorschoice", "TEXT", false, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("tallVideo", new TableInfo.Column("tallVideo", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLivewallpapersAlbumInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLivewallpapersAlbumInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLivewallpapersAlbumInfo = new TableInfo("livewallpapers_album_info", _columnsLivewallpapersAlbumInfo, _foreignKeysLivewallpapersAlbumInfo, _indicesLivewallpapersAlbumInfo);
                final TableInfo _existingLivewallpapersAlbumInfo = TableInfo.read(_db, "livewallpapers_album_info");
                if (! _infoLivewallpapersAlbumInfo.equals(_existingLivewallpapersAlbumInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "livewallpapers_album_info(hd.ihd.live.wallpapers.topwallpapers.models.GalleryLiveWallpapers).\n"
                            + " Expected:\n" + _infoLivewallpapersAlbumInfo + "\n"
                            + " Found:\n" + _existingLivewallpapersAlbumInfo);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "30947405878b24c8d7ae3f079c570952", "22f5f1cf0196da31ea368d555f453bce");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }



    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views, so both maps are empty; observers of the three listed tables
        // are told after writes to them.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "album_info","categories","livewallpapers_album_info");
    }

    @Override
    public void clearAllTables() {
        // Room skips this check when the builder allowed main-thread queries, which
        // GalleryDatabase does, so clearing can run on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // One transaction, so all three tables are emptied together or, on an exception, none
            // are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `album_info`");
            _db.execSQL("DELETE FROM `categories`");
            _db.execSQL("DELETE FROM `livewallpapers_album_info`");
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction always ends; if setTransactionSuccessful was not
            // reached, ending it rolls the deletes back.
            super.endTransaction();
        }
    }

    /**
     * Returns a DAO instance for interacting with the database.
     * <p>
     * Implements lazy initialization with double-checked locking.
     * </p>
     *
     * @return A DAO instance for database operations
     */
    @Override
    public GalleryDao galleryDao() {
        // Fast path with no locking once the DAO exists.
        if (_galleryDao != null) {
            return _galleryDao;
        } else {
            synchronized(this) {
                // Checked again under the lock because another thread may have created the DAO
                // between the first check and entering the synchronized block.
                if(_galleryDao == null) {
                    _galleryDao = new AlbumDaoImpl(this);
                }
                return _galleryDao;
            }
        }
    }
}
