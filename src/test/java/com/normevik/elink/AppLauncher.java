package com.normevik.elink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.normevik.elink.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * "Starts the app" under Robolectric with the server stand-in, as a person would use it: splash, sign-in as
 * "demo", the main screen and each of its tabs, printing the visible texts of each screen. Not one of the tests
 * (Surefire runs *Test); run by RunApp.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        server.account("demo", "Demo");
        Activity splash = show(Robolectric.buildActivity(SplashActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = show(Robolectric.buildActivity(nextClass(splash), shadowOf(splash).getNextStartedActivity()));
        ((EditText) login.findViewById(R.id.et_login_account)).setText("demo");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity main = show(Robolectric.buildActivity(nextClass(next), next));
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        for (int i = 1; i < nav.getMenu().size(); i++) {
            nav.setSelectedItemId(nav.getMenu().getItem(i).getItemId());
            waitFor(() -> true);
            print(main.getClass().getSimpleName() + ", tab " + nav.getMenu().getItem(i).getTitle(), main);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> nextClass(Activity from) {
        return nextClass(shadowOf(from).peekNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> nextClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(ActivityController<? extends Activity> controller) throws InterruptedException {
        Activity activity = controller.setup().get();
        waitFor(() -> true);
        print(activity.getClass().getSimpleName(), activity);
        return activity;
    }

    private static void print(String title, Activity activity) {
        System.out.println("=== " + title + " ===");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (text != null && text.length() > 0) System.out.println("  " + v.getClass().getSimpleName() + " \"" + text + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
