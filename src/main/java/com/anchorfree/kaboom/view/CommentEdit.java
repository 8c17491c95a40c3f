/*
 * A text box with a send button. A click trims the text and passes it to a listener held by a weak
 * reference, then empties the box. Because the reference is weak, whatever passes the listener to
 * setListener must keep it strongly reachable elsewhere, or sends are dropped once it is
 * collected.
 */
package com.anchorfree.kaboom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.R;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentEdit extends FrameLayout {

    private static final Logger logger = LoggerFactory.getLogger(CommentEdit.class);

    @Bind(R.id.text_edit) protected EditText editText;
    @Bind(R.id.send_button) protected ImageView sendButton;

    private WeakReference<CommentEditListener> listener;

    public CommentEdit(Context context) {
        super(context);
        initView();
    }

    public CommentEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommentEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_comment_edit, this);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.send_button)
    protected void onSendButtonClick() {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            logger.debug("Text is empty, omitting send");
        } else if (listener == null) {
            logger.debug("CommentEditListener is not set, omitting send");
        } else {
            CommentEditListener editListener = listener.get();
            if (editListener == null) {
                logger.debug("CommentEditListener weak reference is expired, omitting call");
            } else {
                editListener.onCommentEntered(text);
                // The box is emptied only after the listener has received the text.
                editText.setText("");
            }
        }
    }

    public void setListener(CommentEditListener listener) {
        // Passing null still creates a reference, so later clicks take the expired-reference
        // branch rather than the not-set one.
        this.listener = new WeakReference<>(listener);
    }
}
