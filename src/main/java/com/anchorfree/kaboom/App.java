package com.anchorfree.kaboom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.anchorfree.kaboom.adapter.PhotoListAdapter;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;

import java.io.File;

/**
 * Holds the photo list that the camera, gallery and composer share, and knows whether one of the
 * app's activities is started.
 */
public class App extends Application {

    private static App instance;

    private PhotoListAdapter photoListAdapter;
    private ImageInternalFetcher imageInternalFetcher;
    private int startedActivities = 0;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        photoListAdapter = new PhotoListAdapter(this);
        imageInternalFetcher = new ImageInternalFetcher(this);
        Branch.getAutoInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public PhotoListAdapter getPhotoListAdapter() {
        return photoListAdapter;
    }

    public ImageInternalFetcher getImageInternalFetcher() {
        return imageInternalFetcher;
    }

    /**
     * True while one of the app's activities is started, that is, while the app is in front.
     */
    public boolean isActive() {
        return startedActivities > 0;
    }

    /**
     * Loads square thumbnails of local image files.
     */
    public static class ImageInternalFetcher {
        private static final int THUMBNAIL_SIZE = 256;
        private final Context context;

        ImageInternalFetcher(Context context) {
            this.context = context;
        }

        public void loadImage(Uri uri, ImageView imageView) {
            Picasso.with(context)
                    .load(new File(uri.getPath()))
                    .resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE)
                    .centerCrop()
                    .into(imageView);
        }
    }
}
