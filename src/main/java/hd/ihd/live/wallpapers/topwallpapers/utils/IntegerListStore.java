/*
 * Persists integer lists in the default shared preferences by joining them into one string under a
 * key. Reading splits that string on the same separator and parses each piece back to an Integer,
 * so both methods must keep the separator identical.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class IntegerListStore {

    private SharedPreferences prefs;

    public IntegerListStore(Context context){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putIntegerList(String key, ArrayList<Integer> intList) {
        Integer[] myIntList = intList.toArray(new Integer[intList.size()]);
        // apply writes asynchronously, and an empty list is stored as an empty string.
        prefs.edit().putString(key, TextUtils.join("‚‗‚", myIntList)).apply();
    }

    public ArrayList<Integer> getIntegerList(String key) {
        // A missing key yields the empty default, which TextUtils.split turns into an empty array
        // and so an empty list.
        String[] myList = TextUtils.split(prefs.getString(key, ""), "‚‗‚");
        ArrayList<String> arrayToList = new ArrayList<String>(Arrays.asList(myList));
        ArrayList<Integer> newList = new ArrayList<Integer>();

        // A piece that is not a decimal integer makes parseInt throw NumberFormatException.
        for (String item : arrayToList)
            newList.add(Integer.parseInt(item));

        return newList;
    }
}
