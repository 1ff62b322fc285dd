/* Host platform stand-in: day arithmetic; a null date is never before or after another. */
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    public static Date truncateDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** True when the day of date is before the day of other. */
    public static boolean dayBefore(Date date, Date other) {
        return date != null && other != null && truncateDate(date).before(truncateDate(other));
    }

    /** True when the day of date is after the day of other. */
    public static boolean dayAfter(Date date, Date other) {
        return date != null && other != null && truncateDate(date).after(truncateDate(other));
    }

    public static Date getNowDateTime() {
        return new Date();
    }
}
