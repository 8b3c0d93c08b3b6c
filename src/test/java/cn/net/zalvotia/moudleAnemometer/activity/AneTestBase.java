package cn.net.zalvotia.moudleAnemometer.activity;

import androidx.fragment.app.Fragment;

import com.normevik.elink.AppTestBase;
import com.normevik.stubs.AnemometerDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;


/** An anemometer bound to the signed-in account (in the DB and on the server), and its screen opened from Home. */
public abstract class AneTestBase extends AppTestBase {
    protected static final long DEVICE_ID = 300;
    protected final AnemometerDevice anemometer = new AnemometerDevice("C4:00:00:00:00:20");
    protected AneMainActivity ane;
    private ActivityController<AneMainActivity> controller;

    @Before
    public void anemometerBound() {
        deviceBound(signedIn("ann", "Ann").appUserId, DEVICE_ID, 20, "Wind meter", anemometer.mac);
        bluetoothReady();
    }

    protected void openFromHome() throws Exception {
        controller = openFromHome(AneMainActivity.class);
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
