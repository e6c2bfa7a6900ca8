/*
 * Formats milliseconds as h:mm:ss.mmm, so 3723004 gives 1:02:03.004.
 */
package logic.utils;

public class Utils {

	public static String getTimeFormat(long ms) {
		return String.format("%d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
	}
}
