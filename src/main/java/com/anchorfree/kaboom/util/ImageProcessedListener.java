/*
 * Receives the source URI and its processed bitmap; ImageManager passes null for the bitmap on
 * failure.
 */
package com.anchorfree.kaboom.util;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageProcessedListener {
	void onPhotoProcessed(Uri uri, Bitmap photoBitmap);
}
