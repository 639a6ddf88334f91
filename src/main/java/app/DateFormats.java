/*
 * Shares one DateFormat with short date and medium time in the default locale.
 */
package app;

import java.text.DateFormat;

/**
 * Reusable date formats.
 */
public interface DateFormats {

    DateFormat dateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

}
