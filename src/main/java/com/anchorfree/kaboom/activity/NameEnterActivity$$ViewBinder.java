/*
 * Connects NameEnterActivity's annotated fields and click handlers to views found in the given
 * source, and clears those fields again on unbind.
 */
package com.anchorfree.kaboom.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

public class NameEnterActivity$$ViewBinder<T extends com.anchorfree.kaboom.activity.NameEnterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the view is missing; the description string names the field and
    // the method for that error.
    view = finder.findRequiredView(source, R.id.confirm, "field 'mConfirm' and method 'onConfirm'");
    target.mConfirm = view;
    // The listener is debounced, so several fast taps do not each call onConfirm.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_name, "field 'nameEdit'");
    target.nameEdit = finder.castView(view, R.id.edit_name, "field 'nameEdit'");
    view = finder.findRequiredView(source, R.id.root, "field 'rootView' and method 'onLayoutClick'");
    target.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLayoutClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners set in bind stay on the views.
    target.mConfirm = null;
    target.nameEdit = null;
    target.rootView = null;
  }
}
