/*
 * Shows one member's thermometer readings through a record list fragment and switches that list's
 * edit mode from a title button. When the "subUserId" extra is missing, the member is the main
 * user; a missing "device_id" becomes -1. mEditing, the button's text and the fragment's edit mode
 * are kept in step: a tap flips all three, and update() sets all three back to not editing.
 */
package com.normevik.moduleforeheadthermometer.activity.record;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.moduleforeheadthermometer.R;

/**
 * A member's readings of the thermometer ("device_id", "subUserId", else the main user's): the record list, whose
 * edit mode the title's edit switches; update(): records were deleted.
 */
public class TempGunRecordActivity extends BaseLanguageActivity {
    private TextView mEdit;
    private TempGunRecordListFragment mList;
    private boolean mEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_gun_record);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(v -> finish());
        mEdit = findViewById(R.id.temp_gun_record_edit);
        // Java evaluates both arguments first, so the main user is looked up even when "subUserId"
        // is given.
        mList = TempGunRecordListFragment.newInstance(getIntent().getLongExtra("device_id", -1),
                getIntent().getLongExtra("subUserId", DBHelper.getInstance().findUserMain().getSubUserId()));
        mEdit.setOnClickListener(v -> {
            mEditing = !mEditing;
            mEdit.setText(mEditing ? R.string.cancel_bt : R.string.baby_scale_edit);
            mList.setIsEditMode(mEditing);
        });
        // commitNow adds the fragment synchronously instead of queuing the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.temp_gun_record_list, mList).commitNow();
    }

    /** Records were deleted: the edit mode ends. */
    public void update() {
        mEditing = false;
        mEdit.setText(R.string.baby_scale_edit);
        mList.setIsEditMode(false);
    }

    /**
     * This only changes the button's visibility; mEditing and the list's edit mode are left as
     * they are.
     */
    public void showEditImage() {
        mEdit.setVisibility(View.VISIBLE);
    }

    public void hideEditImage() {
        mEdit.setVisibility(View.GONE);
    }
}
