/*
 * Uploads a bitmap as PNG to a URL obtained from the Kaboom singleton and reports the outcome to a
 * listener. upload() stores the listener and upload type on the manager, then starts an inner
 * AsyncTask subclass. Its background step compresses the image, requests upload details for
 * "photo" or "avatar", and sends the bytes with an HTTP PUT, returning one of three status codes.
 * onPostExecute maps that code to a listener callback, passes the response stored in the shared
 * field, and then drops the listener.
 */
package com.anchorfree.kaboom.core.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.response.UploadResponse;
import com.anchorfree.kaboom.util.image.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadManager {
    private static final Logger logger = LoggerFactory.getLogger(UploadManager.class);
    public static final int UPLOAD_PHOTO = 0;
    public static final int UPLOAD_AVATAR = 1;

    /**
     * Status codes returned by the background step and mapped to listener callbacks in
     * onPostExecute.
     */
    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 1;
    private static final int INTERNAL_ERROR = 2;

    private AmazonUploadImageTask amazonUploadImageTask;
    private Context context;
    private UploadListener uploadListener;
    /**
     * Set by the background step and handed to the listener in onPostExecute, so a failure
     * callback can receive null when prepareUpload returned nothing.
     */
    private UploadResponse uploadResponse;
    private int uploadType = UPLOAD_PHOTO;

    private UploadManager(Context with) {
        context = with;
    }

    /**
     * Each call builds a fresh manager holding the given context.
     */
    public static UploadManager with(Context context) {
        return new UploadManager(context);
    }

    /**
     * Listener and type are stored before execute because the background step reads uploadType; a
     * later call on the same manager replaces both.
     */
    public void upload(Bitmap bitmap, int uploadType, UploadListener listener) {
        this.uploadListener = listener;
        this.uploadType = uploadType;
        amazonUploadImageTask = new AmazonUploadImageTask();
        amazonUploadImageTask.execute(bitmap);
    }

    public class AmazonUploadImageTask extends AsyncTask<Bitmap, Integer, Integer> {
        /**
         * Wrapped into the Throwable passed for INTERNAL_ERROR, and replaced by the caught
         * exception when the upload throws.
         */
        private Exception exception = new RuntimeException();

        @Override
        protected Integer doInBackground(Bitmap... params) {
            final Bitmap bitmap = params[0];

            if (bitmap == null) {
                logger.error("Bitmap is null, unable to upload");
                return INTERNAL_ERROR;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole image is encoded in memory so its byte length is known before sending, for
            // progress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baos);

            final byte[] bitmapdata = baos.toByteArray();
            final ByteArrayInputStream bais = new ByteArrayInputStream(bitmapdata);
            OutputStream os = null;

            // Any uploadType other than UPLOAD_PHOTO requests "avatar"; a null result returns
            // before any connection is opened.
            uploadResponse = Kaboom
                    .getInstance()
                    .prepareUpload(uploadType == UploadManager.UPLOAD_PHOTO ? "photo" : "avatar");

            if (uploadResponse == null) {
                logger.info("Network problem during upload generation, no response");
                return NETWORK_ERROR;
            }

            try {
                long fileLength = bitmapdata.length;

                URL url = new URL(uploadResponse.getUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "image/png");

                connection.connect();
                os = connection.getOutputStream();

                byte[] tempByteArray = new byte[32 * 1024];
                long total = 0;
                long readSize = -1;

                // onProgressUpdate is called directly, so it runs on the thread executing this
                // method and only logs.
                onProgressUpdate(0);

                // Copies 32 KB at a time and stops early when cancelled; empty data returns -1 at
                // once, so a zero fileLength never reaches the division.
                while ((readSize = bais.read(tempByteArray)) > 0 && !isCancelled()) {
                    os.write(tempByteArray, 0, (int) readSize);
                    os.flush();
                    total += readSize;
                    // Example: for 100000 bytes, the first 32768-byte chunk gives 32768*100/100000
                    // = 32.768, truncated to 32.
                    final int progress = (int) (total * 100 / (float) fileLength);
                    onProgressUpdate(progress);
                }

                logger.info("Uploaded file size = " + fileLength);

                // A cancelled upload returns before the response code is read.
                if (isCancelled()) {
                    return INTERNAL_ERROR;
                }

                // Only HTTP 200 counts as success; any other code, including 201 or 204, is
                // reported as a network error.
                if (connection.getResponseCode() != 200) {
                    return NETWORK_ERROR;
                }
                onProgressUpdate(100);

                return SUCCESS;
            } catch (Exception e) {
                this.exception = e;
                logger.error("Exception during uploading image", e);
                return INTERNAL_ERROR;
            } finally {
                // Both streams are closed whatever the outcome; close failures are logged, not
                // rethrown, so the status already chosen stands.
                try {
                    bais.close();
                } catch (Exception e) {
                    logger.error("Error closing stream", e);
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        logger.error("Error closing stream", e);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            logger.debug("Progress: {}", values[0]);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            logger.info("Process finished with status: {}", integer);
            // With no listener the status is only logged.
            if (uploadListener == null) {
                return;
            }

            // Cancellation takes precedence over the status code and is reported as an
            // InterruptedException.
            if (isCancelled()) {
                uploadListener.onUploadFailure(uploadResponse, new InterruptedException());
            } else {
                if (integer == SUCCESS) {
                    uploadListener.onUploadComplete(uploadResponse);
                } else if (integer == NETWORK_ERROR) {
                    uploadListener.onUploadFailure(uploadResponse, new IOException());
                } else if (integer == INTERNAL_ERROR) {
                    uploadListener.onUploadFailure(uploadResponse, new Throwable(exception));
                }
            }
            // Dropping the listener after delivery stops the manager from keeping a reference to
            // it.
            uploadListener = null;
        }
    }
}
