/*
 * Writes bitmaps under file names from buildFileName, checks whether such a file exists, and
 * decodes it back. Saving passes any failure on as an unchecked throw, while loading reports an
 * I/O failure as null.
 */
package com.prilavex.giganticons.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads icon bitmaps as PNG files in the app's private file storage.
 */
public final class BitmapFileCache {

  private Context context;

  public static final Companion Companion = new Companion();

  public static String buildFileName(String packageName, String activityName) {
    return Companion.buildFileName(packageName, activityName);
  }

  public BitmapFileCache(Context mContext) {
    this.context = mContext;
  }

  public final void saveBitmap(Bitmap bitmap, String filename) {
    try {
      if (bitmap == null) {
        // A null bitmap becomes a FileNotFoundException, which sneakyThrow rethrows unchecked to
        // the caller.
        throw new FileNotFoundException("Unable to save NULL image.");
      }

      FileOutputStream stream = this.context.openFileOutput(filename, Context.MODE_PRIVATE);
      // PNG is lossless, so Android ignores the quality value 90 here.
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
      stream.close();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public final boolean hasBitmap(String filename) {
    return (this.context.getFileStreamPath(filename).exists());
  }

  public final Bitmap loadBitmap(String filename) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

    try (FileInputStream openFileInput = this.context.openFileInput(filename)) {
      // decodeStream returns null when the bytes cannot be decoded. A missing file throws
      // FileNotFoundException, which is an IOException, so it also ends in null.
      return BitmapFactory.decodeStream(openFileInput);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  // Rethrows a checked exception without declaring it in the caller's signature.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }


  public static final class Companion {

    private Companion() {}

    public final String buildFileName(String packageName, String activityName) {
      // For example, package "a.b" with activity "Main" gives the file name "a.b.Main.png".
      return packageName + '.' + activityName + ".png";
    }

  }
}
