package android.app.wallpaper;

/**
 * Host fix for Robolectric 4.18.1 on SDK 35: its ShadowWallpaperManager names this Android 16 class
 * in method signatures, and android-all 35 lacks it, so WallpaperManager could not be initialised.
 * This empty class lets the shadow load; nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
