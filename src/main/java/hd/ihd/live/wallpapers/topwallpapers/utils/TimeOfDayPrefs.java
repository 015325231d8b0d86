/*
 * Saves a chosen hour and minute to shared preferences in three forms: 12-hour display text,
 * separate hour and minute ints, and the next moment that time of day occurs, as a Joda DateTime
 * string. saveTimeOfDay writes the text and then calls applyTimeOfDay with the same editor.
 * expireLiveTime overwrites only that stored moment.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.content.SharedPreferences;

import org.joda.time.DateTime;

public class TimeOfDayPrefs {

    public static void saveTimeOfDay(SharedPreferences sharedPrefs,int hour ,int minute){

        SharedPreferences.Editor editor = sharedPrefs.edit();

        String amPm = null;
        int displayHour;
        // Converts 24-hour input to 12-hour form: 0 gives 12 AM, 12 gives 12 PM and 15 gives 03
        // PM.
        if( hour >= 12 ){
            amPm = "PM";
            displayHour = (hour > 12) ?  hour - 12 : hour;
        }else{
            amPm = "AM";
            displayHour = ( hour == 0 ) ? 12 : hour;
        }

        String timeSelected = String.format("%02d:%02d", displayHour, minute) + " " + amPm;

        editor.putString("TIMEOFTHEDAYTEXT", timeSelected);
        editor.apply();
        applyTimeOfDay(editor,hour,minute);
    }

    public static void applyTimeOfDay(SharedPreferences.Editor editor,int hour,int minute) {

        // Starts from the current date and time in the default zone and replaces hour, minute and
        // second; milliseconds keep their current value.
        DateTime dateTime = new DateTime().withHourOfDay(hour);

        editor.putInt("TIMEOFTHEDAYHOUR",hour);
        editor.apply();

        dateTime = dateTime.withMinuteOfHour(minute);

        editor.putInt("TIMEOFTHEDAYMINUTE",minute);
        editor.apply();

        dateTime = dateTime.withSecondOfMinute(0);


        dateTime = dateTime.withDayOfMonth(dateTime.getDayOfMonth());

        DateTime toCompare = DateTime.now();

        // If that time today has already passed it moves to tomorrow, so at 18:00 a choice of
        // 09:30 becomes 09:30 the next day.
        if (toCompare.isAfter(dateTime)) {
            dateTime = dateTime.plusDays(1);
        }

        editor.putString("LIVETOBECAHNGEWALLTIMEOFTHEDAY", dateTime.toString());
        editor.apply();

    }

    public static void expireLiveTime(SharedPreferences.Editor editor){
        // Stores a moment five minutes before now, so the saved time lies in the past.
        editor.putString("LIVETOBECAHNGEWALLTIMEOFTHEDAY", DateTime.now().minusMinutes(5).toString());
        editor.apply();
    }

}
