/*
 * Keeps the mp4 wallpapers found in the app's private directory, plus a current index into them,
 * in static fields that every caller shares. getCurrentWallpaperName, getSpecificWallpaperName and
 * advanceWallpaper rescan the directory through loadWallpapers before they read the index.
 * getWallpapers rescans only when refresh is true or its cached list is empty. advanceWallpaper
 * moves the index either sequentially, wrapping to zero, or randomly through pickRandomIndex.
 * Names are returned without their extension, and "final" stands for no usable entry.
 */
package hd.ihd.live.wallpapers.topwallpapers.d;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import hd.ihd.live.wallpapers.topwallpapers.model.LiveWallpaper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LiveWallpaperRotator {

    private static ArrayList<LiveWallpaper> wallpaperList = new ArrayList<>();
    /**
     * Starts at 99999, so the first scan of any shorter list finds it at or past the end and picks
     * a starting index.
     */
    private static int currentIndex = 99999;
    /**
     * Set by advanceWallpaper to the opposite of its skip flag. It is left untouched when that
     * method's catch block swallows an exception.
     */
    public static boolean changed = false;
    /**
     * Holds the last skip flag given to advanceWallpaper. While it is true, sequential mode never
     * moves the index or wraps it to zero.
     */
    private static boolean skipAdvance = false;

    /**
     * The returned list is the shared field itself. A later call with refresh true clears that
     * same object before the scan replaces the field with a new list, so a caller still holding
     * the old reference sees it empty.
     */
    public static ArrayList<LiveWallpaper> getWallpapers(Context context, boolean refresh) {
        if (refresh) wallpaperList.clear();

        if (wallpaperList != null && wallpaperList.size() > 0) {
            return wallpaperList;
        } else {

            loadWallpapers(context, true);

            return wallpaperList;
        }

    }



    /**
     * Scans only the top level of the directory named after the files directory, skipping names
     * that contain "final" or "preview", and replaces the shared list. The index is reset only
     * when it lies at or past the end: with chooser it is drawn at random; otherwise it becomes 0
     * unless skipAdvance is set.
     */
    private static void loadWallpapers(Context context, boolean chooser) {
        ArrayList<LiveWallpaper> result = new ArrayList<>();

        ContextWrapper cw = new ContextWrapper(context);
        File videoDirectory = cw.getDir(context.getFilesDir().getName(), Context.MODE_PRIVATE);

        List<File> mp4Files = new ArrayList<File>(FileUtils.listFiles(videoDirectory, new String[]{"mp4"}, false));

        for (int i = 0; i < mp4Files.size(); i++) {
            if (!mp4Files.get(i).getName().contains("final") && !mp4Files.get(i).getName().contains("preview")) {
                // Drops the last four characters, the ".mp4" the filter guarantees, so "ocean.mp4"
                // becomes "ocean". Only the name is filled in; the other fields get empty or zero
                // values.
                LiveWallpaper liveWallpaper = new LiveWallpaper(mp4Files.get(i).getName().substring(0, mp4Files.get(i).getName().length() - 4), "", 0, 0, 0, "", "");
                result.add(liveWallpaper);
            }
        }

        wallpaperList = result;

        if (currentIndex >= wallpaperList.size()) {

            if (wallpaperList.size() > 0 && chooser) {
                if (wallpaperList.size() > 1) {
                    // Here currentIndex is past the end, so it counts as no exclusion and causes
                    // no shift. The draw is therefore uniform over all entries; for example, size
                    // 3 gives 0, 1 or 2.
                    currentIndex = pickRandomIndex(new Random(), wallpaperList.size(), currentIndex);
                } else {
                    currentIndex = new Random().nextInt(wallpaperList.size());
                }
            } else {
                if (!skipAdvance)
                    currentIndex = 0;
            }

        }
    }



    /**
     * A rescan with chooser already pulls an out-of-range index into range when the list is
     * non-empty. "final" therefore comes back only for an empty list.
     */
    public static String getCurrentWallpaperName(Context context) {

        loadWallpapers(context, true);

        if (wallpaperList.size() == 0 || currentIndex >= wallpaperList.size()) {
            return "final";
        }

        return wallpaperList.get(currentIndex).getFileName();

    }

    /**
     * Moves currentIndex to the saved name when the rescanned list contains it, so later advances
     * start from there. A stored "final" or an empty list gives "final". A saved name that is not
     * found returns the name at the unchanged current index.
     */
    public static String getSpecificWallpaperName(Context context, SharedPreferences prefs) {

        loadWallpapers(context, true);

        String result = "final";

        String savedFilePathFromPreference = prefs.getString("SPECIFICFILENAMEFORLIVEWALLPAPERSERVICE", "final");

        if (savedFilePathFromPreference != null) {
            if (savedFilePathFromPreference.equals("final")) {
                result = savedFilePathFromPreference;
                return result;
            }

            if (wallpaperList.size() == 0 || currentIndex > wallpaperList.size()) {
                result = "final";
                return result;
            }

            for (int i = 0; i < wallpaperList.size(); i++) {
                if (wallpaperList.get(i).getFileName().equals(savedFilePathFromPreference)) {
                    currentIndex = i;
                    break;
                }
            }

            result = wallpaperList.get(currentIndex).getFileName();
            return result;
        } else {
            return "final";
        }
    }

    /**
     * Rescans, then moves the index. With chooser and at least two entries, it picks a random
     * index other than the current one. Without chooser, it steps forward by one unless skip is
     * set. An index at or past the end is then pulled back; for example, sequential mode with
     * three entries goes 2, 3, then 0. On an empty list with chooser, nextInt(0) throws, and the
     * catch leaves every field except the index and skipAdvance as they were.
     */
    public static void advanceWallpaper(Context context, boolean chooser, boolean skip) {

        try {
            skipAdvance = skip;

            if (wallpaperList.size() == 1 || wallpaperList.size() == 0) {
                loadWallpapers(context, chooser);

            } else {
                // When the index was in range, the scan is told not to choose, so a list that
                // shrank under it resets to 0 instead of being drawn at random.
                if (currentIndex >= 0 && currentIndex <= wallpaperList.size()) {
                    loadWallpapers(context, false);

                } else {
                    loadWallpapers(context, chooser);

                }
            }

            if (chooser) {
                if (wallpaperList.size() > 1) {
                    // Excludes the current index so that, when it is in range, the pick differs
                    // from it. For example, with size 3 and current 1 the draw is 0 or 1; a 1
                    // shifts to 2, giving 0 or 2.
                    currentIndex = pickRandomIndex(new Random(), wallpaperList.size(), currentIndex);
                } else {
                    currentIndex = new Random().nextInt(wallpaperList.size());
                }
            } else {
                // May step one past the end; the check below wraps it.
                if (!skipAdvance)
                    currentIndex++;
            }

            if (currentIndex >= wallpaperList.size()) {
                if (chooser) {
                    if (wallpaperList.size() > 1) {
                        currentIndex = pickRandomIndex(new Random(), wallpaperList.size(), currentIndex);
                    } else {
                        currentIndex = new Random().nextInt(wallpaperList.size());
                    }
                } else {
                    if (!skipAdvance)
                        currentIndex = 0;
                }
            }

            if (skipAdvance) {
                changed = false;
            } else {
                changed = true;
            }
        } catch (Exception e) {

        }
    }


    /**
     * Exclude values must be ascending; only those below size take a place. Example: size 4,
     * exclude {1}: draws 0..2, a draw of 1 becomes 2, a draw of 2 becomes 3, a draw of 0 stays 0.
     */
    private static int pickRandomIndex(Random rng, int size, int... exclude) {
        // Counts only exclusions that fall inside 0..size-1, since only those remove a slot from
        // the draw.
        int excluded = 0;
        for (int value : exclude) {
            if (value >= 0 && value < size) excluded++;
        }
        int random = rng.nextInt(size - excluded);
        // shift past each excluded index in order, stopping at the first one above the value
        for (int i = 0; i < exclude.length && random >= exclude[i]; i++) {
            random++;
        }
        return random;
    }

}
