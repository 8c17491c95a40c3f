/*
 * Uploads one file on a background thread: it asks Kaboom for an upload target, PUTs the file
 * bytes to the returned URL in 32 KiB chunks, and reports progress, success or failure to the
 * registered callbacks. Status moves from WAITING to UPLOADING in start() and ends at SUCCESS or
 * FAILED, and the id is set only on success. Nothing happens until start() is called, and cancel()
 * has effect only after it.
 */
package com.anchorfree.kaboom.core.task;

import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.callback.UploadCallback;
import com.anchorfree.kaboom.core.pojo.response.UploadResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask {

    private File file;

    /**
     * A copy-on-write list lets addCallback run on another thread while the upload thread
     * iterates, without a ConcurrentModificationException.
     */
    private List<UploadCallback> callbacks;

    private Thread thread;

    private Status status;
    private float progress;
    private Long id;

    public enum Status {
        WAITING, UPLOADING, SUCCESS, FAILED
    }

    public UploadTask(File file, UploadCallback callback) {
        this.file = file;
        callbacks = new CopyOnWriteArrayList<UploadCallback>();
        if (callback != null)
            callbacks.add(callback);

        status = Status.WAITING;
    }

    /**
     * Only the first call creates and starts a thread; later calls just return this, so one task
     * never uploads twice.
     */
    public UploadTask start() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    prepare();
                }
            });
            // Set before the thread runs, so a quick failure there is not overwritten.
            status = Status.UPLOADING;
            thread.start();
        }
        return this;
    }

    /**
     * Only sets the interrupt flag; the streaming loop checks it between chunks and then reports
     * failure. Before start() there is no thread and nothing happens.
     */
    public UploadTask cancel() {
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
        }
        return this;
    }

    /**
     * Callbacks added after the task has finished receive none of the earlier events.
     */
    public void addCallback(UploadCallback callback) {
        callbacks.add(callback);
    }

    public Status getStatus() {
        return status;
    }

    public float getProgress() {
        return progress;
    }

    public Long getId() {
        return id;
    }

    private void onFailure() {
        for (UploadCallback cb : callbacks)
            cb.onFailure(file);
    }

    private void onSuccess(long id) {
        for (UploadCallback cb : callbacks)
            cb.onSuccess(id, file);
    }

    private void onProgress(float progress) {
        for (UploadCallback cb : callbacks)
            cb.onProgress(progress);
    }

    /**
     * Runs on the upload thread; a null answer from prepareUpload fails the task before the file
     * is opened.
     */
    private void prepare() {
        UploadResponse response = Kaboom.getInstance().prepareUpload("photo");
        if (response == null) {
            status = Status.FAILED;
            onFailure();
            return;
        }

        process(response);
    }

    private void process(UploadResponse uploadResponse) {
        if (uploadResponse == null) {
            status = Status.FAILED;
            onFailure();
        } else {
            FileInputStream input = null;
            OutputStream output = null;

            try {
                input = new FileInputStream(file);
                // The file size is read up front to serve as the denominator for progress.
                long size = input.getChannel().size();

                URL url = new URL(uploadResponse.getUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "image/jpeg");
                connection.connect();

                output = connection.getOutputStream();

                // With this 32768-byte buffer a 100000-byte file reports progress 0.32768,
                // 0.65536, 0.98304 and 1.0; an empty file sends nothing and never divides.
                byte[] buffer = new byte[32768];
                int count;
                long total = 0;
                // Stop streaming as soon as the upload thread is interrupted by cancel()
                while ((count = input.read(buffer)) > 0 && !thread.isInterrupted()) {
                    output.write(buffer, 0, count);
                    output.flush();
                    total += count;

                    progress = (float) total / size;
                    onProgress(progress);
                }

                if (thread.isInterrupted()) {
                    status = Status.FAILED;
                    onFailure();
                } else if (connection.getResponseCode() != 200) {
                    status = Status.FAILED;
                    onFailure();
                } else {
                    status = Status.SUCCESS;
                    // The id is stored before onSuccess so a callback calling getId already sees
                    // it.
                    id = uploadResponse.getId();
                    onSuccess(uploadResponse.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = Status.FAILED;
                onFailure();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ignore) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

}
