/*
 * Formats numbers for display and parses strings back into numbers. Each formatter turns a
 * sentinel value (Long.MIN_VALUE or Double.MIN_VALUE) into a placeholder, which is "-" unless the
 * caller supplies another. Each formatter builds a fresh locale-dependent NumberFormat with fixed
 * fraction digits, so the grouping and decimal marks follow the device locale, e.g. 1234567 gives
 * "1,234,567" under a US locale. The parse helpers fall back to the caller's default when parsing
 * throws NumberFormatException. toString(int[]) writes the same semicolon form that
 * parseToIntArray reads.
 */
package a;

import java.text.NumberFormat;

public class N{

  public static String format(long d, String empty){
    String r = empty;
    if(d != Long.MIN_VALUE){
      NumberFormat x = NumberFormat.getInstance();
      x.setMaximumFractionDigits(0);
      x.setMinimumFractionDigits(0);
      r = x.format(d);
    }
    return r;
  }

  public static String format(long d){
    return format(d, "-");
  }

  public static String format(double d, String empty){
    String r = empty;
    if(d != Double.MIN_VALUE){
      NumberFormat x = NumberFormat.getInstance();
      // Setting both minimum and maximum to 0 prints no fractional digits; the default half-even
      // rounding makes 2.5 print as "2" and 3.5 as "4".
      x.setMaximumFractionDigits(0);
      x.setMinimumFractionDigits(0);
      r = x.format(d);
    }
    return r;
  }

  public static String format(double d){
    return format(d, "-");
  }

  public static String format4Dec(double d, String empty){
    String r = empty;
    if(d != Double.MIN_VALUE){
      NumberFormat x = NumberFormat.getInstance();
      x.setMaximumFractionDigits(4);
      x.setMinimumFractionDigits(4);
      r = x.format(d);
    }
    return r;
  }

  public static String format4Dec(double d){
    return format4Dec(d, "-");
  }

  public static String format2Dec(double d){
    String r;
    if(d == Double.MIN_VALUE){
      r = "-";
    }else{
      NumberFormat x = NumberFormat.getInstance();
      x.setMaximumFractionDigits(2);
      x.setMinimumFractionDigits(2);
      r = x.format(d);
    }
    return r;
  }

  /**
   * Generalises format2Dec: decimalPlaces sets both the minimum and the maximum, so format(3.1, 3)
   * gives "3.100" in a locale using a dot.
   */
  public static String format(double d, int decimalPlaces){
    String r;
    if(d == Double.MIN_VALUE){
      r = "-";
    }else{
      NumberFormat x = NumberFormat.getInstance();
      x.setMaximumFractionDigits(decimalPlaces);
      x.setMinimumFractionDigits(decimalPlaces);
      r = x.format(d);
    }
    return r;
  }

  public static String formatPercent(double d){
    String r;
    if(d == Double.MIN_VALUE){
      r = "-";
    }else{
      NumberFormat x = NumberFormat.getInstance();
      x.setMaximumFractionDigits(2);
      x.setMinimumFractionDigits(2);
      // The percent sign is appended to the plain number, so 12.5 gives "12.50%"; the value is not
      // multiplied by 100 as a percent NumberFormat would do.
      r = x.format(d)+ "%";
    }
    return r;
  }

  /**
   * Below 50000 the full number is printed with decimals1st digits; above that it is cut to one
   * decimal of thousands or millions, e.g. 123456 gives floor(1234.56)=1234, then 123.4, then
   * "123.4k", and 2500000 gives floor(25)=25, then "2.5m".
   */
  public static String formatAsKiloOrMilion(double n, int decimals1st){
    String r = null;
    if(n<50000){
      r = format(n, decimals1st);
    }else if (n<1000000){
      // Math.floor truncates rather than rounds, so 999999 shows as "999.9k", not "1000.0k".
      r = Math.floor(n/100) /10f + "k";
    }else{
      r = Math.floor(n/100000) /10f + "m";
    }
    return r;
  }

  public static String formatAsKiloOrMilion(long n, int decimals1st){
    String r = null;
    if(n<50000){
      r = format(n);
    }else if (n<1000000){
      // n/100 is long division and already truncates before Math.floor: 123456 becomes 1234, then
      // "123.4k".
      r = Math.floor(n/100) /10f + "k";
    }else{
      r = Math.floor(n/100000) /10f + "m";
    }
    return r;
  }

  public static long parseToLong(String s, long def){
    try{
      def = Long.parseLong(s);
    }catch(NumberFormatException e){}
    return def;
  }

  public static int parseToInt(String s, int def){
    try{
      def = Integer.parseInt(s);
    }catch(NumberFormatException e){}
    return def;
  }

  /**
   * Each semicolon-separated piece is parsed on its own and a bad piece becomes 0, so "1;x;3"
   * gives {1, 0, 3} and " 2" (with a space) gives {0}. An empty string splits into one empty piece
   * and yields {0}, so only null returns def.
   */
  public static int[] parseToIntArray(String s, int[] def){
    int[] r = def;
    if(s != null){
      String[] v = s.split(";");
      if(v.length > 0){
        r = new int[v.length];
        for(int i=0; i<v.length; i++){
          r[i] = parseToInt(v[i], 0);
        }
      }
    }
    return r;
  }

  public static double parseToDouble(String s, double def){
    try{
      def = Double.parseDouble(s);
    }catch(NumberFormatException e){}
    return def;
  }

  /**
   * Inverse of parseToIntArray: {1, 2, 3} becomes "1;2;3", while null or an empty array returns
   * def.
   */
  public static String toString(int[] arr, String def){
    String r = def;
    if(arr != null){
      int len = arr.length;
      if(len != 0){
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<len; i++){
          if(i>0){
            sb.append(';');
          }
          sb.append(arr[i]);
        }
        r = sb.toString();
      }
    }
    return r;
  }
  public static String toString(long d){
    return d == Long.MIN_VALUE ? "-" : String.valueOf(d);
  }
  /**
   * Two decimals, a space, then the string from U.getCurrency(); the sentinel value gives "-"
   * followed by that suffix.
   */
  public static String formatAsCurrency(double val){
    String r = format2Dec(val);
    r += " " + U.getCurrency();
    return r;
  }

}
