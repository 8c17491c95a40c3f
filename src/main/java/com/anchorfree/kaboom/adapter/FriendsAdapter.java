/*
 * Lists the user's friends, each row showing a name and an avatar. loadAdapter asks the Kaboom
 * core for friends and passes this adapter as the request callback, so success replaces the list
 * and refreshes the view, while failure only logs. An optional Listener is told when loading
 * starts, finishes or fails, and rows reuse recycled views through a tagged ViewHolder.
 */
package com.anchorfree.kaboom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.core.pojo.response.FriendsResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendsAdapter extends BaseAdapter implements Callback<FriendsResponse> {


    private static final Logger logger = LoggerFactory.getLogger(FriendsAdapter.class);
    /**
     * Starts empty so getCount is 0 until the first successful load; each success replaces it
     * wholesale.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * Used to get the layout inflater for new rows and as Picasso's context.
     */
    private Context context;
    private Listener listener;


    public FriendsAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay tied to a friend across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A row is inflated and given its holder only when no recycled view is offered; recycled
        // rows already carry a holder in their tag.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.view_friend_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        }
        Friend friend = (Friend)getItem(position);
        ViewHolder viewHolder = (ViewHolder)itemView.getTag();
        // A friend without a user gets an empty name, as the avatar check below allows for.
        viewHolder.name.setText(friend.getUser() != null ? friend.getUser().getName() : "");

        // The downloaded avatar is used only when the friend has a user and the avatar address
        // does not contain the placeholder path; in every other case the bundled userpic is shown,
        // which also overwrites any image left in a recycled row.
        if (friend.getUser() != null && !friend.getUser().getAvatar().contains("/placeholder_avatar")) {
            Picasso.with(context).load(friend.getUser().getAvatar()).into(viewHolder.avatar);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.userpic);
        }

        return itemView;
    }

    /**
     * The listener hears onAdapterLoading only after the request has been issued; the result
     * arrives later through success or failure.
     */
    public void loadAdapter() {
        Kaboom.getInstance().getFriends(this);
        if (listener != null) {
            listener.onAdapterLoading();
        }
    }

    @Override
    public void success(FriendsResponse friendsResponse, Response response) {
        logger.info("Friends loaded.");
        // Takes the response's list object as the new data set, then redraws the rows before
        // telling the listener.
        friends = friendsResponse.getFriends();
        notifyDataSetChanged();

        if (listener != null) {
            listener.onAdapterLoaded();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        logger.error("Error loading friends");
        if (listener != null) {
            listener.onAdapterLoadFailure();
        }
    }

    /**
     * Holds a row's views so getView does not look them up again for every bind.
     */
    public static class ViewHolder {

        @Bind(R.id.name)
        public TextView name;
        @Bind(R.id.avatar)
        public ImageView avatar;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Callbacks for load progress; every call site checks first that a listener has been set.
     */
    public interface Listener {
        void onAdapterLoading();
        void onAdapterLoaded();
        void onAdapterLoadFailure();
    }
}
