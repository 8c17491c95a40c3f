/*
 * A grid of share targets shown inside a popup dialog. initView inflates the layout and binds the
 * grid. It then attaches a ShareAdapter backed by actionList and fills that list through refresh.
 * A click on a cell hands the Action and the stored shortlink to the listener, records an
 * analytics event and dismisses the dialog if one was set. setListener must be called before the
 * first click, and setKaboomShortlink before then if the shortlink should be non-null.
 */
package com.anchorfree.kaboom.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.dialog.PopupDialog;
import com.anchorfree.kaboom.util.SettingsManager;
import com.anchorfree.kaboom.view.share.Action;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareDialogView extends FrameLayout implements AdapterView.OnItemClickListener {

    private static final Logger logger = LoggerFactory.getLogger(ShareDialogView.class);
    private String shortlink;
    private Listener listener;
    private PopupDialog dialog;

    @Bind(R.id.share_grid) protected GridView gridView;

    /**
     * The same list instance is read by ShareAdapter and rebuilt in place by refresh.
     */
    private List<Action> actionList = new ArrayList<>();

    public interface Listener {
        void onShareTo(Action action, String shortlink);
    }

    public enum Destination {
        FRIEND, COPY, MORE, APP
    }

    public ShareDialogView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.dialog_share, this);
        ButterKnife.bind(this);

        gridView.setAdapter(new ShareAdapter());
        gridView.setOnItemClickListener(this);

        refresh();
    }

    public void setKaboomShortlink(String shortlink) {
        // Both null and empty input are stored as null, so listeners receive either a non-empty
        // link or null.
        if (TextUtils.isEmpty(shortlink)) {
            logger.error("Shortlink is error, sharing will not work");
            this.shortlink = null;
        } else {
            this.shortlink = shortlink;
        }
    }

    public String getKaboomShortlink() {
        return shortlink;
    }

    public void setPopupDialog(PopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The listener is called without a null check, so it must already be set. The clicked item
        // is read back from the adapter, which returns the Action at that position.
        listener.onShareTo((Action) adapterView.getItemAtPosition(i), shortlink);

        KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "Screen", "Close", "Channels"));
        // The reference is cleared after dismissing, so a later click does not dismiss the same
        // dialog again.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The list is rebuilt in a fixed order: an optional friend action, then installed apps filling
     * up to four slots, then copy and more, which always come last. For example, with friends and
     * five installed apps the list is friend, three apps, copy, more (six items). Without friends
     * and with two apps installed it is two apps, copy, more (four items).
     */
    public void refresh() {
        actionList.clear();

        boolean hasFriends = SettingsManager.with(getContext()).hasFriends();
        if (hasFriends) {
            Action action = new Action(getContext(), R.string.title_action_to_friend, R.mipmap.ic_launcher, Destination.FRIEND);
            // The friend action uses this app's own package name as its appId.
            action.appId = getContext().getPackageName();
            actionList.add(action);
        }

        PackageManager packageManager = getContext().getPackageManager();

        String[] ids = getContext().getResources().getStringArray(R.array.share_provider_ids);
        List<Action> installedApps = new ArrayList<>();

        // The ids are tried in the order of the resource array. A package that is not installed
        // makes the PackageManager lookups throw, so it is logged and skipped.
        for (String id : ids) {
            try {
                Drawable drawable = packageManager.getApplicationIcon(id);
                String title = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(id, PackageManager.GET_META_DATA));
                Action action = new Action(title, drawable, Destination.APP);
                action.appId = id;
                installedApps.add(action);
            } catch (Exception e) {
                logger.info("App not found: {}", id);
            }
        }

        // Apps fill whatever remains of four slots after the friend action. With a friend action
        // present, 4 - 1 = 3 apps at most are added.
        int slots = Math.min(4 - actionList.size(), installedApps.size());
        for (int i = 0; i < slots; i++) {
            actionList.add(installedApps.get(i));
        }

        actionList.add(new Action(getContext(), R.string.title_action_copy, R.drawable.ic_link, Destination.COPY));
        actionList.add(new Action(getContext(), R.string.title_action_more, R.drawable.ic_more, Destination.MORE));
    }


    /**
     * The adapter reads actionList directly, so it reflects whatever refresh last built.
     */
    public class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return actionList.size();
        }

        @Override
        public Object getItem(int position) {
            return actionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused. A new cell is inflated with no parent and then filled in
            // below.
            if (convertView == null)
                convertView = View.inflate(getContext(), R.layout.view_app_share_item, null);

            TextView title = (TextView) convertView.findViewById(R.id.name);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);

            Action item = (Action) getItem(position);

            title.setText(item.name);
            imageView.setImageDrawable(item.drawable);

            return convertView;
        }
    }
}
