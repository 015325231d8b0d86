/*
 * Plays a locally stored video as a looping, muted live wallpaper with ExoPlayer, and switches to
 * another video when a schedule, a screen-off event or a chosen touch gesture calls for it. Each
 * engine builds its player, listener, gesture detector and video file in initEngine when its
 * surface is created, and releases the player when the surface is destroyed. Visibility changes
 * drive the rest: they resume or pause playback, use isTimeToChange and stored preferences to
 * decide whether to advance, and post a task that stops the player 30 seconds after the wallpaper
 * is hidden. Each switch runs advanceWallpaper, then prepareVideoFile, then startPlayback, because
 * startPlayback loads whichever file prepareVideoFile chose last.
 */
package hd.ihd.live.wallpapers.topwallpapers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.messaging.FirebaseMessaging;

import hd.ihd.live.wallpapers.topwallpapers.d.LiveWallpaperRotator;
import hd.ihd.live.wallpapers.topwallpapers.utils.TimeOfDayPrefs;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The system asks for a new engine for each wallpaper instance, so the home screen and a preview
 * each get their own player and state.
 */
public class VideoLiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }


    class LiveWallpaperEngine extends Engine {

        /**
         * Logging listener built in initEngine; startPlayback re-registers it after each prepare,
         * and onSurfaceDestroyed detaches and drops it.
         */
        private Player.EventListener playerListener;
        private SimpleExoPlayer player;
        /**
         * Posted on handler when the wallpaper is hidden and run 30 seconds later to stop the
         * player; any later visibility change cancels it first.
         */
        private Runnable refreshTask;
        private Handler handler;
        /**
         * Filled in lazily with the service by each method that needs it and cleared in
         * onSurfaceDestroyed, which is why so many methods check it for null.
         */
        private Context context;
        private GestureDetector gestureDetector;
        /**
         * The .mp4 picked by prepareVideoFile and loaded by the next startPlayback.
         */
        private File videoFile;
        /**
         * Set when the delayed stop has run and cleared by startPlayback; onVisibilityChanged uses
         * it to choose between resuming the prepared player and preparing it again.
         */
        private boolean playbackStopped = false;
        private SharedPreferences preferences;

        LiveWallpaperEngine() {
            // Without this the host keeps the wallpaper window untouchable and onTouchEvent never runs.
            setTouchEventsEnabled(true);
        }

        /**
         * Builds engine state first, so the player exists before the surface is attached and
         * playback starts on the file initEngine picked.
         */
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            initEngine();
            if (player == null) {
                if (context == null) {
                    context = VideoLiveWallpaperService.this;
                }
                player = ExoPlayerFactory.newSimpleInstance(context);
            }
            player.setVideoSurface(holder.getSurface());
            startPlayback();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if(player!=null){
                if(playerListener!=null){
                    player.removeListener(playerListener);
                    playerListener = null;
                }
                // Stopping with reset before release drops the loaded source, and nulling the
                // field makes the next onSurfaceCreated build a fresh player.
                player.stop(true);
                player.release();
                player = null;
            }
            // Cancels a pending delayed stop so it cannot run against the released player.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            if(!isPreview()){
                if(context==null){
                    context = VideoLiveWallpaperService.this;
                }
                if(preferences==null){
                    preferences = context.getSharedPreferences(context.getString(R.string.pref_label),Context.MODE_PRIVATE);
                }
            }
            context = null;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (gestureDetector != null) gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (context == null) {
                context = VideoLiveWallpaperService.this;
            }
            if (preferences == null) {
                preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
            }
           // The auto-changer defaults to on when the setting was never saved.
           Boolean autochanger = preferences.getBoolean("AUTOLIVECHANGERENABLED",true);
           if(autochanger) {
               // Change-on-unlock applies only in interval mode; here a change happens when the
               // wallpaper goes hidden with the screen off, so the new video is ready by the time
               // it is next shown.
               if (preferences != null && preferences.getBoolean("LIVECHANGEONPHONEUNLOCK", false) && preferences.getString("CONDITIONMODETOCHANGEWALL", "INTERVAL").equals("INTERVAL")) {
                   if (visible) {
                       if (player != null && !playbackStopped)
                           player.setPlayWhenReady(true);
                       else
                           startPlayback();
                   } else {
                       // The wallpaper is hidden while the screen is off: switch to the next video
                       PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                       // isInteractive needs API 20 (KITKAT_WATCH); older devices fall back to
                       // isScreenOn for the same screen-off test.
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && !powerManager.isInteractive()) {
                           LiveWallpaperRotator.advanceWallpaper(context, false, isPreview());
                           prepareVideoFile(false);
                           startPlayback();
                       } else if (!powerManager.isScreenOn()) {
                           LiveWallpaperRotator.advanceWallpaper(context, false, isPreview());
                           prepareVideoFile(false);
                           startPlayback();
                       }
                   }
               } else {

                   // Taken when a player exists and either playback is running or the wallpaper is
                   // going hidden; the other case (no player, or stopped and becoming visible)
                   // needs a reload below.
                   if (player != null && (!playbackStopped || !visible)) {
                       // Only the home screen engine rotates on schedule, and only as it becomes
                       // visible, so a due change is seen right away.
                       if (!isPreview() && visible && isTimeToChange()) {
                           LiveWallpaperRotator.advanceWallpaper(context, false, isPreview());
                           // A one-shot request to start from a specific file: it is honoured for
                           // this change and then cleared, so later changes use the rotator's
                           // current name.
                           Boolean usespecificfilename = preferences.getBoolean("STARTLIVEWALLPAPERCHANGERWITHSPECIFICFILENAME", false);
                           prepareVideoFile(usespecificfilename);
                           if (!isPreview()) {
                               SharedPreferences.Editor editor = preferences.edit();
                               editor.putBoolean("STARTLIVEWALLPAPERCHANGERWITHSPECIFICFILENAME", false);
                               editor.apply();
                           }
                           startPlayback();
                       }
                   } else {
                       // The player was stopped by the delayed task or is missing: advance if due,
                       // else just restart the current file when shown.
                       if (!isPreview() && isTimeToChange()) {
                           LiveWallpaperRotator.advanceWallpaper(context, false, isPreview());
                           prepareVideoFile(false);
                           startPlayback();
                       } else {
                           if (visible) startPlayback();
                       }
                   }

               }
           } else{
               // With the auto-changer off the file is only reloaded, by its specific name, when
               // the player was stopped or VIDEOCHANGED reports a new choice.
               if (visible && (playbackStopped || preferences.getBoolean("VIDEOCHANGED", false))) {
                   prepareVideoFile(true);
                   startPlayback();
               }
           }
            // Whatever branch ran above, playback follows visibility, so a hidden wallpaper never
            // keeps decoding.
            if (player != null) player.setPlayWhenReady(visible);
            if (isPreview()) return;
            if (handler == null) return;
            handler.removeCallbacksAndMessages(null);
            // The preview never schedules the stop because of the early return above, so only the
            // home screen player is stopped after 30 seconds hidden.
            if (!visible)
                handler.postDelayed(refreshTask, 30 * 1000);
        }


        /**
         * Sets up a muted, looping player on videoFile and, for the home screen, records the next
         * scheduled change once the rotator reports a switch.
         */
        private void startPlayback() {
            playbackStopped = false;
            if (context == null) {
                context = VideoLiveWallpaperService.this;
            }
            if (preferences == null) {
                preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = preferences.edit();
            // File.length() is 0 for a file that does not exist too, so a missing or empty video
            // is picked again: by specific name when the auto-changer is off, else by the
            // rotator's current name.
            if (videoFile== null || videoFile.length()==0) {
                Boolean autochanger = preferences.getBoolean("AUTOLIVECHANGERENABLED",true);
                prepareVideoFile(!autochanger);
            }
            if (player != null) {
                player.setPlayWhenReady(isVisible());
                // 1 is REPEAT_MODE_ONE and the scaling mode 1 is scale-to-fit in ExoPlayer; speed
                // 1 is normal rate.
                player.setRepeatMode(1);
                player.setVolume(0f);
                player.setVideoScalingMode(1);
                PlaybackParameters parameters = new PlaybackParameters(1);
                player.setPlaybackParameters(parameters);
                DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                        context, Util.getUserAgent(context, context.getString(R.string.app_name)));
                Uri uri = Uri.fromFile(videoFile);
                ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                // LoopingMediaSource repeats the clip without end, on top of the repeat mode.
                player.prepare(new LoopingMediaSource(mediaSource));
                // Removing before adding keeps the listener registered once, however many times
                // playback is restarted.
                if (playerListener != null) {
                    player.removeListener(playerListener);
                    player.addListener(playerListener);
                }
            }
            if(!isPreview()) {
                if(LiveWallpaperRotator.changed){
                    // TIMETOCHANGEBACKGROUND is in seconds: the default 3600 gives 3600 * 1000 =
                    // 3,600,000 ms, so the next interval change is stored one hour after now.
                    editor.putString("LIVETOBECHANGEWALLDATENTIME", DateTime.now().plusMillis(preferences.getInt("TIMETOCHANGEBACKGROUND",3600)*1000).toString());
                    editor.apply();
                    // TimeOfDayPrefs writes the next time-of-day change from the saved hour and
                    // minute; the following put and apply record now as the last change.
                    TimeOfDayPrefs.applyTimeOfDay(editor, preferences.getInt("TIMEOFTHEDAYHOUR", 0), preferences.getInt("TIMEOFTHEDAYMINUTE",0));
                    editor.putString("LASTTOBECHANGEWALLDATENTIME",DateTime.now().toString());
                    editor.apply();
                    LiveWallpaperRotator.changed = false;
                }

            }
            // VIDEOCHANGED is reset once the home screen engine has set up playback of the new
            // file, so its next visibility change does not reload it. A preview leaves it set.
            if(!isPreview() && preferences.getBoolean("VIDEOCHANGED",false)){
                editor.putBoolean("VIDEOCHANGED", false);
                editor.apply();
            }
        }

        /**
         * Called only by refreshTask; it stops without reset and sets playbackStopped, so the next
         * visible event prepares the player again.
         */
        private void stopPlayback() {
            stopOrRewind(true);
        }




        /**
         * Runs on every surface creation and must come before startPlayback, which relies on the
         * listener, handler and videoFile set here.
         */
        private void initEngine() {
            if(context == null){
                context = VideoLiveWallpaperService.this;

            }
            if(player == null){
                player = ExoPlayerFactory.newSimpleInstance(context);
            }
            if(preferences== null){
                preferences = context.getSharedPreferences(context.getString(R.string.pref_label),Context.MODE_PRIVATE);
            }

                // Reset the scheduled change times to a date in the past
                SharedPreferences.Editor editor = preferences.edit();
                // Both schedule entries are set to a past date, so isTimeToChange reports a change
                // as due at the next visibility check.
                editor.putString("LIVETOBECHANGEWALLDATENTIME", "1994-12-31T18:20:55.445Z");
                editor.apply();
                editor.putString("LIVETOBECAHNGEWALLTIMEOFTHEDAY","1994-12-31T00:00:00.000Z");
                editor.apply();

            // Only logs; it is added to the player by startPlayback, not here.
            playerListener = new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.d("EXOLIVEERROR",error.getMessage());
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.d("EXOLIVEERROR",playWhenReady + "     "+player.getPlaybackState()+"     "+playbackState);
                }
            };
            // Created on the thread that creates the surface, so refreshTask runs on that thread.
            handler = new Handler();
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            };
            // The topic subscription follows the MAINNOTIFICATION setting, which defaults to on.
            if (preferences.getBoolean("MAINNOTIFICATION", true))
                FirebaseMessaging.getInstance().subscribeToTopic("LIVEVIDEOSERVICE");
            else FirebaseMessaging.getInstance().unsubscribeFromTopic("LIVEVIDEOSERVICE");
            // Gestures can only trigger a switch when their own setting is on; both run the same
            // advance, prepare and start sequence.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (context == null) {
                        context = VideoLiveWallpaperService.this;
                    }
                    if (preferences == null) {
                        preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
                    }
                    if (preferences.getBoolean("LIVEWALLPAPERDOUBLETAP", false)) {

                        LiveWallpaperRotator.advanceWallpaper(context, false, isPreview());
                        prepareVideoFile(false);
                        startPlayback();

                    }
                    // Returning true marks the double tap as handled whether or not the setting
                    // allowed a switch.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    if (context == null) {
                        context = VideoLiveWallpaperService.this;
                    }
                    if (preferences == null) {
                        preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
                    }
                    if (preferences.getBoolean("LIVEWALLPAPERLONGPRESS", false)) {

                        LiveWallpaperRotator.advanceWallpaper(context, false, isPreview());
                        prepareVideoFile(false);
                        startPlayback();

                    }
                }
            });
            // Chooses the starting file; the flag is only cleared after the next scheduled change
            // in onVisibilityChanged.
            Boolean usespecificfilename = preferences.getBoolean("STARTLIVEWALLPAPERCHANGERWITHSPECIFICFILENAME", false);
            prepareVideoFile(usespecificfilename);
        }

        /**
         * Picks the video from a private app directory: by the rotator's specific name when asked,
         * else by its current name, which is also saved as
         * SPECIFICFILENAMEFORLIVEWALLPAPERSERVICE.
         */
        private void prepareVideoFile(Boolean usespecificname) {
            if (context == null) {
                context = VideoLiveWallpaperService.this;
            }
            if (preferences == null) {
                preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
            }
            ContextWrapper cw = new ContextWrapper(context);
            // getDir takes the name of the files directory and returns a private directory with an
            // app_ prefix, created if absent; videos are looked up as name + ".mp4" inside it.
            File media = cw.getDir(VideoLiveWallpaperService.this.getFilesDir().getName(), Context.MODE_PRIVATE);
            if (usespecificname) {
                videoFile = new File(media,
                    LiveWallpaperRotator.getSpecificWallpaperName(context, preferences)  + ".mp4");
            } else {
                String videoname = LiveWallpaperRotator.getCurrentWallpaperName(context);
                videoFile = new File(media,videoname + ".mp4");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("SPECIFICFILENAMEFORLIVEWALLPAPERSERVICE",videoname);
                editor.apply();
            }
        }

        /**
         * true stops the player and marks playback as stopped; false pauses and rewinds to the
         * start. Either way pending delayed tasks are cancelled.
         */
        private void stopOrRewind(Boolean stop) {
            if (!stop) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.seekTo(0);
                }
            } else {
                playbackStopped = true;
                if (player != null) {
                    player.stop(false);
                }
            }
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }


        /**
         * Compares now with the stored ISO 8601 timestamp for the current mode: the next interval
         * time in INTERVAL mode, the next time-of-day time otherwise; a missing entry falls back
         * to a past default, which counts as due.
         */
        private boolean isTimeToChange() {
            if (context == null) {
                context = VideoLiveWallpaperService.this;
            }
            if (preferences == null) {
                preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
            }
            String mode = preferences.getString("CONDITIONMODETOCHANGEWALL","INTERVAL");
            DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
            try {
                DateTime timetocompare;
                if (mode.equals("INTERVAL")) {
                    timetocompare = formatter.parseDateTime(preferences.getString("LIVETOBECHANGEWALLDATENTIME","1994-12-31T18:20:55.445Z"));
                } else {
                    timetocompare = formatter.parseDateTime(preferences.getString("LIVETOBECAHNGEWALLTIMEOFTHEDAY","1994-12-31T00:00:00.000Z"));

                }
                // Strictly after: at the exact stored instant the change is not yet due.
                return DateTime.now().isAfter(timetocompare);
            } catch (Exception e) {

                    // The stored times could not be read: repair them and check again
                    try {
                        if (context == null) {
                            context = VideoLiveWallpaperService.this;
                        }
                        if (preferences == null) {
                            preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        {
                            // The repair path only acts on entries that read back as null; it
                            // rebuilds the time-of-day entry and re-checks it in time-of-day mode.
                            String timeoftheday = preferences.getString("LIVETOBECAHNGEWALLTIMEOFTHEDAY","1994-12-31T00:00:00.000Z");
                            if (timeoftheday == null) {
                                TimeOfDayPrefs.applyTimeOfDay(editor, preferences.getInt("TIMEOFTHEDAYHOUR", 0), preferences.getInt("TIMEOFTHEDAYMINUTE",0));
                                if (!mode.equals("INTERVAL"))
                                    return DateTime.now().isAfter(formatter.parseDateTime(preferences.getString("LIVETOBECAHNGEWALLTIMEOFTHEDAY","1994-12-31T00:00:00.000Z")));
                            }
                        }
                        // For interval mode a null entry is rebuilt from the last change time when
                        // that exists, else set to now and counted as due.
                        String intervaltime = preferences.getString("LIVETOBECHANGEWALLDATENTIME","1994-12-31T18:20:55.445Z");
                        if (intervaltime == null) {
                            String lastiteration = preferences.getString("LASTTOBECHANGEWALLDATENTIME","1994-12-31T18:20:55.445Z");
                            if (lastiteration != null) {

                                editor.putString("LIVETOBECHANGEWALLDATENTIME", preferences.getString("LASTTOBECHANGEWALLDATENTIME", "1994-12-31T18:20:55.445Z"));
                                editor.apply();

                                if (mode.equals("INTERVAL"))
                                    return DateTime.now().isAfter(formatter.parseDateTime(preferences.getString("LIVETOBECHANGEWALLDATENTIME", "1994-12-31T18:20:55.445Z")));
                            } else {
                                editor.putString("LIVETOBECHANGEWALLDATENTIME", DateTime.now().toString());
                                editor.apply();

                                return mode.equals("INTERVAL");
                            }
                        }
                    } catch (Exception e2) {

                    }
                }

                // Reached when the repair found nothing to rebuild or failed again, so an
                // unreadable schedule means no change.
                return false;
            }

    }
}
