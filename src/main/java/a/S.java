/*
 * String and file utilities: defaulting of blank or null-like strings, reading streams, files and
 * assets into strings, and writing strings to files. It also joins lists, capitalizes names and
 * pads on the left. The I/O helpers catch failures and return null, "" or false instead of
 * throwing, so callers must check the result.
 */
package a;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("HardCodedStringLiteral")
public class S{

  /**
   * After trimming, a blank string, or one containing "null" in its first six characters (any
   * case), counts as missing and returns def. So " NULL " and "(null)" give def, while
   * "abcdefnull" is kept.
   */
  public static String get(String s, String def){
    String r;
    if(s==null){
      r = def;
    }else{
      s = s.trim();

      if(s.length() > 0){
        int i = s.toLowerCase().indexOf("null"); //checked in the lower case
        if(i == -1 || i > 5){
          r = s;
        }else{
          r = def;
        }
      }else{
        r = def;
      }
    }
    return r;
  }
  public static String get(String s){
    return get(s, "");
  }


  /**
   * Reads in 1 KB chunks until end of stream and decodes with the platform default charset. The
   * stream is left open for the caller, and any failure returns null.
   */
  public static String readAll(InputStream is){
    String r=null;
    try{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for(int count; (count = is.read(buffer)) != -1; ){
        baos.write(buffer, 0, count);
      }
      r = baos.toString();
    }catch(Exception e){
      e.printStackTrace();
    }
    return r;
  }

  /**
   * Unlike the stream version, a failure here returns "" rather than null.
   */
  public static String readAll(File f){
    String r = "";
    try{
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      FileInputStream is = new FileInputStream(f);
      byte[] buffer = new byte[1024];
      for(int count; (count = is.read(buffer)) != -1; ){
        baos.write(buffer, 0, count);
      }
      is.close();
      r = baos.toString();
    }catch(Exception e){
      e.printStackTrace();
    }
    return r;
  }

  /**
   * Returns false when the file could not be written.
   */
  public static boolean writeAll(File f, String c){
    // getBytes uses the platform default charset, matching how readAll decodes. Try-with-resources
    // closes the stream on both paths.
    try(FileOutputStream s = new FileOutputStream(f)){
      s.write(c.getBytes());
      return true;
    }catch(Exception ex){
      ex.printStackTrace();
    }
    return false;
  }

  public static String getAssetFileAsString(Activity activity, String path){
    String r=null;
    try{
      // A missing asset or a read error is swallowed and the result stays null.
      InputStream i = activity.getAssets().open(path, android.content.res.AssetManager.ACCESS_BUFFER);
      r = S.readAll(i);
      i.close();
    }catch(Exception e){
    }
    return r;
  }

  /**
   * A null list or delimiter gives "", and null elements are appended as "null". The builder
   * capacity is only a size hint; the List overload below behaves the same.
   */
  public static String join(ArrayList<String> arr, String delimiter){
    String r="";
    if(arr != null && delimiter != null){
      int siz = arr.size();

      StringBuilder sb = new StringBuilder(siz);

      for(int i=0; i<siz; i++){
        String s = arr.get(i);
        if(i>0){
          sb.append(delimiter);
        }
        sb.append(s);
      }
      r = sb.toString();
    }
    return r;
  }

  public static String join(List<String> arr, String delimiter){
    String r="";
    if(arr != null && delimiter != null){
      int siz = arr.size();

      StringBuilder sb = new StringBuilder(siz);

      for(int i=0; i<siz; i++){
        String s = arr.get(i);
        if(i>0){
          sb.append(delimiter);
        }
        sb.append(s);
      }
      r = sb.toString();
    }
    return r;
  }

  /**
   * Lower-cases everything, then upper-cases the first letter of each space-separated word. Runs
   * of spaces produce empty pieces that are skipped, so "jOHN  smith" becomes "John Smith".
   */
  public static String capitalizeNames(String source){
    String r = "";
    if(source == null){
      return r;
    }
    try{
      StringBuffer res = new StringBuffer();
      String[] strArr = source.toLowerCase().split(" ");
      for(String str : strArr){
        char[] stringArray = str.trim().toCharArray();
        if(stringArray.length > 0){
          stringArray[0] = Character.toUpperCase(stringArray[0]);
          str = new String(stringArray);
          res.append(str).append(" ");
        }
      }
      r = res.toString().trim();
    }catch(Exception e){
      r="";
    }
    return r;
  }

  /**
   * Prepends padChar until the length reaches padLen, so padLeft("7", '0', 3) gives "007". A
   * source already at least padLen long is returned unchanged, and null gives "".
   */
  public static String padLeft(String source, Character padChar, int padLen){
    if(source == null){
      return "";
    }
    String r = source;
    int len = source.length();
    if(len < padLen){
      int diffLen = padLen - len;

      r="";
      for(int i=0; i<diffLen; i++){
        r += padChar;
      }
      r += source;
    }
    return r;
  }

}
