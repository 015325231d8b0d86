package hd.ihd.live.wallpapers.topwallpapers.room;

import androidx.room.f_2;
import androidx.room.i;
import androidx.room.k;
import androidx.room.s.e_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Table names, column maps, CREATE statements and hash strings here must agree. Changing a table
 * means changing its CREATE statement, its column map and the hashes together.
 */
public final class GalleryDatabase_Impl extends GalleryDatabase {
    /**
     * volatile lets galleryDao() read this field without the lock and never see a partly built
     * AlbumDaoImpl.
     */
    private volatile GalleryDao _galleryDao;

    @Override
    protected d.p.a.c_2 a(androidx.room.a config) {
        k _openCallback = new k(config, new k.a(2) {
            @Override
            public void a(d.p.a.b _db) {
                // IF NOT EXISTS lets this run on a database that already has the tables without
                // failing.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `album_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `catname` TEXT, `uhd` TEXT, "
                        + "`viewcount` INTEGER NOT NULL, `favcount` INTEGER NOT NULL, `downloadcount` INTEGER NOT NULL, `editorschoice` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `title` TEXT, "
                        + "`liveWallpapers` TEXT, `package_name` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `livewallpapers_album_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, "
                        + "`catname` TEXT, `viewcount` INTEGER NOT NULL, `favcount` INTEGER NOT NULL, `downloadcount` INTEGER NOT NULL, "
                        + "`editorschoice` TEXT, `tallVideo` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // Keeps a single row with id 42, which INSERT OR REPLACE keeps at one row. This
                // hash must equal the first hash string passed to the callback constructor below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '30947405878b24c8d7ae3f079c570952')");
            }

            @Override
            public void b(d.p.a.b _db) {
                // Only the three entity tables are dropped, and room_master_table stays.
                _db.execSQL("DROP TABLE IF EXISTS `album_info`");
                _db.execSQL("DROP TABLE IF EXISTS `categories`");
                _db.execSQL("DROP TABLE IF EXISTS `livewallpapers_album_info`");
                if (GalleryDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = GalleryDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((i.b) GalleryDatabase_Impl.this.h.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void c(d.p.a.b _db) {
                if (GalleryDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = GalleryDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((i.b) GalleryDatabase_Impl.this.h.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(d.p.a.b _db) {
                GalleryDatabase_Impl.this.a_4 = _db;
                GalleryDatabase_Impl.this.a(_db);
                if (GalleryDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = GalleryDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((i.b) GalleryDatabase_Impl.this.h.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(d.p.a.b _db) {
            }

            @Override
            public void f(d.p.a.b _db) {
                androidx.room.s.c_2.a(_db);
            }

            @Override
            protected k.b g(d.p.a.b _db) {
                // Expected shape of album_info, mirroring its CREATE statement. The third argument
                // is true exactly for the NOT NULL columns, and the fourth is 1 only for _id, the
                // primary key. The capacity of 8 equals the column count.
                final HashMap<String, e_2.a> _columnsAlbumInfo = new HashMap<String, e_2.a>(8);
                _columnsAlbumInfo.put("_id", new e_2.a("_id", "INTEGER", true, 1, null, 1));
                _columnsAlbumInfo.put("id", new e_2.a("id", "TEXT", false, 0, null, 1));
                _columnsAlbumInfo.put("catname", new e_2.a("catname", "TEXT", false, 0, null, 1));
                _columnsAlbumInfo.put("uhd", new e_2.a("uhd", "TEXT", false, 0, null, 1));
                _columnsAlbumInfo.put("viewcount", new e_2.a("viewcount", "INTEGER", true, 0, null, 1));
                _columnsAlbumInfo.put("favcount", new e_2.a("favcount", "INTEGER", true, 0, null, 1));
                _columnsAlbumInfo.put("downloadcount", new e_2.a("downloadcount", "INTEGER", true, 0, null, 1));
                _columnsAlbumInfo.put("editorschoice", new e_2.a("editorschoice", "TEXT", false, 0, null, 1));
                final HashSet<e_2.b> _foreignKeysAlbumInfo = new HashSet<e_2.b>(0);
                final HashSet<e_2.d_2> _indicesAlbumInfo = new HashSet<e_2.d_2>(0);
                final e_2 _infoAlbumInfo = new e_2("album_info", _columnsAlbumInfo, _foreignKeysAlbumInfo, _indicesAlbumInfo);
                final e_2 _existingAlbumInfo = e_2.a(_db, "album_info");
                // The first table that differs ends the check, with a message naming the model
                // class and both shapes. Later tables are not compared.
                if (! _infoAlbumInfo.equals(_existingAlbumInfo)) {
                    return new k.b(false, "album_info(hd.ihd.live.wallpapers.topwallpapers.models.Gallery).\n"
                            + " Expected:\n" + _infoAlbumInfo + "\n"
                            + " Found:\n" + _existingAlbumInfo);
                }
                // In categories only _id is NOT NULL, so only its entry has true.
                final HashMap<String, e_2.a> _columnsCategories = new HashMap<String, e_2.a>(5);
                _columnsCategories.put("_id", new e_2.a("_id", "INTEGER", true, 1, null, 1));
                _columnsCategories.put("id", new e_2.a("id", "TEXT", false, 0, null, 1));
                _columnsCategories.put("title", new e_2.a("title", "TEXT", false, 0, null, 1));
                _columnsCategories.put("liveWallpapers", new e_2.a("liveWallpapers", "TEXT", false, 0, null, 1));
                _columnsCategories.put("package_name", new e_2.a("package_name", "TEXT", false, 0, null, 1));
                final HashSet<e_2.b> _foreignKeysCategories = new HashSet<e_2.b>(0);
                final HashSet<e_2.d_2> _indicesCategories = new HashSet<e_2.d_2>(0);
                final e_2 _infoCategories = new e_2("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
                final e_2 _existingCategories = e_2.a(_db, "categories");
                if (! _infoCategories.equals(_existingCategories)) {
                    return new k.b(false, "categories(hd.ihd.live.wallpapers.topwallpapers.models.Category).\n"
                            + " Expected:\n" + _infoCategories + "\n"
                            + " Found:\n" + _existingCategories);
                }
                // Same as album_info, except tallVideo takes the place of uhd.
                final HashMap<String, e_2.a> _columnsLivewallpapersAlbumInfo = new HashMap<String, e_2.a>(8);
                _columnsLivewallpapersAlbumInfo.put("_id", new e_2.a("_id", "INTEGER", true, 1, null, 1));
                _columnsLivewallpapersAlbumInfo.put("id", new e_2.a("id", "TEXT", false, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("catname", new e_2.a("catname", "TEXT", false, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("viewcount", new e_2.a("viewcount", "INTEGER", true, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("favcount", new e_2.a("favcount", "INTEGER", true, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("downloadcount", new e_2.a("downloadcount", "INTEGER", true, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("editorschoice", new e_2.a("editorschoice", "TEXT", false, 0, null, 1));
                _columnsLivewallpapersAlbumInfo.put("tallVideo", new e_2.a("tallVideo", "TEXT", false, 0, null, 1));
                final HashSet<e_2.b> _foreignKeysLivewallpapersAlbumInfo = new HashSet<e_2.b>(0);
                final HashSet<e_2.d_2> _indicesLivewallpapersAlbumInfo = new HashSet<e_2.d_2>(0);
                final e_2 _infoLivewallpapersAlbumInfo = new e_2("livewallpapers_album_info", _columnsLivewallpapersAlbumInfo, _foreignKeysLivewallpapersAlbumInfo, _indicesLivewallpapersAlbumInfo);
                final e_2 _existingLivewallpapersAlbumInfo = e_2.a(_db, "livewallpapers_album_info");
                if (! _infoLivewallpapersAlbumInfo.equals(_existingLivewallpapersAlbumInfo)) {
                    return new k.b(false, "livewallpapers_album_info(hd.ihd.live.wallpapers.topwallpapers.models.GalleryLiveWallpapers).\n"
                            + " Expected:\n" + _infoLivewallpapersAlbumInfo + "\n"
                            + " Found:\n" + _existingLivewallpapersAlbumInfo);
                }
                // Reached only when all three tables match.
                return new k.b(true, null);
            }
        }, "30947405878b24c8d7ae3f079c570952", "22f5f1cf0196da31ea368d555f453bce");
        final d.p.a.c_2.b.a _sqliteConfigBuilder = d.p.a.c_2.b.a(config.b);
        _sqliteConfigBuilder.a(config.c);
        _sqliteConfigBuilder.a(_openCallback);
        final d.p.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
        final d.p.a.c_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }



    @Override
    protected f_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The table list must name every table created above. Both maps are empty.
        return new f_2(this, _shadowTablesMap, _viewTables, "album_info","categories","livewallpapers_album_info");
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
        // Fast path without the lock, which relies on the field being volatile.
        if (_galleryDao != null) {
            return _galleryDao;
        } else {
            synchronized(this) {
                // Checked again under the lock, since another thread may have set it after the
                // first check.
                if(_galleryDao == null) {
                    _galleryDao = new AlbumDaoImpl(this);
                }
                return _galleryDao;
            }
        }
    }
}
