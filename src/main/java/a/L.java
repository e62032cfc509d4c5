/*
 * Thin logging helpers over android.util.Log, all writing at info level and told apart only by
 * tag.
 */
package a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class L {

    public static void t(String txt) {
        Log.i("L.trc", txt);
    }


    public static void t(JSONObject obj) {
        try {
            if (obj == null) {
                L.t("json = null");
            } else {
                // Pretty-prints with two-space indentation; a JSONException from toString is
                // caught and printed.
                L.t(obj.toString(2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void e(String txt) {
        // Errors are also logged at info level, under their own tag.
        Log.i("L.err", txt);
    }


    public static void i(String txt) {
        Log.i("L.inf", txt);
    }


    public static void trace(Object obj, String txt) {
        // The tag is obj's simple class name, so obj must not be null.
        String tag = obj.getClass().getSimpleName();
        Log.i(tag, txt);
    }


    public static void th(HashMap<String, String> map) {
        // Writes one "key = value" line per entry as a single log message; the Map overload below
        // has the same body.
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            String key = e.getKey();
            String val = e.getValue();
            b.append(key + " = " + val + "\n");
        }
        L.t(b.toString());
    }


    public static void th(Map<String, String> map) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            String key = e.getKey();
            String val = e.getValue();
            b.append(key + " = " + val + "\n");
        }
        L.t(b.toString());
    }
}
