/*
 * Checks an upload task and the upload manager against the backend that setUp starts, with every
 * callback appended to one shared list in arrival order. Each task test writes a temporary file of
 * a chosen size, starts an UploadTask with a recording callback, waits until its status is final
 * and then reads the list; the manager test puts its listener results into the same list. An
 * action given to the recorder runs at the first progress report, which is how tests refuse the
 * server or cancel an upload partway through.
 */
package com.anchorfree.kaboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.anchorfree.kaboom.core.callback.UploadCallback;
import com.anchorfree.kaboom.core.pojo.response.UploadResponse;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.core.upload.UploadListener;
import com.anchorfree.kaboom.core.upload.UploadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    /**
     * Copy-on-write because callbacks add to the list from the upload thread while the test thread
     * reads it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private File file(int size) throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        byte[] bytes = new byte[size];
        // Seeded by size, so a file of a given size holds the same bytes on every run.
        new Random(size).nextBytes(bytes);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
        return file;
    }

    /** Records every callback; the action runs on the upload thread at the first progress report. */
    private UploadCallback recorder(final Runnable atFirstProgress) {
        return new UploadCallback() {
            @Override
            public void onProgress(float progress) {
                // Tested before the add, so the action runs only once, ahead of recording the
                // first value.
                if (events.isEmpty() && atFirstProgress != null) {
                    atFirstProgress.run();
                }
                events.add(progress);
            }

            @Override
            public void onSuccess(long id, File file) {
                events.add("success " + id);
            }

            @Override
            public void onFailure(File file) {
                events.add("failure");
            }
        };
    }

    @Test
    public void uploadTaskPutsTheFileReportsProgressAndSucceedsWithItsId() throws Exception {
        UploadTask task = new UploadTask(file(100000), recorder(null));
        assertEquals(UploadTask.Status.WAITING, task.getStatus());
        task.start();
        Backend.await(() -> task.getStatus() == UploadTask.Status.SUCCESS);
        // The first report is 32768/100000 = 0.32768; at that step size, 100000 bytes take four
        // reports, ending at 1 at index 3, so the success is at index 4.
        assertEquals(Float.valueOf(32768f / 100000), events.get(0));
        assertEquals(1f, (Float) events.get(3), 0.0001);
        assertEquals("success " + task.getId(), events.get(4));
        assertEquals(1.0f, task.getProgress(), 0.0001);
    }

    @Test
    public void uploadTaskFailsWhenTheServerRefusesThePut() throws Exception {
        // Refusing here lets the upload start, then has every later call answered 503.
        UploadTask task = new UploadTask(file(50000), recorder(() -> Backend.server.refuse(true)));
        task.start();
        Backend.await(() -> task.getStatus() == UploadTask.Status.FAILED);
        assertEquals("failure", events.get(events.size() - 1));
        assertEquals(null, task.getId());
    }

    @Test
    public void uploadTaskFailsWhenCancelledOrWhenNoSlotIsGiven() throws Exception {
        final UploadTask[] holder = new UploadTask[1];
        holder[0] = new UploadTask(file(100000), recorder(() -> holder[0].cancel()));
        holder[0].start();
        Backend.await(() -> holder[0].getStatus() == UploadTask.Status.FAILED);
        // Cancelling inside the first progress callback must stop further reports, so exactly one
        // Float is recorded.
        assertEquals(1, events.stream().filter(e -> e instanceof Float).count());

        events.clear();
        // Refused before start, the task gets no slot, so the failure arrives with no progress
        // before it.
        Backend.server.refuse(true);
        UploadTask refused = new UploadTask(file(10), recorder(null)).start();
        Backend.await(() -> refused.getStatus() == UploadTask.Status.FAILED);
        assertEquals("failure", events.get(0));
    }

    @Test
    public void uploadManagerReportsCompletionOrTheKindOfFailure() throws Exception {
        UploadListener listener = new UploadListener() {
            @Override
            public void onUploadComplete(UploadResponse response) {
                events.add(response);
            }

            @Override
            public void onUploadFailure(UploadResponse response, Throwable throwable) {
                events.add(throwable);
            }
        };
        UploadManager.with(RuntimeEnvironment.getApplication())
                .upload(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), UploadManager.UPLOAD_AVATAR, listener);
        // The count carries over between the three uploads, so each wait is for one more entry
        // than the last.
        Backend.await(() -> events.size() == 1);
        UploadResponse response = (UploadResponse) events.get(0);
        assertNotNull(response.getUrl());

        UploadManager.with(RuntimeEnvironment.getApplication()).upload(null, UploadManager.UPLOAD_PHOTO, listener);
        Backend.await(() -> events.size() == 2);
        // Exact class check: a null bitmap must fail with a plain Throwable, not a subclass.
        assertTrue(events.get(1).getClass() == Throwable.class);

        Backend.server.refuse(true);
        UploadManager.with(RuntimeEnvironment.getApplication())
                .upload(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), UploadManager.UPLOAD_PHOTO, listener);
        Backend.await(() -> events.size() == 3);
        // A refused server must surface as an IOException, unlike the null-bitmap case.
        assertTrue(events.get(2) instanceof IOException);
    }
}
