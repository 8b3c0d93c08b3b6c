/*
 * Tests the blood pressure monitor's settings and device information screens, on top of the
 * signed-in account, members, device and stub server that SphyTestBase sets up. settings() opens
 * the main screen from Home, taps its toolbar menu and builds the settings screen from the intent
 * that starts. The tests then check that clearing records goes through the server, and follow the
 * information screen's toggles and links.
 */
package com.normevik.sphygmometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.normevik.greendaolib.db.DBHelper;
import com.normevik.sphygmometer.device.SphyDeviceInfoActivity;
import com.normevik.sphygmometer.device.SphyDeviceSetActivity;
import com.normevik.sphygmometer.device.SphyUsingHelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SphyDeviceSetActivityTest extends SphyTestBase {

    private SphyDeviceSetActivity settings() throws Exception {
        openFromHome();
        shadowOf(sphy).clickMenuItem(R.id.toolbar_right_menu);
        return Robolectric.buildActivity(SphyDeviceSetActivity.class, shadowOf(sphy).getNextStartedActivity()).setup().get();
    }

    @Test
    public void deletingAllOfAMembersRecordsOnTheDeviceGoesThroughTheServer() throws Exception {
        // Three uploaded records with server ids: two for Ann and one for Bob.
        long bob = member("Bob");
        uploaded(ann, 1, 120, 80, 5001);
        uploaded(ann, 2, 125, 80, 5002);
        uploaded(bob, 3, 130, 85, 5003);
        SphyDeviceSetActivity settings = settings();
        settings.findViewById(R.id.sphy_set_clear).performClick();
        // Confirming the clear removes Ann's records locally once the server has deleted them
        // there, while Bob's record stays in both places.
        ShadowDialog.getLatestDialog().findViewById(com.normevik.modulebase.R.id.tv_hint_ok).performClick();
        waitFor(() -> DBHelper.getSphy().getSphyDataBySubUserId(ann, 20, 0).isEmpty());
        assertEquals(1, account.sphy.size());
        assertEquals(1, DBHelper.getSphy().getSphyDataBySubUserId(bob, 20, 0).size());
    }

    @Test
    public void theDeviceInformationScreenLinksToHelpAndSettingsAndTogglesAsCoded() throws Exception {
        SphyDeviceSetActivity settings = settings();
        settings.findViewById(R.id.sphy_set_info).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The information screen receives the same device id.
        assertEquals(DEVICE_ID, open.getLongExtra("device_id", 0));
        SphyDeviceInfoActivity info = Robolectric.buildActivity(SphyDeviceInfoActivity.class, open).setup().get();
        info.findViewById(R.id.kPa_tv).performClick();
        // Tapping the kPa option turns its text white.
        assertEquals(Color.WHITE, ((TextView) info.findViewById(R.id.kPa_tv)).getCurrentTextColor());
        CheckedTextView voice = info.findViewById(R.id.voice_view);
        boolean was = voice.isChecked();
        voice.performClick();
        // Tapping the voice option inverts its checked state, whatever state it started in.
        assertEquals(!was, voice.isChecked());
        info.findViewById(R.id.usingHelp_tv).performClick();
        assertEquals(SphyUsingHelpActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.device_info_tv).performClick();
        Intent set = shadowOf(info).getNextStartedActivity();
        assertEquals(SphyDeviceSetActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(DEVICE_ID, set.getLongExtra("device_id", 0));
    }
}
