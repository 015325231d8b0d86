package hd.ihd.live.wallpapers.topwallpapers.model;

import java.io.Serializable;

/**
 * Serializable, so every field must stay a serializable type. count is not set by the constructor
 * and stays 0 until setCount(). rowId is the database key and stays 0 until the row is read back.
 */
public class Category implements Serializable {
    private String id, title, liveWallpapers, packageName;
    private int count, rowId;

    public Category(String id, String title, String liveWallpapers, String packageName) {
        this.id = id;
        this.title = title;
        this.liveWallpapers = liveWallpapers;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getLiveWallpapers() {
        return liveWallpapers;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
