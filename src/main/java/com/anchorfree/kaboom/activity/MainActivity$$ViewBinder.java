/*
 * Finds the view-pager, left-drawer and navigation-drawer views in the source by id, casts each
 * one to its field's type, and stores them in the three matching MainActivity fields. unbind
 * clears those same fields.
 */
package com.anchorfree.kaboom.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

public class MainActivity$$ViewBinder<T extends com.anchorfree.kaboom.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the label used in the error that is raised when a required view is
    // missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'menuListView'");
    target.menuListView = finder.castView(view, R.id.left_drawer, "field 'menuListView'");
    view = finder.findRequiredView(source, R.id.navigation_drawer, "field 'navigationDrawer'");
    target.navigationDrawer = finder.castView(view, R.id.navigation_drawer, "field 'navigationDrawer'");
  }

  /**
   * Dropping the references stops the activity from holding the views. The fields stay null until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.menuListView = null;
    target.navigationDrawer = null;
  }
}
