/*
 * ButterKnife binder for AvatarSetView. It looks up six child views by id inside source and
 * assigns each to the matching field on the target. findRequiredView fails with the quoted field
 * description if an id is absent, and castView casts the found view to the field's type. unbind
 * clears the same six fields.
 */
package com.anchorfree.kaboom.view;

import android.view.View;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

public class AvatarSetView$$ViewBinder<T extends AvatarSetView> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for each lookup. Each find is followed at once by the cast and
   * assignment for that id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.avatar_1, "field 'avatar1'");
    target.avatar1 = finder.castView(view, R.id.avatar_1, "field 'avatar1'");
    view = finder.findRequiredView(source, R.id.avatar_2, "field 'avatar2'");
    target.avatar2 = finder.castView(view, R.id.avatar_2, "field 'avatar2'");
    view = finder.findRequiredView(source, R.id.avatar_3, "field 'avatar3'");
    target.avatar3 = finder.castView(view, R.id.avatar_3, "field 'avatar3'");
    view = finder.findRequiredView(source, R.id.avatar_4, "field 'avatar4'");
    target.avatar4 = finder.castView(view, R.id.avatar_4, "field 'avatar4'");
    view = finder.findRequiredView(source, R.id.avatar_set, "field 'avatarGrid'");
    target.avatarGrid = finder.castView(view, R.id.avatar_set, "field 'avatarGrid'");
  }

  @Override public void unbind(T target) {
    // Nulling every bound field drops the target's references to the inflated child views.
    target.avatar = null;
    target.avatar1 = null;
    target.avatar2 = null;
    target.avatar3 = null;
    target.avatar4 = null;
    target.avatarGrid = null;
  }
}
