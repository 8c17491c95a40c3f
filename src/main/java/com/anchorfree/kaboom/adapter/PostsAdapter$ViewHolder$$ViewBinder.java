/*
 * Connects a PostsAdapter.ViewHolder to its item layout. bind looks up six views by id through the
 * finder, using findRequiredView for each one. It casts the avatar to AvatarSetView and the name,
 * status and timestamp views to TextView, while the timer and the unread badge stay plain views.
 * unbind sets every one of those six fields back to null, so the holder no longer refers to the
 * layout's views.
 */
package com.anchorfree.kaboom.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.view.AvatarSetView;

public class PostsAdapter$ViewHolder$$ViewBinder<T extends com.anchorfree.kaboom.adapter.PostsAdapter.ViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.avatar_set_view, "field 'avatar'");
    target.avatar = (AvatarSetView) finder.castView(view, R.id.avatar_set_view, "field 'avatar'");
    view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = (View) finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = (TextView) finder.castView(view, R.id.status, "field 'status'");
    view = (View) finder.findRequiredView(source, R.id.timestamp, "field 'timestamp'");
    target.timestamp = (TextView) finder.castView(view, R.id.timestamp, "field 'timestamp'");
    view = (View) finder.findRequiredView(source, R.id.timer, "field 'timer'");
    target.timer = view;
    view = (View) finder.findRequiredView(source, R.id.unread_badge, "field 'unreadBadge'");
    target.unreadBadge = view;
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.name = null;
    target.status = null;
    target.timestamp = null;
    target.timer = null;
    target.unreadBadge = null;
  }
}
