/*
 * Wires GalleryFoldersFragment's views after inflation: stores the album list in mListView and
 * sends clicks on the albums holder to onDismiss through a debouncing listener that ignores a
 * click arriving right after another. Unbinding clears only the list reference.
 */
package com.anchorfree.kaboom.fragment.gallery;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

public class GalleryFoldersFragment$$ViewBinder<T extends com.anchorfree.kaboom.fragment.gallery.GalleryFoldersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks this id, findRequiredView throws; the description string only labels
    // that error.
    view = finder.findRequiredView(source, R.id.albums, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.albums, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.albums_holder, "method 'onDismiss'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onDismiss();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
