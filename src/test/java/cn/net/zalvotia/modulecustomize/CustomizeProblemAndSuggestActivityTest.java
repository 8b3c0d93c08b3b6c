/*
 * Robolectric test of the feedback flow. A signed-in user opens the feedback screen from the main
 * screen's "me" page, picks a problem type, enters text and a contact, adds three pictures,
 * deletes one and submits. The test then checks the fake server's last feedback/post body and its
 * stored objects: the fields, the attachment links and that each link was uploaded. The OK
 * button's tag shows whether type, text and contact are all set, and the form posts only when they
 * are.
 */
package cn.net.zalvotia.modulecustomize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.normevik.elink.AppTestBase;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.modulebase.utils.L;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

public class CustomizeProblemAndSuggestActivityTest extends AppTestBase {

    /**
     * Forces an exact 800 by 800 measure and layout so the list binds its children;
     * findViewHolderForAdapterPosition has no holder to return for an item that has not been laid
     * out.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
    }

    @Test
    public void feedbackWithAPictureIsUploadedAndPosted() throws Exception {
        signedIn("ann", "Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        L.i("test", "a line of the app's log");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentByTag("me").requireView().findViewById(com.normevik.elink.R.id.ll_me_feedback).performClick();
        // Robolectric only records the started intent, so the feedback screen is built from that
        // captured intent and keeps its extras.
        Intent opened = shadowOf(main).getNextStartedActivity();
        CustomizeProblemAndSuggestActivity feedback = Robolectric.buildActivity(CustomizeProblemAndSuggestActivity.class, opened).setup().get();

        View ok = feedback.findViewById(R.id.tv_suggest_ok);
        assertEquals(false, ok.getTag());
        ok.performClick();
        // With nothing filled in, the tag is false and a click sends no request.
        assertEquals(null, server.lastRequest("feedback/post"));

        RecyclerView types = feedback.findViewById(R.id.rv_problem_type_data);
        layout(types);
        // The item at adapter position 2 is later posted as type 3.
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((EditText) feedback.findViewById(R.id.et_suggest_data)).setText("It does not connect");
        ((EditText) feedback.findViewById(R.id.et_problem_phone)).setText("555-0100");
        assertEquals(true, ok.getTag());

        // three pictures picked, the first deleted before the third: the two left keep their own files
        RecyclerView pictures = feedback.findViewById(R.id.rv_suggest_img_data);
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                layout(pictures);
                pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
            }
            File picked = new File(feedback.getCacheDir(), "picked" + i + ".png");
            // Widths of 40, 60 and 80 pixels give each picked file different contents.
            ImageIO.write(new BufferedImage(40 + 20 * i, 40, BufferedImage.TYPE_INT_RGB), "png", picked);
            layout(pictures);
            // Position min(i, 1) is the add slot. At i = 0 it is the only item. At i = 1 one
            // picture sits before it. At i = 2 two pictures sat before it, and after one is
            // deleted it is back at 1.
            pictures.findViewHolderForAdapterPosition(Math.min(i, 1)).itemView.performClick();
            LocalMedia media = new LocalMedia();
            media.setCutPath(picked.getPath());
            // Delivers the picture through the picker's static result listener, as a finished pick
            // would.
            PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
            // Keeps consecutive picks in different milliseconds.
            Thread.sleep(2);
        }

        ok.performClick();
        waitFor(feedback::isFinishing);
        JsonObject sent = server.lastRequest("feedback/post");
        assertEquals("It does not connect", sent.get("content").getAsString());
        assertEquals(3, sent.get("type").getAsInt());
        assertEquals("555-0100", sent.get("contact").getAsString());
        // The links arrive as one comma-separated string. There are three of them with only two
        // pictures left, so one uploaded object is not a picture.
        String[] attachments = sent.get("attachments").getAsString().split(",");
        assertEquals(3, attachments.length);
        assertEquals(feedback.getString(R.string.feedback_successfully_tips), ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.objects.size() == 3);
        for (String link : attachments) {
            // Each link becomes a storage key by keeping its text from "Elink/" on and prefixing
            // "elink/".
            assertTrue(link, server.objects.containsKey("elink/" + link.substring(link.indexOf("Elink/"))));
        }
        byte[][] jpgs = server.objects.entrySet().stream().filter(e -> e.getKey().endsWith(".jpg")).map(java.util.Map.Entry::getValue).toArray(byte[][]::new);
        // The two .jpg objects would be equal if both came from one picked file.
        assertEquals(false, java.util.Arrays.equals(jpgs[0], jpgs[1]));
    }
}
