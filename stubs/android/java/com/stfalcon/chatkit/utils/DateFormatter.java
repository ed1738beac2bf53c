// Stand-in for chatkit's DateFormatter (com.stfalcon.chatkit, not served by the registry): date patterns, the
// today/yesterday tests and the Formatter callback the dialogs list uses for its dates.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    private DateFormatter() {
    }

    public interface Formatter {
        String format(Date date);
    }

    /**
     * Only these two patterns exist here; chatkit's Template defines more, such as day-and-month
     * and month-only forms.
     */
    public enum Template {
        TIME("HH:mm"),
        STRING_DAY_MONTH_YEAR("d MMMM yyyy");

        private final String pattern;

        Template(String pattern) {
            this.pattern = pattern;
        }

        public String get() {
            return pattern;
        }
    }

    public static String format(Date date, Template template) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(template.get(), Locale.getDefault()).format(date);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(date, yesterday);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        if (date == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
