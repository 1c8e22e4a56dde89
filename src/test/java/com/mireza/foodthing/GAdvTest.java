/*
 * Checks the interstitial cycle through two results screens: a finished game shows the loaded ad,
 * and only closing it loads the next. The next one therefore shows from back2, while a show
 * request made while the second ad is still open finds nothing loaded.
 */
package com.mireza.foodthing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GAdvTest extends AppTest {

    @Test
    public void aFinishedGameShowsTheAdAndBackShowsTheNextOnceItLoaded() {
        playGame();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertTrue(org.robolectric.Shadows.shadowOf(ad).getMessage().toString().startsWith("Interstitial ad"));

        // Dismissing fires onAdClosed, which requests the next ad before back2 asks for it.
        ad.dismiss();
        idle(1);
        click(R.id.back2);
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ad, next);
        assertTrue(next.isShowing());

        // Not closed yet, so no next ad is loaded: going back again shows none.
        idle(600);
        startGame();
        click(R.id.back);
        // Two dialogs in all: the first ad and the second. The back tap's show finds no ad loaded
        // because the second was never closed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
