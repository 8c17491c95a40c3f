package com.anchorfree.kaboom;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.util.SettingsManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the backend stand-in, gives each test a new install of the app, waits for
 * background work, and acts as other users of the server.
 */
public final class Backend {

    public static BackendServer server;

    private Backend() {
    }

    /** Starts the server and forgets the previous test's install, so this test is a new user. */
    public static void start() throws Exception {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
        server.refuse(false);
        Field instance = Kaboom.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A debounced click on a screen that closed leaves ButterKnife's shared flag off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Screens of earlier tests that were never paused stay subscribed to the shared bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** An installed app past its first start, with camera and storage granted. */
    public static void installed() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager.with(app).setFirstStart(false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, letting network and background threads work. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /** Lets pending background and network work finish for a while. */
    public static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** One HTTP call to the server as the given user; answers the parsed JSON. */
    public static JsonObject call(int userId, String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://localhost:" + BackendServer.DEFAULT_PORT + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-User-Id", Integer.toString(userId));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while (input != null && (count = input.read(buffer)) > 0) {
            bytes.write(buffer, 0, count);
        }
        String text = bytes.toString("UTF-8");
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    /** The name that the server keeps for the user, as another user sees it on the user's post. */
    public static String nameOf(int userId) throws Exception {
        String shortlink = postAs(userId, "{\"text\":\"name check\",\"photos\":[]}");
        return call(userId + 1, "GET", "/posts/" + shortlink, null)
                .getAsJsonObject("post").getAsJsonObject("author").get("name").getAsString();
    }

    /** JPEG files appended to the shared photo list, each with its upload started; waits for the uploads. */
    public static List<PhotoInstance> photos(int count) throws Exception {
        List<PhotoInstance> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("photo", ".jpg");
            try (FileOutputStream output = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
            }
            PhotoInstance photo = new PhotoInstance();
            photo.setFile(file);
            photo.setUploadTask(new UploadTask(file, null).start());
            App.get().getPhotoListAdapter().append(photo);
            photos.add(photo);
        }
        await(() -> {
            for (PhotoInstance photo : photos) {
                if (photo.getUploadTask().getStatus() != UploadTask.Status.SUCCESS) {
                    return false;
                }
            }
            return true;
        });
        return photos;
    }

    /** A JPEG uploaded as the given user; answers its upload id. */
    public static long upload(int userId) throws Exception {
        JsonObject slot = call(userId, "POST", "/uploads", "type=photo");
        HttpURLConnection connection = (HttpURLConnection) new URL(slot.get("url").getAsString()).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream output = connection.getOutputStream()) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        connection.getResponseCode();
        return slot.get("id").getAsLong();
    }

    /** A post by another user, answering its shortlink. */
    public static String postAs(int userId, String json) throws Exception {
        return call(userId, "POST", "/posts", json).get("shortlink").getAsString();
    }
}
