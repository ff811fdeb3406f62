package cz.syrerio.app.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for cache expiry.
 */
public final class DateHelper {

    /**
     * Returns midnight at the start of tomorrow in the device's time zone.
     */
    public static Date getStartDateOfTheNextDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private DateHelper() {
    }
}
