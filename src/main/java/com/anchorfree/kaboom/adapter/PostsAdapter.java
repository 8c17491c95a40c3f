/*
 * Shows the user's posts newest first, one recycled row per post, with its author or readers, view
 * status, unread state and creation day. Posts come from Kaboom.getPosts. loadAdapter reports
 * start, result and failure to the single PostsLoaderListener through the shared postsCallback.
 * reloadAdapterWithUnread refreshes quietly and is skipped while the loading flag shows a request
 * is running. Both paths replace the whole list, sort it again, redraw and report the new count.
 */
package com.anchorfree.kaboom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.request.PostsRequest;
import com.anchorfree.kaboom.core.pojo.response.PostsResponse;
import com.anchorfree.kaboom.util.KaboomUtils;
import com.anchorfree.kaboom.view.AvatarSetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostsAdapter extends BaseAdapter {
    private static final Logger logger = LoggerFactory.getLogger(PostsAdapter.class);
    private Context context;
    private List<PostItem> postItems = new ArrayList<>();
    /**
     * Set before every request and cleared in each success and failure handler. Only
     * reloadAdapterWithUnread checks it, so loadAdapter can start while another request is
     * running.
     */
    private boolean loading = false;
    private PostsLoaderListener listener = null;

    private Callback<PostsResponse> postsCallback = new Callback<PostsResponse>() {
        @Override
        public void success(PostsResponse postsResponse, Response response) {
            // The list is cleared and refilled rather than merged, so posts missing from the
            // response disappear.
            postItems.clear();
            postItems.addAll(postsResponse.getPosts());
            sortPostsByDate();
            if (listener != null) {
                listener.onPostsLoaded(postItems.size());
            }
            notifyDataSetChanged();
            loading = false;
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure the previous posts are kept; the redraw recomputes their rows, including
            // the remaining time.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLoadFailed();
            }
            loading = false;
        }
    };

    public PostsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return postItems.size();
    }

    @Override
    public Object getItem(int i) {
        return postItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        View newView = view;

        if (newView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.view_post_item, parent, false);

            // A new row stores its holder as the tag; a recycled row already carries one, which is
            // read back below.
            viewHolder = new ViewHolder(newView);
            newView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) newView.getTag();
        PostItem post = (PostItem) getItem(i);

        viewHolder.name.setText(post.getAuthor().getName());
        viewHolder.avatar.setPostItem(post);

        // Show readers for my posts
        if (KaboomUtils.postIsMine(post) && post.getReaders().size() > 0) {
            String readersName = KaboomUtils.getUsernames(context, post.getReaders());
            viewHolder.name.setText(readersName);
        }

        // Hide timer
        if (post.getExpireTime() == 0 && post.getViewCount() == 0) {
            viewHolder.timer.setVisibility(View.GONE);
            viewHolder.status.setText(R.string.post_not_viewed);
        }

        // Show timer
        if (post.getExpireTime() > 0) {
            viewHolder.timer.setVisibility(View.VISIBLE);
            String textTime = context.getString(R.string.post_not_viewed);
            if (post.getOpenTime() != 0)
                textTime = KaboomUtils.getTimeRemainingMajor(context, post.getExpireTime() - Kaboom.currentTimeMillis());
            viewHolder.status.setText(context.getString(R.string.post_viewed_time, textTime));

          } else { // Hide timer
            viewHolder.timer.setVisibility(View.GONE);

            String textCount;
            // Without an expire time, a viewed post shows its remaining and allowed view counts,
            // and an unviewed one shows the not-viewed text.
            if (post.getViewCount() > 0) {
                textCount = context.getString(R.string.post_viewed_count, post.getViewRemaining(), post.getViewLimit());
            } else {
                textCount = context.getString(R.string.post_not_viewed);
            }
            viewHolder.status.setText(textCount);
        }

        // Show unread item badge
        viewHolder.unreadBadge.setVisibility(post.isRead() ? View.GONE : View.VISIBLE);

        // Gives a relative day plus a time of day, and switches to an absolute date past two days.
        // Splitting at commas and keeping the first piece drops the time, so "Yesterday, 10:15 AM"
        // shows "Yesterday".
        CharSequence timeString = DateUtils.getRelativeDateTimeString(context, post.getCreateTime(), DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0);
        String[] timestamp = TextUtils.split(timeString.toString(), ",");
        viewHolder.timestamp.setText(timestamp[0]);

        return newView;
    }

    public void setListener(PostsLoaderListener listener) {
        this.listener = listener;
    }

    // Reload posts
    public void loadAdapter() {
        // Unlike reloadAdapterWithUnread, this does not check the loading flag, and it reports
        // start, result and failure to the listener.
        if (listener != null) listener.onLoadStarted();
        loading = true;
        Kaboom.getInstance().getPosts(PostsRequest.ALL, false, postsCallback);
    }

    // Reload posts quietly, unless a load is already running
    public void reloadAdapterWithUnread() {
        if (!loading) {
            loading = true;
            // Failure only clears the flag: the listener is not told and the current posts stay.
            Kaboom.getInstance().getPosts(PostsRequest.ALL, false, new Callback<PostsResponse>() {
                @Override
                public void success(PostsResponse postsResponse, Response response) {
                    updatePosts(postsResponse.getPosts());
                    loading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    loading = false;
                }
            });
        }
    }

    // Replace current posts with the new list
    private void updatePosts(List<PostItem> newItems) {
        postItems.clear();
        postItems.addAll(newItems);
        sortPostsByDate();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onPostsLoaded(postItems.size());
        }
    }

    // Sort by date descending
    private void sortPostsByDate() {
        Collections.sort(postItems, new Comparator<PostItem>() {
            public int compare(PostItem a, PostItem b) {
                // Comparing b to a reverses the order, so with times 100 and 200 the post at 200
                // comes first.
                return Long.valueOf(b.getCreateTime()).compareTo(a.getCreateTime());
            }
        });
    }

    /**
     * The index is a list position, the same value getItemId returns; an index out of range makes
     * List.remove throw.
     */
    public void removePostItem(int index) {
        postItems.remove(index);
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills these fields from the annotated view ids when a holder is built for a
     * new row.
     */
    static class ViewHolder {
        @Bind(R.id.avatar_set_view) public AvatarSetView avatar;
        @Bind(R.id.name) public TextView name;
        @Bind(R.id.status) public TextView status;
        @Bind(R.id.timestamp) public TextView timestamp;
        @Bind(R.id.timer) public View timer;
        @Bind(R.id.unread_badge) public View unreadBadge;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
