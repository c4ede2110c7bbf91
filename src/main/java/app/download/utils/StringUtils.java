package app.download.utils;

import android.text.Html;
import android.widget.TextView;

import java.util.Locale;

public class StringUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count in the largest 1024-based unit that keeps the value at 1 or more, e.g. 512 gives
     * "512 B" and 12897485 gives "12.3 MB". Callers append "/s" to show a download speed.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + SIZE_UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }

    /**
     * Shows text with its HTML markup applied (e.g. "&amp;" as "&"); null clears the view.
     */
    @SuppressWarnings("deprecation")
    public static void setHtmlText(TextView textView, String text) {
        textView.setText(text == null ? null : Html.fromHtml(text));
    }

    /**
     * The text up to its first whitespace, e.g. "Music & Audio" gives "Music"; used where a category
     * name must fit one short line. Null stays null.
     */
    public static String getFirstWordOfString(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        int end = 0;
        while (end < trimmed.length() && !Character.isWhitespace(trimmed.charAt(end))) {
            end++;
        }
        return trimmed.substring(0, end);
    }
}
