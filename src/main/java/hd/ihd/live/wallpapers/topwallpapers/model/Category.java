package hd.ihd.live.wallpapers.topwallpapers.model;

import java.io.Serializable;

/**
 * Serializable, so every field must stay a serializable type. count is not set by the constructor
 * and stays 0 until setCount().
 */
public class Category implements Serializable {
    private String title, thumbUrl, imageUrl, url;
    private int count;

    public Category(String title, String url, String thumbUrl, String imageUrl) {
        this.title = title;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
