/*
 * Callback that receives each location GApiLoc delivers, on the main thread.
 */
package a;

import android.location.Location;

public abstract class GApiLocUpdateListener {

    public abstract void onUpdate(Location l);
}
