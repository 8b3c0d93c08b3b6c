/*
 * Signs in through the login screen with an account created on the stub server and checks the
 * stored session. Only the account field is filled before tapping login; the screen then finishes
 * and starts MainActivity. Afterwards the shared preferences hold the server's user id and token,
 * and the local database holds the main user with its nickname.
 */
package com.normevik.elink.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.SP;
import com.normevik.stubs.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SelectLoginRegisteredActivityTest extends AppTestBase {

    @Test
    public void signInStoresTheSessionAndOpensMain() throws Exception {
        AppServer.Account account = server.account("ann", "Ann");
        ActivityController<SelectLoginRegisteredActivity> login = Robolectric.buildActivity(SelectLoginRegisteredActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.et_login_account)).setText("ann");
        login.get().findViewById(R.id.tv_login).performClick();
        // Sign-in completes asynchronously, so the queued intent and stored values are read only
        // after the screen finishes.
        waitFor(() -> login.get().isFinishing());

        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.appUserId, SP.getInstance().getAppUserId());
        assertEquals(account.token, SP.getInstance().getToken());
        assertEquals("Ann", DBHelper.getInstance().findUserMain().getNickname());
    }
}
