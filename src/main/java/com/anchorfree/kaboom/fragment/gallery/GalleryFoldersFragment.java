/*
 * Shows an album picker listing photo folders from the device's MediaStore, headed by a synthetic
 * "All Photos" entry whose count is the sum of the other rows. The list is built once,
 * synchronously, when the view is created. Clicking a row posts a FolderSelectedEvent carrying
 * that bucket on the default EventBus, and clicking the surrounding holder posts a DismissEvent.
 * The fragment never closes itself; whoever listens to these events, such as the hosting gallery
 * screen, must react to them.
 */
package com.anchorfree.kaboom.fragment.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.util.DisplayHelper;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryFoldersFragment extends Fragment {

    private int mScreenWidth;
    @Bind(R.id.albums)
    ListView mListView;

    /**
     * Bound to the area outside the list, so tapping around the albums asks the listener to close
     * the picker.
     */
    @OnClick(R.id.albums_holder)
    public void onDismiss() {
        EventBus.getDefault().post(new DismissEvent());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_gallery_folders, null);
        ButterKnife.bind(this, content);

        mScreenWidth = DisplayHelper.getScreenWidth(getContext());

        // getBuckets queries the content resolver on the calling thread, so a large library delays
        // the first frame of this view.
        mListView.setAdapter(new AlbumsAdapter(getActivity(), getBuckets()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read back from the list instead of kept in a field; position maps
                // one-to-one to the bucket list, with 0 being "All Photos".
                AlbumsAdapter lAlbumsAdapter = (AlbumsAdapter) parent.getAdapter();
                GalleryBucket lGalleryBucket = lAlbumsAdapter.getItem(position);
                EventBus.getDefault().post(new FolderSelectedEvent(lGalleryBucket));
            }
        });

        return content;
    }


    /**
     * Returns the "All Photos" entry first, then one entry per MediaStore bucket, newest activity
     * first. Each row carries the bucket name, one file path from that bucket as preview and the
     * image count from the count(_id) alias "photos".
     */
    private List<GalleryBucket> getBuckets() {
        final String[] PROJECTION_BUCKET = {
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATA,
                "count(" + MediaStore.Images.ImageColumns._ID + ") as photos"
        };


        List<GalleryBucket> lGalleryBuckets = new ArrayList<>();


        // The combined entry has no preview URI, so the adapter shows no thumbnail for it, and
        // mIsAll lets receivers tell it from a real folder.
        GalleryBucket lAllPhotos = new GalleryBucket();
        lAllPhotos.setName("All Photos");
        lAllPhotos.mIsAll = true;
        lGalleryBuckets.add(lAllPhotos);

        Cursor lCursor = null;

        // The selection is wrapped by the provider in parentheses, so this injects a GROUP BY clause
        final String BUCKET_GROUP_BY =
                "1) GROUP BY 1,(2";
        // Sorting by each group's latest datetaken puts the folder with the most recently taken
        // photo first.
        final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
        try {
            lCursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_GROUP_BY
                    , null, BUCKET_ORDER_BY);

            // Running sum of per-bucket counts; for buckets of 12 and 30 images "All Photos" gets
            // 42.
            int total = 0;
            while (lCursor.moveToNext()) {
                GalleryBucket lGalleryBucket = new GalleryBucket();
                lGalleryBucket.setName(lCursor.getString(lCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                // DATA is a file path, so the parsed Uri's path is that file path, which the
                // adapter loads as a File.
                lGalleryBucket.setPreview(Uri.parse(lCursor.getString(lCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))));
                lGalleryBucket.setPhotos(lCursor.getInt(lCursor.getColumnIndex("photos")));

                total += lGalleryBucket.getPhotos();

                lGalleryBuckets.add(lGalleryBucket);
            }
            // Set only after the loop completes, so if reading the cursor throws, "All Photos"
            // keeps a count of 0 while the buckets already read stay in the list.
            lAllPhotos.setPhotos(total);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (lCursor != null) {
                lCursor.close();
            }
        }

        return lGalleryBuckets;
    }

    /**
     * Row adapter for the bucket list; it inflates item_album itself, so the resource id given to
     * ArrayAdapter is never used.
     */
    private class AlbumsAdapter extends ArrayAdapter<GalleryBucket> {
        LayoutInflater mLayoutInflater;

        public AlbumsAdapter(Context context, List<GalleryBucket> pBucketList) {
            super(context, -1, pBucketList);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_album, parent, false);
            }

            GalleryBucket lBucket = getItem(position);

            TextView lBucketName = (TextView) convertView.findViewById(R.id.bucket_name);
            // Renders name and count, e.g. "Camera (12)"; a null name prints as "null".
            lBucketName.setText(String.format("%s (%d)", lBucket.getName(), lBucket.getPhotos()));

            ImageView lBucketImage = (ImageView) convertView.findViewById(R.id.bucket_image);
            // Recycled rows are cleared first so a row without a preview, or still loading, never
            // shows the previous bucket's picture.
            lBucketImage.setImageDrawable(null);

            // Picasso loads the file scaled to the bucket_folder_image dimension in both
            // directions, off the main thread.
            if (lBucket.getPreview() != null && !TextUtils.isEmpty(lBucket.getPreview().getPath())) {
                Picasso.with(getContext()).load(new File(lBucket.getPreview().getPath()))
                        .resizeDimen(R.dimen.bucket_folder_image, R.dimen.bucket_folder_image)
                        .into(lBucketImage);
            }

            return convertView;
        }
    }

    /**
     * Posted when a folder row is clicked; the receiver gets the exact bucket instance from the
     * adapter's list.
     */
    public static class FolderSelectedEvent {
        final GalleryBucket mGalleryBucket;

        public FolderSelectedEvent(GalleryBucket pGalleryBucket) {
            mGalleryBucket = pGalleryBucket;
        }

        public GalleryBucket getGalleryBucket() {
            return mGalleryBucket;
        }
    }

    /**
     * Carries no data; only its type signals that the picker should close.
     */
    public static class DismissEvent {
    }
}
