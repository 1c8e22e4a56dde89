/*
 * Drives MainActivity on AppTest's clock to check the game as the player sees it. It covers sizes
 * taken from the menu's measured height, the countdown and the first-game tutorial, and round
 * length shown on the donut ring and shrinking with scores. It also covers lives, the results
 * screen and the best time kept across launches, back navigation, the store links, analytics log
 * lines and tablet detection.
 */
package com.mireza.foodthing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends AppTest {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The resource id the life image was made from, or null once the image is cleared after the
     * last life.
     */
    private Integer lives() {
        Drawable image = ((ImageView) view(R.id.live)).getDrawable();
        return image == null ? null : shadowOf(image).getCreatedFromResId();
    }

    @Test
    public void opensOnTheMenuSizedFromTheMeasuredMenu() {
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        int height = view(R.id.menu).getMeasuredHeight();
        // Each size is a fraction of the menu's measured height. For a 1000 px menu the digits
        // text is 70 px, the food is 560 px wide, and the start button is 400 px wide and as tall
        // as the button1 bitmap's aspect ratio gives.
        assertEquals(height * 0.07f, ((TextView) view(R.id.digits)).getTextSize(), 0.01f);
        assertEquals((int) (height * 0.56), view(R.id.food).getWidth());
        BitmapDrawable button = (BitmapDrawable) activity.getResources().getDrawable(R.mipmap.button1);
        View start = view(R.id.button1_start);
        assertEquals((int) (height * 0.4), start.getWidth());
        assertEquals((int) (height * 0.4 * button.getBitmap().getHeight() / button.getBitmap().getWidth()), start.getHeight());
    }

    @Test
    public void startCountsDownAndOnlyTheFirstGameWaitsForTheTutorial() {
        click(R.id.button1_start);
        // One countdown step each 1000 ms; 1200 ms after "1", the tutorial shows, 3200 ms after
        // the tap.
        assertEquals("3", text(R.id.timetostart));
        idle(1000);
        assertEquals("2", text(R.id.timetostart));
        idle(1000);
        assertEquals("1", text(R.id.timetostart));
        idle(1200);
        assertEquals(View.VISIBLE, view(R.id.tutorial).getVisibility());
        // While the tutorial stays up the game does not move on: 3000 ms later the counter and
        // lives are unchanged.
        idle(3000);
        assertEquals("0", text(R.id.digits));
        assertEquals(R.mipmap.live3, (int) lives());

        click(R.id.tutorial);
        idle(1200);
        assertEquals("2", text(R.id.digits));

        click(R.id.back);
        idle(600);
        click(R.id.button1_start);
        // The second start waits out the same 3200 ms countdown plus 1200 ms and reaches the same
        // counter with no tutorial, so only the first game shows it.
        idle(3200 + 1200);
        assertEquals(View.INVISIBLE, view(R.id.tutorial).getVisibility());
        assertEquals("2", text(R.id.digits));
    }

    @Test
    public void eachLostLifeShowsOnTheBarAndSpeedsTheNextRoundUp() {
        startGame();
        idle(590);
        // 590 ms into a round the ring reads 59000 / length: 59000 / 1500 = 39 for the first round
        // and 59000 / 1400 = 42 after one lost life. The delta of 1 absorbs rounding and the 1 ms
        // frame step.
        assertEquals(59000 / 1500, progress(), 1);
        loseLife();
        assertTrue(plays(R.raw.wrong));
        assertEquals(R.mipmap.live2, (int) lives());
        idle(590);
        assertEquals(59000 / 1400, progress(), 1);
        loseLife();
        assertEquals(R.mipmap.live1, (int) lives());
        loseLife();
        // After the third life the image is cleared, and 600 ms later the results screen shows its
        // share button.
        assertNull(lives());
        idle(600);
        assertEquals(View.VISIBLE, view(R.id.share_button).getVisibility());
    }

    /** The rule for the round length after this many scores: 100 ms less every third, down to 600. */
    private static int roundLength(int scores) {
        // For example, 0 to 2 scores give 1500, 3 to 5 give 1400, 26 gives 1500 - 800 = 700, and
        // 27 or more give 600, since 30 scores would give max(600, 500).
        return Math.max(600, 1500 - 100 * (scores / 3));
    }

    @Test
    public void everyThirdScoreSpeedsTheRoundsUpDownTo600() {
        startGame();
        // 33 scores reach the 600 ms floor at 27 and keep a few rounds past it.
        for (int scores = 0; scores < 33; scores++) {
            idle(590);
            assertEquals("round after " + scores + " scores", 59000 / roundLength(scores), progress(), 1);
            // Things are let expire after this length, so the same rule tells score how long to
            // wait.
            score(roundLength(scores));
            assertTrue(plays(R.raw.pop));
            assertEquals(R.mipmap.live3, (int) lives());
        }
    }

    @Test
    public void aTapEmptiesTheRingUntilTheNextRoundFillsIt() {
        startGame();
        idle(590);
        click(R.id.food);
        idle(5);
        // 5 ms after a tap the ring is already 0, though the round's time had not run out.
        assertEquals(0, progress());
    }

    @Test
    public void gameOverShowsYourTimeAndKeepsTheBestAcrossStarts() {
        startGame();
        // Scores until the counter reaches 10, so after three lost lives both your time and the
        // new best are at least 10.
        for (int scores = 0; Integer.parseInt(text(R.id.digits)) < 10; scores++) {
            score(roundLength(scores));
        }
        loseLife();
        loseLife();
        loseLife();
        idle(600);
        String best = text(R.id.your_score_digits);
        assertTrue(Integer.parseInt(best) >= 10);
        assertEquals(best, text(R.id.best_score_digits));
        assertEquals(View.VISIBLE, view(R.id.share_button).getVisibility());
        assertNotNull(activity.bitmap_share);

        // A full teardown and a new launch: the best time outlives the activity instance, while
        // the quick second game's time stays under 10.
        controller.pause().stop().destroy();
        launch();
        playGame();
        assertTrue(Integer.parseInt(text(R.id.your_score_digits)) < 10);
        assertEquals(best, text(R.id.best_score_digits));
    }

    @Test
    public void backReturnsToTheMenuWithTheTimersStopped() {
        startGame();
        click(R.id.back);
        idle(600);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        String digits = text(R.id.digits);
        idle(3000);
        // At the menu the counter stays the same over 3000 ms, so back stopped the game's timers.
        assertEquals(digits, text(R.id.digits));

        playGame();
        click(R.id.back2);
        idle(600);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.share_button).getVisibility());

        startGame();
        // The first back in a game only returns to the menu; a second back from the menu finishes
        // the activity.
        activity.onBackPressed();
        idle(600);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingMidGameAbandonsTheRunButResultsStay() {
        startGame();
        // Leaving mid-game drops the run back to the menu, while leaving on the results screen
        // keeps it and its time.
        controller.pause().stop();
        idle(600);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());

        controller.start().resume();
        playGame();
        String time = text(R.id.your_score_digits);
        controller.pause().stop();
        idle(3000);
        assertEquals(View.VISIBLE, view(R.id.share_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        assertEquals(time, text(R.id.your_score_digits));
    }

    private Uri opened(int button) {
        click(button);
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void rateAndMoreOpenTheStoreAppElseTheWeb() {
        // With checkActivities on, starting an intent that nothing resolves throws, so only
        // installed handlers count. With only web pages registered, rate and more open them; once
        // the store-app URIs resolve too, those are chosen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String page : new String[]{"http://play.google.com/store/apps/details?id=com.mireza.foodthing",
                "http://play.google.com/store/search?q=pub:SampleStudio"}) {
            installHandler(page);
        }
        assertEquals("http://play.google.com/store/apps/details?id=com.mireza.foodthing", opened(R.id.rate).toString());
        assertEquals("http://play.google.com/store/search?q=pub:SampleStudio", opened(R.id.button2_more).toString());

        installHandler("market://details?id=com.mireza.foodthing");
        installHandler("market://search?q=pub:SampleStudio");
        assertEquals("market://details?id=com.mireza.foodthing", opened(R.id.rate).toString());
        assertEquals("market://search?q=pub:SampleStudio", opened(R.id.button2_more).toString());
    }

    private void installHandler(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.Activity";
        // A handler that resolves ACTION_VIEW for exactly this URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private boolean logged(String message) {
        // Exact match on whole messages under the Analytics log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void analyticsGetsTheActivityAndEveryButtonThroughAppTracker() {
        assertTrue(logged("start com.mireza.foodthing.MainActivity"));
        // The activity's start and stop, its app view and each button's event all go through
        // APP_TRACKER.
        assertTrue(logged("APP_TRACKER {type=appview}"));
        click(R.id.sh);
        assertTrue(logged("APP_TRACKER {action=Share menu, category=Click button, type=event}"));
        click(R.id.button1_start);
        assertTrue(logged("APP_TRACKER {action=Start game, category=Click button, type=event}"));
        controller.pause().stop();
        assertTrue(logged("stop com.mireza.foodthing.MainActivity"));
    }

    @Test
    public void isTabletForLargeScreensAndLarger() {
        // Only the screen size qualifier changes: normal is not a tablet, while large and xlarge
        // are.
        RuntimeEnvironment.setQualifiers("normal");
        assertFalse(MainActivity.isTablet(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(MainActivity.isTablet(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue(MainActivity.isTablet(RuntimeEnvironment.getApplication()));
    }
}
