/*
 * Holds one live wallpaper's fields as passed to the constructor; only rowId can change
 * afterwards, through setRowId. getId, getImageId and getFileName all return the same id, so any
 * of them gives the base of the thumbnail and video names.
 */
package hd.ihd.live.wallpapers.topwallpapers.model;

/**
 * A live (video) wallpaper as the backend lists it and livewallpapers_album_info stores it. The id
 * names its thumbnail (id + ".jpg") and its video file (id + ".mp4").
 */
public class LiveWallpaper {
    /**
     * It is not a constructor argument, so it stays 0 until setRowId is called.
     */
    private int rowId;
    private final String id, catname, editorschoice, tallVideo;
    /**
     * The counts are stored as given, and nothing here checks for negative values.
     */
    private final int viewcount, favcount, downloadcount;

    public LiveWallpaper(String id, String catname, int viewcount, int favcount, int downloadcount, String editorschoice, String tallVideo) {
        this.id = id;
        this.catname = catname;
        this.viewcount = viewcount;
        this.favcount = favcount;
        this.downloadcount = downloadcount;
        this.editorschoice = editorschoice;
        this.tallVideo = tallVideo;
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

    public String getTallVideo() {
        return tallVideo;
    }

    public String getImageId() {
        return id;
    }

    public String getFileName() {
        return id;
    }
}
