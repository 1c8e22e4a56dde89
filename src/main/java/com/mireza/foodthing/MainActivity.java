/*
 * Runs a timed tap game: each round shows a random image in a circle, and the player must tap
 * images from the first drawable list and leave images from the second list alone until the
 * countdown ring fills. A tap on a second-list image, or letting a first-list image time out,
 * costs one of three lives. The score is the number of seconds survived. onCreate sizes the layout
 * from the menu's measured height and wires the buttons; startGame runs a three-second countdown
 * and then nextFood, timerRun and timerRun2 drive the rounds and the clock; myfinish records the
 * best score and shows the share card; repeat and resetState return everything to the menu. The
 * fields yesClick (an input lock cleared during animations), startGame and gameState are shared by
 * all of these paths.
 */
package com.mireza.foodthing;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends ActionBarActivity {

    /**
     * Created and asked for data in onCreate; after the end animation of the second finished game,
     * its showAD(2000) is called instead of adV.showAD().
     */
    public SendStat WAStat;

    private RelativeLayout food;
    private DonutProgress donutProgress;

    /**
     * Snapshot of the share card, copied from share_layout's drawing cache when the end-of-game
     * animation finishes and passed to every share button.
     */
    public Bitmap bitmap_share;
    /**
     * Written by the menu's pre-draw listener with the menu's measured height and width; later
     * sizing reads the height from here.
     */
    final int[] finalHeight = new int[1];
    final int[] finalWidth = new int[1];
    /**
     * marginFood is the food circle's top margin from the layout XML, marginFoodStart is the
     * margin that centres the circle under the top bar; myfinish animates from the second to the
     * first and repeat restores the second.
     */
    private int marginFood,marginFoodStart;
    /**
     * Drawable ids filled in onCreate: images in foodList are the ones to tap, images in thingList
     * the ones to leave.
     */
    private ArrayList<Integer> foodList = new ArrayList<Integer>();
    private ArrayList<Integer> thingList = new ArrayList<Integer>();
    /**
     * timer counts down one round; timeToStart is the three-second countdown before the first
     * round.
     */
    private CountDownTimer timer,timeToStart;
    /**
     * Round length in milliseconds. It starts at 1600, drops by 100 steps down to a floor of 600
     * as the player scores, and resetState sets it back to 1600.
     */
    private int timeToEnd = 1600;
    /**
     * countToLose is lives lost (3 ends the game), countTrue is correct outcomes (it sets the
     * speed-up pace), and time is the score in seconds.
     */
    private int countToLose = 0, countTrue = 0, time = 0;
    private ObjectAnimator mAnimator;
    /**
     * timerHdl schedules timerRun (one round) and timerHdl2 schedules timerRun2 (the seconds
     * clock), so either can be cancelled without affecting the other.
     */
    private Handler timerHdl = new Handler();
    private Handler timerHdl2 = new Handler();
    public SharedPreferences sPref;
    private String share_link = "";
    public Share shareAll;
    private Rect rect;
    public Tracker newTracker;
    public GAdv adV;
    private String sharerText;
    /**
     * yesClick is false while a screen transition is animating, and most buttons ignore clicks
     * until it is true again. trueFood says whether the image on screen must be tapped, and
     * startGame turns on taps on the circle.
     */
    private boolean yesClick = true,trueFood = true,startGame = false;
    /**
     * gameState is 0 on the menu, 1 from the start countdown through play, and 2 on the result
     * screen; onStop uses it to choose what to undo.
     */
    private int countGames = 0,gameState = 0;
    private MediaPlayer falseClick,trueClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature has to be requested before setContentView adds content, which is why
        // these window calls come before super.onCreate and the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        shareAll = new Share(this);
        adV = new GAdv(this);

        newTracker = ((GoogleAnalyticsApp)getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        newTracker.send(new HitBuilders.AppViewBuilder().build());

        WAStat = new SendStat(this);
        WAStat.requestData();

        share_link = getResources().getString(R.string.share_link);
        food = (RelativeLayout) findViewById(R.id.food);
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);

        falseClick = MediaPlayer.create(this, R.raw.wrong);
        trueClick = MediaPlayer.create(this, R.raw.pop);

        // Builds the resource ids from the names food1 to food33 and thing1 to thing74, so both
        // loop bounds have to match the drawables bundled with the app.
        for (int i=1; i<=33; i++) {
            int id=getResources().getIdentifier("food"+i, "drawable", getPackageName());
            foodList.add(id);
        }

        for (int i=1; i<=74; i++) {
            int id=getResources().getIdentifier("thing"+i, "drawable", getPackageName());
            thingList.add(id);
        }

        final ViewTreeObserver vto = findViewById(R.id.menu).getViewTreeObserver();
        // Sizes are only known after layout, so everything here is scaled from the menu height
        // just before the first draw. For a 1000 px menu, the digits text is 70 px, the score
        // digits are 100 px, the circle is 560 px, and the buttons are 400 px wide with a height
        // of 400 times the bitmap's height/width ratio.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the sizing runs once and is not repeated on
                // every frame. It returns true, which lets this frame draw.
                findViewById(R.id.menu).getViewTreeObserver().removeOnPreDrawListener(this);
                finalHeight[0] = findViewById(R.id.menu).getMeasuredHeight();
                finalWidth[0] = findViewById(R.id.menu).getMeasuredWidth();

                int menuHeight = MainActivity.this.finalHeight[0];
                ((TextView)findViewById(R.id.digits)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (float) (menuHeight * 0.07));
                ((TextView)findViewById(R.id.your_score_digits)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (float) (menuHeight * 0.1));
                ((TextView)findViewById(R.id.best_score_digits)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (float) (menuHeight * 0.1));
                ((TextView)findViewById(R.id.your_score)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (float) (menuHeight * 0.03));
                ((TextView)findViewById(R.id.best_score)).setTextSize (TypedValue.COMPLEX_UNIT_PX, (float) (menuHeight * 0.03));

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)findViewById(R.id.digits).getLayoutParams();
                params4.setMargins(0,(int) (menuHeight*0.03),(int) (menuHeight * 0.04),0);
                findViewById(R.id.digits).setLayoutParams(params4);

                int circleH = (int)(MainActivity.this.finalHeight[0]*0.56);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)MainActivity.this.food.getLayoutParams();
                params2.width = circleH;
                params2.height = circleH;
                marginFood = params2.topMargin;
                // Centres the circle in the space below the top bar. With a 1000 px menu, a 100 px
                // top bar and a 560 px circle, the margin is (1000 - 100 - 560) / 2 = 170.
                marginFoodStart = (MainActivity.this.finalHeight[0]-MainActivity.this.findViewById(R.id.topbar).getHeight() - circleH)/2;
                params2.topMargin = marginFoodStart;
                MainActivity.this.food.setLayoutParams(params2);

                // share_layout gets the same size and margin as the food circle, so the captured
                // share card covers the same spot.
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)MainActivity.this.findViewById(R.id.share_layout).getLayoutParams();
                params3.width = circleH;
                params3.height = circleH;
                params3.topMargin = marginFoodStart;
                MainActivity.this.findViewById(R.id.share_layout).setLayoutParams(params3);

                MainActivity.this.findViewById(R.id.img_inner).getLayoutParams().height = circleH;
                MainActivity.this.findViewById(R.id.img_inner).getLayoutParams().width = circleH;

                // The button bitmaps' aspect ratios are read so that the start and more buttons
                // keep their shape when their width is set from the menu height.
                BitmapDrawable bd1 = (BitmapDrawable)getResources().getDrawable(R.mipmap.button1);
                float ratio1 = (float)bd1.getBitmap().getHeight()/(float)bd1.getBitmap().getWidth();
                BitmapDrawable bd2 = (BitmapDrawable)getResources().getDrawable(R.mipmap.button2);
                float ratio2 = (float)bd2.getBitmap().getHeight()/(float)bd2.getBitmap().getWidth();

                MainActivity.this.findViewById(R.id.button1_start).getLayoutParams().width = (int) (MainActivity.this.finalHeight[0]*0.4);
                MainActivity.this.findViewById(R.id.button1_start).getLayoutParams().height = (int)(MainActivity.this.finalHeight[0]*0.4*ratio1);
                MainActivity.this.findViewById(R.id.button2_more).getLayoutParams().width = (int) (MainActivity.this.finalHeight[0]*0.4);
                MainActivity.this.findViewById(R.id.button2_more).getLayoutParams().height = (int)(MainActivity.this.finalHeight[0]*0.4*ratio2);
                // The menu is laid out again so that the buttons take their new sizes.
                findViewById(R.id.menu).requestLayout();

                return true;
            }
        });

        findViewById(R.id.vk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick){
                // Every share button sends the current bitmap_share and sharerText to
                // Share.shareButtons, tagged with a string that picks the target, and only does so
                // while input is unlocked.
                shareAll.shareButtons(MainActivity.this.bitmap_share, "vk",MainActivity.this.sharerText);

                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("VK share")
                        .build());
                }

            }
        });

        findViewById(R.id.sh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick) {
                    // This button builds its own invitation text and does not use the score text
                    // from myfinish. The new text is also kept in sharerText, so the other share
                    // buttons reuse it until the next game ends.
                    MainActivity.this.sharerText = MainActivity.this.getString(R.string.iplay) + " " + MainActivity.this.getString(R.string.inapp) + " " + MainActivity.this.getString(R.string.app_name) + " " + MainActivity.this.getString(R.string.hash) + " " + MainActivity.this.share_link;
                    shareAll.shareButtons(MainActivity.this.bitmap_share, "sh", MainActivity.this.sharerText);

                    newTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Click button")
                            .setAction("Share menu")
                            .build());
                }
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick){
                shareAll.shareButtons(MainActivity.this.bitmap_share, "share",MainActivity.this.sharerText);

                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("Share")
                        .build());
                }
            }
        });

        findViewById(R.id.in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick) {
                    shareAll.shareButtons(MainActivity.this.bitmap_share, "in", MainActivity.this.sharerText);

                    newTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Click button")
                            .setAction("INSTA share")
                            .build());
                }
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick) {
                    shareAll.shareButtons(MainActivity.this.bitmap_share, "save", MainActivity.this.sharerText);

                    newTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Click button")
                            .setAction("Save to gallery")
                            .build());
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat();
            }
        });

        findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeat();
            }
        });

        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Click button")
                        .setAction("Rate")
                        .build());

                // Opens the app's store page through the market scheme. If no installed app
                // handles that scheme, ActivityNotFoundException sends the same request to the web
                // address instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {

                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
            }
        });

        findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks
            }
        });

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks
            }
        });
        findViewById(R.id.inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks
            }
        });

        // Dismisses the first-run tutorial and starts what nextFood(false) held back: the round
        // countdown after 10 ms and the seconds clock after 100 ms. Any leftover round timer is
        // cancelled first so that two countdowns cannot overlap.
        findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);
                if(timer != null){
                    timer.cancel();
                }
                timerHdl.removeCallbacks(timerRun);
                donutProgress.setProgress(0);
                timerHdl.postDelayed(timerRun, 10);
                timerHdl2.postDelayed(timerRun2, 100);

            }
        });


        findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick) {
                    newTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Click button")
                            .setAction("Start game")
                            .build());

                    ((TextView) findViewById(R.id.digits)).setText("0");
                    ((TextView)findViewById(R.id.your_score_digits)).setText("0");
                    // startGame sets yesClick to false straight away, so a second tap during the
                    // menu slide-out is ignored.
                    startGame();
                }
            }
        });

        findViewById(R.id.button2_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick) {
                    try {
                        // Same market-then-web fallback as the rate button, this time for a store
                        // search.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://search?q=pub:SampleStudio")));
                    } catch (ActivityNotFoundException anfe) {

                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio")));
                    }

                    newTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Click button")
                            .setAction("More tests")
                            .build());

                }
            }
        });

        // Tapping the circle settles the round at once. A thingList image costs a life and plays
        // the wrong sound, a foodList image adds to countTrue and plays the pop. Taps before the
        // countdown ends or after resetState are ignored because startGame is false then.
        food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.this.yesClick) {
                    if (MainActivity.this.startGame) {
                        if (!MainActivity.this.trueFood) {
                            MainActivity.this.countToLose++;
                            // Both players are paused and the one needed is rewound to 0, so quick
                            // taps restart the sound instead of being lost while it is still
                            // playing.
                            if (MainActivity.this.trueClick.isPlaying()) {
                                MainActivity.this.trueClick.pause();
                            }
                            if (MainActivity.this.falseClick.isPlaying()) {
                                MainActivity.this.falseClick.pause();
                            }
                            MainActivity.this.falseClick.seekTo(0);
                            MainActivity.this.falseClick.start();
                        } else {
                            MainActivity.this.countTrue++;
                            if (MainActivity.this.falseClick.isPlaying()) {
                                MainActivity.this.falseClick.pause();
                            }
                            if (MainActivity.this.trueClick.isPlaying()) {
                                MainActivity.this.trueClick.pause();
                            }
                            MainActivity.this.trueClick.seekTo(0);
                            MainActivity.this.trueClick.start();
                        }

                        // Starting the next round cancels the running round timer, so its onFinish
                        // never also scores the image that was just tapped.
                        nextFood(true);
                    }
                }
            }
        });

    }

    /**
     * Shows the lives left, ends the game on the third loss, or otherwise (optionally) restarts
     * the round timer and picks the next image. It is called after every tap, after every timeout
     * and once by startGame.
     */
    public void nextFood(boolean startTimer){
        Log.d("countToLose", String.valueOf(countToLose));
        Log.d("countToLose2", String.valueOf(trueFood));

        // The lives image is set to live2 after one loss and live1 after two; repeat puts back
        // live3.
        if(countToLose == 1){
            ((ImageView)findViewById(R.id.live)).setImageResource(R.mipmap.live2);
        }else if(countToLose == 2){
            ((ImageView)findViewById(R.id.live)).setImageResource(R.mipmap.live1);
        }

        if(countToLose == 3){
            myfinish();
        }else{
            // startTimer is false only on the very first game, when the tutorial is shown. An image
            // is picked but no countdown starts until the tutorial is tapped.
            if(startTimer) {
                if (timer != null) {
                    timer.cancel();
                }
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                timerHdl.removeCallbacks(timerRun);
                donutProgress.setProgress(0);
                timerHdl.postDelayed(timerRun, 10);
            }

            // The list is chosen with a fair coin, and only then is an image picked from it. So
            // each list comes up half the time, even though thingList is larger, and trueFood
            // records which list was used.
            Random random = new Random();
            if (random.nextBoolean()) {
                int a = random.nextInt(foodList.size());
                ((ImageView) findViewById(R.id.img_inner)).setImageResource(foodList.get(a));
                trueFood = true;
            } else {
                int a = random.nextInt(thingList.size());
                Log.d("img_inner", String.valueOf(a));
                ((ImageView) findViewById(R.id.img_inner)).setImageResource(thingList.get(a));
                trueFood = false;
            }
        }

    }

    /**
     * Starts one round: a CountDownTimer of timeToEnd ms, and a linear animation of the ring from
     * 0 to 100 over the same time so the ring is full when the round expires.
     */
    private Runnable timerRun = new Runnable() {
        @Override
        public void run() {

            // The condition also holds while countTrue is 0, so the first round already runs 1500
            // ms. After that the time is cut each time a round starts with countTrue a multiple of
            // 3, stopping at 600 (700 becomes 600, and 600 is no longer above 600).
            if((countTrue%3 == 0) && (timeToEnd > 600)){
                timeToEnd = timeToEnd - 100;
            }

            timer = new CountDownTimer(timeToEnd,100){
                public void onTick(long millisUntilFinished ) {
                }

                // A timeout is scored the other way round from a tap: letting a foodList image run
                // out costs a life, letting a thingList image run out counts as correct.
                public void onFinish() {
                    if(trueFood){
                        countToLose++;
                        if(trueClick.isPlaying()){
                            trueClick.pause();
                        }
                        if(falseClick.isPlaying()) {
                            falseClick.pause();
                        }
                        falseClick.seekTo(0);
                        falseClick.start();
                    }else{
                        countTrue++;
                        if(falseClick.isPlaying()){
                            falseClick.pause();
                        }
                        if(trueClick.isPlaying()) {
                            trueClick.pause();
                        }
                        trueClick.seekTo(0);
                        trueClick.start();
                    }
                    nextFood(true);
                }
            }.start();

            mAnimator = ObjectAnimator.ofInt(donutProgress, "progress",0,100);
            mAnimator.setDuration(timeToEnd);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.start();
        }
    };

    /**
     * Adds one to the score every second and shows it. It reschedules itself until resetState
     * removes it, and its first run comes 100 ms after being posted.
     */
    private Runnable timerRun2 = new Runnable() {
        @Override
        public void run() {
            time++;
            ((TextView) findViewById(R.id.digits)).setText(String.valueOf(time));
            timerHdl2.postDelayed(timerRun2, 1000);
        }
    };

    /**
     * Locks input, slides the menu away and runs a countdown before play. Once the countdown ends
     * it turns on taps, then either shows the tutorial on the first run or starts rounds and the
     * clock.
     */
    public void startGame(){
        if(timeToStart != null){
            timeToStart.cancel();
        }

        findViewById(R.id.timetostart).setVisibility(View.VISIBLE);

        // With 3200 ms and 1000 ms ticks, the ticks show 3, 2 and 1 (integer division of about
        // 3200, 2200 and 1200). onFinish follows after the last 200 ms.
        timeToStart = new CountDownTimer(3200,1000){
            public void onTick(long millisUntilFinished ) {
                ((TextView) findViewById(R.id.timetostart)).setText(""+millisUntilFinished/1000);
                YoYo.with(Techniques.ZoomIn)
                        .duration(800)
                        .playOn(findViewById(R.id.timetostart));
            }

            public void onFinish() {
                findViewById(R.id.img_inner).setVisibility(View.VISIBLE);
                findViewById(R.id.timetostart).setVisibility(View.INVISIBLE);
                MainActivity.this.startGame = true;

                // An empty value means the flag was never saved, or could not be read, so the
                // tutorial shows. The flag is saved before the tutorial appears, so it shows at
                // most once per install unless the save fails.
                if(MainActivity.this.getVar("firststart").equals("")){
                    MainActivity.this.setVar("firststart","1");

                    findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn)
                            .duration(500)
                            .playOn(findViewById(R.id.tutorial));

                    // With false, only the first image is picked; the tutorial's click listener
                    // starts the round timer and the clock.
                    nextFood(false);
                }else{
                    nextFood(true);
                    timerHdl2.postDelayed(timerRun2, 100);
                }

            }
        };
        timeToStart.start();

        gameState = 1;

        yesClick = false;

        // A 10 ms slide-in puts the game area in place at once, behind the menu that slides out
        // over 500 ms.
        YoYo.with(Techniques.SlideInLeft)
                .duration(10)
                .playOn(findViewById(R.id.inner));

        YoYo.with(Techniques.SlideOutLeft)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Input unlocks only after the menu has left, and the menu is then hidden.
                        // onBackPressed checks that hidden state to decide whether back returns to
                        // the menu.
                        MainActivity.this.yesClick = true;
                        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(findViewById(R.id.menu));
    }

    /**
     * Ends a game once. It runs only while yesClick is true and clears yesClick at once, so a
     * repeat call during the end animations does nothing; the slide-in listener turns yesClick
     * back on.
     */
    public void myfinish(){
        if(yesClick) {
            countGames++;

            ((ImageView) findViewById(R.id.live)).setImageResource(0);
            findViewById(R.id.digits).setVisibility(View.INVISIBLE);

            yesClick = false;

            String record;

            // Keeps the stored record when it exists and is at least this game's time; otherwise
            // it saves time. For example, with a stored 42, a time of 30 shows 42 and a time of 50
            // saves 50. A tie keeps the stored value, and an empty store always saves.
            if (!(getVar("record").equals("")) && (Integer.parseInt(getVar("record")) >= time)) {
                ((TextView) findViewById(R.id.best_score_digits)).setText(getVar("record"));
                record = getVar("record");
            } else {
                setVar("record", String.valueOf(time));
                ((TextView) findViewById(R.id.best_score_digits)).setText(String.valueOf(time));
                record = String.valueOf(time);
            }
            ((TextView) findViewById(R.id.your_score_digits)).setText(String.valueOf(time));

            // The text for the share buttons uses the best score, not this game's score.
            sharerText = getString(R.string.itime) + " " + record + " " + getString(R.string.inapp) + " " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;

            // Called after the score has been read because it sets time back to 0.
            resetState();

            gameState = 2;

            // Moves the circle from its centred margin back to the layout's margin over 500 ms.
            // Top and bottom margins are set to the same value on each frame, and share_layout
            // follows the same curve so it stays under the circle.
            ValueAnimator foodMarginAnimator = ValueAnimator.ofInt(marginFoodStart, marginFood);
            foodMarginAnimator.setDuration(500);
            foodMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) MainActivity.this.food.getLayoutParams();
                    lp.setMargins(0, (Integer) animation.getAnimatedValue(), 0, (Integer) animation.getAnimatedValue());
                    MainActivity.this.food.setLayoutParams(lp);
                }
            });
            foodMarginAnimator.start();

            ValueAnimator shareMarginAnimator = ValueAnimator.ofInt(marginFoodStart, marginFood);
            shareMarginAnimator.setDuration(500);
            shareMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) MainActivity.this.findViewById(R.id.share_layout).getLayoutParams();
                    lp.setMargins(0, (Integer) animation.getAnimatedValue(), 0, (Integer) animation.getAnimatedValue());
                    MainActivity.this.findViewById(R.id.share_layout).setLayoutParams(lp);
                }
            });
            shareMarginAnimator.start();

            findViewById(R.id.share_button).setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Ad display depends on the game count, and only the second game uses
                            // WAStat.
                            MainActivity.this.yesClick = true;
                            if (countGames == 2) {
                                WAStat.showAD(2000);
                            } else {
                                adV.showAD();
                            }
                            // The drawing cache is turned on only long enough to copy it. The copy
                            // is needed because turning the cache off can free the cached bitmap.
                            findViewById(R.id.share_layout).setDrawingCacheEnabled(true);

                            bitmap_share = Bitmap.createBitmap(findViewById(R.id.share_layout).getDrawingCache());
                            findViewById(R.id.share_layout).setDrawingCacheEnabled(false);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(findViewById(R.id.share_button));

            // The circle fades out and is then set invisible; repeat makes it visible again.
            YoYo.with(Techniques.FadeOut)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            findViewById(R.id.food).setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(findViewById(R.id.food));
        }
    }

    /**
     * Stops every timer, handler and animation tied to a game and puts back the starting counters
     * and round length. myfinish, repeat, onStop and onDestroy share it, and calling it twice is
     * harmless because each cancel is checked for null or has no effect when nothing is pending.
     */
    public void resetState(){
        timerHdl.removeCallbacks(timerRun);
        timerHdl2.removeCallbacks(timerRun2);
        if(mAnimator != null){
            mAnimator.cancel();
        }
        donutProgress.setProgress(0);
        if(timer != null) {
            timer.cancel();
        }
        if(timeToStart != null){
            timeToStart.cancel();
        }

        countToLose = 0;
        countTrue = 0;
        time = 0;
        timeToEnd = 1600;
        // With startGame false, taps on the circle are ignored until the next countdown finishes.
        startGame = false;
    }

    /**
     * Returns to the menu from play or from the result screen. It does nothing while input is
     * locked, otherwise it locks input, resets the game, silences the sounds and slides the menu
     * in.
     */
    public void repeat(){
        if(yesClick) {
            yesClick = false;

            newTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Click button")
                    .setAction("Back")
                    .build());

            adV.showAD();

            resetState();
            if (falseClick.isPlaying()) {
                falseClick.pause();
            }
            if (trueClick.isPlaying()) {
                trueClick.pause();
            }

            gameState = 0;

            findViewById(R.id.menu).setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInLeft)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        // The game screen is restored only after the menu covers it, so the player
                        // never sees it rebuilt. This includes putting the circle and share_layout
                        // back to the centred margin that myfinish animated away.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            MainActivity.this.yesClick = true;
                            findViewById(R.id.img_inner).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.live)).setImageResource(R.mipmap.live3);
                            findViewById(R.id.digits).setVisibility(View.VISIBLE);
                            findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
                            findViewById(R.id.food).setVisibility(View.VISIBLE);
                            // A 10 ms fade-in puts back full opacity on the circle after the
                            // FadeOut in myfinish left it transparent.
                            YoYo.with(Techniques.FadeIn)
                                    .duration(10)
                                    .playOn(findViewById(R.id.food));

                            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) MainActivity.this.food.getLayoutParams();
                            params2.topMargin = MainActivity.this.marginFoodStart;
                            MainActivity.this.food.setLayoutParams(params2);
                            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) MainActivity.this.findViewById(R.id.share_layout).getLayoutParams();
                            params3.topMargin = MainActivity.this.marginFoodStart;
                            MainActivity.this.findViewById(R.id.share_layout).setLayoutParams(params3);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .playOn(findViewById(R.id.menu));
        }
    }

    @Override
    public void onBackPressed()
    {
        // The menu is invisible only during play or on the result screen, so back returns to the
        // menu there and leaves the activity only from the menu.
        if(findViewById(R.id.menu).getVisibility() == View.INVISIBLE){
            repeat();
        }else {
            super.onBackPressed();
            adV.showAD();
        }
    }

    @Override
    public void onResume() {
        // This and onPause and onActivityResult pass the lifecycle events on to the Share helper.
        super.onResume();
        shareAll.resumeVK();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shareAll.destroyVK();
        // onStop leaves the timers running while input is locked, so they stop here before the
        // sounds are released.
        resetState();
        falseClick.release();
        trueClick.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        shareAll.pauseVK();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving during the countdown or play sends the player back to the menu (if input is
        // unlocked). Leaving from the menu or result screen only stops timers and resets the
        // counters.
        if(gameState == 1){
            repeat();
        }else{
            resetState();
        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareAll.activityResultVK(requestCode, resultCode, data);
    }

    /**
     * True for large and extra-large screens, since the masked size bits are ordered from small to
     * extra-large.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads a string from the app's private preferences file. It gives back an empty string when
     * the key is missing or any exception is thrown, so callers treat empty as not set.
     */
    private String getVar(String key){
        String s = "";
        try {
            sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
            s = sPref.getString(key, "");
        }catch(Exception e){}

        return s;
    }

    /**
     * Writes with commit, which saves synchronously on the calling thread. Any exception is
     * dropped, so a failed save looks the same to callers as a successful one.
     */
    private void setVar(String key,String val){
        try {
            sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(key, val);
            ed.commit();
        }catch(Exception e){}
    }

}
