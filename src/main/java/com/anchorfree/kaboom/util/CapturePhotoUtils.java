/*
 * Saves a bitmap as a JPEG at quality 70 into a public media folder and returns the written file.
 * The two methods differ only in the target folder, Pictures/Kaboom or DCIM/Camera. Each creates
 * the folder when it is missing and throws IOException when it cannot.
 */
package com.anchorfree.kaboom.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class to help with photo capture
 */
public class CapturePhotoUtils {
  public static File insertIntoKaboomDirectory(Bitmap bitmap, String filename)
      throws IOException {
    File mediaStorageDir = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Kaboom"
    );
    // Throws only when the folder is absent and mkdirs also fails; an existing folder is reused.
    if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
      Log.d("KABOOM", "Required media storage does not exist");
      throw new IOException("Image retrieval failed.");
    }
    // An existing file with the same name is overwritten, because FileOutputStream truncates it.
    File pictureFile = new File(mediaStorageDir.getPath() + File.separator + filename);

    FileOutputStream fileOutputStream = null;

    try {
      fileOutputStream = new FileOutputStream(pictureFile);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
    } finally {
      if (fileOutputStream != null) {
        fileOutputStream.close();
      }
    }

    return pictureFile;
  }

  /**
   * Same steps as insertIntoKaboomDirectory, but writes into DCIM/Camera.
   */
  public static File insertIntoCameraDirectory(Bitmap bitmap, String filename)
      throws IOException {
    File mediaStorageDir = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
        "Camera"
    );
    if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
      Log.d("KABOOM", "Required media storage does not exist");
      throw new IOException("Image retrieval failed.");
    }
    File pictureFile = new File(mediaStorageDir.getPath() + File.separator + filename);

    FileOutputStream fileOutputStream = null;

    try {
      fileOutputStream = new FileOutputStream(pictureFile);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
    } finally {
      if (fileOutputStream != null) {
        fileOutputStream.close();
      }
    }

    return pictureFile;
  }

}
