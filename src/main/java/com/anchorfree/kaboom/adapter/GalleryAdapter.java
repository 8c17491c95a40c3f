/*
 * Shows device photos from the MediaStore as a selectable thumbnail grid. Images are queried
 * newest first, either all of them or one bucket chosen through setAlbum, and the previous
 * contents are replaced on each load. Selection state is not kept here: an image counts as
 * selected when its file is in the app-wide photo list adapter from App.get(). Tapping an
 * unselected thumbnail adds a PhotoInstance to that list and starts its upload at once. Tapping a
 * selected one removes its instance again, and the optional GalleryAdapterListener is told of each
 * add and remove.
 */
package com.anchorfree.kaboom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.callback.UIUploadCallback;
import com.anchorfree.kaboom.core.callback.UploadCallback;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.fragment.gallery.GalleryBucket;
import com.anchorfree.kaboom.util.DisplayHelper;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private GalleryAdapterListener listener;
    /**
     * Read once at construction; each thumbnail is decoded at a third of it.
     */
    private final int mScreenWidth;
    /**
     * Images of the album loaded last, in the MediaStore's newest-first order.
     */
    private List<GalleryImage> elements;
    private static final Logger logger = LoggerFactory.getLogger(GalleryAdapter.class);
    /**
     * Files whose upload was started here and has not yet reported success or failure; entries are
     * added in addSelected and removed by the upload callback.
     */
    private List<File> uploadProgressList = new ArrayList<>();

    public GalleryAdapter(Context context) {
        this.context = context;
        elements = new ArrayList<>();
        mScreenWidth = DisplayHelper.getScreenWidth(context);
        // The first load shows every image, and it runs the MediaStore query on the thread
        // building the adapter.
        loadImages(context, null);
    }

    private void loadImages(Context context, GalleryBucket pGalleryBucket) {
        String[] proj = new String[] {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION};
        String clause = null;
        String args[] = null;
        // A null bucket leaves the selection and its arguments null, so the query has no filter;
        // otherwise it matches the bucket's display name exactly.
        if (pGalleryBucket != null) {
            clause = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
            args = new String[] {pGalleryBucket.getName()};
        }
        Cursor cur = null;
        // Cleared before querying, so a failing query leaves an empty grid rather than the
        // previous album.
        elements.clear();
        try {
            cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, clause, args, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            // A null cursor simply ends the loop with no images.
            while (cur != null && cur.moveToNext()) {
                Uri uri = Uri.parse(cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                int orientation = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                GalleryImage image = new GalleryImage(uri, orientation);
                elements.add(image);
            }
        } catch (Exception ex) {
            Log.e("KABOOM", "gallery load error", ex);
        }
        finally {
            // The cursor is closed on every path, including after a read error.
            if (cur != null && !cur.isClosed())
                cur.close();
        }

        // Refresh runs even after a failure, so the view always matches the cleared or newly
        // filled list.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Counts only images of the loaded album: with four photos selected across all albums and
        // an album holding one of them loaded, this returns 1.
        int selectCount = 0;
        for (GalleryImage galleryImage : elements) {
            if (selected(galleryImage)) {
                selectCount++;
            }
        }

        return selectCount;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public GalleryImage getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Compares by file made from the URI path, so an image rebuilt by a later load still counts as
     * selected.
     */
    private boolean selected(GalleryImage image) {
        return App.get().getPhotoListAdapter().contains(new File(image.getUri().getPath()));
    }

    @Override
    public View getView(int pPosition, View pContent, ViewGroup pGroup) {
        View root = pContent;
        if (null == root) {
            // Rows are recycled, so every branch below resets the check mark and index visibility
            // for the image now bound.
            root = LayoutInflater.from(context).inflate(R.layout.gallery_thumbnail, pGroup, false);
        }
        final GalleryImage image = getItem(pPosition);
        final ImageView checkMark = (ImageView) root.findViewById(R.id.gallery_thumbnail_checkmark);
        final TextView lImageIndex = (TextView) root.findViewById(R.id.image_index);
        if (selected(image)) {
            checkMark.setVisibility(View.VISIBLE);
            lImageIndex.setVisibility(View.VISIBLE);
            // The shown number is 1-based: the third entry of the shared photo list shows "3".
            lImageIndex.setText(String.valueOf(App.get().getPhotoListAdapter().indexOf(image) + 1));
        } else {
            checkMark.setVisibility(View.GONE);
            lImageIndex.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView)root.findViewById(R.id.gallery_thumbnail_image);
        App.get().getImageInternalFetcher().loadImage(image.getUri(), imageView);

        // With a 1080 pixel wide screen each thumbnail is decoded to 360 by 360 and center-cropped
        // to fill the square.
        Picasso.with(context)
                .load("file://" + image.getUri().getPath())
                .resize(mScreenWidth / 3, mScreenWidth / 3)
                .centerCrop()
                .into(imageView);
        // The listener is set again on every bind, so a recycled view always toggles the image it
        // currently shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected(image)) {
                    removeSelected(image);
                    checkMark.setVisibility(View.INVISIBLE);
                    lImageIndex.setVisibility(View.INVISIBLE);
                } else {
                    checkMark.setVisibility(View.VISIBLE);
                    lImageIndex.setVisibility(View.VISIBLE);
                    // Selection is announced before the instance is added to the shared list.
                    EventBus.getDefault().post(new SelectionChanged());
                    PhotoInstance instance = addSelected(image);
                    instance.getUploadTask()
                            .addCallback(new UIUploadCallback(new UploadCallback() {
                                @Override
                                public void onProgress(float progress) {
                                    logger.info("Progress: " + progress);
                                }

                                @Override
                                public void onSuccess(long id, File photo) {
                                    uploadProgressList.remove(photo);
                                }

                                @Override
                                public void onFailure(File photo) {
                                    uploadProgressList.remove(photo);
                                }
                            }));
                    // Set after addSelected has appended the instance, so the number is the
                    // image's new place in the shared list.
                    lImageIndex.setText(String.valueOf(App.get().getPhotoListAdapter().indexOf(image) + 1));
                }
            }
        });

        return root;
    }

    private void removeSelected(GalleryImage image) {
        logger.info("Removed {}", image.getUri());
        // Uses the instance made when this image was selected. An image rebuilt by loadImages has
        // none, so the shared list's instance for its file is taken instead.
        if (image.generatedPhotoInstance == null) {
            image.generatedPhotoInstance = App.get().getPhotoListAdapter().getElements()
                    .get(App.get().getPhotoListAdapter().indexOf(image));
        }
        App.get().getPhotoListAdapter().deletePhotoInstance(image.generatedPhotoInstance);
        if (image.generatedPhotoInstance != null && listener != null) {
            listener.onRemovePhotoInstance(image.generatedPhotoInstance);
        }
        // Redraws the grid so the remaining selections show their shifted index numbers.
        notifyDataSetChanged();
    }

    /**
     * Order matters: the file is recorded as uploading and its upload started before the instance
     * joins the shared list, and the listener is told last.
     */
    private PhotoInstance addSelected(GalleryImage image) {
        logger.info("Adding gallery image: {}", image.getUri());
        File photo = new File(image.getUri().getPath());
        PhotoInstance photoInstance = new PhotoInstance();
        photoInstance.setFile(photo);
        uploadProgressList.add(photo);
        // The upload begins right away, before the user confirms anything, and its task is kept on
        // the instance.
        photoInstance.setUploadTask(new UploadTask(photo, null).start());
        App.get().getPhotoListAdapter().append(photoInstance);
        image.generatedPhotoInstance = photoInstance;
        if (listener != null) {
            listener.onSelectPhotoInstance(image.generatedPhotoInstance);
        }

        return photoInstance;
    }

    /**
     * An "all" bucket loads without a filter; any other loads only its own images by name.
     */
    public void setAlbum(GalleryBucket pItem) {
        if (pItem.isAll()) {
            loadImages(context, null);
        } else {
            loadImages(context, pItem);
        }
    }

    public void setListener(GalleryAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * One gallery entry: its file URI, the orientation read from the MediaStore, and the photo
     * instance made when it was selected.
     */
    public static class GalleryImage {

        private Uri uri;
        private int orientation;
        /**
         * Set by addSelected and read by removeSelected; stays null for images loaded after their
         * selection was made.
         */
        private PhotoInstance generatedPhotoInstance;

        public GalleryImage(Uri pUri, int pOrientation) {
            uri = pUri;
            orientation = pOrientation;
        }

        public Uri getUri() {
            return uri;
        }

        public int getOrientation() {
            return orientation;
        }
    }

    /**
     * Empty event posted on the default EventBus when an image is selected.
     */
    public static class SelectionChanged {
    
    }
}
