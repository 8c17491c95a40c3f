/*
 * Supplies the three pages of the main screen, namely gallery, camera and text message, by fixed
 * position. getItem creates a fresh fragment for a page when the pager needs one. The find methods
 * instead look up fragments already present in the fragment manager given at construction, matched
 * by class, and return null when none is present yet.
 */
package com.anchorfree.kaboom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.anchorfree.kaboom.fragment.CameraFragment;
import com.anchorfree.kaboom.fragment.TextMessageFragment;
import com.anchorfree.kaboom.fragment.gallery.GalleryFragment;

import java.util.List;

public class MainScreensAdapter extends FragmentStatePagerAdapter {

    /**
     * Page indexes used by getItem and find; getCount must stay in step with them.
     */
    public static final int GALLERY_FRAGMENT_POSITION = 0;
    public static final int CAMERA_FRAGMENT_POSITION = 1;
    public static final int TEXT_KABOOM_FRAGMENT_POSITION = 2;

    /**
     * Kept so find can search the manager's current fragments; the base class receives the same
     * manager.
     */
    private FragmentManager manager;

    public MainScreensAdapter(FragmentActivity pActivity) {
        this(pActivity.getSupportFragmentManager());
    }

    public MainScreensAdapter(FragmentManager fm) {
        super(fm);
        manager = fm;
    }

    @Override
    public Fragment getItem(final int pPosition) {
        Fragment fragment = null;
        // A position outside 0 to 2 matches no case and returns null.
        switch (pPosition) {
            case GALLERY_FRAGMENT_POSITION:
                fragment = GalleryFragment.newInstance();
                break;
            case CAMERA_FRAGMENT_POSITION:
                fragment = CameraFragment.newInstance();
                break;
            case TEXT_KABOOM_FRAGMENT_POSITION:
                // The text page always starts with an empty message.
                fragment = TextMessageFragment.newInstance("");
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Matches the three position constants 0, 1 and 2.
        return 3;
    }

    /**
     * Returns an existing fragment, never a new one, so the result is null before the pager has
     * added that page.
     */
    public Fragment find(final int pPosition) {
        Fragment fr = null;

        switch (pPosition) {
            case GALLERY_FRAGMENT_POSITION:
                fr = find(GalleryFragment.class);
                break;
            case CAMERA_FRAGMENT_POSITION:
                fr = find(CameraFragment.class);
                break;
            case TEXT_KABOOM_FRAGMENT_POSITION:
                fr = find(TextMessageFragment.class);
                break;
        }

        return fr;
    }

    public CameraFragment getCameraFragment() {
        return find(CameraFragment.class);
    }

    public GalleryFragment getGalleryFragment() {
        return find(GalleryFragment.class);
    }

    public TextMessageFragment getTextFragment() {
        return find(TextMessageFragment.class);
    }

    /**
     * Searches every fragment the manager lists, not only this pager's pages, and returns the
     * first whose class is the given class or a subclass of it.
     */
    private <T extends Fragment> T find(final Class<T> pFragment) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null)
            return null;

        for (Fragment frag : fragments) {
            // The manager's list can hold null entries for removed fragments, so those are
            // skipped.
            if (frag == null)
                continue;

            if (pFragment.isAssignableFrom(frag.getClass())) {
                return (T) frag;
            }
        }

        return null;
    }
}
