/*
 * ButterKnife binder for CommentEdit. It binds the text field and the send button by id, then
 * attaches a DebouncingOnClickListener that calls onSendButtonClick on the target. That listener
 * drops clicks arriving in quick succession. unbind clears both fields.
 */
package com.anchorfree.kaboom.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anchorfree.kaboom.R;

public class CommentEdit$$ViewBinder<T extends CommentEdit> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_edit, "field 'editText'");
    target.editText = finder.castView(view, R.id.text_edit, "field 'editText'");
    view = finder.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendButtonClick'");
    target.sendButton = finder.castView(view, R.id.send_button, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendButtonClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.editText = null;
    target.sendButton = null;
  }
}
