/*
 * Connects a CameraFragment to its inflated layout. bind looks up each required view by id in
 * source through the Finder, stores it in the matching fragment field, and attaches debounced
 * click listeners that forward to the fragment's handler methods. unbind clears the stored view
 * fields so the fragment no longer holds views that were torn down.
 */
package com.anchorfree.kaboom.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

// Generated code from Butter Knife. Do not modify!
public class CameraFragment$$ViewBinder<T extends CameraFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.goto_message_button, "field 'messageButton' and method 'gotoMessageButton'");
    target.messageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoMessageButton();
      }
    });
    view = finder.findRequiredView(source, R.id.goto_gallery_button, "field 'gotoGalleryButton' and method 'gotoGallery'");
    // castView is used where the field type is narrower than View; messageButton and unreadBadge
    // are plain View fields, so the found view is stored directly.
    target.gotoGalleryButton = finder.castView(view, R.id.goto_gallery_button, "field 'gotoGalleryButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoGallery();
      }
    });
    view = finder.findRequiredView(source, R.id.unread_badge, "field 'unreadBadge'");
    target.unreadBadge = view;
    view = finder.findRequiredView(source, R.id.camera_preview, "field 'previewFrame'");
    target.previewFrame = finder.castView(view, R.id.camera_preview, "field 'previewFrame'");
    view = finder.findRequiredView(source, R.id.permission_layout, "field 'permissionLayout'");
    target.permissionLayout = finder.castView(view, R.id.permission_layout, "field 'permissionLayout'");
    // The request_permission view only gets a click handler and is kept in no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.request_permission, "method 'requestPermission'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.requestPermission(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.messageButton = null;
    target.gotoGalleryButton = null;
    target.unreadBadge = null;
    target.previewFrame = null;
    target.permissionLayout = null;
  }
}
