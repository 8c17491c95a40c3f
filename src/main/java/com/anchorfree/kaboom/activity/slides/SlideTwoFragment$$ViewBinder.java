/*
 * Wires SlideTwoFragment's click handler to the view with id btn_start in the given source. The
 * view must exist, and clicks go through ButterKnife's debouncing listener before reaching
 * onStart.
 */
package com.anchorfree.kaboom.activity.slides;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

public class SlideTwoFragment$$ViewBinder<T extends SlideTwoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_start, "method 'onStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStart(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
