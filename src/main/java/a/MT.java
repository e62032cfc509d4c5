/*
 * Crude stopwatch: b() stores one start time shared by all callers, and e() logs the milliseconds
 * elapsed since then.
 */
package a;

public class MT {
    private static long time;

    public static void b() {
        time = System.currentTimeMillis();
    }

    public static void e(String label) {
        long et = System.currentTimeMillis();
        long elapsed = et - time;
        L.t(label + " time = " + elapsed);
    }
}
