/*
 * Binds a friend row holder's avatar image and name text to the views with ids avatar and name in
 * the given source, failing if either is missing or of another type. Unbind clears both fields.
 */
package com.anchorfree.kaboom.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

public class FriendsAdapter$ViewHolder$$ViewBinder<T extends FriendsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.<ImageView>castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.<TextView>castView(view, R.id.name, "field 'name'");
  }

  @Override
  public void unbind(T target) {
    // Clears both view references so the holder no longer keeps the row's views.
    target.avatar = null;
    target.name = null;
  }
}
