/*
 * Feeds a navigation drawer list: position 0 is a profile header with avatar, name and progress
 * spinner, and positions 1 to 4 are labelled menu entries with icons. Two view types keep recycled
 * header and entry views apart. Profile photo, name, progress flag and unread flag live in this
 * adapter, and each setter redraws the list so getView picks up the new value.
 */
package com.anchorfree.kaboom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorfree.kaboom.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
    

    /**
     * Shown in the header when set; the bundled userpic is used while null.
     */
    private Bitmap profilePhotoBitmap;
    private String profileName;
    /**
     * Controls the header's progress view; both flags start false.
     */
    private boolean progress = false;
    private boolean unread = false;
    private List<MenuItem> menuItemList;
    private Activity activity;

    public MainMenuAdapter(Activity activity) {
        this.activity = activity;
        menuItemList = new ArrayList<>();
        // Placeholder for the header row: it has no name or icon, since getView reads neither for
        // position 0.
        menuItemList.add(new MenuItem());
        menuItemList.add(new MenuItem(activity.getString(R.string.nav_kabooms), R.drawable.ic_kabooms));
        menuItemList.add(new MenuItem(activity.getString(R.string.nav_kaboomers), R.drawable.ic_kaboomers));
        menuItemList.add(new MenuItem(activity.getString(R.string.nav_share_app), R.drawable.ic_sharing));
        menuItemList.add(new MenuItem(activity.getString(R.string.nav_rate_app), R.drawable.ic_like));
    }

    @Override
    public int getCount() {
        return menuItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int pPosition) {
        // Type 0 is only the header at position 0, and type 1 is every menu entry.
        return (pPosition == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so recycled views are
        // only handed back to rows of the same layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View v = convertView;
        MenuItem menuItem;
        // A recycled view already has the layout matching this row's type, so only a missing view
        // is inflated.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate((viewType == 0)?R.layout.menu_profile:R.layout.menu_item, null);
        }
        
        menuItem = (MenuItem) getItem(position);
        
        if (viewType == 1) {
            TextView tv = (TextView) v.findViewById(R.id.menu_item_name);
            tv.setText(menuItem.name);

            ImageView iv = (ImageView) v.findViewById(R.id.menu_item_image);
            iv.setImageResource(menuItem.icon);

            View badge = v.findViewById(R.id.unread_badge);
            // The badge belongs only to the entry at position 1, the kabooms item, and is hidden
            // on all other entries.
            if (unread && position == 1) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        } else if (viewType == 0) {
            ImageView avatar = (ImageView) v.findViewById(R.id.menu_profile_image);
            TextView tv = (TextView) v.findViewById(R.id.menu_profile_name);

            if (profilePhotoBitmap != null) {
                avatar.setImageBitmap(profilePhotoBitmap);
            } else {
                avatar.setImageResource(R.drawable.userpic);
            }
            // A null name leaves the text view as it was, so a header shows its layout text or the
            // last name set.
            if (profileName != null) {
                tv.setText(profileName);
            }
            View progressView = v.findViewById(R.id.profile_progress);
            // Set on every bind, so the header always reflects the latest call to setProgress.
            progressView.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
        
        return v;
    }

    /**
     * Each setter stores its value and then calls notifyDataSetChanged, which is what makes the
     * header or badge redraw.
     */
    public void setProfilePhotoBitmap(Bitmap profilePhotoBitmap) {
        this.profilePhotoBitmap = profilePhotoBitmap;
        notifyDataSetChanged();
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
        notifyDataSetChanged();
    }

    public String getProfileName() {
        return profileName;
    }

    public Bitmap getProfilePhotoBitmap() {
        return profilePhotoBitmap;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
        notifyDataSetChanged();
    }

    public void setUnreadBadge(boolean pUnread) {
        this.unread = pUnread;
        notifyDataSetChanged();
    }

    /**
     * Plain holder read directly by getView; an item made with the empty constructor has a null
     * name and icon 0.
     */
    public static class MenuItem {
        String name;
        int icon;
        
        public MenuItem(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }

        public MenuItem() {

        }
    }
}
