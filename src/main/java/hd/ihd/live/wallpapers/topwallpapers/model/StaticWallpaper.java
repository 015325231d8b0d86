/*
 * Holds one static wallpaper's fields, fixed at construction except rowId, which only setRowId
 * changes. getId, getImageName and getFileName all return the same id, and WallpaperAdapter
 * appends it to each thumbnail mirror.
 */
package hd.ihd.live.wallpapers.topwallpapers.model;

/**
 * A static wallpaper as the backend lists it and album_info stores it. The id is the image's file
 * name on the image hosts, so it also names the thumbnail, the download and the favourite entry.
 */
public class StaticWallpaper {
    /**
     * It stays 0 until setRowId is called, because the constructor does not take it.
     */
    private int rowId;
    /**
     * uhd and editorschoice are kept as strings exactly as passed, with no parsing or checks.
     */
    private final String id, catname, uhd, editorschoice;
    /**
     * The three counts are stored unchanged, and nothing here checks for negative values.
     */
    private final int viewcount, favcount, downloadcount;

    public StaticWallpaper(String id, String catname, String uhd, int viewcount, int favcount, int downloadcount, String editorschoice) {
        this.id = id;
        this.catname = catname;
        this.uhd = uhd;
        this.viewcount = viewcount;
        this.favcount = favcount;
        this.downloadcount = downloadcount;
        this.editorschoice = editorschoice;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getId() {
        return id;
    }

    public String getCatname() {
        return catname;
    }

    public String getUhd() {
        return uhd;
    }

    public int getViewcount() {
        return viewcount;
    }

    public int getFavcount() {
        return favcount;
    }

    public int getDownloadcount() {
        return downloadcount;
    }

    public String getEditorschoice() {
        return editorschoice;
    }

    public String getImageName() {
        return id;
    }

    public String getFileName() {
        return id;
    }
}
