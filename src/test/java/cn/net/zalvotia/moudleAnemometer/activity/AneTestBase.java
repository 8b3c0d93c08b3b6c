package cn.net.zalvotia.moudleAnemometer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.elink.AppTestBase;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.stubs.AnemometerDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** An anemometer bound to the signed-in account (in the DB and on the server), and its screen opened from Home. */
public abstract class AneTestBase extends AppTestBase {
    protected static final long DEVICE_ID = 300;
    protected final AnemometerDevice anemometer = new AnemometerDevice("C4:00:00:00:00:20");
    protected AneMainActivity ane;
    private ActivityController<AneMainActivity> controller;

    @Before
    public void deviceBound() {
        long appUserId = signedIn("ann", "Ann").appUserId;
        Device device = new Device();
        device.setDeviceId(DEVICE_ID);
        device.setType(20);
        device.setDeviceName("Wind meter");
        device.setMac(anemometer.mac);
        DBHelper.getInstance().addDevice(java.util.Collections.singletonList(device));
        Map<String, Object> known = new HashMap<>();
        known.put("deviceId", DEVICE_ID);
        known.put("appUserId", appUserId);
        known.put("deviceName", "Wind meter");
        server.devices.add(known);
        bluetoothReady();
    }

    protected void openFromHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView devices = main.findViewById(com.normevik.elink.R.id.rv_home_device);
        waitFor(() -> devices.findViewHolderForAdapterPosition(0) != null);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(AneMainActivity.class, open).setup();
        ane = controller.get();
    }

    /** As leaving the screen does: the device session (a singleton) ends with it. */
    @After
    public void closeScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The module's fragment of that class, on a page or a page's page. */
    protected <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : ane.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) if (cls.isInstance(child)) return cls.cast(child);
        }
        throw new AssertionError(cls + " not shown");
    }
}
