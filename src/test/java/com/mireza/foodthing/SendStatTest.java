/*
 * Checks SendStat's own ad against an HTTP server on the port of stat_url, answering before any
 * game. With an answer, the second game's results show that ad after 2000 ms and its positive
 * button opens the link. With no server, no further dialog shows and the results stay.
 */
package com.mireza.foodthing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import studio.StatServer;

public class SendStatTest extends AppTest {

    /** Plays two games; the first one's interstitial is closed. */
    private void playTwoGames() {
        // The first interstitial is closed so that another loads; back2 then shows that one and it
        // is closed too.
        playGame();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(1);
        click(R.id.back2);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(600);
        playGame();
    }

    @Test
    public void theSecondGameShowsTheStudiosAdWhoseButtonOpensItsLink() throws Exception {
        HttpServer server = StatServer.start(Uri.parse(activity.getString(R.string.stat_url)).getPort(), "Try our puzzle game", "market://details?id=studio.puzzle");
        try {
            // The request's AsyncTask waits on background until runAll, so the server needs to
            // live only through this call.
            background.runAll();
        } finally {
            server.stop(0);
        }
        idle(1);
        playTwoGames();
        int shown = ShadowDialog.getShownDialogs().size();
        // Nothing new at 1800 ms after the second game; the ad is showing by 2000 ms.
        idle(1800);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        idle(200);
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try our puzzle game", shadowOf(ad).getMessage().toString());

        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=studio.puzzle", opened.getDataString());
    }

    @Test
    public void withTheServerUnreachableTheGameEndsWithNoAd() {
        // With nothing listening the connection fails, the task returns null and the ad text stays
        // null.
        background.runAll();
        idle(1);
        playTwoGames();
        int shown = ShadowDialog.getShownDialogs().size();
        idle(3000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(view(R.id.share_button).isShown());
    }
}
