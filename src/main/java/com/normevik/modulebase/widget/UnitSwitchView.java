/*
 * Builds one equally wide, centred text view for each unit pair and recolours them all whenever
 * the selection or either colour changes. setUnits must run first: until then show() has nothing
 * to colour, and it assumes child i is the view for unit i. The selection is kept as the unit's
 * value (the pair's first), not its index. A tap selects that value and then reports both the
 * index and the value to the listener.
 */
package com.normevik.modulebase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normevik.modulebase.R;

import java.util.List;

/**
 * A choice of units, side by side: the one selected on the theme's colour; one tapped is selected and handed to the
 * listener with its index.
 */
public class UnitSwitchView extends LinearLayout {
    private List<Pair<Integer, String>> mUnits;
    /**
     * mSelect is compared against each pair's first value, and both colours stay 0 until they are
     * set.
     */
    private int mSelect, mColorSelect, mColorUnSelect;
    private OnSwitchListener mListener;

    public interface OnSwitchListener {
        void onSwitch(int index, Integer unit);
    }

    public UnitSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnits(List<Pair<Integer, String>> units) {
        mUnits = units;
        removeAllViews();
        // Each call removes the earlier children first, so the child order matches mUnits.
        for (int i = 0; i < units.size(); i++) {
            int index = i;
            TextView unit = new TextView(getContext());
            unit.setGravity(Gravity.CENTER);
            unit.setPadding(24, 16, 24, 16);
            unit.setText(units.get(i).second);
            unit.setOnClickListener(v -> {
                // The value is selected before the listener runs, so getSelectValue already
                // returns the new value inside onSwitch.
                setSelectValue(mUnits.get(index).first);
                if (mListener != null) mListener.onSwitch(index, mUnits.get(index).first);
            });
            addView(unit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        show();
    }

    public void setColorTextSelect(int color) {
        mColorSelect = color;
        show();
    }

    public void setColorTextUnSelect(int color) {
        mColorUnSelect = color;
        show();
    }

    public void setSelectValue(int unit) {
        mSelect = unit;
        show();
    }

    public int getSelectValue() {
        return mSelect;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        mListener = listener;
    }

    private void show() {
        for (int i = 0; mUnits != null && i < mUnits.size(); i++) {
            TextView unit = (TextView) getChildAt(i);
            // The pair's Integer is unboxed for this comparison; if two pairs share a value, both
            // show as selected.
            boolean selected = mUnits.get(i).first == mSelect;
            unit.setTextColor(selected ? mColorSelect : mColorUnSelect);
            // Unselected views get colour 0, which is transparent.
            unit.setBackgroundColor(selected ? getResources().getColor(R.color.colorPrimary) : 0);
        }
    }
}
