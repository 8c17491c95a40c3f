package com.anchorfree.kaboom.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.pojo.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a post's comments: the author's name over the text.
 */
public class CommentsAdapter extends BaseAdapter {

    private final Activity activity;
    private List<Comment> commentList = new ArrayList<>();

    public CommentsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Comment getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_comment, parent, false);
        }
        Comment comment = getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(comment.getAuthor().getName());
        ((TextView) view.findViewById(R.id.text)).setText(comment.getText());
        return view;
    }
}
