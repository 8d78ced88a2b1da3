package helpers;

import android.content.Context;
import android.text.format.DateUtils;

import com.pririlia.marketcashier.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsHelper {

    // the API sends its dates in UTC, e.g. 2026-01-10T15:00:00Z
    private static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /*
        how long ago the date was ("hace 5 minutos"); a value that is not a date is returned as it is
     */
    public static String getTimeAgo(String date) {
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long time = format.parse(date).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getTimeAgoOrNotYet(String date, Context context) {
        if (date == null || date.isEmpty()) {
            return context.getString(R.string.not_yet);
        }
        return getTimeAgo(date);
    }

    public static String getValueOrNotYet(String value, Context context) {
        if (value == null || value.isEmpty()) {
            return context.getString(R.string.not_yet);
        }
        return value;
    }

    public static String formatPrice(float price) {
        return String.format(Locale.US, "$%.2f", price);
    }
}
