/*
 * Decides, each time the job runs, whether to remind a user who has not opened the app lately, and
 * if so posts a notification and books the next run. onStartJob stores the application context and
 * then calls runReminderCheck. That method reads the settings and the last-open timestamp from
 * shared preferences and measures the gap with secondsBetween. On an overdue gap it calls
 * postReminder and then scheduleReminder. The notification and the job both use Constants.code as
 * their id, so a new reminder replaces one still on screen and a new booking replaces a pending
 * one.
 */
package hd.ihd.live.wallpapers.topwallpapers.jobService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import hd.ihd.live.wallpapers.topwallpapers.R;
import hd.ihd.live.wallpapers.topwallpapers.activities.SplashScreenNew;
import hd.ihd.live.wallpapers.topwallpapers.utils.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reminder job. When reminders are on and the app has gone unopened for more than fourteen days,
 * it posts one reminder notification (sound and vibration as the settings say; a tap opens the
 * app) and queues its next run. Otherwise it returns without either, and no later run is queued.
 */
public class Eng_Notification_Receiver extends JobService {


    private static String KEY_MAIN_NOTIFICATION = "MAINNOTIFICATION";
    private static String KEY_NOTIFICATION_VIBRATION = "NOTIFICATIONVIBRATION";
    private static String KEY_NOTIFICATION_SOUND = "NOTIFICATIONSOUND";


    SharedPreferences prefs;
    boolean notificationsEnabled = true;
    /**
     * Set in onStartJob before runReminderCheck, which uses it straight away, as does
     * postReminder; calling either one earlier dereferences null.
     */
    Context context;

    private void runReminderCheck(final JobParameters params) {
        prefs = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
        notificationsEnabled = prefs.getBoolean(KEY_MAIN_NOTIFICATION, true);
        boolean soundEnabled = prefs.getBoolean(KEY_NOTIFICATION_SOUND, true);
        boolean vibrateEnabled = prefs.getBoolean(KEY_NOTIFICATION_VIBRATION, false);

        // A missing timestamp falls back to a fixed instant far in the past, so a device with no
        // recorded app open counts as overdue. A stored value not in ISO date-time form with
        // milliseconds and offset makes parseDateTime throw.
        String isoTimestamp = prefs.getString("APP_OPEN_DATENTIME", "1994-12-31T18:20:55.445Z");
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
        DateTime last_open_date = fmt.parseDateTime(isoTimestamp);
        // Unopened for more than fourteen days: 1209600 seconds.
        if (notificationsEnabled && secondsBetween(DateTime.now(), last_open_date) > 1209600) {
            postReminder(soundEnabled, vibrateEnabled);
            // Before 10 o'clock the next run is aimed at a random hour the following day; from 10
            // onward, scheduleReminder pushes it 7 to 11 days out.
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10 || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 23) {
                scheduleReminder(true);
                jobFinished(params, false);
            } else {
                scheduleReminder(false);
                jobFinished(params, false);
            }


        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        context = getApplicationContext();
        runReminderCheck(params);

        // False tells the system no work goes on after this returns; the check and any
        // rescheduling have already run synchronously.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Posts the reminder under the app's name. From API 26 sound and vibration belong to the
     * channel, so each combination of the two settings has its own channel.
     */
    private void postReminder(boolean soundEnabled, boolean vibrateEnabled) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "REMINDER" + (soundEnabled ? "_SOUND" : "") + (vibrateEnabled ? "_VIBRATION" : "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its sound or vibration,
            // which is why the id carries both settings instead of one channel being edited.
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT);
            if (!soundEnabled) channel.setSound(null, null);
            channel.enableVibration(vibrateEnabled);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, SplashScreenNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Below API 26 sound and vibration come from these defaults instead of the channel; with
        // both settings off, defaults stays 0 and the notification is silent.
        int defaults = 0;
        if (soundEnabled) defaults |= Notification.DEFAULT_SOUND;
        if (vibrateEnabled) defaults |= Notification.DEFAULT_VIBRATE;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.reminder_text));
        builder.setDefaults(defaults);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        notificationManager.notify(Constants.code, builder.build());
    }

    /**
     * Books the next run at a random hour on a later day, keeping the current minute and second.
     * Example: at 08:30 on the 3rd, with tomorrow true and random hour 15, the target is 15:30 on
     * the 4th, 31 hours away, so the minimum delay is 111,600,000 ms.
     */
    private void scheduleReminder(Boolean tomorrow) {

        long time;
        int random_hour;

        Calendar mins_random = Calendar.getInstance(TimeZone.getDefault());
        Date notDate = mins_random.getTime();
        // nextInt(13) yields 0 to 12, so the hour is 10 to 22.
        random_hour = new Random().nextInt(13) + 10;

        mins_random.set(Calendar.HOUR_OF_DAY, random_hour);
        if (tomorrow) {
            mins_random.set(Calendar.DAY_OF_MONTH, mins_random.get(Calendar.DAY_OF_MONTH) + 1);
        } else {
            mins_random.set(Calendar.DAY_OF_MONTH, mins_random.get(Calendar.DAY_OF_MONTH) + (new Random().nextInt(5) + 7));
        }
        Date targetDate = mins_random.getTime();

        ComponentName serviceName = new ComponentName(getApplicationContext(), Eng_Notification_Receiver.class);
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            time = targetDate.getTime() - notDate.getTime();
            jobScheduler.schedule(new JobInfo.Builder(Constants.code, serviceName)
                    .setPersisted(true) // Persist this job across device reboots.
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency((int) time)
                    .build());
        } else {
            // From API 24 the run gets a window: the earliest time is the target, and the latest
            // is one more day (tomorrow) or five more days after it. Continuing the example,
            // time_max is 55 hours, 198,000,000 ms; the longest window end, about 16.5 days, still
            // fits in an int.
            int time_min = (int) (targetDate.getTime() - notDate.getTime());
            if (tomorrow) {
                mins_random.set(Calendar.DAY_OF_MONTH, mins_random.get(Calendar.DAY_OF_MONTH) + 1);
            } else {
                mins_random.set(Calendar.DAY_OF_MONTH, mins_random.get(Calendar.DAY_OF_MONTH) + 5);
            }
            int time_max = (int) (mins_random.getTime().getTime() - notDate.getTime());

            JobInfo job1 = new JobInfo.Builder(Constants.code, serviceName)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(time_max)
                    .setMinimumLatency(time_min)
                    .build();

            jobScheduler.schedule(job1);

        }
    }

    /**
     * Returns d1 minus d2 in whole seconds, clamped to 0 when d2 is later, as with a last-open
     * time ahead of the device clock. Example: an open 15 days ago gives 1,296,000, above the
     * 1,209,600 limit.
     */
    private int secondsBetween(DateTime d1, DateTime d2) {
        Duration duration = new Duration(d2, d1);
        int seconds = 0;
        if (duration.getStandardSeconds() > 0) {
            seconds = (int) duration.getStandardSeconds();
        }

        return seconds;
    }
}
