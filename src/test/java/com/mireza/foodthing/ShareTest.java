/*
 * Clicks each share button and checks the intent or toast it leads to, using Robolectric's record
 * of started activities and its content resolver. Most cases first play a game so that
 * activity.bitmap_share holds the results image. The VK case follows the login activity's result
 * through to the share dialog fragment.
 */
package com.mireza.foodthing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

public class ShareTest extends AppTest {

    /** The intent that the share chooser started by this button offers. */
    private Intent chosen(int button) {
        // Clicking must start a chooser; the intent it offers is wrapped in EXTRA_INTENT.
        click(button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAndShSendTheirTextWithTheResultImage() {
        playGame();
        Intent share = chosen(R.id.share);
        String best = ((TextView) activity.findViewById(R.id.best_score_digits)).getText().toString();
        // share sends the itime string, the best time, the game's tag and the share link, with the
        // image as a stream.
        assertEquals(activity.getString(R.string.itime) + " " + best + " in FoodThing #FoodThing " + activity.getString(R.string.share_link),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent sh = chosen(R.id.sh);
        assertTrue(sh.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.iplay)));
        assertNotNull(sh.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shBeforeAnyGameSendsTheTextAlone() {
        // Before any game there is no bitmap, so sh sends text/plain with no stream.
        Intent sh = chosen(R.id.sh);
        assertEquals("text/plain", sh.getType());
        assertTrue(sh.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.share_link)));
        assertNull(sh.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void inHandsTheImageToInstagramElseTellsTheUser() {
        playGame();
        click(R.id.in);
        // Without activity checks the intent is recorded even though nothing resolves it. Once
        // checks are on, the send throws and the toast appears instead.
        Intent in = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", in.getPackage());
        assertNotNull(in.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.in);
        assertEquals(activity.getString(R.string.no_instagram), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveLeavesTheImageInTheGallerysPictures() {
        playGame();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Catches the bytes the insert writes for the first images row, so the decoded picture can
        // be compared in width with bitmap_share.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), picture);
        click(R.id.save);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        byte[] bytes = picture.toByteArray();
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(activity.bitmap_share.getWidth(), saved.getWidth());
    }

    @Test
    public void vkLogsInFirstThenShowsItsShareDialog() throws Exception {
        // AppCompat's resources load framework drawables (the dialog's progress bar) through the
        // system class loader, which holds the framework on a device; here the sandbox does.
        Field inflater = Resources.class.getDeclaredField("mDrawableInflater");
        inflater.setAccessible(true);
        // The activity's resources are given the base context's drawable inflater.
        inflater.set(activity.getResources(), activity.getBaseContext().getResources().getDrawableInflater());
        playGame();
        click(R.id.vk);
        // While logged out a VK tap starts VKServiceActivity for its result rather than the
        // dialog.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());

        // An OK result with no data from that login activity leads to the share dialog under the
        // tag shareVK uses.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        idle(1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
    }
}
