/*
 * Hosts the photo grid screen: it checks storage permission, fills the grid with a GalleryAdapter,
 * and shows the preview button only while at least one photo is selected. The album picker is a
 * child fragment under the "folders" tag, toggled by the albums button and removed again when it
 * posts a folder choice or a dismiss event; a folder choice also filters the adapter through
 * setAlbum. Those events arrive only between onResume and onPause, when the fragment is registered
 * on the EventBus. Close, done and permission requests are forwarded to the hosting activity,
 * which must implement GalleryFragmentListener.
 */
package com.anchorfree.kaboom.fragment.gallery;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.adapter.GalleryAdapter;
import com.anchorfree.kaboom.adapter.GalleryAdapterListener;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.fragment.listeners.GalleryFragmentListener;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalleryFragment extends Fragment implements GalleryAdapterListener {

    /**
     * Tag used to find the child album picker, so opening and hiding always act on the same
     * instance.
     */
    public static final String FRAGMENT_FOLDERS_TAG = "folders";
    @Bind(R.id.footer)
    protected View mFooterContainer;
    @Bind(R.id.toolbar)
    protected Toolbar mToolbar;
    @Bind(R.id.preview_btn)
    protected Button mPreviewBtn;
    @Bind(R.id.albums_switch)
    protected Button mAlbumsSwitch;
    @Bind(R.id.permission_layout)
    protected LinearLayout permissionLayout;
    private View view;
    private static final Logger logger = LoggerFactory.getLogger(GalleryFragment.class);

    private GalleryAdapter adapter;
    private Context activity;
    private GridView gridView;


    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    /**
     * Open and close analytics events are paired with the visible lifetime, so each start of this
     * screen logs one "Open" and each stop one "Close".
     */
    @Override
    public void onStart() {
        super.onStart();
        KaboomTracker.track(new Event(Keys.Screens.GALLERY, "Screen", "Open", "Gallery"));
    }

    @Override
    public void onStop() {
        super.onStop();
        KaboomTracker.track(new Event(Keys.Screens.GALLERY, "Screen", "Close", "Gallery"));
    }

    @OnClick(R.id.preview_btn)
    public void onPreview() {
        onButtonDoneClicked();
    }

    /**
     * Removes the picker with the slide-down animation; callers reach it when the picker is shown,
     * via the toggle or its events.
     */
    public void hideAlbum() {
        Fragment lFolders = getChildFragmentManager().findFragmentByTag(FRAGMENT_FOLDERS_TAG);
        FragmentTransaction lFragmentTransaction = getChildFragmentManager().beginTransaction();
        lFragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
        lFragmentTransaction.remove(lFolders);
        lFragmentTransaction.commit();
    }

    @OnClick(R.id.albums_switch)
    public void onAlbumSwitch() {
        Fragment lFolders = getChildFragmentManager().findFragmentByTag(FRAGMENT_FOLDERS_TAG);

        // No picker under the tag means it is closed, so a click opens it above the grid in
        // R.id.content; otherwise the same click closes it.
        if (lFolders == null) {
            lFolders = new GalleryFoldersFragment();
            FragmentTransaction lFragmentTransaction = getChildFragmentManager().beginTransaction();
            lFragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
            lFragmentTransaction.add(R.id.content, lFolders, FRAGMENT_FOLDERS_TAG);
            lFragmentTransaction.commit();
        } else {
            hideAlbum();
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as the context later given to the GalleryAdapter in reloadGallery.
        activity = getActivity();
        view = inflater.inflate(R.layout.fragment_gallery, container, false);
        ButterKnife.bind(this, view);

        mToolbar.setNavigationIcon(R.drawable.ic_close);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close action is tracked before the host is told, because the host may tear
                // down this fragment.
                KaboomTracker.track(new Event(Keys.Screens.GALLERY, "ClickButton", "Cancel"));
                ((GalleryFragmentListener) getActivity()).onClosePressed();
            }
        });
        mToolbar.setTitle(R.string.title_toolbar_select_photos);
        mToolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.white));


        gridView = (GridView) view.findViewById(R.id.gallery_grid);

        // Runs after binding because it needs permissionLayout, mPreviewBtn and gridView to exist.
        reloadGallery();

        return view;

    }


    @Override
    public void onPause() {
        // Unregistering before super.onPause stops picker events from reaching a paused fragment;
        // onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * EventBus calls this on the main thread because of its name, so the adapter and fragment
     * transaction are touched safely on the UI thread.
     */
    public void onEventMainThread(GalleryFoldersFragment.FolderSelectedEvent event) {
        adapter.setAlbum(event.getGalleryBucket());
        hideAlbum();
    }

    public void onEventMainThread(GalleryFoldersFragment.DismissEvent event) {
        hideAlbum();
    }

    public void reloadGallery() {
        // On API 23 and later, storage access is a runtime permission; below it, the manifest
        // grant is assumed and the notice is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                permissionLayout.setVisibility(View.VISIBLE);
                logger.debug("No permission to open a gallery");
                // Returning here leaves the adapter as it was, null on first load, so the grid
                // stays empty behind the permission notice.
                return;
            } else {
                permissionLayout.setVisibility(View.GONE);
            }
        } else {
            permissionLayout.setVisibility(View.GONE);
        }


        // A fresh adapter is created on each reload, so selections held by the previous adapter
        // are not carried over.
        adapter = new GalleryAdapter(activity);
        adapter.setListener(this);
        gridView.setAdapter(adapter);

        // Resets the preview button to the new adapter's selection count.
        onUpdateSelection();
    }


    /**
     * The host performs the permission request and is expected to call reloadGallery once access
     * is granted.
     */
    @OnClick(R.id.request_permission)
    protected void onRequestPermission() {
        ((GalleryFragmentListener) getActivity()).onRequestGalleryPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Refreshes the button and grid after returning, since selections may have changed while
        // another screen was shown.
        onUpdateSelection();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onButtonDoneClicked() {
        KaboomTracker.track(new Event(Keys.Screens.GALLERY, "ClickButton", "Confirm"));
        ((GalleryFragmentListener) getActivity()).onDonePressed();
    }

    public void onUpdatePhotoList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * With 0 selected the button becomes INVISIBLE, keeping its layout space; with 3 it is
     * VISIBLE. Nothing happens while there is no adapter.
     */
    public void onUpdateSelection() {
        if (adapter != null) {
            logger.info("Updating selection: {}", adapter.getSelectedCount());
            int selected = adapter.getSelectedCount();
            mPreviewBtn.setVisibility(selected > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Called by the adapter when a photo is deselected, so the preview button hides once the count
     * drops to 0.
     */
    @Override
    public void onRemovePhotoInstance(PhotoInstance photoInstance) {
        onUpdateSelection();
    }

    /**
     * Tracks each selection, then refreshes the preview button, which appears once the first photo
     * is picked.
     */
    @Override
    public void onSelectPhotoInstance(PhotoInstance photoInstance) {
        KaboomTracker.track(new Event(Keys.Screens.GALLERY, "ClickButton", "Select Foto"));
        onUpdateSelection();
    }

}
