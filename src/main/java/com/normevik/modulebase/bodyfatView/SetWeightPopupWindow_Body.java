/*
 * Goal weight picker titled with unitName. It shows the goal text with notSet as hint and the
 * grade bar below. OK closes the popup and reports the trimmed text with the unit as a string, so
 * unit 1 gives "1".
 */
package com.normevik.modulebase.bodyfatView;

import android.content.Context;

import com.normevik.greendaolib.bean.User;
import com.normevik.modulebase.R;

import java.util.List;

/**
 * Picks a goal weight, typed in the unit the scale shows, with the member's weight grades above it.
 */
public class SetWeightPopupWindow_Body extends BodyPopupWindow {

    public interface OnChangeListener {
        /** weightUnit: the unit's code. */
        void onChanged(String weight, String weightUnit);
    }

    public SetWeightPopupWindow_Body(Context context, String weightGoal, int unit, float goalKg, String notSet, User user, int color,
                                     String[] grades, String unitName, float max, float goalInUnit, List<ScheduleViewBean> list,
                                     OnChangeListener listener) {
        super(context, unitName, color, weightGoal);
        mValue.setHint(notSet);
        ScheduleGradeView_Body bar = getContentView().findViewById(R.id.pop_grades);
        bar.setVisibility(android.view.View.VISIBLE);
        bar.setList(list);
        // The dot is placed from goalKg, not from the typed text, so it stays put while the user
        // types.
        bar.setValue(goalKg);
        buttons(context.getString(R.string.ok_bt), v -> listener.onChanged(mValue.getText().toString().trim(), String.valueOf(unit)),
                null, null);
    }
}
