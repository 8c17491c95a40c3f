/*
 * Connects the views of a friend row to the fields of ContactsViewHolder and clears them in
 * unbind. avatar, name and mChecked are required, so a row layout without one of those ids makes
 * bind fail with the quoted field name.
 */
package com.anchorfree.kaboom.activity.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

public class ContactsViewHolder$$ViewBinder<T extends com.anchorfree.kaboom.activity.contacts.ContactsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.<ImageView>castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.<TextView>castView(view, R.id.name, "field 'name'");
    // Looked up as optional, so a row layout without a section title is accepted and sectionName
    // stays null; ContactsViewHolder.bind checks for that.
    view = finder.findOptionalView(source, R.id.section_title, null);
    target.sectionName = finder.<TextView>castView(view, R.id.section_title, "field 'sectionName'");
    view = finder.findRequiredView(source, R.id.checked, "field 'mChecked'");
    target.mChecked = view;
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.name = null;
    target.sectionName = null;
    target.mChecked = null;
  }
}
