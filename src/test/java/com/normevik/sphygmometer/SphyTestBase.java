package com.normevik.sphygmometer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.bean.SphyRecord;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.SphygmometerDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** A blood-pressure monitor bound to the signed-in account (in the DB and on the server), its screen opened from Home. */
public abstract class SphyTestBase extends AppTestBase {
    protected static final long DEVICE_ID = 400;
    protected final SphygmometerDevice monitor = new SphygmometerDevice("C4:00:00:00:00:21");
    protected AppServer.Account account;
    /** The main user's subUserId. */
    protected long ann;
    protected SphyMainActivity sphy;
    private ActivityController<SphyMainActivity> controller;

    @Before
    public void monitorBound() {
        account = signedIn("ann", "Ann");
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.BLOOD_PRESSURE, "BP monitor", monitor.mac);
        bluetoothReady();
        ann = DBHelper.getInstance().findUserMain().getSubUserId();
    }

    protected void openFromHome() throws Exception {
        openFromHome(() -> {
        });
    }

    protected void openFromHome(Runnable onHome) throws Exception {
        controller = openFromHome(SphyMainActivity.class, onHome);
        sphy = controller.get();
    }

    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A family member added on the server and in the DB; its subUserId. */
    protected long member(String nickname) {
        Map<String, Object> user = new java.util.HashMap<>(Map.of("appUserId", account.appUserId, "subUserId", 900L + account.users.size(),
                "userFlag", 0, "nickname", nickname));
        account.users.add(user);
        DBHelper.getInstance().addUser(new Gson().fromJson(new Gson().toJson(user), User.class));
        return (Long) user.get("subUserId");
    }

    /** A measurement of this monitor as the server keeps it after an upload (bpId given), and the DB too. */
    protected SphyRecord uploaded(long subUserId, long minute, int sys, int dia, long bpId) {
        SphyRecord record = record(subUserId, minute, sys, dia, 70, bpId);
        JsonObject json = new Gson().toJsonTree(record).getAsJsonObject();
        account.sphy.add(json);
        return record;
    }

    /** Home's monitor opened, and the view of the first member row on the records tab tapped: the screen it starts. */
    protected Intent rowTapped(int viewId) throws Exception {
        openFromHome();
        RecyclerView rows = sphy.findViewById(R.id.recyclerView);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId).performClick();
        return shadowOf(sphy).getNextStartedActivity();
    }

    /** A measurement of this monitor in mmHg as the DB keeps it (bpId -1: not uploaded); time in minutes. */
    protected SphyRecord record(long subUserId, long minute, int sys, int dia, int pul, long bpId) {
        SphyRecord record = new SphyRecord(1_700_000_000_000L + minute * 60_000, bpId, account.appUserId, DEVICE_ID, subUserId,
                pul, String.valueOf(sys), String.valueOf(dia), 0, 0, -1, -1);
        DBHelper.getSphy().addSphyData(record);
        return record;
    }
}
