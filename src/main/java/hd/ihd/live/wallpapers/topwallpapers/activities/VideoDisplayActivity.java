package hd.ihd.live.wallpapers.topwallpapers.activities;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.VideoLiveWallpaperService;
import hd.ihd.live.wallpapers.topwallpapers.application.AdLoader;
import hd.ihd.live.wallpapers.topwallpapers.utils.ThemePreferences;
import hd.ihd.live.wallpapers.topwallpapers.utils.TimeOfDayPrefs;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Preview of one live wallpaper (extra IMAGEID): downloads its video into the private folder the
 * live wallpaper changer lists, sets it as the live wallpaper, and keeps it among the favourites.
 */
public class VideoDisplayActivity extends AppCompatActivity {

    private static final String THUMB_URL = "https://mirror-alpha.example/livewallpapers/live_thumb/";
    private static final String VIDEO_URL = "https://mirror-alpha.example/livewallpapers/videos/";

    private SharedPreferences prefs;
    private String imageId;
    private File videoFile;
    private Button favoriteButton;
    private boolean downloading = false;
    private AdLoader adLoader;
    private RelativeLayout adContainer;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferences themePreferences = new ThemePreferences(this);
        try {
            setTheme(getResources().getIdentifier(themePreferences.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.DarkGreyTheme);
        }
        setContentView(R.layout.activity_video_display);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Live Wallpaper");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        imageId = getIntent().getStringExtra("IMAGEID");
        // The folder LiveWallpaperRotator and VideoLiveWallpaperService read the videos from.
        File videoDirectory = new ContextWrapper(this).getDir(getFilesDir().getName(), Context.MODE_PRIVATE);
        videoFile = new File(videoDirectory, imageId + ".mp4");

        Glide.with(this).load(THUMB_URL + imageId + ".jpg").into((ImageView) findViewById(R.id.video_preview));

        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo(null);
            }
        });
        findViewById(R.id.btn_set_live_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo(new Runnable() {
                    @Override
                    public void run() {
                        setAsLiveWallpaper();
                    }
                });
            }
        });
        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        updateFavoriteButton();

        if (!prefs.getBoolean("PROVERSIONPURCHASED", false)) {
            adLoader = (AdLoader) getApplication();
            adContainer = findViewById(R.id.adViewContainer);
        }
    }

    /**
     * Fetches the video unless it is already there, then runs next (when given).
     */
    private void downloadVideo(final Runnable next) {
        if (videoFile.exists()) {
            if (next != null) next.run();
            else toast("Live Wallpaper Already Downloaded!");
            return;
        }
        if (downloading) return;
        downloading = true;
        PRDownloader.download(VIDEO_URL + imageId + ".mp4", videoFile.getParent(), videoFile.getName()).start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                downloading = false;
                toast("Live Wallpaper Downloaded!");
                if (next != null) next.run();
            }

            @Override
            public void onError(Error error) {
                downloading = false;
                toast("Error Downloading Live Wallpaper! " + error.getMessage());
            }
        });
    }

    /**
     * Tells VideoLiveWallpaperService to play this video, then opens the live wallpaper picker on
     * it; when this app's wallpaper already runs, the change is made due instead, so the service
     * switches the next time it shows.
     */
    private void setAsLiveWallpaper() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("STARTLIVEWALLPAPERCHANGERWITHSPECIFICFILENAME", true);
        editor.putString("SPECIFICFILENAMEFORLIVEWALLPAPERSERVICE", imageId);
        editor.putBoolean("VIDEOCHANGED", true);
        editor.apply();

        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
        if (wallpaperInfo != null && wallpaperInfo.getPackageName().equals(getPackageName())) {
            editor.putString("LIVETOBECHANGEWALLDATENTIME", DateTime.now().minusMinutes(5).toString());
            editor.apply();
            TimeOfDayPrefs.expireLiveTime(editor);
            new AlertDialog.Builder(this)
                    .setTitle("All Done")
                    .setMessage("Live Wallpaper Has Been Changed Successfully.")
                    .setPositiveButton("Close", null)
                    .create().show();
            return;
        }
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, VideoLiveWallpaperService.class));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    private void toggleFavorite() {
        Set<String> favorites = new HashSet<>(prefs.getStringSet("VIDEOFAVORITES", new HashSet<String>()));
        if (!favorites.remove(imageId)) favorites.add(imageId);
        prefs.edit().putStringSet("VIDEOFAVORITES", favorites).apply();
        updateFavoriteButton();
    }

    private void updateFavoriteButton() {
        boolean favorite = prefs.getStringSet("VIDEOFAVORITES", new HashSet<String>()).contains(imageId);
        favoriteButton.setText(favorite ? "Unfavorite" : "Favorite");
    }

    private void toast(String text) {
        if (!isFinishing()) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adLoader != null) adLoader.showAd(adContainer);
    }

    @Override
    protected void onPause() {
        if (adLoader != null) adLoader.clearLayout(adContainer);
        super.onPause();
    }
}
