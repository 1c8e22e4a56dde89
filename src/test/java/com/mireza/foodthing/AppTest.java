package com.mireza.foodthing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does, with the device's part (the two sounds) in place, and
 * plays it under Robolectric's clock. Background tasks wait for background.runAll().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final PausedExecutorService background = new PausedExecutorService();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private long roundStart;

    @Before
    public void openApp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Frames come every millisecond, and only as the test moves the clock, so animations
        // and layout keep to its time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        ShadowMediaPlayer.addMediaInfo(sound(R.raw.pop), new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.addMediaInfo(sound(R.raw.wrong), new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
    }

    private static DataSource sound(int id) {
        Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
    }

    /** True while the sound with this id plays. */
    protected boolean plays(int id) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getDataSource().equals(sound(id))) {
                return player.isPlaying();
            }
        }
        return false;
    }

    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The first frame sets the sizes in its pre-draw pass, the next one lays them out.
        idle(2);
    }

    @After
    public void clearAnimators() {
        background.shutdownNow();
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /**
     * Moves the clock a millisecond at a time: each step gives the frame that a waiting layout
     * holds the timers for.
     */
    protected void idle(long ms) {
        for (long step = 0; step < ms; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle(1);
    }

    protected int progress() {
        return ((DonutProgress) view(R.id.donut_progress)).getProgress();
    }

    /** Starts a game from the menu, runs the countdown and taps the tutorial when it shows. */
    protected void startGame() {
        click(R.id.button1_start);
        idle(3200);
        if (view(R.id.tutorial).getVisibility() == View.VISIBLE) {
            click(R.id.tutorial);
        }
        nextRound();
    }

    private void nextRound() {
        idle(10);
        roundStart = SystemClock.uptimeMillis();
    }

    /** True when the round shows a food, false for a thing, as the player sees them. */
    protected boolean showsFood() {
        Drawable image = ((ImageView) view(R.id.img_inner)).getDrawable();
        return activity.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId()).startsWith("food");
    }

    /** Scores a round of the given length (a food tapped, a thing let expire) and waits for the next. */
    protected void score(int length) {
        if (showsFood()) {
            click(R.id.food);
        } else {
            idle(roundStart + length + 1 - SystemClock.uptimeMillis());
        }
        nextRound();
    }

    /** Loses a life (a thing tapped, a food let expire) and waits for the next round. */
    protected void loseLife() {
        if (showsFood()) {
            Drawable lives = ((ImageView) view(R.id.live)).getDrawable();
            while (((ImageView) view(R.id.live)).getDrawable() == lives) {
                idle(1);
            }
        } else {
            click(R.id.food);
        }
        nextRound();
    }

    /** Plays a game that loses its three lives at once, and waits for the results screen. */
    protected void playGame() {
        startGame();
        loseLife();
        loseLife();
        loseLife();
        idle(600);
    }
}
