/*
 * ButterKnife binder that binds the share grid by id to ShareDialogView's gridView field, failing
 * if it is absent. unbind clears that field.
 */
package com.anchorfree.kaboom.view;

import android.view.View;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

public class ShareDialogView$$ViewBinder<T extends ShareDialogView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_grid, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.share_grid, "field 'gridView'");
  }

  @Override public void unbind(T target) {
    target.gridView = null;
  }
}
