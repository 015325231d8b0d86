/*
 * Passes one list of static wallpapers between screens through an enum singleton. setWallpapers
 * stores it, hasWallpapers reports whether it is non-empty, and takeWallpapers hands it out once.
 */
package hd.ihd.live.wallpapers.topwallpapers.d;

import hd.ihd.live.wallpapers.topwallpapers.model.StaticWallpaper;

import java.util.List;

public enum WallpaperListHolder {

    INSTANCE;

    private List<StaticWallpaper> wallpapers;

    public static void setWallpapers(List<StaticWallpaper> wallpapers) {
        INSTANCE.wallpapers = wallpapers;
    }

    public static boolean hasWallpapers() {
        return INSTANCE.wallpapers != null && INSTANCE.wallpapers.size() != 0;
    }

    public static List<StaticWallpaper> takeWallpapers() {
        List<StaticWallpaper> taken = INSTANCE.wallpapers;
        // Clearing the slot means a second take without a new set returns null.
        INSTANCE.wallpapers = null;
        return taken;
    }
}
