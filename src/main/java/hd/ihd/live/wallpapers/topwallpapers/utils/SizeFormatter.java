/*
 * Formats progress as a whole percentage, and byte counts as megabyte pairs with two decimals.
 */
package hd.ihd.live.wallpapers.topwallpapers.utils;

import java.util.Locale;

public final class SizeFormatter {

  public static String percent(long current, long total) {
    // Integer division truncates, so 512 of 1024 gives 50%; a zero total throws
    // ArithmeticException, and a negative result, such as current 10 with total -1, returns the
    // placeholder.
    long percent = current * 100 / total;
    if (percent < 0 ) {
      return "--/--";
    }
    return percent + "%";
  }

  public static String formatSizes(long current, long total) {
    return formatMegabytes(current) + "/" + formatMegabytes(total);
  }

  private static String formatMegabytes(long value) {
    // Divides by 1024 squared, so 1572864 gives 1.50MB; the English locale keeps a dot as the
    // decimal mark.
    return String.format(Locale.ENGLISH, "%.2fMB", value / (1024D * 1024D));
  }
}
