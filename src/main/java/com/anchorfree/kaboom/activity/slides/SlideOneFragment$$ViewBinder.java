/*
 * Binds SlideOneFragment's image switcher field to the view with id timer_image found in the given
 * source, failing if the view is missing or has the wrong type, and clears that field again on
 * unbind.
 */
package com.anchorfree.kaboom.activity.slides;

import android.view.View;
import android.widget.ImageSwitcher;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

public class SlideOneFragment$$ViewBinder<T extends SlideOneFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timer_image, "field 'mImageSwitcher'");
    target.mImageSwitcher = finder.<ImageSwitcher>castView(view, R.id.timer_image, "field 'mImageSwitcher'");
  }

  @Override
  public void unbind(T target) {
    // Drops the reference so the fragment no longer holds the switcher once its views are torn
    // down.
    target.mImageSwitcher = null;
  }
}
