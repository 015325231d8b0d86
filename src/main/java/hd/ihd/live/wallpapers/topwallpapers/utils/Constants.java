/*
 * Holds one shared public integer constant, code, fixed at 105.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

public class Constants {

    public static final Integer code = 105;

}
