/*
 * Dialog fragment that lets the user pick an expiry on two wheel pickers: a count from 1 to 60,
 * plus either a time unit or a view limit. newInstance serializes ExpireOptions to JSON in the
 * arguments. onCreateDialog decodes them to preselect both wheels, and the wheel listeners track
 * the chosen indices. On the positive button, the indices become a time-based or view-based
 * ExpireOptions, passed to the host activity through ExpireDialogListener. onShow fixes the width
 * and tints the buttons once the dialog is visible.
 */
package com.anchorfree.kaboom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.view.WheelStraightPicker;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.util.ExpireOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpireDialog extends DialogFragment implements DialogInterface.OnShowListener {
    private static final Logger logger = LoggerFactory.getLogger(ExpireDialog.class);

    public static final String EXPIRE_OPTIONS = "expire_options";
    private ExpireOptions options;
    private int selectedValueIndex = 29; // default click = 30, also by this index dialog grabs button values
    /**
     * Index on the type wheel; values below 4 map to time units and any higher value selects a
     * view limit.
     */
    private int selectedTypeIndex = 3;
    private List<String> values;
    private List<String> types;

    /**
     * Only the final selection is recorded; scrolling callbacks are ignored.
     */
    AbstractWheelPicker.OnWheelChangeListener typeChangeListener = new AbstractWheelPicker.OnWheelChangeListener() {
        @Override
        public void onWheelScrolling(float v, float v1) {
        }

        @Override
        public void onWheelSelected(int i, String s) {
            logger.info("Type selected: {}", i);
            selectedTypeIndex = i;
        }

        @Override
        public void onWheelScrollStateChanged(int i) {
        }
    };

    /**
     * Stores the value wheel's index, which is the chosen count minus one.
     */
    AbstractWheelPicker.OnWheelChangeListener valueChangeListener = new AbstractWheelPicker.OnWheelChangeListener() {
        @Override
        public void onWheelScrolling(float v, float v1) {
        }

        @Override
        public void onWheelSelected(int i, String s) {
            logger.info("Value selected: {}", i);
            selectedValueIndex = i;
        }

        @Override
        public void onWheelScrollStateChanged(int i) {
        }
    };

    /**
     * Options travel as a JSON string in the arguments bundle, which the fragment keeps when
     * recreated, so onCreateDialog can rebuild them.
     */
    public static ExpireDialog newInstance(ExpireOptions options) {
        Gson gson = new Gson();
        Bundle args = new Bundle();
        args.putString(EXPIRE_OPTIONS, gson.toJson(options));
        ExpireDialog expireDialog = new ExpireDialog();
        expireDialog.setArguments(args);
        return expireDialog;
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String opts = getArguments().getString(ExpireDialog.EXPIRE_OPTIONS);
        Gson gson = new Gson();
        ExpireOptions options = gson.fromJson(opts, ExpireOptions.class);

        // Example: a limit of 5 hours selects type index 2 and value index 4; a view limit of 10
        // selects type 4 and value index 9.
        if (options.hasTimeLimit()) {
            selectedTypeIndex = indexByTimeUnit(options.getTimeUnit());
            // Limits outside 1 to 60 give an index outside the value list.
            selectedValueIndex = (int) (options.getTimeLimit() - 1);
        } else {
            selectedTypeIndex = 4; // quick hack
            selectedValueIndex = (int) (options.getViewLimit() - 1);
        }

        values = new ArrayList<>();
        // Value labels run from "1" to "60", so each label equals its index plus one.
        for (int i=1;i<=60;i++) values.add(String.valueOf(i));
        types = Arrays.asList(getResources().getStringArray(R.array.interval_types));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_expire, null);

        WheelStraightPicker type = (WheelStraightPicker)dialogLayout.findViewById(R.id.picker_type);
        WheelStraightPicker value = (WheelStraightPicker)dialogLayout.findViewById(R.id.picker_value);

        type.setOnWheelChangeListener(typeChangeListener);
        value.setOnWheelChangeListener(valueChangeListener);

        value.setData(values);
        type.setData(types);

        // Preselection happens after setData so the indices refer to the loaded lists.
        type.setItemIndex(selectedTypeIndex);
        value.setItemIndex(selectedValueIndex);

        builder.setView(dialogLayout)
                .setPositiveButton(R.string.title_action_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement ExpireDialogListener, or this cast
                        // throws ClassCastException.
                        ExpireDialogListener listener = (ExpireDialogListener)getActivity();
                        // Type indices below 4 build a time limit; any other index builds a view
                        // limit with the same count.
                        if (selectedTypeIndex < 4)
                            listener.onOptionsChanged(
                                    ExpireOptions.time(
                                            valueByIndex(selectedValueIndex),
                                            typeByIndex(selectedTypeIndex))
                            );
                        else
                            listener.onOptionsChanged(ExpireOptions.view(valueByIndex(selectedValueIndex)));
                    }
                })
                .setNegativeButton(R.string.title_action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExpireDialog.this.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Indices outside 0 to 3 return null.
     */
    private TimeUnit typeByIndex(int index) {
        TimeUnit type = null;

        switch (index) {
            case 0: type = TimeUnit.SECONDS; break;
            case 1: type = TimeUnit.MINUTES; break;
            case 2: type = TimeUnit.HOURS; break;
            case 3: type = TimeUnit.DAYS; break;
        }

        return type;
    }

    /**
     * Units other than the four listed, such as MILLISECONDS, return -1.
     */
    private int indexByTimeUnit(TimeUnit type) {
        int index = -1;

        switch (type) {
            case SECONDS: index = 0; break;
            case MINUTES: index = 1; break;
            case HOURS: index = 2; break;
            case DAYS: index = 3; break;
        }

        return index;
    }

    /**
     * Parses the label back to an int; for example, index 29 gives 30.
     */
    private int valueByIndex(int index) {
        logger.info("value by index is: {}", Integer.parseInt(values.get(index)));
        return Integer.parseInt(values.get(index));
    }

    public void setOptions(ExpireOptions options) {
        this.options = options;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // 300 dp is converted to pixels for the screen density, e.g. 600 px at density 2, with
        // height wrapping content. This runs in onShow because the AlertDialog's buttons are only
        // available once it is shown.
        Window window = getDialog().getWindow();
        window.setLayout((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()),
                WindowManager.LayoutParams.WRAP_CONTENT);
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.ltgray));
    }
}
