/*
 * Backs a photo grid where each stored PhotoInstance fills one cell and one extra trailing cell
 * shows an add button. append stores a photo and subscribes to its upload task, so each progress,
 * success or failure event redraws the list; getView then reads each task's status to set its
 * progress wheel. Taps are passed to PhotoListAdapterListener objects held through weak
 * references, and cleared references are pruned whenever a dispatch or addListener meets one. The
 * other methods edit or search the same elements list, and the editing ones redraw afterwards.
 */
package com.anchorfree.kaboom.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.callback.UIUploadCallback;
import com.anchorfree.kaboom.core.callback.UploadCallback;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhotoListAdapter extends BaseAdapter {
    private List<PhotoInstance> elements = new ArrayList<>();
    /**
     * Listeners are held weakly, so a caller must keep its own strong reference or the listener
     * quietly stops receiving events. The copy-on-write list lets dead entries be removed while it
     * is being iterated.
     */
    private CopyOnWriteArrayList<WeakReference<PhotoListAdapterListener>> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    public PhotoListAdapter(Context pContext){
        context = pContext;
    }

    /**
     * new Handler() binds to the looper of the calling thread, so append must be called from a
     * thread that has one.
     */
    public void append(PhotoInstance pPhoto){
        elements.add(pPhoto);
        notifyDataSetChanged();

            // Each upload event only triggers a full redraw; getView then reads the current status
            // and progress from the task itself.
            pPhoto.getUploadTask().addCallback(new UIUploadCallback(new UploadCallback() {
                @Override
                public void onProgress(float pProgress) {
                    notifyDataSetChanged();
                }

                @Override
                public void onSuccess(long pPhotoId, File pFile) {
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(File pFile) {
                    notifyDataSetChanged();
                }
            }, new Handler()));

    }

    public List<PhotoInstance> getElements() {
        return elements;
    }

    @Override
    public int getCount() {
        // One more than the photo count, because the last position is the add button: three photos
        // give a count of 4, with position 3 as the button.
        return elements.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not a PhotoInstance; the photo at a position is reached
        // through getElements.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if(view == null){
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.photo_list_item, viewGroup, false);
        }

        ImageView photoImageView = (ImageView)view.findViewById(R.id.photo_list_item_image);
        ProgressWheel photoUploadProgress = (ProgressWheel)view.findViewById(R.id.photo_upload_progress);
        ImageView photoAddButton = (ImageView)view.findViewById(R.id.photo_item_add_button);

        // Each branch sets the visibility of all three views, because a recycled view may arrive
        // set up for the other kind of cell.
        if(i == elements.size()){
            photoAddButton.setVisibility(View.VISIBLE);
            photoUploadProgress.setVisibility(View.GONE);
            photoImageView.setVisibility(View.GONE);

            photoAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    triggerPhoto();
                }
            });
        }else{
            photoAddButton.setVisibility(View.GONE);
            photoUploadProgress.setVisibility(View.VISIBLE);
            photoImageView.setVisibility(View.VISIBLE);

            final PhotoInstance createdPhoto = elements.get(i);
            App.get().getImageInternalFetcher().loadImage(Uri.fromFile(createdPhoto.getFile()), photoImageView);
            UploadTask.Status status = createdPhoto.getUploadTask().getStatus();

            // WAITING shows an empty wheel, UPLOADING shows the task's current progress, and
            // SUCCESS or FAILED hide the wheel.
            if (status == UploadTask.Status.WAITING) {
                photoUploadProgress.setProgress(0);
            } else if (status == UploadTask.Status.UPLOADING) {
                photoUploadProgress.setProgress(createdPhoto.getUploadTask().getProgress());
            } else if (status == UploadTask.Status.SUCCESS) {
                photoUploadProgress.setVisibility(View.GONE);
            } else if (status == UploadTask.Status.FAILED) {
                photoUploadProgress.setVisibility(View.GONE);
            }

            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    triggerPhotoSelected(createdPhoto);
                }
            });

        }
        return view;
    }

    /**
     * The loop runs over a snapshot of the copy-on-write list, so removing a cleared reference
     * inside it neither throws nor skips the remaining listeners.
     */
    private void triggerPhoto(){
        for(WeakReference<PhotoListAdapterListener> listener : listeners){
            final PhotoListAdapterListener photoListAdapterListener = listener.get();
            if(photoListAdapterListener != null){
                photoListAdapterListener.onAddPhoto();
            }else{
                listeners.remove(listener);
            }
        }
    }

    private void triggerPhotoSelected(final PhotoInstance pPhotoInstance){
        for(WeakReference<PhotoListAdapterListener> listener : listeners){
            final PhotoListAdapterListener photoListAdapterListener = listener.get();
            if(photoListAdapterListener != null){
                photoListAdapterListener.onPhotoSelected(pPhotoInstance);
            }else{
                listeners.remove(listener);
            }
        }
    }

    /**
     * Cleared references are dropped first. There is no duplicate check, so a listener registered
     * twice receives each event twice.
     */
    public void addListener(PhotoListAdapterListener listener){
        for(WeakReference<PhotoListAdapterListener> l : listeners){
            if(l.get() == null){
                listeners.remove(l);
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void deletePhotoInstance(PhotoInstance pPhotoInstance) {
        // Only a photo that is present causes a removal and a redraw; matching uses equals and
        // removes the first match.
        if(elements.contains(pPhotoInstance)){
            elements.remove(pPhotoInstance);
            notifyDataSetChanged();
        }
    }


    public boolean contains(File pFile) {
      for(PhotoInstance photoInstance : elements){
          if(photoInstance.getFile().equals(pFile)){
              return true;
          }
      }
        return false;

    }

    public void clear() {
        elements.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the first photo whose file path equals the image URI's path, or -1
     * when none matches. That position is also the photo's grid cell index.
     */
    public int indexOf(GalleryAdapter.GalleryImage pImage){
        int i =0;
        for(PhotoInstance photoInstance : elements){
            if(photoInstance.getFile().getPath().equals(pImage.getUri().getPath())){
                return i;
            }
            i++;
        }
        return -1;
    }
}
