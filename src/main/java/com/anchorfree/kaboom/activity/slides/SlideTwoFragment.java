/*
 * Shows a slide with a start button whose click posts a StartEvent on the default EventBus for any
 * subscriber to act on.
 */
package com.anchorfree.kaboom.activity.slides;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.R;

import de.greenrobot.event.EventBus;

public class SlideTwoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slide_2, null);
        ButterKnife.bind(this, root);

        return root;
    }

    @OnClick(R.id.btn_start)
    public void onStart(View pView) {
        // Posts a new empty event each time; the fragment does not know or care who handles it.
        EventBus.getDefault().post(new StartEvent());
    }

    /**
     * Marker event with no data; subscribers act only on its type.
     */
    public static class StartEvent {

    }
}
