/*
 * Distance and travel-time helpers built on Location.distanceBetween, which writes the distance in
 * meters to results[0]. Two of them measure from the user position stored in Vars.userLat and
 * Vars.userLng.
 */
package a;

import android.location.Location;

import com.pelrotor.apptowtruck.Vars;

public class Loc {

    public static String calculateTimeToArrive(double lat, double lng) {
        String res = "";
        try {
            float results[] = new float[1];
            Location.distanceBetween(Vars.userLat, Vars.userLng, lat, lng, results);

            // minutes at 67 meters per minute
            int minutes = (int) Math.floor(results[0] / 67);
            // Example: 500 m gives 7 min, and 5000 m gives 74 minutes, shown as "1:14 h"; 4020 m
            // gives exactly 60, shown as "1:00 h". Minutes are floored, so anything under 67 m
            // shows "0 min".
            if (minutes < 60) {
                res = String.valueOf(minutes) + " min";
            } else {
                int min = minutes % 60;
                res = String.valueOf(minutes / 60) + ":" + (min < 10 ? ("0" + min) : min) + " h";
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Failure yields "-" rather than the empty starting value.
            res = "-";
        }
        return res;
    }

    // ----------------------------------------------

    public static int calculateMetersDiff(double lat, double lng) {
        int res = 0;
        try {
            float results[] = new float[1];
            Location.distanceBetween(Vars.userLat, Vars.userLng, lat, lng, results);
            // Truncated to whole meters; a failure leaves 0.
            res = (int) Math.floor(results[0]);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    // ----------------------------------------------

    public static int calculateMetersDiff(double lat1, double lng1, double lat2, double lng2) {
        int res = 0;
        try {
            float results[] = new float[1];
            // Same calculation, but between two given points instead of from the user position.
            Location.distanceBetween(lat1, lng1, lat2, lng2, results);
            res = (int) Math.floor(results[0]);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }
}
