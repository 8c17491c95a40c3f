/*
 * Pages through a list of photos, giving each page a zoomable image view into which Picasso loads
 * the photo scaled to fill the screen width. The page at the selected position first shows a
 * bitmap made from the preview, then swaps in the loaded image. That loaded image also becomes the
 * preview for any later rebuild of the page. Pending Picasso targets are kept in a map keyed by
 * item until their load finishes or their page is destroyed.
 */
package com.anchorfree.kaboom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.anchorfree.kaboom.core.pojo.PhotoItem;
import com.anchorfree.kaboom.view.transform.AspectFillWidthTransformation;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<PhotoItem> photoItemList;
    private int selected;
    private Context context;
    /**
     * Picasso keeps only a weak reference to a Target, so this map holds each one strongly until
     * its load completes; otherwise a pending target could be collected and its image never set.
     */
    private Map<PhotoItem, Target> targets = new ConcurrentHashMap<>();
    private Transformation transformation;
    private Bitmap previewBitmap;

    public PhotoPagerAdapter(List<PhotoItem> photoItemList, Bitmap previewBitmap, int selected, Activity context) {
        this.photoItemList = photoItemList;
        this.previewBitmap = previewBitmap;
        this.selected = selected;
        this.context = context;

        Display display = context.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        // The screen width, in pixels from Display.getSize, is measured once here and reused for
        // every page's transformation.
        transformation = new AspectFillWidthTransformation(outSize.x);
    }

    @Override
    public int getCount() {
        return photoItemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(context);

        if (selected == position) {
            imageView.setImage(ImageSource.bitmap(Bitmap.createBitmap(previewBitmap)));
        }

        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImage(ImageSource.bitmap(bitmap));
                // Removing the entry releases the target once its load has delivered; a failed
                // load leaves the entry in place until destroyItem.
                targets.remove(photoItemList.get(position));
                if (selected == position) {
                    previewBitmap = bitmap;
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };


        targets.put(photoItemList.get(position), target);

        Picasso.with(context).load(photoItemList.get(position).getPath()).transform(transformation).into(target);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Drops a target that is still pending when its page leaves the pager.
        if(targets.containsKey(photoItemList.get(position))){
            targets.remove(photoItemList.get(position));
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
