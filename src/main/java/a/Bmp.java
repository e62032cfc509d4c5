/*
 * Turns a camera capture into a smaller upright JPEG. It reads the EXIF orientation, loads the
 * image through the MediaStore, halves both sides, rotates it and writes it at quality 80. It
 * returns true only when every step succeeds; any exception is printed and gives false.
 */
package a;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrotor.apptowtruck.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

public class Bmp {
  public static boolean saveCameraPicture(MainActivity act, File dir, File imageFileIn, File imageFileOut) {
    boolean saved = false;
    try {
      Bitmap bmp = null;
      float rot = 0;
      ExifInterface exif = new ExifInterface(imageFileIn.getAbsolutePath());
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
      L.t("orientation = " + orientation);
      // Only the 90 and 180 EXIF values are mapped; every other value, 270 included, leaves rot at
      // 0, so the landscape check below can still apply 90.
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rot = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rot = 180;
          break;
      }
      final File f = imageFileIn;
      act.getContentResolver().notifyChange(Uri.fromFile(f), null);
      ContentResolver cr = act.getContentResolver();
      Bitmap original = MediaStore.Images.Media.getBitmap(cr, Uri.fromFile(f));
      int w = original.getWidth();
      int h = original.getHeight();
      int nw = w / 2;
      int nh = h / 2;
      // landscape pictures without EXIF rotation are turned upright
      if (rot == 0 && w > h) {
        rot = 90;
      }
      // Example: a 4000x3000 picture with no EXIF rotation is scaled to 2000x1500, then turned 90
      // degrees into 1500x2000.
      Bitmap tmp = Bitmap.createScaledBitmap(original, nw, nh, false);
      Matrix matrix = new Matrix();
      if (rot > 0) {
        matrix.postRotate(rot);
      }
      bmp = Bitmap.createBitmap(tmp, 0, 0, nw, nh, matrix, true);

      imageFileOut.createNewFile();
      FileOutputStream fos = new FileOutputStream(imageFileOut.getAbsolutePath());
      bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
      fos.close();
      // The input is deleted only after the output is written and closed, so an earlier failure
      // keeps the original file.
      imageFileIn.delete();
      return true;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return saved;
  }
}
