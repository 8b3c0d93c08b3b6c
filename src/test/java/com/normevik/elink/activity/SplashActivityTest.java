/*
 * Checks how the splash screen routes the user. With no stored session it opens sign-in after a
 * two-second delay. With a session it refreshes the token against the test server, then opens the
 * main screen at the same delay. A session replaced on the server wipes stored user data and jumps
 * to sign-in at once. A refresh that fails, whether from a stopped server or a cut-off reply, is
 * logged as code 400 and leaves the session in place.
 */
package com.normevik.elink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.normevik.elink.AppTestBase;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.elink.activity.user.SelectLoginRegisteredActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.LockRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.utils.SP;
import com.normevik.stubs.AppServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

public class SplashActivityTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next started
     * screen, or null when none has been started.
     */
    private static String next(ActivityController<SplashActivity> splash) {
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withNothingStoredOpensSignInAfterTwoSeconds() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // After 1900 ms nothing has started; the extra 100 ms reaches the 2000 ms mark and the
        // sign-in screen appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SelectLoginRegisteredActivity.class.getName(), next(splash));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void storedSessionRefreshesTokenAndOpensMain() throws Exception {
        AppServer.Account account = signedIn("ann", "Ann");
        // The old token is kept so the wait below ends exactly when the refresh has stored a new
        // one.
        String oldToken = account.token;
        Device watch = new Device();
        watch.setDeviceId(7);
        watch.setType(29);
        // Attach is stored as the string "true"; after the refresh the device reads "false", so
        // launching with a session resets that flag on stored devices.
        watch.setAttach("true");
        DBHelper.getInstance().addDevice(Arrays.asList(watch));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !SP.getInstance().getToken().equals(oldToken));
        assertEquals(account.token, SP.getInstance().getToken());
        assertEquals("false", DBHelper.getInstance().findDevice(7L).getAttach());
        // The refresh does not speed up navigation; the main screen still waits for the two-second
        // mark.
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void sessionReplacedElsewhereClearsEverythingAndSignsInAtOnce() throws Exception {
        signedIn("ann", "Ann");
        DBHelper.getLock().add(new LockRecord());
        // Signing ann in again on the server replaces the session the app has stored.
        server.signIn("ann");

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Waiting on isFinishing rather than advancing the clock shows that this path skips the
        // two-second delay.
        waitFor(() -> splash.get().isFinishing());
        assertEquals(SelectLoginRegisteredActivity.class.getName(), next(splash));
        assertEquals(0, SP.getInstance().getAppUserId());
        assertNull(DBHelper.getInstance().findUserMain());
        assertTrue(DBHelper.getLock().getLockRecordByDevice(0, -1).isEmpty());
    }

    @Test
    public void failedRefreshCountsAsCode400AndStillOpensMain() throws Exception {
        signedIn("ann", "Ann");
        String token = SP.getInstance().getToken();
        // Stopping the server makes the refresh fail; the stored token must stay unchanged and the
        // user id nonzero.
        server.stop();

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowLog.getLogsForTag("HttpCodeIm").stream().anyMatch(l -> l.msg.equals("code 400")));
        assertEquals(token, SP.getInstance().getToken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), next(splash));
        assertNotEquals(0, SP.getInstance().getAppUserId());
    }

    @Test
    public void aRefreshWhoseAnswerBreaksOffCountsAsFailedToo() throws Exception {
        signedIn("ann", "Ann");
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // base URL.
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // The reply declares a 100-byte body but writes one byte and closes, so the client
            // sees a truncated response.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.close();
        });
        cut.start();
        HttpClient.setBaseUrl("http://" + cut.getAddress().getHostString() + ":" + cut.getAddress().getPort());
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> ShadowLog.getLogsForTag("HttpCodeIm").stream().anyMatch(l -> l.msg.equals("code 400")));
        } finally {
            // The finally block stops the server even if the wait fails, and stop(0) does not wait
            // for open exchanges.
            cut.stop(0);
        }
    }
}
