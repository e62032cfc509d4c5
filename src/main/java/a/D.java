/*
 * Parses and formats timestamps through shared static SimpleDateFormat instances, each fixed to
 * Locale.US. init() moves every formatter to the Europe/Bucharest zone; until it runs they use the
 * device default zone. The helpers never throw. Parse methods give null, or 0 for the AsTime
 * forms. Format methods give an empty string, or 0 for the int form. parseYYYYMMDD falls back to
 * the current time. The countdown and minute helpers build short duration labels without any
 * formatter.
 */
package a;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class D {
  /**
   * Each formatter is created once and reused by every call in this class, so a zone set by init
   * applies to all later parsing and formatting.
   */
  private static SimpleDateFormat dateFormatIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
  private static SimpleDateFormat dateFormatIsoMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
  private static SimpleDateFormat dateFormatDate = new SimpleDateFormat("MM/dd/yy", Locale.US);
  private static SimpleDateFormat dateFormatIsoDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  private static SimpleDateFormat dateFormatEUDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
  private static SimpleDateFormat dateFormatEUShortDate = new SimpleDateFormat("dd.MM", Locale.US);
  private static SimpleDateFormat dateFormatDateYMD = new SimpleDateFormat("yyyyMMdd", Locale.US);
  private static SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm", Locale.US);
  private static SimpleDateFormat dateFormatLongTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
  private static SimpleDateFormat dateFormatLongTimeROTZ = new SimpleDateFormat("HH:mm:ss", Locale.US);
  /**
   * The pattern has two spaces between date and time, so the output shows both spaces.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.US);
  private static SimpleDateFormat dateFormatFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  private static SimpleDateFormat dateFormatEUShort = new SimpleDateFormat("dd.MM HH:mm", Locale.US);

  /**
   * Call once before use; an exception from the zone lookup or a setter is ignored and leaves the
   * formatters after it in their prior zone.
   */
  public static void init() {
    try {
      TimeZone romaniaTimeZone = TimeZone.getTimeZone("Europe/Bucharest");
      dateFormatIso.setTimeZone(romaniaTimeZone);
      dateFormatIsoMillis.setTimeZone(romaniaTimeZone);
      dateFormatDate.setTimeZone(romaniaTimeZone);
      dateFormatIsoDate.setTimeZone(romaniaTimeZone);
      dateFormatEUDate.setTimeZone(romaniaTimeZone);
      dateFormatEUShortDate.setTimeZone(romaniaTimeZone);
      dateFormatDateYMD.setTimeZone(romaniaTimeZone);
      dateFormatTime.setTimeZone(romaniaTimeZone);
      dateFormatLongTime.setTimeZone(romaniaTimeZone);
      dateFormatLongTimeROTZ.setTimeZone(romaniaTimeZone);
      dateFormat.setTimeZone(romaniaTimeZone);
      dateFormatFull.setTimeZone(romaniaTimeZone);
      dateFormatEUShort.setTimeZone(romaniaTimeZone);
    } catch (Exception ex) {
    }
  }

  public static Date parseIso(String timestamp) {
    Date dt = null;
    if (timestamp != null) {
      try {
        // Accepts a space as well as 'T' between date and time. This parse call ignores text after
        // the seconds, such as a zone suffix. A null or unparseable string gives null.
        dt = dateFormatIso.parse(timestamp.replace(' ', 'T'));
      } catch (Exception ex) {
      }
    }
    return dt;
  }

  public static long parseIsoAsTime(String timestamp) {
    Date useDt = parseIso(timestamp);
    // 0 stands for both failure and the epoch instant, so callers cannot tell them apart.
    return useDt == null ? 0 : useDt.getTime();
  }

  public static Date parseIsoMillis(String timestamp) {
    Date dt = null;
    try {
      // pad fractional seconds to three digits before the '+' offset
      String reformatted = null;
      // Without padding, SSS reads '.12' as 12 ms instead of 120 ms; here '.12+' becomes '.120'
      // and '.1+' becomes '.100'. The padded copy ends before the '+', so that offset is dropped.
      // Three digits, no '+', or a '-' offset are parsed as given. A null timestamp throws inside
      // the try and gives null.
      int pos = timestamp.indexOf('.');
      if (pos > -1) {
        int posPlus = timestamp.indexOf('+', pos);
        if (posPlus > -1) {
          if (pos + 3 == posPlus) {
            reformatted = timestamp.substring(0, posPlus) + "0";
          } else if (pos + 2 == posPlus) {
            reformatted = timestamp.substring(0, posPlus) + "00";
          }
        }
      }
      if (reformatted == null) {
        dt = dateFormatIsoMillis.parse(timestamp);
      } else {
        dt = dateFormatIsoMillis.parse(reformatted);
      }
    } catch (Exception ex) {
    }
    return dt;
  }

  public static long parseIsoMillisAsTime(String timestamp) {
    Date useDt = parseIsoMillis(timestamp);
    return useDt == null ? 0 : useDt.getTime();
  }

  public static Date createFromMillis(Long millis) {
    Date dt = null;
    try {
      // A null millis throws on unboxing inside the try, giving null.
      dt = new Date(millis.longValue());
    } catch (Exception ex) {
    }
    return dt;
  }

  public static String formatAsDate(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatDate.format(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static String formatAsIsoDate(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatIsoDate.format(dt);
      } catch (Exception ex) {
      }
    }
    return r;
  }

  public static String formatAsIsoDate(int dt) {
    // The int is read as yyyyMMdd digits; one that does not parse gives today's date from
    // parseYYYYMMDD, not an empty string.
    return formatAsIsoDate(parseYYYYMMDD(String.valueOf(dt)));
  }

  public static String formatAsEUDate(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatEUDate.format(dt);
      } catch (Exception ex) {
      }
    }
    return r;
  }

  public static String formatAsEUShortDate(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatEUShortDate.format(dt);
      } catch (Exception ex) {
      }
    }
    return r;
  }

  public static String formatAsDate(long millis) {
    String r = "";
    try {
      // The long is boxed, so createFromMillis never gets null here.
      r = dateFormatDate.format(createFromMillis(millis));
    } catch (Exception e) {
    }
    return r;
  }

  public static String formatAsTime(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatTime.format(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static String formatAsLongTime(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatLongTime.format(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static String formatAsLongTimeROTZ(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatLongTimeROTZ.format(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static String format(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormat.format(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static String formatFull(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatFull.format(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static int formatAsYYYYMMDD(Date dt) {
    int r = 0;
    if (dt != null) {
      try {
        // The yyyyMMdd text is read as an int, so the date becomes an eight-digit number; null
        // gives 0.
        r = Integer.parseInt(dateFormatDateYMD.format(dt));
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static String formatAsEUShort(Date dt) {
    String r = "";
    if (dt != null) {
      try {
        r = dateFormatEUShort.format(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  public static String formatAsCountdown(int seconds) {
    String s = "";
    try {
      // From one hour on, only whole hours show: 5400 gives '1h'. Below that it shows minutes and
      // two-digit seconds: 125 gives '2:05', 59 gives '0:59'.
      if (seconds >= 3600) {
        s = (seconds / 3600) + "h";
      } else {
        int secs = seconds % 60;
        s = (seconds / 60) + ":" + (secs < 10 ? "0" + secs : secs);
      }
    } catch (Exception ex) {
    }
    return s;
  }

  public static String formatMinutes(int minutes) {
    String s = "";
    // Only values over 60 switch to hours: 125 gives '2:05 ore', while exactly 60 stays '60 min'.
    if (minutes > 60) {
      int mi = minutes % 60;
      s = (minutes / 60) + ":" + (mi < 10 ? "0" + mi : mi) + " " + "ore";
    } else {
      s = minutes + " " + "min";
    }
    return s;
  }

  public static Date parseYYYYMMDD(String dt) {
    // Starts from the current time, so null or unparseable input returns now, never null.
    Date r = new Date();
    if (dt != null) {
      try {
        r = dateFormatDateYMD.parse(dt);
      } catch (Exception e) {
      }
    }
    return r;
  }

  /**
   * Compares wall-clock times: now as read in Europe/Bucharest, dt as read in the device default
   * zone (the one parseIso uses). Example: 10:00:00 to 10:01:30 gives 90, also across a month or
   * year end. Null gives 0.
   */
  public static int getElapsedSecondsFrom(Date dt) {
    int result = 0;
    if (dt != null) {
      try {
        Calendar c1 = Calendar.getInstance(TimeZone.getTimeZone("Europe/Bucharest"));
        c1.setTime(new Date());
        Calendar c2 = Calendar.getInstance();
        c2.setTime(dt);
        long s1 = (c1.getTimeInMillis() + c1.get(c1.ZONE_OFFSET) + c1.get(c1.DST_OFFSET)) / 1000;
        long s2 = (c2.getTimeInMillis() + c2.get(c2.ZONE_OFFSET) + c2.get(c2.DST_OFFSET)) / 1000;
        long diff = s1 - s2;
        // The cast keeps the low 32 bits, so a span comes out exact only within the int range,
        // about 68 years.
        result = (int) diff;
      } catch (Exception ex) {
      }
    }
    return result;
  }
}
