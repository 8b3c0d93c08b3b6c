/*
 * Robolectric tests of the tyre-pressure sensor screen and its theme picker. open() binds a device
 * under DEVICE_ID and opens its screen from Home. add() taps a tyre's button and picks one of the
 * three ways to add a sensor. The first test covers entering a sensor id by hand, pairing with a
 * stub sensor's reading, scanning a QR code, and a pairing that fails when Bluetooth turns off.
 * The second checks that pairing skips the sensor already fitted to the other tyre. The third
 * covers a gallery image added as a theme, stored for the device, and the theme choice kept per
 * device in SP.
 */
package com.normevik.tpms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.normevik.elink.AppTestBase;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.stubs.AppServer;
import com.normevik.stubs.TpmsSensorDevice;
import com.normevik.tpms.dialog.BindDeviceLoadingFragment;
import com.normevik.tpms.qr.TpmsScanCodeActivity;
import com.normevik.tpms.utils.TpmsThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class TpmsMainActivityTest extends AppTestBase {
    /**
     * The DB theme rows and the SP theme key are both looked up by this id. The last test checks
     * that the id one above it keeps its own setting of 0.
     */
    private static final long DEVICE_ID = 2800;
    private AppServer.Account account;
    private ActivityController<TpmsMainActivity> controller;

    @Before
    public void signedIn() {
        account = signedIn("ann", "Ann");
        bluetoothReady();
    }

    @After
    public void closeScreen() {
        // controller is only set once open() has run, so a test that fails before then has no
        // screen to close.
        if (controller != null) controller.pause().stop().destroy();
    }

    private TpmsMainActivity open() throws Exception {
        // Binding is done just before openFromHome so that Home has this device to open.
        deviceBound(account.appUserId, DEVICE_ID, DeviceTypeUtils.TPMS, "Motorbike", "C4:00:00:00:00:28");
        controller = openFromHome(TpmsMainActivity.class);
        return controller.get();
    }

    /** The tyre's button tapped and, in the chooser, the way to add its sensor picked (0 by id, 1 pairing, 2 its code). */
    private static void add(FragmentActivity main, int tyre, int way) {
        main.findViewById(tyre).performClick();
        // Idling lets the chooser fragment commit. Without it, findFragmentByTag returns null
        // before requireView is reached.
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser's root view is a LinearLayout whose first child is the list of ways.
        ListView ways = (ListView) ((LinearLayout) main.getSupportFragmentManager().findFragmentByTag("open_photo").requireView()).getChildAt(0);
        // The way's index is passed as both the position and the id of the clicked item.
        ways.performItemClick(null, way, way);
        // The second idle runs the work the pick posts, such as showing the id dialog, the loading
        // fragment or the scan intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aSensorIsAddedByItsHexIdByPairingOrByItsCodeAndBluetoothOffFailsThePairing() throws Exception {
        // With id 0x0A0B0C, the rear tyre is later expected to show "0A0B0C": six uppercase hex
        // digits with the leading zero kept.
        TpmsSensorDevice sensor = new TpmsSensorDevice("C4:00:00:00:00:29", 0x0A0B0C);
        TpmsMainActivity main = open();
        add(main, R.id.tpms_front_id, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText id = dialog.findViewById(com.normevik.modulebase.R.id.et_move_data);
        id.setText("12zz3ab4ff");
        // The field drops non-hex characters and stops at six. From "12zz3ab4ff", the z's go,
        // leaving "123ab4ff", and the trailing "ff" falls beyond six characters.
        assertEquals("123ab4", id.getText().toString());
        dialog.findViewById(com.normevik.modulebase.R.id.tv_move_data_ok).performClick();
        // Confirming the dialog shows the typed id in uppercase on the tyre's button.
        assertEquals("123AB4", text(main, R.id.tpms_front_id));

        add(main, R.id.tpms_rear_id, 1);
        BindDeviceLoadingFragment loading = (BindDeviceLoadingFragment) main.getSupportFragmentManager().findFragmentByTag("bind_loading");
        // The loading fragment first shows the scanning text formatted with 60.
        assertEquals(main.getString(R.string.smart_tpms_scanning, 60), loading.getShown());
        // The stub sensor's reading is what the pairing picks up, and the rear button then shows
        // its id.
        sensor.reading(230.5, 24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0A0B0C", text(main, R.id.tpms_rear_id));
        assertEquals(main.getString(R.string.smart_tpms_scan_success), loading.getShown());
        // The clock is moved two seconds ahead so that work posted with a delay after the success
        // message runs before the next chooser opens.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // Camera permission is granted first so that picking the code way starts the scan
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        add(main, R.id.tpms_front_id, 2);
        Intent scan = shadowOf(main).getNextStartedActivity();
        TpmsScanCodeActivity camera = Robolectric.buildActivity(TpmsScanCodeActivity.class, scan).setup().get();
        // A QR image of "ABCDEF" is fed to the decoder, and the scan activity sets its result.
        // Robolectric does not route results, so the result is handed to the main screen by hand.
        com.king.zxing.CaptureHelper.decodeFrame(com.normevik.modulebase.utils.ZXingUtils.createQRImage("ABCDEF", 300, 300));
        shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("ABCDEF", text(main, R.id.tpms_front_id));

        add(main, R.id.tpms_rear_id, 1);
        // A Bluetooth off broadcast arrives while this pairing is waiting, and the loading
        // fragment must switch to the failure text.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is fetched again by tag because this pairing may have added a new instance
        // under the same tag.
        BindDeviceLoadingFragment failed = (BindDeviceLoadingFragment) main.getSupportFragmentManager().findFragmentByTag("bind_loading");
        assertEquals(main.getString(R.string.smart_tpms_scan_failure), failed.getShown());
    }

    private static void laidOut(androidx.recyclerview.widget.RecyclerView grid) {
        // Robolectric does not lay views out on its own. A fixed 720 by 5000 measure and layout
        // makes the grid bind its view holders, so findViewHolderForAdapterPosition does not
        // return null.
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(5000, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 5000);
    }

    @Test
    public void pairingPassesOverTheSensorAlreadyOnTheOtherTyre() throws Exception {
        // Two sensors with different addresses and ids. The rear one is paired first, and the
        // fresh one only reads during the second pairing.
        TpmsSensorDevice rear = new TpmsSensorDevice("C4:00:00:00:00:29", 0x12AB34), fresh = new TpmsSensorDevice("C4:00:00:00:00:30", 0x00F00D);
        TpmsMainActivity main = open();
        add(main, R.id.tpms_rear_id, 1);
        rear.reading(230.5, 24);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("12AB34", text(main, R.id.tpms_rear_id));
        add(main, R.id.tpms_front_id, 1);
        // The rear sensor reads before the fresh one, so the front tyre ends up with 00F00D only
        // if a sensor already on the other tyre is passed over.
        rear.reading(230.5, 24);
        fresh.reading(220, 22);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00F00D", text(main, R.id.tpms_front_id));
    }

    @Test
    public void aThemeFromTheGalleryJoinsTheSixPresetsAndIsChosenAndAThemeIsPickedPerDevice() throws Exception {
        // External storage is set to mounted before the theme screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TpmsMainActivity main = open();
        main.findViewById(R.id.tpms_theme).performClick();
        ActivityController<TpmsThemeActivity> themes = Robolectric.buildActivity(TpmsThemeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TpmsThemeActivity theme = themes.get();
        androidx.recyclerview.widget.RecyclerView grid = theme.findViewById(R.id.theme_rv);
        laidOut(grid);
        // Seven tiles: the six presets named in the test's name and, at position 6, the tile that
        // adds a theme from the gallery.
        assertEquals(7, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open_photo).performClick();
        Intent gallery = shadowOf(theme).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery returns a content Uri, after which the theme screen starts a crop intent
        // whose EXTRA_OUTPUT names the file to write.
        shadowOf(theme).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(theme).getNextStartedActivity();
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No crop activity runs, so the test writes bytes into the crop output itself before
        // reporting success.
        Files.write(cropped.toPath(), new byte[]{1, 2, 3});
        shadowOf(theme).receiveResult(crop, Activity.RESULT_OK, null);
        // The new theme is saved asynchronously as the seventh DB row of this device.
        waitFor(() -> DBHelper.getDbTpmsTHemeHeleper().getTheme(DEVICE_ID).size() == 7);
        File saved = new File(DBHelper.getDbTpmsTHemeHeleper().getTheme(DEVICE_ID).get(6).getImgUrl());
        // The image is copied into the app's files directory under tpms/ and the device id.
        assertEquals(new File(theme.getFilesDir(), "tpms/" + DEVICE_ID), saved.getParentFile());
        assertEquals(true, saved.length() > 0);
        // The new theme at index 6 becomes the device's chosen theme, and the grid grows to eight
        // tiles.
        assertEquals(6, SP.getInstance().getInt(DEVICE_ID + TpmsThemeUtils.DEFAULTThEME));
        assertEquals(8, grid.getAdapter().getItemCount());
        themes.pause().stop().destroy();

        // The screen is reopened with only the device_id extra, to show that the eight tiles come
        // back from storage.
        themes = Robolectric.buildActivity(TpmsThemeActivity.class, new Intent().putExtra("device_id", DEVICE_ID)).setup();
        grid = themes.get().findViewById(R.id.theme_rv);
        laidOut(grid);
        assertEquals(8, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, SP.getInstance().getInt(DEVICE_ID + TpmsThemeUtils.DEFAULTThEME));
        // Choosing index 2 changes only this device's key, and the id one above stays at 0.
        assertEquals(0, SP.getInstance().getInt((DEVICE_ID + 1) + TpmsThemeUtils.DEFAULTThEME));
        themes.pause().stop().destroy();
    }
}
