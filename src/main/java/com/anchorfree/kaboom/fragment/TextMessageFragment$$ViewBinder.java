/*
 * Connects a TextMessageFragment to its layout. bind finds the timer text, toolbar and message
 * field in the source, fills the two view fields, and sends timer clicks to onTimerClick and
 * message-field focus changes to onFocusChanged. unbind clears the fields.
 */
package com.anchorfree.kaboom.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

public class TextMessageFragment$$ViewBinder<T extends TextMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method it serves, for the error reported when the
    // view is absent.
    view = finder.findRequiredView(source, R.id.timer_text, "field 'timerText' and method 'onTimerClick'");
    target.timerText = finder.castView(view, R.id.timer_text, "field 'timerText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTimerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.text_message_field, "method 'onFocusChanged'");
    ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
        View p0,
        boolean p1
      ) {
        target.onFocusChanged(p0, p1);
      }
    });
  }

  /**
   * Only the two fields are cleared here; the listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.timerText = null;
    target.toolbar = null;
  }
}
