/*
 * Lists a baby's records on the baby-scale record screen and deletes the ones chosen. Three
 * records for the account's first user are put on the stub server: two from the bound scale
 * DEVICE_ID and one from another device. Opened from home for that scale, the list shows two
 * records; after one is deleted, a screen opened with an empty intent lists the baby's records
 * from every device, 3 minus 1 = 2. rows forces a layout so view holders exist, and closeScreen
 * tears down the controller after each test.
 */
package com.normevik.modulebabyscale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebabyscale.activity.record.BabyRecordDataActivity;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class BabyRecordDataActivityTest extends AppTestBase {
    private static final long DEVICE_ID = 3600;
    private ActivityController<BabyRecordDataActivity> controller;

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static RecyclerView rows(BabyRecordDataActivity screen) {
        RecyclerView rows = screen.findViewById(R.id.rv_baby_record);
        // Robolectric gives the list no size of its own, so it is measured and laid out at 600 by
        // 2000 pixels; without this, findViewHolderForAdapterPosition returns no holders.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        return rows;
    }

    @Test
    public void theBabysRecordsOfTheScaleOrOfAnyScaleAreListedAndTheOnesChosenDeleted() throws Exception {
        AppServer.Account account = signedIn("ann", "Ann");
        Object baby = account.users.get(0).get("subUserId");
        long[][] records = {{1, DEVICE_ID}, {2, DEVICE_ID}, {3, DEVICE_ID + 1}};
        for (long[] record : records) {
            account.baby.add(new Gson().fromJson("{\"dataId\":" + record[0] + ",\"subUserId\":" + baby + ",\"deviceId\":" + record[1]
                    + ",\"createTime\":" + (1_700_000_000_000L + record[0] * 60_000) + ",\"weight\":\"6.5\",\"height\":\"62\"}", JsonObject.class));
        }
        // Binds the scale to the account so home can open its record screen.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.BABY_SCALE, "Baby scale", "C4:00:00:00:00:36");
        controller = openFromHome(BabyRecordDataActivity.class);
        BabyRecordDataActivity scale = controller.get();
        assertEquals(2, rows(scale).getAdapter().getItemCount());

        // Edit mode must show the delete-all bar before a row can be chosen.
        scale.findViewById(R.id.baby_record_edit).performClick();
        assertEquals(View.VISIBLE, scale.findViewById(R.id.layout_baby_record_delete_all).getVisibility());
        rows(scale).findViewHolderForAdapterPosition(0).itemView.performClick();
        scale.findViewById(R.id.img_baby_record_delete_all).performClick();
        // The main looper is idled so the confirmation dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        // Lets the delete request finish before the list, server and database are checked.
        callsAnswered();
        assertEquals(1, rows(scale).getAdapter().getItemCount());
        assertEquals(2, account.baby.size());
        // The local copy of the baby's records also drops to 2, and it covers records from both
        // devices.
        assertEquals(2, DBHelper.getBaby().getBabyDataBySubUserId(((Number) baby).longValue()).size());
        // A static flag stays set after the screen deletes records.
        assertEquals(true, BabyRecordDataActivity.isDelete);

        // An intent without extras opens the list across all scales.
        ActivityController<BabyRecordDataActivity> anyScale = Robolectric.buildActivity(BabyRecordDataActivity.class, new Intent()).setup();
        assertEquals(2, rows(anyScale.get()).getAdapter().getItemCount());
        anyScale.pause().stop().destroy();
    }
}
