/*
 * Stores text files in per-key subfolders of the app's private files directory, using a static
 * Context set by init(). get() only finds existing folders, while create() and getDir() make them.
 * save, load and getFile go through getDir and so create the key folder when needed, whereas
 * delete and deleteAllFromDir use get and create nothing. Null keys or paths give false or null
 * rather than an exception.
 */
package a;

import android.content.Context;

import java.io.File;

/**
 * Files live under filesDir/PelrotorTowTruck/<key>/<path>. init() must run first.
 */
public class IntStorage {

    /**
     * Null until init(); get() and create() then hit a NullPointerException that they catch, and
     * both return null.
     */
    private static Context ctx;


    public static void init(Context ctx) {
        IntStorage.ctx = ctx;
    }


    // ------------------------------------------------------------------


    public static File getDir(String key) {
        File d = get(key);
        // Null from get() means the folder is missing, so create() makes it; create() returns null
        // only when an exception occurs.
        return d == null ? create(key) : d;
    }


    /**
     * Returns false if any argument is null or the contents could not be written.
     */
    public static boolean save(String key, String path, String contents) {
        boolean ok = false;

        if (key != null && path != null && contents != null) {
            try {
                File d = getDir(key);
                if (d != null) {
                    // A nested path works only if its parent folders exist; otherwise
                    // createNewFile throws and save returns false.
                    File f = new File(d, path);

                    // An existing file is reused as it is; a new one is created and made writable
                    // by its owner only, and the result of S.writeAll then becomes the return
                    // value.
                    if (f.exists()) {
                        ok = true;

                    } else if (f.createNewFile() && f.setWritable(true, true)) {
                        ok = true;
                    }

                    if (ok) {
                        ok = S.writeAll(f, contents);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ok;
    }


    public static String load(String key, String path) {
        String res = null;
        if (key != null && path != null) {
            try {
                File d = getDir(key);
                if (d != null) {
                    File f = new File(d, path);
                    // A missing file gives null, but getDir has still created the key folder.
                    if (f.exists()) {
                        res = S.readAll(f);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return res;
    }


    public static boolean delete(String key, String path) {
        boolean ok = false;
        if (key != null && path != null) {
            try {
                // Uses get(), so a missing key folder creates nothing and returns false.
                File d = get(key);
                if (d != null) {
                    File f = new File(get(key), path);
                    if (f.exists()) {
                        ok = f.delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ok;
    }


    public static File getFile(String key, String path) {
        if (key != null && path != null) {
            try {
                File d = getDir(key);
                if (d != null) {
                    File f = new File(d, path);
                    if (f.exists()) {
                        return f;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * deletes all the files in the key folder
     **/
    public static boolean deleteAllFromDir(String key) {
        boolean ok = false;
        File d = get(key);
        if (d != null) {
            try {
                File[] files = d.listFiles();
                // A missing or empty folder returns false; otherwise true once every entry has
                // been tried, whatever each delete() returned. File.delete() does not remove a
                // subfolder that still has entries.
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; ++i) {
                        files[i].delete();
                    }
                    ok = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ok;
    }


    // ------------------------------------------------------------------


    private static File get(String key) {
        File d = null;
        try {
            d = new File(ctx.getFilesDir(), "PelrotorTowTruck");

            // Both the root folder and the key folder must already exist; nothing is created here.
            if (d.exists()) {
                d = new File(d, key);
                if (d.exists()) {
                    return d;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    private static File create(String key) {
        File d = null;
        try {
            d = new File(ctx.getFilesDir(), "PelrotorTowTruck");

            if (!d.exists()) {
                d.mkdir();
                // ownerOnly is true, so write permission is set for the owner alone.
                d.setWritable(true, true);
            }
            d = new File(d, key);
            if (!d.exists()) {
                d.mkdir();
                d.setWritable(true, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            d = null;
        }
        return d;
    }
}
