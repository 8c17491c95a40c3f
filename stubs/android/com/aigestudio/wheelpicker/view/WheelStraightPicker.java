/*
 * Stand-in for the WheelPicker library's straight wheel, which is not served here: it shows the
 * data as a NumberPicker's values and reports each selected index with its text.
 */
package com.aigestudio.wheelpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelStraightPicker extends AbstractWheelPicker {

    private List<String> data = new ArrayList<>();

    public WheelStraightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> data) {
        this.data = data;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(data.size() - 1);
        setDisplayedValues(data.toArray(new String[data.size()]));
    }

    public void setItemIndex(int index) {
        setValue(index);
    }

    /**
     * This stub never calls onWheelScrolling, whereas the library reports scroll offsets through
     * it while the wheel moves.
     */
    public void setOnWheelChangeListener(final OnWheelChangeListener listener) {
        setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onWheelSelected(newVal, data.get(newVal));
            }
        });
        setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onWheelScrollStateChanged(scrollState);
            }
        });
    }
}
