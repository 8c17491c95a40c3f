/*
 * Stand-in for the WheelPicker library's base picker, which is not served here; Android's own
 * NumberPicker does the picking.
 */
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public abstract class AbstractWheelPicker extends NumberPicker {

    public interface OnWheelChangeListener {
        void onWheelScrolling(float deltaX, float deltaY);

        void onWheelSelected(int index, String data);

        void onWheelScrollStateChanged(int state);
    }

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
