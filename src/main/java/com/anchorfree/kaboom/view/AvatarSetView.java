/*
 * FrameLayout that shows either one large avatar or a grid of up to four small ones for a list of
 * users. Each constructor inflates the layout into this view and binds the fields. setPostItem
 * chooses which users to show and hands them to setUsers, which stores them and calls updateView.
 * updateView decides which slots are visible and filled, and loadAvatar puts each image into its
 * slot.
 */
package com.anchorfree.kaboom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.User;
import com.anchorfree.kaboom.util.KaboomUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class AvatarSetView extends FrameLayout {
    @Bind(R.id.avatar) protected CircleImageView avatar;
    @Bind(R.id.avatar_1) protected CircleImageView avatar1;
    @Bind(R.id.avatar_2) protected CircleImageView avatar2;
    @Bind(R.id.avatar_3) protected CircleImageView avatar3;
    @Bind(R.id.avatar_4) protected CircleImageView avatar4;
    @Bind(R.id.avatar_set) protected LinearLayout avatarGrid;

    private List<User> users;

    public AvatarSetView(Context context) {
        super(context);
        init();
    }

    public AvatarSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * inflate attaches the layout as children of this view, so ButterKnife.bind(this) can then
     * find the ids among them.
     */
    private void init() {
        inflate(getContext(), R.layout.view_avatar_set, this);
        ButterKnife.bind(this);
    }

    /**
     * For the viewer's own post with at least one reader, the readers are shown. Otherwise only
     * the author is shown. For example, an own post with three readers gives a three-avatar grid,
     * while someone else's post gives the single large avatar.
     */
    public void setPostItem(PostItem postItem) {
        if (KaboomUtils.postIsMine(postItem)) {
            if (postItem.getReaders().size() > 0) {
                setUsers(postItem.getReaders());
            } else {
                setUsers(Collections.singletonList(postItem.getAuthor()));
            }
        } else {
            setUsers(Collections.singletonList(postItem.getAuthor()));
        }
    }

    public void setUsers(List<User> users) {
        this.users = users;
        updateView();
    }

    /**
     * With an empty list both the large avatar and the grid are GONE and no image is loaded.
     */
    private void updateView() {
        avatar.setVisibility(users.size() == 1 ? VISIBLE : GONE);
        avatarGrid.setVisibility(users.size() > 1 ? VISIBLE : GONE);

        if (users.size() == 1) {
            loadAvatar(users.get(0).getAvatar(), avatar);
        } else if (users.size() == 2) {
            // Two users fill avatar1 and avatar4, leaving avatar2 and avatar3 with whatever they
            // showed before.
            loadAvatar(users.get(0).getAvatar(), avatar1);
            loadAvatar(users.get(1).getAvatar(), avatar4);
        }  else if (users.size() > 2) {
            loadAvatar(users.get(0).getAvatar(), avatar1);
            loadAvatar(users.get(1).getAvatar(), avatar2);
            loadAvatar(users.get(2).getAvatar(), avatar3);
            // With three users, avatar4 keeps its previous image. With more than four, the first
            // four are shown.
            if (users.size() >= 4) {
                loadAvatar(users.get(3).getAvatar(), avatar4);
            }
        }
    }

    /**
     * URLs containing the placeholder path show the bundled userpic drawable without a network
     * load. Any other URL is loaded by Picasso, which shows userpic while loading.
     */
    private void loadAvatar(String url, ImageView imageView) {
        if (url.contains("/placeholder_avatar"))
            imageView.setImageResource(R.drawable.userpic);
        else
            Picasso.with(getContext()).load(url).placeholder(R.drawable.userpic).into(imageView);
    }
}
