/*
 * Exercises the scan screen under Robolectric with the camera permission granted in setup, feeding
 * it QR codes made with ZXing in three ways. A code arrives as a PNG returned from a gallery pick,
 * as a bitmap handed to CaptureHelper.decodeFrame, or as decoded text passed straight to
 * onResultCallback. Each step opens a fresh ScanCodeActivity with a deviceType extra and then
 * checks either the toast shown or the activity started, read through next. The device steps stage
 * records in the stub server's device list, which persists through one test, so each step clears
 * or adds records to reach the binding state it checks.
 */
package com.normevik.elink.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureHelper;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;
import com.normevik.elink.activity.device.AddDeviceNextActivity;
import com.normevik.elink.activity.device.DeviceIsOtherBindActivity;
import com.normevik.elink.activity.friend.AddFriendDetailActivity;
import com.normevik.elink.activity.friend.FriendConfig;
import com.normevik.stubs.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ScanCodeActivityTest extends AppTestBase {
    /**
     * Device codes are this prefix followed by a 16-character serial; its cid, pid and vid numbers
     * are the same ones device() stores as type, pid and vid and that appear in the customize key.
     */
    private static final String DEVICE = "https://app.example/download/?cid=20&pid=3&vid=2&imei=";
    private AppServer.Account ann;
    private AppServer.Account bob;

    @Before
    public void signIn() {
        // Granted before any screen is built, because setup() runs the whole create-to-resume
        // sequence at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // This account only exists on the server, as the target of friend codes and as another
        // owner; the signed-in account is the one whose devices count as the user's own.
        bob = server.account("bob", "Bob");
        ann = signedIn("ann", "Ann");
    }

    /**
     * Each 300 by 300 matrix cell reads true for a dark pixel.
     */
    private static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    private static ScanCodeActivity open(int deviceType) {
        // setup() takes the activity through create, start and resume, so the returned screen is
        // live and ready for clicks and callbacks.
        return Robolectric.buildActivity(ScanCodeActivity.class, new Intent().putExtra("deviceType", deviceType)).setup().get();
    }

    private static String next(Activity activity) throws InterruptedException {
        // The start can follow a server round trip, so the queue is polled; peek leaves the intent
        // queued so callers can still take it with getNextStartedActivity and read its extras.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void friendCodeFromAGalleryPictureOpensThatUser() throws Exception {
        // A friend code is a URL whose id parameter carries the user id; the second test shows
        // that plain text such as "hello" is refused.
        BitMatrix matrix = qr("https://app.example/add?id=" + bob.appUserId + "&a=1&b=2&c=3");
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++)
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        // Written to the app's cache directory so that Uri.fromFile yields a path the activity can
        // read back.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        ImageIO.write(image, "png", picture);

        ScanCodeActivity scan = open(0);
        scan.findViewById(R.id.tv_friend_open_photo).performClick();
        // The photo button must start an ACTION_GET_CONTENT picker; receiveResult then answers it
        // with the PNG's Uri as if the user had chosen it.
        Intent gallery = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(AddFriendDetailActivity.class.getName(), next(scan));
        // This takes the same intent that next only peeked at; the nickname can only be "Bob" if
        // the id in the code was resolved to that account.
        assertEquals("Bob", shadowOf(scan).getNextStartedActivity().getStringExtra(FriendConfig.ACTIVITY_NICKNAME));
    }

    private static void showToCamera(String text) throws Exception {
        BitMatrix matrix = qr(text);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++) pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap frame = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        frame.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        CaptureHelper.decodeFrame(frame);
    }

    @Test
    public void friendCodeFromTheCameraOpensThatUserAndAMalformedOneIsRefused() throws Exception {
        ScanCodeActivity scan = open(0);
        showToCamera("https://app.example/add?id=" + bob.appUserId + "&a=1&b=2&c=3");
        assertEquals(AddFriendDetailActivity.class.getName(), next(scan));

        // A second screen is needed because the first has already navigated away after its
        // successful scan.
        ScanCodeActivity again = open(0);
        showToCamera("hello");
        assertEquals(again.getString(R.string.friend_scan_coed_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds a server device record with the chip id in colon form; null owner and room give an
     * unbound device, while setting both marks it as bound to that user.
     */
    private void device(String chipId, Long owner, Long room) {
        Map<String, Object> device = new HashMap<>();
        device.put("chipId", chipId);
        device.put("deviceId", 900);
        device.put("type", 20);
        device.put("vid", 2);
        device.put("pid", 3);
        device.put("deviceName", "Scale");
        device.put("appUserId", owner);
        device.put("roomId", room);
        server.devices.add(device);
    }

    @Test
    public void deviceCodesFollowTheirRules() throws Exception {
        ScanCodeActivity wrongType = open(5);
        // A valid code for type 20 is refused on a screen opened for type 5, so the code's type is
        // checked against the requested one.
        wrongType.onResultCallback(DEVICE + "ELIN0123456789AB");
        assertEquals(wrongType.getString(R.string.device_scan_coed_device_error), ShadowToast.getTextOfLatestToast());

        ScanCodeActivity notOurs = open(0);
        // The same serial with a different four-letter prefix is refused with the imei error
        // instead.
        notOurs.onResultCallback(DEVICE + "XXXX0123456789AB");
        assertEquals(notOurs.getString(R.string.device_scan_code_imei_error), ShadowToast.getTextOfLatestToast());

        // With no matching device on the server, the screen still goes on to add the device,
        // passing only the serial and no devicestr.
        ScanCodeActivity unknown = open(20);
        unknown.onResultCallback(DEVICE + "ELIN0123456789AB");
        assertEquals(AddDeviceNextActivity.class.getName(), next(unknown));
        Intent add = shadowOf(unknown).getNextStartedActivity();
        assertEquals("ELIN0123456789AB", add.getStringExtra("device_sn"));
        assertNull(add.getStringExtra("devicestr"));
        // The chip id is the serial's last 12 characters split into pairs: "ELIN0123456789AB"
        // becomes "01:23:45:67:89:AB".
        assertEquals("01:23:45:67:89:AB", server.lastRequest("device/byChipId").get("chipId").getAsString());

        device("01:23:45:67:89:AB", null, null);
        // The product customization is looked up by these numbers; its name comes back as
        // productName inside the devicestr JSON.
        server.customize.put("20/2/3", Map.of("cid", 20, "icon", "i.png", "bindIcon", "b.png", "name", "Anemometer"));
        ScanCodeActivity unbound = open(0);
        unbound.onResultCallback(DEVICE + "ELIN0123456789AB");
        assertEquals(AddDeviceNextActivity.class.getName(), next(unbound));
        Map<?, ?> sent = new Gson().fromJson(shadowOf(unbound).getNextStartedActivity().getStringExtra("devicestr"), Map.class);
        assertEquals("Anemometer", sent.get("productName"));

        server.devices.clear();
        // Owned by the signed-in account and placed in a room: the scan screen finishes and goes
        // straight to the anemometer module's main screen.
        device("01:23:45:67:89:AB", ann.appUserId, 3L);
        ScanCodeActivity mine = open(0);
        mine.onResultCallback(DEVICE + "ELIN0123456789AB");
        waitFor(mine::isFinishing);
        assertEquals(cn.net.zalvotia.moudleAnemometer.activity.AneMainActivity.class.getName(), next(mine));
        // Takes the intent that next only peeked at, leaving the queue empty.
        shadowOf(mine).getNextStartedActivity();

        server.devices.clear();
        // Owned by another account: the screen reports it as bound elsewhere.
        device("01:23:45:67:89:AB", bob.appUserId, 3L);
        ScanCodeActivity others = open(0);
        others.onResultCallback(DEVICE + "ELIN0123456789AB");
        assertEquals(DeviceIsOtherBindActivity.class.getName(), next(others));
    }
}
