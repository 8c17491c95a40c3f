/*
 * Shows a slide that cross-fades through five timer pictures while the fragment is resumed.
 * onCreateView inflates the layout, binds the ImageSwitcher and gives it fade animations and a
 * factory for its image views. onResume starts a single-thread scheduler whose ticks hop onto the
 * UI thread and show the next picture, and onPause shuts that scheduler down. The picture list is
 * both queue and state: each tick takes its head and puts it back at the tail.
 */
package com.anchorfree.kaboom.activity.slides;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideOneFragment extends Fragment {

    /**
     * Period between picture changes; the first change runs at once, since the initial delay is 0.
     */
    private static final long ANIMATION_DELAY_SEC = 5L;

    @Bind(R.id.timer_image)
    ImageSwitcher mImageSwitcher;

    ScheduledExecutorService mScheduledExecutorService;

    /**
     * Drawable ids in display order, rotated in place by each tick, so the next picture shown is
     * always the current head.
     */
    private final List<Integer> RESOURCES = new ArrayList<>();

    /**
     * Starting order views, days, hours, min, secs: ticks at 0, 5, 10, 15 and 20 seconds show them
     * in turn, and the tick at 25 seconds shows views again.
     */
    public SlideOneFragment() {
        RESOURCES.add(R.drawable.timer_views);
        RESOURCES.add(R.drawable.timer_days);
        RESOURCES.add(R.drawable.timer_hours);
        RESOURCES.add(R.drawable.timer_min);
        RESOURCES.add(R.drawable.timer_secs);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_slide_1, null);
        ButterKnife.bind(this, content);

        Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        mImageSwitcher.setInAnimation(in);
        mImageSwitcher.setOutAnimation(out);
        // ImageSwitcher needs this factory to create its two child views before any image can be
        // set.
        mImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new ImageView(getContext());
            }
        });
        return content;
    }

    @Override
    public void onResume() {
        runAnimation();

        super.onResume();
    }

    private void runAnimation() {
        // A new executor is made on every resume, so each one must be shut down by the matching
        // onPause.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The list and the switcher are only touched here on the UI thread, so the
                // scheduler thread never changes either directly.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // rotate the list: show the first image and move it to the end
                        Integer next = RESOURCES.remove(0);
                        mImageSwitcher.setImageResource(next);
                        RESOURCES.add(next);
                    }
                });
            }
        }, 0, ANIMATION_DELAY_SEC, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        stopAnimation();

        super.onPause();
    }

    private void stopAnimation() {
        // Stops the pending periodic task; the next onResume starts over with whatever picture is
        // then at the head of the list.
        mScheduledExecutorService.shutdownNow();
    }
}
