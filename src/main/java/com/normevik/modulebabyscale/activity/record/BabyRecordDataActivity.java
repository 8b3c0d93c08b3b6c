package com.normevik.modulebabyscale.activity.record;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebabyscale.R;
import com.normevik.modulebase.BaseLanguageActivity;

/**
 * A baby's measurements ("subUserId", else the main user's), on the scale ("device_id") or, without one, on any scale:
 * the record list, whose delete state the title's edit switches. isDelete: records were deleted.
 */
public class BabyRecordDataActivity extends BaseLanguageActivity {
    public static boolean isDelete;
    private boolean mDeleting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_record_data);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(v -> finish());
        long subUserId = getIntent().getLongExtra("subUserId", DBHelper.getInstance().findUserMain().getSubUserId());
        BabyRecordListFragment list = BabyRecordListFragment.newInstance(getIntent().getLongExtra("device_id", -1), subUserId);
        getSupportFragmentManager().beginTransaction().replace(R.id.baby_record_list, list).commitNow();
        TextView edit = findViewById(R.id.baby_record_edit);
        edit.setOnClickListener(v -> {
            mDeleting = !mDeleting;
            edit.setText(mDeleting ? R.string.cancel_bt : R.string.baby_scale_edit);
            list.deleteStatus(mDeleting);
        });
    }
}
