/*
 * Wires the views of the PhotoPreviewFragment layout into the fragment's fields and click
 * handlers, and releases those field references again. bind looks up each required view by id in
 * source and stores it in a field, cast where the field has a narrower type. It also attaches
 * debouncing click listeners that call the fragment's handler methods. unbind nulls the same six
 * fields that bind set.
 */
package com.anchorfree.kaboom.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

public class PhotoPreviewFragment$$ViewBinder<T extends PhotoPreviewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent, and the description string names the field or
   * method that needed it. The single view variable can be reused because each listener captures
   * target, not view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clear_button, "field 'clearButton' and method 'clearMessage'");
    target.clearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.caption_button, "field 'captionButton' and method 'onCaptionClick'");
    // castView checks the found view against the field's TextView type before it is assigned.
    target.captionButton = finder.castView(view, R.id.caption_button, "field 'captionButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptionClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.phantom, "field 'phantomView' and method 'onPhantomClick'");
    target.phantomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhantomClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.focus_thief, "field 'thief'");
    target.thief = view;
    view = finder.findRequiredView(source, R.id.photo_chooser, "field 'photoChooser'");
    target.photoChooser = view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    // The gallery and camera buttons get only a listener and no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.choose_gallery_button, "method 'onChooseFromGallery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseFromGallery(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.take_photo_button, "method 'onTakePhotoButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTakePhotoButton(p0);
      }
    });
  }

  /**
   * Clears exactly the fields that bind assigned; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.clearButton = null;
    target.captionButton = null;
    target.phantomView = null;
    target.thief = null;
    target.photoChooser = null;
    target.viewPager = null;
  }
}
