package org.tortador.filter.conf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * RequestDateConvertor
 * <pre>HTTP 날짜 헤더 변환</pre>
 */
public class RequestDateConvertor {

  /**
   * RFC 1123, RFC 1036 and ANSI C asctime forms.
   */
  private static final String[] FORMATS = {
    "EEE, dd MMM yyyy HH:mm:ss zzz",
    "EEEE, dd-MMM-yy HH:mm:ss zzz",
    "EEE MMM d HH:mm:ss yyyy"};

  /**
   * @return milliseconds of the date, or -1 when value is null or not a date
   */
  public static long parseDate(String value) {
    if(value == null) return -1;
    // Locale.US keeps English day and month names parsing whatever the JVM's default locale.
    for(int i=0;i<FORMATS.length;i++) {
      // SimpleDateFormat is not thread-safe, so each call makes its own.
      SimpleDateFormat format = new SimpleDateFormat(FORMATS[i], Locale.US);
      // The asctime form carries no zone, so without GMT it would be read in the JVM's own zone.
      format.setTimeZone(TimeZone.getTimeZone("GMT"));
      try {
        // parse reads from the start and may ignore trailing text, so the first form that fits
        // wins.
        return format.parse(value).getTime();
      } catch (ParseException e) {
        // try the next form
      }
    }
    return -1;
  }

}
