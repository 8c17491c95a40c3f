/*
 * Holds the views of one friend row and fills them for whichever friend the adapter binds. A click
 * on the row posts an EventContactClick to the default EventBus, not a direct callback. Section
 * title visibility depends on whether sections are on and whether the row opens a section. The
 * check mark follows the given ContactSelector.
 */
package com.anchorfree.kaboom.activity.contacts;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class ContactsViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.avatar)
    public
    ImageView avatar;
    @Bind(R.id.name)
    public
    TextView name;
    @Nullable
    @Bind(R.id.section_title)
    public
    TextView sectionName;
    @Bind(R.id.checked)
    View mChecked;
    private final Picasso mPicasso;

    public ContactsViewHolder(Picasso pPicasso, View itemView) {
        super(itemView);

        mPicasso = pPicasso;

        ButterKnife.bind(this, itemView);
    }

    /**
     * pShowSections says whether sections are shown at all (GONE otherwise); pSectionStart marks
     * the first row of a section, other rows keep the header space as INVISIBLE.
     */
    public void bind(final Friend pFriend, ContactSelector pContactSelector, boolean pShowSections, String pSectionHeader, boolean pSectionStart) {

        // The listener is replaced on each bind, so a reused holder posts the friend it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventContactClick(pFriend));
            }
        });

        name.setText(pFriend.getUser().getName());

        // Avatar URLs containing "/placeholder_avatar" are not fetched; the local userpic is shown
        // instead. Picasso also shows userpic while loading and if the load fails.
        if (pFriend.getUser() != null && !pFriend.getUser().getAvatar().contains("/placeholder_avatar")) {
            mPicasso.load(pFriend.getUser().getAvatar())
                    .error(R.drawable.userpic)
                    .placeholder(R.drawable.userpic)
                    .into(avatar);
        } else {
            avatar.setImageResource(R.drawable.userpic);
        }

        if (sectionName != null) {
            // Opacity and text are reset on every bind, since holders are reused for other rows.
            sectionName.setAlpha(1.0f);
            sectionName.setText(pSectionHeader);
            if (pShowSections) {
                sectionName.setVisibility(pSectionStart ? View.VISIBLE : View.INVISIBLE);
            } else {
                sectionName.setVisibility(View.GONE);
            }
        }

        // A null selector shows no check marks at all.
        mChecked.setVisibility(pContactSelector != null && pContactSelector.isSelected(pFriend) ? View.VISIBLE : View.GONE);
    }
}
