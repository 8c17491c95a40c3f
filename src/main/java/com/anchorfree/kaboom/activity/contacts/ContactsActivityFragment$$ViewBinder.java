/*
 * Connects the views of the inflated contacts fragment layout to the matching fields of
 * ContactsActivityFragment, and clears them again. bind looks up each of the six ids with
 * findRequiredView, which fails with the quoted field name when the layout lacks that id. It then
 * casts the view to the field's type. placeholder is stored as a plain View with no cast. unbind
 * sets every field back to null, so the fragment keeps no references to views after its layout is
 * gone.
 */
package com.anchorfree.kaboom.activity.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ContactsActivityFragment$$ViewBinder<T extends com.anchorfree.kaboom.activity.contacts.ContactsActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
    target.placeholder = view;
    view = finder.findRequiredView(source, R.id.placeholder_title, "field 'placeholderTitle'");
    target.placeholderTitle = finder.<TextView>castView(view, R.id.placeholder_title, "field 'placeholderTitle'");
    view = finder.findRequiredView(source, R.id.placeholder_desc, "field 'placeholderDesc'");
    target.placeholderDesc = finder.<TextView>castView(view, R.id.placeholder_desc, "field 'placeholderDesc'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressWheel'");
    target.progressWheel = finder.<ProgressWheel>castView(view, R.id.progress, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'contactsRecycler'");
    target.contactsRecycler = finder.<RecyclerView>castView(view, R.id.recyclerView, "field 'contactsRecycler'");
    view = finder.findRequiredView(source, R.id.fast_scroller, "field 'viewFastScroller'");
    target.viewFastScroller = finder.<com.quavoza.RecyclerViewFastScroller>castView(view, R.id.fast_scroller, "field 'viewFastScroller'");
  }

  /**
   * Clears exactly the fields that bind assigns; a field added to bind needs its matching null
   * here.
   */
  @Override public void unbind(T target) {
    target.placeholder = null;
    target.placeholderTitle = null;
    target.placeholderDesc = null;
    target.progressWheel = null;
    target.contactsRecycler = null;
    target.viewFastScroller = null;
  }
}
