package com.normevik.elink.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsFiveTabsAndSwitchesBetweenThem() throws Exception {
        signedIn("ann", "Ann");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.asked("friend/list"));
        BottomNavigationView nav = main.get().findViewById(R.id.bottomNavigationView);
        assertEquals(5, nav.getMenu().size());
        FragmentManager fm = main.get().getSupportFragmentManager();
        assertFalse(fm.findFragmentByTag("home").isHidden());
        assertTrue(fm.findFragmentByTag("friend").isHidden());

        nav.setSelectedItemId(R.id.smart_menu);
        waitFor(() -> !fm.findFragmentByTag("friend").isHidden());
        assertTrue(fm.findFragmentByTag("home").isHidden());
        nav.setSelectedItemId(R.id.me_menu);
        waitFor(() -> !fm.findFragmentByTag("me").isHidden());
        assertTrue(fm.findFragmentByTag("friend").isHidden());
    }
}
