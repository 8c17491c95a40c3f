/*
 * Binds PhotoViewActivity's back button, whose debounced click calls onBackButton, and its view
 * pager, both found by id. Unbind clears both fields.
 */
package com.anchorfree.kaboom.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

public class PhotoViewActivity$$ViewBinder<T extends com.anchorfree.kaboom.activity.PhotoViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackButton'");
    target.backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButton(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    // castView returns the found view typed as the ViewPager field. The description string is the
    // same kind of label findRequiredView uses.
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    target.backButton = null;
    target.viewPager = null;
  }
}
