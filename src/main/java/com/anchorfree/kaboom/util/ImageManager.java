/*
 * Turns an image URI into a 512 by 512 RGB_565 bitmap on a background task and passes the result
 * to a listener. downscalePhotoToProfilePhoto stores the URI and a weak listener reference on this
 * instance, then starts DownscaleTask. The task reads the image size, decodes the full image,
 * scales it to fill the width and centres it vertically on the square. onPostExecute then calls
 * the listener with the URI and the bitmap, which is null on failure.
 */
package com.anchorfree.kaboom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import com.anchorfree.kaboom.util.image.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageManager {
	/**
	 * Side length in pixels of the square output bitmap.
	 */
	public static final int REQUIRED_SIZE = 512;

	private static final Logger logger = LoggerFactory.getLogger(ImageManager.class);

	/**
	 * Read by the task when it runs, so calling downscale again on the same instance before the
	 * task starts can change which image is decoded.
	 */
	private Uri uri;
	private Context context;
	/**
	 * Held weakly so that a pending task does not keep the listener alive.
	 */
	private WeakReference<ImageProcessedListener> listener;

	private ImageManager(Context context) {
		this.context = context;
	}

	public static ImageManager with(Context context) {
		return new ImageManager(context);
	}

	public void downscalePhotoToProfilePhoto(Uri uri, ImageProcessedListener listener) {
		this.uri = uri;
		this.listener = new WeakReference<>(listener);
		new DownscaleTask().execute(context);
	}

	private class DownscaleTask extends AsyncTask<Context, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Context... params) {
			Bitmap selectedBitmap = null;

			Context mContext = params[0];

			if (mContext == null) {
				return null;
			}

			// A missing file makes openInputStream throw FileNotFoundException, which is an
			// IOException, so the task returns null.
			try {
				BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
				// The first pass fills only outWidth and outHeight without allocating pixels; the
				// stream is then reopened because this pass used it up.
				bmpFactoryOptions.inJustDecodeBounds = true;
				InputStream bounds = mContext.getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(bounds, null, bmpFactoryOptions);
				bounds.close();
				InputStream pixels = mContext.getContentResolver().openInputStream(uri);
				// Decodes at full original size, with no sampling.
				selectedBitmap = BitmapFactory.decodeStream(pixels);
				pixels.close();
				// Content that is no image decodes to null.
				if (selectedBitmap == null) {
					return null;
				}

				float sourceWidth = bmpFactoryOptions.outWidth;
				float sourceHeight = bmpFactoryOptions.outHeight;

				Bitmap cropImage = Bitmap.createBitmap(REQUIRED_SIZE, REQUIRED_SIZE,
						Bitmap.Config.RGB_565);

				// scale to fill the width and center vertically
				float scale = REQUIRED_SIZE / sourceWidth;

				float translationX = 0;
				// Example: a 1024 by 2048 source gives scale 0.5 and a scaled height of 1024, so
				// translationY is (512 - 1024) / 2 = -256 and the middle of the image fills the
				// square. A wider source gives a positive translationY and leaves unpainted bands
				// above and below.
				float translationY = (REQUIRED_SIZE - sourceHeight * scale) / 2.0f;

				Canvas canvas = new Canvas(cropImage);

				Matrix matrix = new Matrix();
				matrix.postTranslate(translationX, translationY);
				// preScale applies before the earlier postTranslate, so each point is scaled first
				// and then shifted by output-pixel offsets.
				matrix.preScale(scale, scale);

				Paint pnt = new Paint();
				// Filtering smooths the pixels when they are scaled down.
				pnt.setFilterBitmap(true);
				canvas.drawBitmap(selectedBitmap, matrix, pnt);

				selectedBitmap = cropImage;
			} catch (IOException e) {
				logger.error("Unable to downscale image.", e);
				selectedBitmap = null;
			}

			return selectedBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			logger.info("Finished downscaling photo");
			// Called with a null bitmap when the file was missing or held no image, and skipped when
			// the listener has been collected.
			ImageProcessedListener processedListener = listener.get();
			if (processedListener != null) {
				processedListener.onPhotoProcessed(uri, bitmap);
			}
		}
	}
}
