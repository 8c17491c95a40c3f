/*
 * Connects the fragment's annotated view fields to the views of its inflated layout, and clears
 * them again. bind looks up each id in source through the Finder and casts the view to the field's
 * declared type. Every lookup goes through findRequiredView, so a layout that lacks any of these
 * ids throws instead of leaving a field null. unbind sets the same sixteen fields back to null so
 * the fragment stops holding its views.
 */
package com.anchorfree.kaboom.fragment;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.view.CommentEdit;
import com.anchorfree.kaboom.view.ExpandableHeightListView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * T may be KaboomViewFragment or any subclass of it, so one binder serves every fragment that
 * inherits these fields.
 */
public class KaboomViewFragment$$ViewBinder<T extends KaboomViewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root that the Finder searches. Each quoted field description goes only into the
   * error message when the id is missing or the cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.name, "field 'profileName'");
    target.profileName = finder.castView(view, R.id.name, "field 'profileName'");
    view = finder.findRequiredView(source, R.id.status, "field 'statusView'");
    target.statusView = finder.castView(view, R.id.status, "field 'statusView'");
    view = finder.findRequiredView(source, R.id.timer, "field 'timerView'");
    target.timerView = finder.castView(view, R.id.timer, "field 'timerView'");
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.one_photo_layout, "field 'singleImageLayout'");
    target.singleImageLayout = finder.castView(view, R.id.one_photo_layout, "field 'singleImageLayout'");
    view = finder.findRequiredView(source, R.id.many_photo_layout, "field 'imageArrayLayout'");
    target.imageArrayLayout = finder.castView(view, R.id.many_photo_layout, "field 'imageArrayLayout'");
    view = finder.findRequiredView(source, R.id.many_photo_scroll, "field 'imageArrayScroll'");
    // imageArrayScroll and commentsLayout are declared as plain View, so the found view is
    // assigned directly and needs no castView.
    target.imageArrayScroll = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progress, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.no_posts_placeholder, "field 'placeholderView'");
    target.placeholderView = finder.castView(view, R.id.no_posts_placeholder, "field 'placeholderView'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_layout, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.comment_edit, "field 'commentEdit'");
    target.commentEdit = finder.castView(view, R.id.comment_edit, "field 'commentEdit'");
    view = finder.findRequiredView(source, R.id.comments_layout, "field 'commentsLayout'");
    target.commentsLayout = view;
    view = finder.findRequiredView(source, R.id.comments_list, "field 'commentsList'");
    target.commentsList = finder.castView(view, R.id.comments_list, "field 'commentsList'");
    view = finder.findRequiredView(source, R.id.comments_count, "field 'commentsCountLabel'");
    target.commentsCountLabel = finder.castView(view, R.id.comments_count, "field 'commentsCountLabel'");
    view = finder.findRequiredView(source, R.id.status_wrapper, "field 'statusWrapper'");
    target.statusWrapper = finder.castView(view, R.id.status_wrapper, "field 'statusWrapper'");
  }

  /**
   * Must cover exactly the fields that bind fills, in any order; a field left out here would keep
   * its view reachable after unbinding.
   */
  @Override public void unbind(T target) {
    target.avatarView = null;
    target.profileName = null;
    target.statusView = null;
    target.timerView = null;
    target.textView = null;
    target.singleImageLayout = null;
    target.imageArrayLayout = null;
    target.imageArrayScroll = null;
    target.progressWheel = null;
    target.placeholderView = null;
    target.rootView = null;
    target.commentEdit = null;
    target.commentsLayout = null;
    target.commentsList = null;
    target.commentsCountLabel = null;
    target.statusWrapper = null;
  }
}
