/*
 * Runs one race of a scrolling track game on a SurfaceView: two equal-length lists of wall blocks
 * scroll down and are recycled to the top, a ship steers between them, and modern modes add one
 * debris item and one power-up item. surfaceCreated builds the objects and starts a MainThread
 * given this panel; update() advances a frame and draw() renders it, while onTouchEvent only sets
 * flags that update() reads. After a crash update() shows an explosion, calls showScoresEnd at 1.2
 * s and newGame at 1.9 s. showScoresEnd runs on the main looper, saves per mode-and-speed records,
 * awards experience, and reports leaderboards, achievements and analytics.
 */
package com.zalvilix.game.warpdrifter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class GamePanel extends SurfaceView implements SurfaceHolder.Callback {
    //Display constants
    public final static int PHONE_DISPLAY_WIDTH = Game.PHONEWIDTHPIXELS;
    public final static int PHONE_DISPLAY_HEIGHT = Game.PHONEHEIGHTPIXELS;

    //Leaderboard indexes for uploadNewHighScores
    final int HIGH_SCORE = 0;
    final int HIGH_DISTANCE = 1;
    final int HIGH_TOTAL_DRIFTS = 2;
    final int HIGH_DRIFT_MULT = 3;
    final int HIGH_LEVEL = 4;

    // Background Object
    private BackgroundBottom bg;
    /**
     * Decoded background image, held until endCurrentGame drops it; the copy that is drawn is the
     * RGB_565 resize handed to bg in surfaceCreated.
     */
    private Bitmap backGroundBitmap;
    private int bgResource;
    /**
     * Background scroll vector passed to bg.setVector. The constructor replaces this default with
     * the negated eighth of the ship speed; the time-warp pick-up passes half of it and the end of
     * the warp passes it back unchanged.
     */
    private int bgSpeed = 1;

    //scalefactor vars
    private float scaleFactorX;
    private float scaleFactorY;
    /**
     * savedState holds the save count from draw so restoreToCount can undo the scale at the end of
     * the frame; isCanvasAlreadyScaled guards the single scale call and is also cleared by the
     * system UI visibility listener.
     */
    private int savedState = 0;
    private boolean isCanvasAlreadyScaled = false;

    //Player object
    private Player player;
    private int shipDrawable;
    /**
     * Static and public, so one value is shared by all instances. The constructor replaces this
     * default with the chosen ship speed, and in the modern modes newGame restores it from
     * MOVESPEEDINITIAL. Wall blocks take it as their vertical speed when speedUpBorders is set,
     * half of it during a time warp, and the track items move at minus half of it.
     */
    public static int MOVESPEED = -PHONE_DISPLAY_HEIGHT / 200;
    private static int MOVESPEEDINITIAL;
    /**
     * Height of one wall block and the vertical step between stacked blocks. The constructor
     * overwrites this default with blockHeight, and it decides how many rows
     * createInitialLeftandRightBorders builds.
     */
    public static int scaleFactorBlockHeight = PHONE_DISPLAY_HEIGHT / 200;
    private boolean modernGameMode = false; //for modern game (power ups, debris)
    private boolean endlessGameMode = false; //for endless modes
    /**
     * Stays false until the first newGame completes. While it is false update calls newGame at
     * once instead of waiting 1.9 s, and newGame uses it to raise Game.gameFinishedLoading a
     * single time.
     */
    private boolean gameLoadedFirstTime = false; //set to true once the game is loaded for the first time

    //Game mode variables and Timers
    private long clearWallsTimer = 0;
    private boolean checkClearWalls = false;
    private boolean clearWalls = false;
    private long slowDownGameSpeedTimer = 0;
    private boolean checkTimeWarp = false;
    private boolean slowDownBorders = false;
    private boolean speedUpBorders = false;
    private boolean slowDownParallaxStars = false;
    private boolean speedUpParallaxStars = false;

    //Explosion objects and new game creation flags
    private Explosion explosion;
    private Explosion timePickupExplosion;
    private Explosion driftPickupExplosion;
    private Explosion wallClearPickupExplosion;
    private Bitmap explosionBM;
    /**
     * dissapear hides the ship from draw while the explosion plays; reset marks that the crash
     * sequence has begun for the current stop; newGameCreated is set once newGame has rebuilt the
     * track. A tap starts a run only when reset and newGameCreated are both true and the player is
     * not playing.
     */
    private boolean dissapear;
    private boolean reset;
    private boolean newGameCreated;

    //setup Game Thread
    private MainThread thread;

    //parallax star arraylist
    private ArrayList<ParallaxStar> parallaxStars;

    //LeftBorder and RightBorder lists so that the track can scroll
    private ArrayList<LeftBorder> leftBorder;
    /**
     * Both lists hold one block per row, bottom row first and topmost row last. They are built
     * with the same loop bounds, cleared together and recycled in pairs, so their lengths stay
     * equal and index i names the same row in each; several loops index one list by the other's
     * size.
     */
    private ArrayList<RightBorder> rightBorder;
    /**
     * Y coordinate at or past which a scrolled block is recycled to the top. The constructor sets
     * it 20 block heights below the screen bottom, e.g. screen height 1920 and block height 10
     * give 2120.
     */
    private int edge;
    /**
     * rand2 supplies the wall shade variation and the items' spawn x; wallSlopeRandom supplies the
     * slope magnitudes and the coin flips in updateBorder.
     */
    private Random rand2 = new Random();
    Random wallSlopeRandom = new Random();
    /**
     * Signed change applied to each new row: leftWallSlope is added to the left block's width and
     * rightWallSlope to the right block's x. The starting -1 and +1 therefore each widen the track
     * by one pixel per row until updateBorder changes them.
     */
    private int leftWallSlope = -1;
    private int rightWallSlope = 1;
    private Paint paintForBorders = new Paint();
    /**
     * Returns true with probability chanceToFlipDirection on each call; at the constructor's
     * 0.0085 that is roughly once in 118 calls.
     */
    private boolean switchDirection(){
        return r.nextFloat() <= chanceToFlipDirection;
    }
    /**
     * Also the base probability that newTrackItemChance scales down by warp speed to spawn debris.
     */
    private float chanceToFlipDirection;

    //Borders variables needed for temporarily making new left and right wall objects
    private LeftBorder leftBorderTemp;
    private RightBorder rightBorderTemp;

    //Progression related variables.  Track widths will decrease as long as the player is still alive
    private float minWidth;
    /**
     * Track-width bounds that updateBorder steers the gap toward; both shrink by
     * difficultyProgression per call. The NewGame copies keep the constructor values so newGame
     * can start each run from them.
     */
    private float maxWidth;
    private float minWidthNewGame;
    private float maxWidthNewGame;
    /**
     * Current gap between the topmost right and left blocks, recomputed in updateBorder. The
     * constructor's width divided by the divider only seeds it, e.g. 1080 / 1.85 gives about
     * 583.8.
     */
    private float trackWidth;
    /**
     * Starting gap divisor, replaced by playableTrackDivider; createInitialLeftandRightBorders
     * places the right wall at W/9 + W/divider, so a larger divider gives a narrower starting
     * track.
     */
    private double trackStartingWidthDivider = 1.85;
    /**
     * Static per-call shrink of minWidth and maxWidth, replaced in the constructor by
     * blockRedoFrequency. At 0.00006 the bounds lose 0.6 units every 10,000 updateBorder calls.
     */
    public static double difficultyProgression = 0.00006f;
    /**
     * Mode and speed strings choose the flags, the leaderboards, the prefs file name and the
     * dialog title. They are compared as exact strings, so text other than the listed values falls
     * through those branches.
     */
    private String gameMode;
    private String warpSpeed;

    //Track items for modern mode
    private TrackItemPowerUpAndDebris trackItemDebris;
    /**
     * A single debris object and a single power-up object serve the whole game; each is moved back
     * to the top when off screen instead of being created again.
     */
    private TrackItemPowerUpAndDebris trackItemPowerUp;
    /**
     * r drives switchDirection and newTrackItemChance.
     */
    Random r = new Random();

    //To see if the new game has been loaded to the screen or not.
    private boolean newGameLoaded = false;
    /**
     * System.nanoTime when the current crash sequence began; update measures the explosion, score
     * dialog and newGame delays from it.
     */
    private long startReset;

    //Boolean for pause state
    private boolean gamePaused = false;

    //Paint's for text and components
    private Paint paintForBottomScore = new Paint();
    /**
     * Kept apart from paintForBottomScore because updateBottomGUIDetails lowers its alpha by one
     * per call to fade the plus-score text out without touching the other HUD text.
     */
    private Paint paintForPlusDriftScore = new Paint();
    private Paint paintForBottomDriftBar = new Paint();
    /**
     * paint1 draws the larger tap-to-start and pause texts and the divider between the steering
     * arrows.
     */
    private Paint paint1 = new Paint();
    /**
     * Used for the black overlay that covers the screen while the score dialog is open and for 800
     * ms after it closes.
     */
    private Paint paintForFadeToBlack = new Paint();

    //New GUI components
    private float driftBarLeft = 0;
    private float driftBarTop = 0;
    /**
     * driftBarRight is the only drift bar edge that moves: updateBottomGUIDetails sets it from the
     * player's drift progress, and newGame puts it back to the centre.
     */
    private float driftBarRight = 0;
    private float driftBarBottom = 0;
    private float driftBarrXandY = 0;
    private String driftMultiplierString = "X1.02";
    private float driftMultiplierTextX = 0;
    private float driftMultiplierTextY = 0;
    private String scoreString = "0";
    private float scoreTextX = 0;
    private float scoreTextY = 0;
    private String distanceString = "0";
    private float distanceTextX = 0;
    private float distanceTextY = 0;
    private String plusDriftScoreString = "";
    private float plusDriftScoreTextX = 0;
    private float plusDriftScoreTextY = 0;

    //Tap to start controls graphics and text
    private String tapToStartString = "Tap to Start";
    private float taptoStartX = 0;
    private float tapToStartY = 0;
    private float steerLeftArrowX = 0;
    private float steerLeftArrowY = 0;
    private float steerRightArrowX = 0;
    private float steerRightArrowY = 0;
    private float roundRectSteerCoordLeft = 0;
    private float roundRectSteerCoordTop = 0;
    private float roundRectSteerCoordRight = 0;
    private float roundRectSteerCoordBotttom = 0;
    private float roundRectSteerCoordrXandrY = 0;

    //Game Paused text
    private String gamePausedString = "Game Paused";
    private float gamePausedX = 0;
    private float gamePausedY = 0;

    //Unpause buttons coords
    private float pauseButtonX = 0;
    private float pauseButtonY = 0;

    //Boolean for setting the drift state to player
    private boolean driftLeft = false;
    /**
     * Written by onTouchEvent and copied into the player at the top of each playing update, so
     * steering reacts on the next frame. startWarpSound and pauseWarpSound are requests that
     * update acts on.
     */
    private boolean driftRight = false;
    private boolean startWarpSound = false;
    private boolean pauseWarpSound = false;

    //Firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Checked only in surfaceDestroyed, where it lets a run still in progress be scored when the
     * surface goes away.
     */
    private boolean showscoresendalready = true;

    //Flags for when the game over screen shows
    private boolean showScoresEndTriggered = false;
    /**
     * showScoresEndTriggered limits the 1.2 s dialog check to one call per stop;
     * skippedFirstScoreScreenShowing lets the very first not-playing pass, the start screen after
     * loading, go by without a dialog.
     */
    private boolean skippedFirstScoreScreenShowing = false;

    //System UI flags for the navigation buttons
    private int uiOptionsHideNav;
    /**
     * Flag sets posted to the decor view: the hide set during play and after the dialog, the show
     * set while paused.
     */
    private int uiOptionsShowNav;
    private View decorView;
    /**
     * Remembers which set was last posted so update posts only on a change of pause state rather
     * than every frame.
     */
    private boolean navButtonsAreShowing = false;

    //boolean for when the black screen is showing or not.
    private boolean blackScreenShowing = false;
    /**
     * Time the score dialog was dismissed; update shows the black overlay and onTouchEvent ignores
     * input until 800 ms after it. showScoresEnd sets it to Long.MAX_VALUE while the dialog is up,
     * so the overlay lasts for the dialog's whole life.
     */
    private long scoresDialogDismissedTime = 0;

    //touch tracking variables
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Pointer currently steering; ACTION_POINTER_UP hands steering to another pointer when this
     * one lifts.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * True from newGame until the first finger lift, so the tap that starts a run does not also
     * drift; drifting begins with the next touch.
     */
    private boolean firstTouch = true;

    //bitmaps for left and right arrows and pause button
    private Bitmap leftArrowBitmapBottom;
    private Bitmap rightArrowBitmapBottom;
    private Bitmap unpauseButtonBitmap;
    private Bitmap pauseButtonBitmap;

    //Formatter for commas
    private DecimalFormatSymbols symbolsEN_US;
    /**
     * English symbols make the grouping separator a comma whatever the device locale, e.g. 12345
     * is shown as 12,345.
     */
    private DecimalFormat formatter;

    //Context
    private Context context;

    //sharedPreferences
    private SharedPreferences options;

    /**
     * Stores the chosen ship, track and difficulty settings, several in static fields, and
     * precomputes paints, scaled control bitmaps and HUD coordinates in design units. Nothing
     * moves yet: the player, lists, background and loop thread are created in surfaceCreated once
     * the holder callback registered at the end fires.
     */
    public GamePanel(Context context, View decorView, int bgResource, int shipDrawable, int trackPaintColor,
                     int shipSpeed, int blockHeight, int blockMultiplierGrowthInterval, double blockRedoFrequency,
                     int blockMinWidth, int blockMaxWidth, double playableTrackDivider, String warpSpeed, String gameMode) {
        super(context);

        this.context = context;
        // The same prefs file holds totalEXP and totalCoins, which showScoresEnd raises after each
        // run, and the loadout positions that updateFirebaseWithPlayStats reads.
        options = context.getSharedPreferences("options", Context.MODE_PRIVATE);
        this.decorView = decorView;
        // Any change in system bar visibility clears isCanvasAlreadyScaled so the next draw
        // applies the scale again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                isCanvasAlreadyScaled = false;
            }
        });

        //Game load to start screen here
        symbolsEN_US = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        formatter = new DecimalFormat("#,###",symbolsEN_US);

        newGameLoaded = false;

        //getting background and ship speed/resource passed in from Game class when the user selects a ship/track combo
        MOVESPEED = shipSpeed;
        MOVESPEEDINITIAL = shipSpeed;
        bgSpeed = shipSpeed / 8;
        bgSpeed = -bgSpeed;
        this.bgResource = bgResource;
        this.shipDrawable = shipDrawable;

        //Set vars for borders and when they are redone
        GamePanel.scaleFactorBlockHeight = blockHeight;
        this.edge = PHONE_DISPLAY_HEIGHT + scaleFactorBlockHeight * 20;
        // A fixed chance rather than a parameter, so every track changes slope at the same rate;
        // warp speed only changes the debris spawn rate derived from it.
        this.chanceToFlipDirection = 0.0085f;
        GamePanel.multiplierFrameGrowthInterval = blockMultiplierGrowthInterval;
        GamePanel.difficultyProgression = blockRedoFrequency;
        this.minWidth = blockMinWidth;
        this.maxWidth = blockMaxWidth;
        // Copies are needed because minWidth and maxWidth shrink during a run and newGame must
        // start the next run from the original values.
        this.minWidthNewGame = this.minWidth;
        this.maxWidthNewGame = this.maxWidth;
        this.trackStartingWidthDivider = playableTrackDivider;
        this.trackWidth = (float) PHONE_DISPLAY_WIDTH / (float) this.trackStartingWidthDivider;

        //set game mode for modern track, warp speed, and endless mode
        this.gameMode = gameMode;
        // Only these exact strings set the flags: Modern, Endless Modern and Narrow Modern enable
        // items; Endless Classic and Endless Modern switch scoring to the drift multiplier;
        // Classic and Narrow Classic set neither.
        modernGameMode = gameMode.equals("Modern") || gameMode.equals("Endless Modern") || gameMode.equals("Narrow Modern");
        endlessGameMode = gameMode.equals("Endless Classic") || gameMode.equals("Endless Modern");
        this.warpSpeed = warpSpeed;

        //ints for navigation buttons hide/show
        uiOptionsHideNav = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        uiOptionsShowNav = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;

        //Setup paint for text
        paintForBottomScore.setColor(Color.rgb(0, 201, 191));
        // Text sizes scale with the design width, e.g. 1080 / 27 = 40 units for the HUD text and
        // 1080 / 16 = 67 for paint1.
        paintForBottomScore.setTextSize(PHONE_DISPLAY_WIDTH / 27);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.orbitronlight);
        paintForBottomScore.setTypeface(typeface);

        paintForPlusDriftScore.setColor(Color.rgb(0, 201, 191));
        paintForPlusDriftScore.setTextSize(PHONE_DISPLAY_WIDTH / 27);
        Typeface typeface2 = ResourcesCompat.getFont(context, R.font.orbitronlight);
        paintForPlusDriftScore.setTypeface(typeface2);

        paintForBottomDriftBar.setColor(Color.rgb(0, 201, 191));
        paintForBottomDriftBar.setStyle(Paint.Style.STROKE);
        paintForBottomDriftBar.setStrokeWidth(PHONE_DISPLAY_WIDTH / 64);

        // Base wall color with anti-aliasing off and full alpha; createInitialLeftandRightBorders
        // derives each row's shade from this color, and the track items are given this paint too.
        paintForBorders.setAntiAlias(false);
        paintForBorders.setColor(trackPaintColor);
        paintForBorders.setAlpha(255);

        paint1.setColor(Color.rgb(0, 201, 191));
        paint1.setTextSize(PHONE_DISPLAY_WIDTH / 16);
        Typeface typeface3 = ResourcesCompat.getFont(context, R.font.orbitronlight);
        paint1.setTypeface(typeface3);

        paintForFadeToBlack.setColor(Color.BLACK);
        paintForFadeToBlack.setAlpha(255);

        // Arrow bitmaps are 10% of the width and 1.13 times as tall, e.g. 108 x 122 at width 1080;
        // the unpause and pause icons use 8%, e.g. 86 x 97 and 86 x 86.
        leftArrowBitmapBottom = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.arrow_left),
                (int) (PHONE_DISPLAY_WIDTH * 0.100), (int) (PHONE_DISPLAY_WIDTH * 0.100 * 1.13), false);
        rightArrowBitmapBottom = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.arrow_right),
                (int) (PHONE_DISPLAY_WIDTH * 0.100), (int) (PHONE_DISPLAY_WIDTH * 0.100 * 1.13), false);
        unpauseButtonBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.arrow_right),
                (int) (PHONE_DISPLAY_WIDTH * .08), (int) (PHONE_DISPLAY_WIDTH * .08 * 1.13), false);
        pauseButtonBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.pause_button),
                (int) (PHONE_DISPLAY_WIDTH * .08), (int) (PHONE_DISPLAY_WIDTH * .08), false);

        explosionBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.explosion_new);

        // Sets the fixed HUD coordinates and starting strings before any frame is drawn; newGame
        // later resets only the strings and the drift bar.
        setGameScoreGUIAtBottomOfScreenUnpaused();

        // Tap-to-start text and steering arrow positions in design units, e.g. at width 1080 the
        // left arrow sits at x 178 and the right arrow at x 810.
        this.taptoStartX = (float)(PHONE_DISPLAY_WIDTH / 3.36);
        this.tapToStartY = (float)(PHONE_DISPLAY_HEIGHT * 0.28);
        this.steerLeftArrowX = (float)(PHONE_DISPLAY_WIDTH * 0.165);
        this.steerLeftArrowY = (float) (PHONE_DISPLAY_HEIGHT * 0.60);
        this.steerRightArrowX = PHONE_DISPLAY_WIDTH - (float)(PHONE_DISPLAY_WIDTH * 0.250);
        this.steerRightArrowY = (float) (PHONE_DISPLAY_HEIGHT * 0.60);

        // The divider between the two steering halves spans 49% to 51% of the width and 38% to 90%
        // of the height.
        this.roundRectSteerCoordLeft = (float) (PHONE_DISPLAY_WIDTH * 0.51);
        this.roundRectSteerCoordTop = (float) (PHONE_DISPLAY_HEIGHT* 0.90);
        this.roundRectSteerCoordRight = (float) (PHONE_DISPLAY_WIDTH * 0.49);
        this.roundRectSteerCoordBotttom = (float) (PHONE_DISPLAY_HEIGHT * 0.38);
        this.roundRectSteerCoordrXandrY = (float) (PHONE_DISPLAY_WIDTH * 0.01);

        this.gamePausedX = (int)(PHONE_DISPLAY_WIDTH/3.67);
        this.gamePausedY = (float)(PHONE_DISPLAY_HEIGHT * 0.4);

        // Pause button at 89.5% of the width and 1.5% of the height, inside the top-right zone
        // that onTouchEvent treats as the pause control (x over 80%, y under 15%).
        this.pauseButtonX = (float) (PHONE_DISPLAY_WIDTH * .895);
        this.pauseButtonY = (float) (PHONE_DISPLAY_HEIGHT * .015);

        // Registers this panel for the surface lifecycle. surfaceCreated must run before update or
        // draw, because it creates the player, lists and background they use.
        getHolder().addCallback(this);

        //Make GamePanel focusable so it can handle button events
        setFocusable(true);
    }
    /**
     * Scores a run that is still in progress, then stops the loop thread and waits for it to end
     * before the surface is gone.
     */
    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
            boolean retry = true;
        try {
            //save score on exit of game to a sharedpreferences
        	if(player.getPlaying()){
        	    // Runs only if the player was mid-run; after a crash the run was already scored
        	    // through update and getPlaying is false here.
        	    if(showscoresendalready && !endlessGameMode){
        		    showScoresEnd(player.getScore(), player.getDistance(warpSpeed), player.getBestDrift(), player.getTotalDrifts());
        	    }
        	    else if(showscoresendalready && endlessGameMode){
                    // Endless runs are scored as the drift multiplier times 100, rounded, e.g. a
                    // multiplier string "1.37" becomes 137; showScoresEnd divides by 100 again to
                    // display it.
                    showScoresEnd((Math.round(Double.parseDouble(player.getEndlessMultStringScore()) * 100)), player.getDistance(warpSpeed), player.getBestDrift(), player.getTotalDrifts());
        	    }
                showscoresendalready = true;
                Toast.makeText(context, "Experience saved", Toast.LENGTH_SHORT).show();
        	}
        }
        catch (Exception e){Log.w("Exception", e);}

        // Any exception from the scoring step above is logged so the thread shutdown below still
        // runs.
        int tries = 0;
        while(retry && tries < 1000) {
        	try {
        		tries++;
				// join waits for the loop thread to finish. An InterruptedException retries, up to
				// 1000 tries, while any other exception, such as a thread reference already set to
				// null, ends the loop at once.
				thread.setRunning(false);
				thread.join();
    			retry = false;
				thread = null;
            }
            catch(InterruptedException e) {e.printStackTrace();}
            catch (Exception e){Log.w("Exception", e); break;}
        }
    }


	/**
	 * Builds everything that needs resources or the real view size, then starts a fresh loop
	 * thread. It runs each time the surface is created, so the player and lists are rebuilt and
	 * stay empty until update calls newGame.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, halving the
        // background's memory.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        //setup bg object
        backGroundBitmap = BitmapFactory.decodeResource(context.getResources(), bgResource, options);
        // Resized to the design size so bg works in the same units as the rest of the scene.
        bg = new BackgroundBottom(bitmapResizerRGB_565(backGroundBitmap, PHONE_DISPLAY_WIDTH, PHONE_DISPLAY_HEIGHT));
        bg.setVector(bgSpeed);

        //setup player
        playerShipBitmap = BitmapFactory.decodeResource(context.getResources(), shipDrawable);
        Bitmap leftThrustBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.rightsmokepuff);
        Bitmap rightThrustBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.leftsmokepuff);
        // Ship sheet is (W/20) x 10 wide and W/12 tall, e.g. 54 x 10 = 540 by 90 at width 1080;
        // the thrust sheets are (W/25) x 5 by W/67, e.g. 215 by 16.
        this.player = new Player(context, Bitmap.createScaledBitmap(playerShipBitmap, PHONE_DISPLAY_WIDTH/20 * 10, PHONE_DISPLAY_WIDTH/12, false),
                Bitmap.createScaledBitmap(leftThrustBM, PHONE_DISPLAY_WIDTH/25 * 5, PHONE_DISPLAY_WIDTH/67, false),
                Bitmap.createScaledBitmap(rightThrustBM, PHONE_DISPLAY_WIDTH/25 * 5, PHONE_DISPLAY_WIDTH/67, false),
                PHONE_DISPLAY_WIDTH/20, PHONE_DISPLAY_WIDTH/12, PHONE_DISPLAY_WIDTH/25, PHONE_DISPLAY_WIDTH/67, 10, 5);

        if(modernGameMode) {//If Modern game mode, setup track items with paintForBorders for their color
            // Items start parked at x = -2 radii and y = twice the height, moving at -MOVESPEED/2.
            // Debris radius is 4% and power-up radius 12% of the width, e.g. 43 and 129 at width
            // 1080.
            this.trackItemDebris = new TrackItemPowerUpAndDebris(paintForBorders, (int) (-PHONE_DISPLAY_WIDTH * 2 * 0.04),
                    PHONE_DISPLAY_HEIGHT * 2, -MOVESPEED / 2, (int) (PHONE_DISPLAY_WIDTH * 0.04), TrackItemPowerUpAndDebris.DEBRIS, PHONE_DISPLAY_WIDTH, context);
            this.trackItemPowerUp = new TrackItemPowerUpAndDebris(paintForBorders, (int) (-PHONE_DISPLAY_WIDTH * 2 * 0.12),
                    PHONE_DISPLAY_HEIGHT * 2, -MOVESPEED / 2, (int) (PHONE_DISPLAY_WIDTH * 0.12), TrackItemPowerUpAndDebris.DRIFTBOOSTER, PHONE_DISPLAY_WIDTH, context);
            Bitmap explosionPowerUpBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.laser_explosion_big_drift_810_90_9f_blue);
            Bitmap explosionTimeWarpBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.laser_explosion_big_time_810_90_9f_orange);
            Bitmap explosionWallClearBM = BitmapFactory.decodeResource(context.getResources(), R.drawable.laser_explosion_big_time_810_90_9f_purp);
            // Each pick-up burst strip is nine power-up diameters wide and one tall, e.g. 2322 x
            // 258 for radius 129; updateModernGameMode moves the burst to the item before
            // restarting it.
            this.driftPickupExplosion = new Explosion(Bitmap.createScaledBitmap(explosionPowerUpBM, this.trackItemPowerUp.getRadius() * 2 * 9, this.trackItemPowerUp.getRadius() * 2, false),
                    (int)this.trackItemPowerUp.getX(), (int)this.trackItemPowerUp.getY(), this.trackItemPowerUp.getRadius() * 2, this.trackItemPowerUp.getRadius() * 2, 15, 9);
            this.timePickupExplosion = new Explosion(Bitmap.createScaledBitmap(explosionTimeWarpBM, this.trackItemPowerUp.getRadius() * 2 * 9, this.trackItemPowerUp.getRadius() * 2, false),
                    (int)this.trackItemPowerUp.getX(), (int)this.trackItemPowerUp.getY(), this.trackItemPowerUp.getRadius() * 2, this.trackItemPowerUp.getRadius() * 2, 15, 9);
            this.wallClearPickupExplosion = new Explosion(Bitmap.createScaledBitmap(explosionWallClearBM, this.trackItemPowerUp.getRadius() * 2 * 9, this.trackItemPowerUp.getRadius() * 2, false),
                    (int)this.trackItemPowerUp.getX(), (int)this.trackItemPowerUp.getY(), this.trackItemPowerUp.getRadius() * 2, this.trackItemPowerUp.getRadius() * 2, 15, 9);
        }

        //setup border lists; until the next newGame fills them, a tap starts no run
        newGameLoaded = false;
        newGameCreated = false;
        leftBorder =  new ArrayList<>();
        rightBorder = new ArrayList<>();
        //setup array of parallaxstars
        parallaxStars = new ArrayList<>();

        //Get scale factors for this device; the canvas is scaled again on the next draw
        scaleFactorX = getWidth()/((float)PHONE_DISPLAY_WIDTH);
        scaleFactorY = getHeight()/((float)PHONE_DISPLAY_HEIGHT);
        isCanvasAlreadyScaled = false;

        // create the game loop thread
        thread = new MainThread(getHolder(), this);
        thread.setPriority(Thread.MAX_PRIORITY);

        // start the game loop thread
        thread.setRunning(true);

       thread.start();
	}

    /**
     * Only clears the running flag and returns at once without joining; the main-menu button calls
     * it before finishing the activity, and surfaceDestroyed is the method that joins.
     */
    public void stopThread(){
        try {
            thread.setRunning(false);
        }
        catch(Exception ex) {Log.w("Exception", ex);}
    }

    /**
     * Turns touches into flags for update: the left or right half steers, a tap in the
     * tap-to-start state begins the run, and a lift in the top-right corner toggles pause. Input
     * is ignored until the three Game loading flags are set and while the black overlay shows;
     * true is returned in every case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Holds the SurfaceHolder's monitor so these flag changes do not interleave with other
        // code that locks the same holder.
        synchronized (getHolder()) {
            if (Game.gameFinishedLoading && Game.soundsFinishedLoading && Game.warpSoundFinishedLoading) {
                if (!blackScreenShowing) {
                    int pointerIndex;
                    int pointerId;

                    // Masking strips the pointer index bits so multi-touch events match these
                    // cases.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // Left half of the design width, e.g. x below 540 at width 1080; a
                            // paused game ignores steering taps.
                            if (event.getX() < PHONE_DISPLAY_WIDTH / 2 && !gamePaused) {
                                // Starts a run only in the tap-to-start state: not playing, the
                                // reset sequence begun and newGame finished. newGameLoaded is
                                // cleared so the next stop's newGame call rebuilds the track.
                                if (!player.getPlaying() && newGameCreated && reset) {
                                    player.setPlaying(true);
                                    newGameLoaded = false;
                                    if (!started) started = true;
                                    reset = false;
                                }
                                // The starting tap itself never drifts, because firstTouch stays
                                // true until the first lift.
                                if (player.getPlaying() && !firstTouch) {
                                    //Set boolean for left move direction
                                    driftLeft = true;
                                    driftRight = false;
                                }
                            }
                            else if (event.getX() > PHONE_DISPLAY_WIDTH / 2 && event.getY() > PHONE_DISPLAY_HEIGHT * 0.15 && !gamePaused) {
                                // The right half must also lie below the top 15% of the height,
                                // which belongs to the pause button, e.g. y above 288 at height
                                // 1920.
                                if (!player.getPlaying() && newGameCreated && reset) {
                                    player.setPlaying(true);
                                    newGameLoaded = false;
                                    if (!started) started = true;
                                    reset = false;
                                }
                                if (player.getPlaying() && !firstTouch) {
                                    //Set boolean for right move direction
                                    driftRight = true;
                                    driftLeft = false;
                                }
                            }

                            //Save the ID of this pointer
                            mActivePointerId = event.getPointerId(0);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Lifting the last finger stops drifting in both directions and ends
                            // firstTouch.
                            mActivePointerId = INVALID_POINTER_ID;
                            //reset drift variables
                            driftRight = false;
                            driftLeft = false;

                            if (this.firstTouch) {
                                this.firstTouch = false;
                            }

                            //pause button in the top right corner
                            if (event.getX() > PHONE_DISPLAY_WIDTH * 0.80 && event.getY() < PHONE_DISPLAY_HEIGHT * 0.15 && player.getPlaying()) {
                                // Pause toggles only during a run and only on release inside the
                                // top-right zone. Unpausing asks update to restart the warp sound;
                                // pausing asks it to pause the sound, and update switches to its
                                // paused branch on the next frame.
                                if (this.gamePaused) {
                                    this.gamePaused = false;
                                    this.startWarpSound = true;
                                } else {
                                    this.gamePaused = true;
                                    pauseWarpSound = true;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled gesture is treated like a lift but never toggles pause.
                            mActivePointerId = INVALID_POINTER_ID;
                            //reset drift variables
                            driftRight = false;
                            driftLeft = false;

                            if (this.firstTouch) {
                                this.firstTouch = false;
                            }

                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // Index of the lifted pointer, taken from the action's pointer index
                            // bits.
                            pointerIndex = ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                            pointerId = event.getPointerId(pointerIndex);

                            // When the steering pointer lifts, the other of the first two pointers
                            // (index 1 if index 0 lifted, otherwise 0) takes over; its side sets
                            // the drift, and it can start a run like a fresh tap.
                            if (pointerId == mActivePointerId) {
                                // This was our active pointer going up. Choose a new
                                // active pointer and adjust accordingly.
                                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                                if (event.getX(newPointerIndex) < PHONE_DISPLAY_WIDTH / 2) {
                                    //Set boolean for left move direction
                                    if (!player.getPlaying() && newGameCreated && reset) {
                                        player.setPlaying(true);
                                        newGameLoaded = false;
                                        if (!started) started = true;
                                        reset = false;
                                    }
                                    if (player.getPlaying() && !firstTouch) {
                                        driftLeft = true;
                                        driftRight = false;

                                    }
                                } else if (event.getX(newPointerIndex) > PHONE_DISPLAY_WIDTH / 2) {
                                    //Set boolean for right move direction
                                    if (!player.getPlaying() && newGameCreated && reset) {
                                        player.setPlaying(true);
                                        newGameLoaded = false;
                                        if (!started) started = true;
                                        reset = false;
                                    }
                                    if (player.getPlaying() && !firstTouch) {
                                        driftRight = true;
                                        driftLeft = false;
                                    }
                                }
                                // Later lifts of the new pointer are then recognised as the active
                                // one.
                                mActivePointerId = event.getPointerId(newPointerIndex);
                            }
                            break;
                    }
                }
            }
            // Returned even while input is ignored, so the view keeps receiving the rest of each
            // gesture.
            return true;
        }
    }

    /**
     * Static, default 24, replaced in the constructor by blockMultiplierGrowthInterval and shared
     * by all instances.
     */
    public static int multiplierFrameGrowthInterval = 24;

    /**
     * Advances one frame. Paused, it shows the system bars, asks for the warp sound to pause and
     * keeps the HUD current. Playing, it feeds the drift flags to the player, updates HUD and
     * stars, runs item logic in modern modes, tests wall collisions for the rows near the ship,
     * then moves background, ship and walls. Otherwise it runs the crash-and-reset sequence. A
     * crash returns early so nothing moves on that frame.
     */
    public void update() {
        if (!gamePaused) {
            //sets nav button visibility in application
            if(navButtonsAreShowing) {
                navButtonsAreShowing = false;
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        decorView.setSystemUiVisibility(uiOptionsHideNav);
                    }
                });
            }

            //Player is alive and racing
            if (player.getPlaying()) {

                player.setDriftRight(driftRight);
                player.setDriftLeft(driftLeft);

                //Call warp engine sound
                if(startWarpSound) {
                    // One-shot: set when unpausing, so the warp sound restarts once on the first
                    // playing frame after the pause ends.
                    startWarpSound = false;
                    player.startWarpSound();
                }

                updateBottomGUIDetails();

                updateParallaxStars();

                // A debris hit returns here, before the wall tests and before anything moves, the
                // same as a wall crash.
                if (modernGameMode) { //logic for power ups and debris
                    //if it returns true then player crashed into an object
                    if(updateModernGameMode()) return;
                }

                //#1.check for left or right wall collisions
                for (int i = 0; i < rightBorder.size(); i++)
                {
                    //if right wall obsticle box is near the player do the collision detection logic
                    if (rightBorder.get(i).getY() + rightBorder.get(i).getHeight() >= (int) (PHONE_DISPLAY_HEIGHT - PHONE_DISPLAY_WIDTH / 20 - player.getHeight() * 1.75f) && rightBorder.get(i).getY() <= (int) (PHONE_DISPLAY_HEIGHT - PHONE_DISPLAY_WIDTH / 20 - player.getHeight() * 0.75f))
                    {
                        //if right wall inside the perimeter of player nose collision here
                        if ((rightBorder.get(i).getX() <= player.getX() + (player.getWidth() / 2.0)) && (rightBorder.get(i).getY() <= player.getY() + (player.getHeight() / 2.0)) && (rightBorder.get(i).getY() >= player.getY())) {
                            // The enclosing test keeps only blocks overlapping the rows from H -
                            // W/20 - 1.75 ph to H - W/20 - 0.75 ph, e.g. 1708 to 1798 at 1080 x
                            // 1920 with ship height 90, which is where newGame puts the ship. This
                            // case: the right wall's left edge reaches the ship's centre while the
                            // block's top lies in the ship's upper half.
                            player.setPlaying(false);
                            player.playerCrashedNowHandleSounds();
                            return;
                        }
                        //if right wall inside the perimeter of player right wing collision here
                        if ((rightBorder.get(i).getX() <= player.getX() + (player.getWidth() * 3.0 / 4.0)) && (rightBorder.get(i).getY() >= player.getY() + (player.getHeight() / 2.0)) && (rightBorder.get(i).getY() <= player.getY() + player.getHeight())) {
                            // In the ship's lower half the right wall only has to reach three
                            // quarters of the ship's width, so it collides further out than at the
                            // nose.
                            player.setPlaying(false);
                            player.playerCrashedNowHandleSounds();
                            return;
                        }
                        //if right wall touches the player right wing tip collision here
                        if ((rightBorder.get(i).getX() == player.getX() + (player.getWidth() * 0.97)) && (rightBorder.get(i).getY() == player.getY() + player.getHeight())) {
                            // Exact equality on both coordinates catches a block whose left edge
                            // sits at 97% of the ship's width on the ship's bottom row.
                            player.setPlaying(false);
                            player.playerCrashedNowHandleSounds();
                            return;
                        }
                    }

					//if left wall obsticle box is near the player do the collision detection logic
                    if (leftBorder.get(i).getY() + leftBorder.get(i).getHeight() >= (int) (PHONE_DISPLAY_HEIGHT - PHONE_DISPLAY_WIDTH / 20 - player.getHeight() * 1.75f) && leftBorder.get(i).getY() <= (int) (PHONE_DISPLAY_HEIGHT - PHONE_DISPLAY_WIDTH / 20 - player.getHeight() * 0.75f))
                    {
                        //if left wall inside the perimeter of player nose collision here
                        if ((leftBorder.get(i).getX() + leftBorder.get(i).getWidth() >= player.getX() + (player.getWidth() / 2.0)) && (leftBorder.get(i).getY() <= player.getY() + (player.getHeight() / 2.0)) && (leftBorder.get(i).getY() >= player.getY())) {
                            // Mirror tests for the left wall use its right edge, x plus width: the
                            // ship's centre for the upper half, a quarter of its width for the
                            // lower half.
                            player.setPlaying(false);
                            player.playerCrashedNowHandleSounds();
                            return;
                        }
                        //if left wall inside the perimeter of player left wing collision here
                        if ((leftBorder.get(i).getX() + leftBorder.get(i).getWidth() >= player.getX() + (player.getWidth() / 4.0)) && (leftBorder.get(i).getY() >= player.getY() + (player.getHeight() / 2.0)) && (leftBorder.get(i).getY() <= player.getY() + player.getHeight())) {
                            player.setPlaying(false);
                            player.playerCrashedNowHandleSounds();
                            return;
                        }
                        //if left wall touches the player left wing tip collision here
                        if ((leftBorder.get(i).getX() + leftBorder.get(i).getWidth() >= (player.getX() + (player.getWidth() * 0.03))) && (leftBorder.get(i).getY() == player.getY() + player.getHeight())) {
                            // Bottom-row test compares the left wall's right edge with 3% of the
                            // ship's width and needs the block top to equal the ship's bottom
                            // exactly.
                            player.setPlaying(false);
                            player.playerCrashedNowHandleSounds();
                            return;
                        }
                    }
                }

                // Background, ship and walls move only after every collision test for this frame
                // has passed.
                this.bg.update();
                this.player.update();

				//scroll the track and change the wall slopes
                updateBorder();
            } else {//If Player isnt playing
                // Not playing covers both a crash and the start screen after loading, when the
                // player has not started yet.
                player.resetDX();
                // First frame after the player stops: start the reset clock, hide the ship and
                // build the explosion at its last position, so the explosion exists before draw
                // uses it. newGameCreated is cleared until newGame runs, which keeps a tap from
                // starting a run early.
                if (!reset) {
                    reset = true;
                    newGameCreated = false;
                    startReset = System.nanoTime();
                    dissapear = true;
                    showScoresEndTriggered = false;
                    //set up the explosion here so it can be destroyed in endCurrentGame()
                    explosion = new Explosion(Bitmap.createScaledBitmap(explosionBM, player.getWidth() * 9, player.getHeight(), false), (int) player.getX(), (int) player.getY(), player.getWidth(), player.getHeight(), 20, 9);
                }

                explosion.update();
                // Elapsed milliseconds since the stop, e.g. 1.5e9 ns gives 1500.
                long resetElapsed = (System.nanoTime() - startReset) / 1000000;

                 // && binds tighter than ||, so this is (over 1.2 s and not yet shown) or the
                 // first-ever pass. The first pass only sets both flags, skipping the dialog on
                 // the start screen; each later stop gets one dialog 1.2 s in.
                 if (resetElapsed > 1200L && !showScoresEndTriggered || !skippedFirstScoreScreenShowing){
                    showScoresEndTriggered = true;
                    if(skippedFirstScoreScreenShowing){
                    if(!endlessGameMode) {
                        showScoresEnd(player.getScore(), player.getDistance(warpSpeed), player.getBestDrift(), player.getTotalDrifts());
                    }
                    else{
                        showScoresEnd((Math.round(Double.parseDouble(player.getEndlessMultStringScore()) * 100)), player.getDistance(warpSpeed), player.getBestDrift(), player.getTotalDrifts());
                    }
                    }
                    skippedFirstScoreScreenShowing = true;
                 }

                // newGame returns at once while newGameLoaded is true, so these per-frame calls
                // rebuild the track once per stop; the starting tap clears that guard. The first
                // load skips the 1.9 s wait.
                if (resetElapsed > 1900 || !gameLoadedFirstTime) newGame();

                //Update borders (Make sure that they are left in their states)
                for (int i = 0; i < leftBorder.size(); i++) {
                    // The two lists are read with one index, relying on their equal length.
                    rightBorder.get(i).update(false);
                    leftBorder.get(i).update(false);
                }

                //update player ship animation for starting screen
                player.updateShipAnimationBeforeStarting();
            }
            // Pick-up explosions are updated whether or not the player is racing.
            if(modernGameMode) {
                //Update explosion
                driftPickupExplosion.update();
                timePickupExplosion.update();
                wallClearPickupExplosion.update();
            }
		}
        else{//game is paused

            if(pauseWarpSound){
                player.pauseWarpSound();
            }

            //sets nav button visibility in application
            if(!navButtonsAreShowing) {
                // Paused: shows the system bars once, posted on the main looper for the same
                // reason as the hide step.
                navButtonsAreShowing = true;
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        decorView.setSystemUiVisibility(uiOptionsShowNav);
                    }
                });
            }

            // HUD updates continue while paused, so the plus-score fade keeps running.
            updateBottomGUIDetails();
        }

        // True within 800 ms after the dialog closed, e.g. dismissed at t = 10,000 ms it holds
        // until 10,800; with the time set to Long.MAX_VALUE it stays true while the dialog is
        // open.
        blackScreenShowing = (System.currentTimeMillis() - 800) < scoresDialogDismissedTime;
	}

    /**
     * Paints one frame in design units: scales the canvas to the view, draws background, stars,
     * ship, items, walls, the crash explosion and the HUD in that order, then the black overlay,
     * and restores the canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(canvas!= null) {
            //save initial canvas before scaling
            savedState = canvas.save();
            // Together with the restore and flag reset at the end, this applies the scale exactly
            // once per call.
            if(!isCanvasAlreadyScaled){
                canvas.scale(scaleFactorX, scaleFactorY);
                isCanvasAlreadyScaled = true;
            }
            bg.draw(canvas);

            //draw here so it appears under everything else
            for (ParallaxStar ps:parallaxStars) {
                ps.draw(canvas);
            }

            // The ship stays hidden while dissapear is set, from the stop until newGame.
            if(!dissapear){player.draw(canvas);}

            // Items and bursts are drawn before the walls, so a wall block covers an item where
            // they overlap.
            if(modernGameMode){
                driftPickupExplosion.draw(canvas);
                timePickupExplosion.draw(canvas);
                wallClearPickupExplosion.draw(canvas);
                trackItemPowerUp.draw(canvas);
                trackItemDebris.draw(canvas);
            }

            for (LeftBorder lb : leftBorder) {
                lb.draw(canvas);
            }
            for (RightBorder rb : rightBorder) {
                rb.draw(canvas);
            }

            // started turns true at the first run start, so the explosion, which update creates
            // only on a not-playing frame, is not drawn on the very first start screen.
            if (started && !player.getPlaying()) {
                explosion.draw(canvas);

            }
            drawText(canvas);
            if(blackScreenShowing){
                // Covers twice the design size, more than the screen needs after scaling.
                canvas.drawRect(0, 0, 2 * PHONE_DISPLAY_WIDTH, 2 * PHONE_DISPLAY_HEIGHT, paintForFadeToBlack);
            }

            //reset canvas to before scaling, so the next frame is scaled again
            canvas.restoreToCount(savedState);
            // Cleared so the next frame scales again from the restored matrix.
            isCanvasAlreadyScaled = false;

        }
	}

    /**
     * Debris spawn chance per call, lower at higher warp speeds: Normal 0.0085 / 1.5 = about
     * 0.0057, Fast 0.00425, Extreme 0.0034, any other string 0.0085. It is rolled each update
     * while the debris is off screen; the power-up has no such roll.
     */
    private boolean newTrackItemChance(){
        //will determine the chance to add a new item to the track
        switch (warpSpeed) {
            case "Normal":
                return r.nextFloat() <= this.chanceToFlipDirection / 1.5;
            case "Fast":
                return r.nextFloat() <= this.chanceToFlipDirection / 2.0f;
            case "Extreme":
                return r.nextFloat() <= this.chanceToFlipDirection / 2.5;
            default:
                return r.nextFloat() <= this.chanceToFlipDirection;
        }
    }

    /**
     * Redraws the left slope magnitude and keeps the sign of oldSlope. The bound is height x
     * 0.0035 truncated, e.g. 1920 gives 6, so nextInt yields 0 to 5 and a 0 is raised to 1,
     * leaving 1 to 5. Heights below 286 make the bound 0, for which Random.nextInt throws.
     */
    private void changeLeftWallSlope(int oldSlope){
        leftWallSlope = wallSlopeRandom.nextInt((int)(PHONE_DISPLAY_HEIGHT * 0.0035));
        if(leftWallSlope < 1){
            leftWallSlope = 1;
        }
        if(oldSlope < 0){
            leftWallSlope = -leftWallSlope;
        }
    }

    /**
     * Same range and sign rule as changeLeftWallSlope, applied to the right wall.
     */
    private void changeRightWallSlope(int oldSlope){
        rightWallSlope = wallSlopeRandom.nextInt((int)(PHONE_DISPLAY_HEIGHT * 0.0035));
        if(rightWallSlope < 1){
            rightWallSlope = 1;
        }
        if(oldSlope < 0){
            rightWallSlope = -rightWallSlope;
        }
    }

    /**
     * Same magnitude rule, but the caller picks the sign: positive unless negate is true. A
     * positive left slope widens each new left block, moving the wall right.
     */
    private void changeLeftWallSlopeAndDirection(boolean negate){
        leftWallSlope = wallSlopeRandom.nextInt((int)(PHONE_DISPLAY_HEIGHT * 0.0035));
        if(leftWallSlope < 1){
            leftWallSlope = 1;
        }
        if(negate){
            leftWallSlope = -leftWallSlope;
        }
    }

    /**
     * For the right wall a positive slope moves each new block's x right and a negative one moves
     * it left.
     */
    private void changeRightWallSlopeAndDirection(boolean negate){
        rightWallSlope = wallSlopeRandom.nextInt((int)(PHONE_DISPLAY_HEIGHT * 0.0035));
        if(rightWallSlope < 1){
            rightWallSlope = 1;
        }
        if(negate){
            rightWallSlope = -rightWallSlope;
        }
    }

    private void flipLeftWallSlopeDirection(){
        leftWallSlope = -leftWallSlope;
    }

    private void flipRightWallSlopeDirection(){
        rightWallSlope = -rightWallSlope;
    }

    //Will be in charge of building/destroying old borders and setting them to where they would start over again past the bottom edge
    private void updateBorder()
    {
        //Narrow the allowed track width over time
        minWidth -= difficultyProgression;
        // Both width bounds shrink on every call, so a run keeps narrowing until newGame restores
        // them.
        maxWidth -= difficultyProgression;

        // Gap at the topmost row: right block's x minus left block's width, since left blocks
        // start at x 0. E.g. right x 703 and left width 120 give 583.
        trackWidth = (int) rightBorder.get(rightBorder.size() - 1).getX() - leftBorder.get(leftBorder.size() - 1).getWidth();

        //Restrict the width of the track to be within specific parameters.
        if(trackWidth < minWidth){
            // Too narrow: a coin flip picks which wall to push outward first, the right wall to a
            // positive slope or the left to a negative one. If the chosen wall already moves
            // outward the other is tried, and if both already do nothing changes.
            if(wallSlopeRandom.nextBoolean()){
                if(rightWallSlope < 0){
                    changeRightWallSlopeAndDirection(false);
                }
                else if(leftWallSlope > 0) {
                    changeLeftWallSlopeAndDirection(true);
                }
            }
            else{
                if(leftWallSlope > 0){
                    changeLeftWallSlopeAndDirection(true);
                }
                else if(rightWallSlope < 0){
                    changeRightWallSlopeAndDirection(false);
                }
            }
        }
        else if(trackWidth > maxWidth){
            // Too wide: the mirror case, turning the right wall left or the left wall right.
            if(wallSlopeRandom.nextBoolean()){
                if(rightWallSlope > 0){
                    changeRightWallSlopeAndDirection(true);
                }
                else if(leftWallSlope < 0) {
                    changeLeftWallSlopeAndDirection(false);
                }
            }
            else{
                if(leftWallSlope < 0){
                    changeLeftWallSlopeAndDirection(false);
                }
                else if(rightWallSlope > 0){
                    changeRightWallSlopeAndDirection(true);
                }
            }
        }
        else{
            // Within bounds: the right wall is forced left once past 97% of the width, e.g. x
            // beyond 1047.6 at width 1080; otherwise switchDirection may redraw its magnitude and
            // a coin flip may reverse it.
            if(rightBorder.get(rightBorder.size() - 1).getX() > PHONE_DISPLAY_WIDTH * 0.97){//if too far right, make slope that goes to left
                if(rightWallSlope > 0){
                    changeRightWallSlopeAndDirection(true);
                }
            }
            else if(switchDirection()){
                //switch slope right
                changeRightWallSlope(rightWallSlope);
                if(wallSlopeRandom.nextBoolean()){flipRightWallSlopeDirection();}
            }

            // The left wall is forced right when its width falls below 3% of the width, e.g. 32.4
            // at 1080; otherwise it gets the same random redraw.
            if(leftBorder.get(leftBorder.size() - 1).getWidth() < PHONE_DISPLAY_WIDTH * 0.03){//if too far left, make slope that goes to right
                if(leftWallSlope < 0){
                    changeLeftWallSlopeAndDirection(false);
                }
            }
            else{
                //switch slope left
                if(switchDirection()){
                    changeLeftWallSlope(leftWallSlope);
                    if(wallSlopeRandom.nextBoolean()){flipLeftWallSlopeDirection();}
                }
            }
        }

        // A block at or past edge is recycled in place: it becomes the new topmost row one block
        // height above the current top, with the left width and right x advanced by the current
        // slopes. Recycled blocks are appended, so the lists stay ordered bottom to top.
        if(modernGameMode) {
            for (int i = 0; i < leftBorder.size(); i++) { //rightBoarder size SHOULD be close to same as leftBoarder size
                if (leftBorder.get(i).getY() >= edge) //recycle and move borders
                {
                    Log.w("borderdebug2Edge_i", Integer.toString(i) + ", " + "getY=" + Double.toString(leftBorder.get(i).getY()));
                    this.leftBorderTemp = leftBorder.get(i);
                    this.leftBorderTemp.setX(0);
                    this.leftBorderTemp.setY(leftBorder.get(leftBorder.size() - 1).getY() - scaleFactorBlockHeight);

                    // E.g. a top left width of 120 and leftWallSlope 3 give 123.
                    this.leftBorderTemp.setWidth(leftBorder.get(leftBorder.size() - 1).getWidth() + leftWallSlope);

                    this.rightBorderTemp = rightBorder.get(i);
                    // E.g. a top right x of 703 and rightWallSlope -2 give 701.
                    this.rightBorderTemp.setX((int) rightBorder.get(rightBorder.size() - 1).getX() + rightWallSlope);

                    this.rightBorderTemp.setY(rightBorder.get(rightBorder.size() - 1).getY() - scaleFactorBlockHeight);
                    // Right block width is W - top x + slope + 5% of W, e.g. 1080 - 703 - 2 + 54 =
                    // 429, so the block extends past the right screen edge.
                    this.rightBorderTemp.setWidth(PHONE_DISPLAY_WIDTH - (int) rightBorder.get(rightBorder.size() - 1).getX() + rightWallSlope + (int) (PHONE_DISPLAY_WIDTH * 0.05));
                    // Add before removing, then i-- so index i is checked again now that the next
                    // block has shifted into it; the appended block lies above edge and is updated
                    // later in this same loop.
                    this.leftBorder.add(leftBorderTemp);
                    this.rightBorder.add(rightBorderTemp);
                    this.leftBorder.remove(i);
                    this.rightBorder.remove(i);
                    i--;
                } else {//Flow here when the player is alive
                    // Time-warp requests retune the speed of every block in one pass and are
                    // cleared when the loop reaches the last index; the blocks keep that dY
                    // through recycling because the same objects are reused.
                    if ( slowDownBorders ) {
                        rightBorder.get(i).setdY(MOVESPEED / 2);
                        leftBorder.get(i).setdY(MOVESPEED / 2);
                        if (i == rightBorder.size() - 1) {

                            slowDownBorders = false;
                        }
                    }
                    else if ( speedUpBorders ) {
                        rightBorder.get(i).setdY(MOVESPEED);
                        leftBorder.get(i).setdY(MOVESPEED);
                        if (i == rightBorder.size() - 1) {
                            speedUpBorders = false;
                        }
                    }
                    //Note set them to 5% of PHONE_DISPLAY_WIDTH
                    if(clearWalls){
                        // While clearWalls is set, each non-recycled block is pushed to 5% from
                        // each side every frame. New rows copy the topmost block, so once the
                        // effect ends the walls grow back from there under the width bounds.
                        leftBorder.get(i).setWidth((int)(PHONE_DISPLAY_WIDTH * 0.05));
                        rightBorder.get(i).setX((int)(PHONE_DISPLAY_WIDTH * 0.95));
                    }

                    rightBorder.get(i).update(true);
                    leftBorder.get(i).update(true);
                }
            }
        }
        else{//classic mode
            // Classic modes recycle the same way but ignore the time-warp and wall-clear flags,
            // which only modern pick-ups set.
            for (int i = 0; i < leftBorder.size(); i++) { //rightBoarder size SHOULD be close to same as leftBoarder size
                if (leftBorder.get(i).getY() >= edge) //recycle and move borders
                {
                    Log.w("borderdebug2Edge_i", Integer.toString(i) + ", " + "getY=" + Double.toString(leftBorder.get(i).getY()));
                    this.leftBorderTemp = leftBorder.get(i);
                    this.leftBorderTemp.setX(0);
                    this.leftBorderTemp.setY(leftBorder.get(leftBorder.size() - 1).getY() - scaleFactorBlockHeight);

                    this.leftBorderTemp.setWidth(leftBorder.get(leftBorder.size() - 1).getWidth() + leftWallSlope);

                    this.rightBorderTemp = rightBorder.get(i);
                    this.rightBorderTemp.setX((int) rightBorder.get(rightBorder.size() - 1).getX() + rightWallSlope);

                    this.rightBorderTemp.setY(rightBorder.get(rightBorder.size() - 1).getY() - scaleFactorBlockHeight);
                    this.rightBorderTemp.setWidth(PHONE_DISPLAY_WIDTH - (int) rightBorder.get(rightBorder.size() - 1).getX() + rightWallSlope + (int) (PHONE_DISPLAY_WIDTH * 0.05));
                    this.leftBorder.add(leftBorderTemp);
                    this.rightBorder.add(rightBorderTemp);
                    this.leftBorder.remove(i);
                    this.rightBorder.remove(i);
                    i--;
                } else {//Flow here when the player is alive

                    rightBorder.get(i).update(true);
                    leftBorder.get(i).update(true);
                }
            }
        }
    }

    /**
     * Rebuilds the start screen for the next run: clears and refills walls and stars, resets HUD
     * strings, player stats and width bounds and, in modern modes, the items and speed. Guarded by
     * newGameLoaded so the per-frame calls from update do the work once; the starting tap clears
     * the guard.
     */
    public void newGame(){
        if(!newGameLoaded) {
            newGameLoaded = true;
            dissapear = false;
            // The lists are cleared rather than replaced, keeping the instances made in
            // surfaceCreated.
            this.rightBorder.clear();
            this.leftBorder.clear();
            this.parallaxStars.clear();
            player.resetDY();
            // Drift bar back to its resting right edge at the screen centre.
            driftBarRight = PHONE_DISPLAY_WIDTH/2;

            driftMultiplierString = "X1.02";
            scoreString = "0";
            distanceString = "Distance: 0 ly";
            plusDriftScoreString = "";

            //reset position of the track items and the game speed
            if(modernGameMode){
                // Items parked at the bottom row with zero speed until updateModernGameMode
                // respawns them and sets their speed again.
                trackItemDebris.setY(PHONE_DISPLAY_HEIGHT);
                trackItemDebris.setdY(0);
                trackItemPowerUp.setY(PHONE_DISPLAY_HEIGHT);
                trackItemPowerUp.setdY(0);
                // Restores the constructor's speed in the static field.
                MOVESPEED = MOVESPEEDINITIAL;
            }

            minWidth = minWidthNewGame;
            maxWidth = maxWidthNewGame;

            // Re-arms firstTouch so the starting tap does not drift.
            firstTouch = true;

            //reset player to its starting coords
            player.setY((int) (PHONE_DISPLAY_HEIGHT - PHONE_DISPLAY_WIDTH / 20 - player.getHeight() * 1.75f));
            // The ship starts at x = W/7, e.g. 154 at width 1080, and at the top of the collision
            // band, e.g. y 1708 at 1080 x 1920 with ship height 90.
            player.setX(PHONE_DISPLAY_WIDTH / 7);
            //set thrust y coords again
            player.setThrustAnimationYCoord();

            player.resetMultiplier();
            player.resetBestDrift();

            // Compared before resetDistance below, which is why this step comes first.
            if (player.getDistance(warpSpeed) > this.bestDistance) {
                this.bestDistance = player.getDistance(warpSpeed);
            }

            player.resetDistance();
            player.resetScore();
            player.resetScoreTickTracker();
            player.resetTotalDrifts();
            // -1 differs from any positive drift count, so the first drift of the new run
            // refreshes the plus-score text.
            totalDriftsForFadeOut = -1;

            // Walls are rebuilt from the constructor layout; the current wall slopes carry over
            // from the last run.
            createInitialLeftandRightBorders();

            createInitialParallaxStars();

            //Tell Game that the first load is done
            if(!gameLoadedFirstTime){
                try {
                    // Tells Game the first track is ready; onTouchEvent ignores input until this
                    // flag is set.
                    Game.gameFinishedLoading = true;
                }
                catch (Exception ex){Log.w("Exception", ex);}
            }
            gameLoadedFirstTime = true;
            // Set last, so the tap-to-start state appears only once the track is complete.
            newGameCreated = true;
        }
	}

    /**
     * Draws the HUD each frame and, depending on state, the tap-to-start guide and the pause or
     * resume icon.
     */
    public void drawText(Canvas canvas)
    {
        // Drift bar: left edge fixed at W/2.1, right edge from updateBottomGUIDetails, so its
        // length follows the player's drift progress; at rest it is W/2 - W/2.1 wide, about 26 at
        // width 1080.
        canvas.drawRoundRect(driftBarLeft, driftBarTop, driftBarRight,
                driftBarBottom, driftBarrXandY, driftBarrXandY, paintForBottomScore);
        canvas.drawText(driftMultiplierString, driftMultiplierTextX, driftMultiplierTextY, paintForBottomScore);
        canvas.drawText(scoreString, scoreTextX, scoreTextY, paintForBottomScore);
        canvas.drawText(distanceString, distanceTextX, distanceTextY, paintForBottomScore);

        //separate paint so the plus score can fade out
        canvas.drawText(plusDriftScoreString, plusDriftScoreTextX, plusDriftScoreTextY, paintForPlusDriftScore);

        //guidelines for tapping to start
        if(!player.getPlaying() && newGameCreated && reset) {
            // Shown under the same condition that lets a tap start a run, so the guide disappears
            // when a tap would no longer start one.
            canvas.drawText(tapToStartString, taptoStartX, tapToStartY, paint1);

            canvas.drawBitmap(leftArrowBitmapBottom, steerLeftArrowX, steerLeftArrowY, null);
            canvas.drawBitmap(rightArrowBitmapBottom, steerRightArrowX, steerRightArrowY, null);

            //draw the divider roundRect
            canvas.drawRoundRect(roundRectSteerCoordLeft, roundRectSteerCoordTop, roundRectSteerCoordRight,
                    roundRectSteerCoordBotttom, roundRectSteerCoordrXandrY, roundRectSteerCoordrXandrY, paint1);
        }

        //if game paused
        if(gamePaused){
                // The unpause icon reuses the right-arrow art, drawn at the pause button's
                // position.
                canvas.drawText(gamePausedString, gamePausedX, gamePausedY, paint1);
                //unpaused button
                canvas.drawBitmap(unpauseButtonBitmap, pauseButtonX, pauseButtonY, null);
        }
        else{
            //bitmap for pause button
            canvas.drawBitmap(pauseButtonBitmap, pauseButtonX, pauseButtonY, null);
        }
    }

    /**
     * Scratch values for collisionWithPlayer, kept as fields and overwritten on each test.
     */
    private double centerOfDebrisCircleX;
    private double centerOfDebrisCircleY;
    private double shipNoseX;
    private double shipBottomLeftWingX;
    private double shipBottomLeftWingY;
    private double shipBottomRightWingX;
    private double shipBottomRightWingY;
    private double shipMiddleLeftX;
    private double shipMiddleRightX;
    private double shipMiddleLeftY;
    private double shipMiddleRightY;
    /**
     * Source ship image decoded in surfaceCreated and dropped in endCurrentGame.
     */
    private Bitmap playerShipBitmap;
    /**
     * Drift count already reflected in the plus-score text; -1 after newGame.
     */
    private int totalDriftsForFadeOut = -1;
    /**
     * Longest distance of earlier runs on this panel, updated by newGame before the distance
     * resets.
     */
    private long bestDistance;

    //true if the point is within the collision distance of the item circle center
    private boolean checkDebrisCollision(double physicsModelX, double physicsModelY, double centerOfDebrisCircleX, double centerOfDebrisCircleY, int debrisRadius){
        double dxSquared = (physicsModelX-centerOfDebrisCircleX) * (physicsModelX-centerOfDebrisCircleX);
        double dySquared = (physicsModelY-centerOfDebrisCircleY) * (physicsModelY-centerOfDebrisCircleY);
        double distanceSquared = dxSquared + dySquared;
        // Plain Euclidean distance between the ship point and the item centre.
        double distanceToCenter = Math.sqrt(distanceSquared);

        // Hit radius is 75.6% of the item radius, truncated, e.g. radius 43 gives 32, so a point
        // 30 right and 10 below the centre (distance 31.6) hits while one 30 right and 15 below
        // (33.5) does not.
        return distanceToCenter <= (int) (debrisRadius * 0.756);
    }

    /**
     * Returns true when any of five ship points lies within the item's hit circle. A vertical
     * overlap test between the item's box, y to y + 2r, and the ship's rows, y to y + height, runs
     * first; the item's x and y are its top-left corner, so the centre is x + r, y + r.
     */
    private boolean collisionWithPlayer(TrackItemPowerUpAndDebris trackItem){
        //is the trackItem in the player collision zone here
        if(trackItem.getY() + (trackItem.getRadius() * 2) >= (int) player.getY() && trackItem.getY() <= (int) (player.getY() + player.getHeight()))
        {
            //set center of the circle
            centerOfDebrisCircleX = trackItem.getX() + trackItem.getRadius();
            centerOfDebrisCircleY = trackItem.getY() + trackItem.getRadius();

            //5 points on the ship that are checked against the item circle
            shipNoseX = player.getX() + (player.getWidth() / 2.0);
            shipBottomLeftWingX = player.getX() + (player.getWidth() * 0.1);
            shipBottomLeftWingY = player.getY() + (player.getHeight() * 0.9);
            shipBottomRightWingX = player.getX() + (player.getWidth() * 0.9);
            shipBottomRightWingY = player.getY() + (player.getHeight() * 0.9);

            shipMiddleLeftX = player.getX() + (player.getWidth() * 0.2);
            shipMiddleLeftY = player.getY() + (player.getHeight() * 0.5);
            shipMiddleRightX = player.getX() + (player.getWidth() * 0.8);
            shipMiddleRightY = player.getY() + (player.getHeight() * 0.5);

            boolean collisionWithPlayer;
            // Tests stop at the first hit: nose at the ship's top centre, middle points at 20% and
            // 80% of the width on the half-height row, then wing points at 10% and 90% of the
            // width at 90% of the height.
            collisionWithPlayer = checkDebrisCollision(shipNoseX, player.getY(), centerOfDebrisCircleX, centerOfDebrisCircleY, trackItem.getRadius());
            if (collisionWithPlayer) { //boolean check for crash against nose of ship
                return true;
            }
            collisionWithPlayer = checkDebrisCollision(shipMiddleLeftX, shipMiddleLeftY, centerOfDebrisCircleX, centerOfDebrisCircleY, trackItem.getRadius());
            if (collisionWithPlayer) { //boolean check for crash against left middle wall of ship
                return true;
            }
            collisionWithPlayer = checkDebrisCollision(shipMiddleRightX, shipMiddleRightY, centerOfDebrisCircleX, centerOfDebrisCircleY, trackItem.getRadius());
            if (collisionWithPlayer) { //boolean check for crash against right middle wall of ship
                return true;
            }
            collisionWithPlayer = checkDebrisCollision(shipBottomLeftWingX, shipBottomLeftWingY, centerOfDebrisCircleX, centerOfDebrisCircleY, trackItem.getRadius());
            if (collisionWithPlayer) { //boolean check for crash against left wing of ship
                return true;
            }
            else {
                collisionWithPlayer = checkDebrisCollision(shipBottomRightWingX, shipBottomRightWingY, centerOfDebrisCircleX, centerOfDebrisCircleY, trackItem.getRadius());
                if (collisionWithPlayer) { //boolean check for crash against right wing of ship
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Applies a collected power-up and moves it to the bottom row; the collided mark keeps
     * updateModernGameMode from applying the same item twice.
     */
    private void executeItemPickupEffect(TrackItemPowerUpAndDebris trackItem){
        trackItem.setCollided(true);
        if(trackItem.getItemType() == TrackItemPowerUpAndDebris.DRIFTBOOSTER){
            //do a drift score increase here
            player.executeDriftFromItem();
        }
        else if(trackItem.getItemType() == TrackItemPowerUpAndDebris.SPEEDDOWN){
            // The time warp lasts 3000 ms from now. Background, items and walls run at half their
            // usual speed and the stars are slowed until updateModernGameMode sees the deadline
            // pass.
            slowDownGameSpeedTimer = System.currentTimeMillis() + 3000;
            bg.setVector(bgSpeed / 2);
            trackItemDebris.setdY(-MOVESPEED/4);
            trackItem.setdY(-MOVESPEED/4);
            player.setIsTimeWarped(true);
            player.playItemPickUpSound(trackItem.getItemType());
            slowDownBorders = true;
            slowDownParallaxStars = true;
            checkTimeWarp = true;
        }
        else if(trackItem.getItemType() == TrackItemPowerUpAndDebris.WALLCLEAR){
            // The wall clear lasts 1500 ms; updateBorder pushes the walls to the screen edges
            // while clearWalls is set.
            clearWallsTimer = System.currentTimeMillis() + 1500;
            clearWalls = true;
            checkClearWalls = true;
            player.playItemPickUpSound(trackItem.getItemType());
        }

        // PHONE_DISPLAY_HEIGHT is the same parking row newGame uses.
        trackItem.setY(PHONE_DISPLAY_HEIGHT);
    }

    /**
     * Submits one value to the Play Games leaderboard for this mode, warp speed and stat, using
     * the last signed-in account. The four named modes are matched first and the endless flags
     * after them, so Endless Classic and Endless Modern reach the endless boards. An unknown speed
     * or mode submits nothing, and any exception is only logged.
     */
    private void uploadNewHighScores(String gameMode, String warpSpeed, int prefIndex, Long highScore){
            try {
                // prefIndex picks the stat: score, distance, total drifts or best drift
                // multiplier; HIGH_LEVEL matches but submits nothing.
                switch (prefIndex) {
                    case HIGH_SCORE://high scores
                        if(gameMode.equals("Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                // Each branch builds a new leaderboard client and submits without
                                // waiting for a result.
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_classic_score), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_classic_score), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_classic_score), highScore);
                            }
                        }
                        else if(gameMode.equals("Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_modern_score), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_modern_score), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_modern_score), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_score), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_score), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_score), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_mod_score), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_mod_score), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_mod_score), highScore);
                            }
                        }
                        else if(endlessGameMode && !modernGameMode) {
                            // Reached only for Endless Classic, the one endless string without the
                            // modern flag.
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_score), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_score), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_score), highScore);
                            }
                        }
                        else if(endlessGameMode && modernGameMode) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_mod_score), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_mod_score), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_mod_score), highScore);
                            }
                        }
                        break;
                    // Distance boards follow the same mode and speed mapping as the score boards.
                    case HIGH_DISTANCE://HIGH_DISTANCE
                        if(gameMode.equals("Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_classic_distance), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_classic_distance), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_classic_distance), highScore);
                            }
                        }
                        else if(gameMode.equals("Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_modern_distance), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_modern_distance), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_modern_distance), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_distance), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_distance), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_distance), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_mod_distance), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_mod_distance), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_mod_distance), highScore);
                            }
                        }
                        else if(endlessGameMode && !modernGameMode) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_distance), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_distance), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_distance), highScore);
                            }
                        }
                        else if(endlessGameMode && modernGameMode) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_mod_distance), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_mod_distance), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_mod_distance), highScore);
                            }
                        }
                        break;
                    // Total-drift boards, again with the same mode and speed mapping.
                    case HIGH_TOTAL_DRIFTS://highest total drifts
                        if(gameMode.equals("Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_classic_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_classic_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_classic_tot_drifts), highScore);
                            }
                        }
                        else if(gameMode.equals("Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_modern_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_modern_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_modern_tot_drifts), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_tot_drifts), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_mod_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_mod_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_mod_tot_drifts), highScore);
                            }
                        }
                        else if(endlessGameMode && !modernGameMode) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_tot_drifts), highScore);
                            }
                        }
                        else if(endlessGameMode && modernGameMode) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_mod_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_mod_tot_drifts), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_mod_tot_drifts), highScore);
                            }
                        }
                        break;
                    case HIGH_DRIFT_MULT://HIGH_DRIFT_MULT
                        // The multiplier arrives times 100, e.g. 1.37 as 137, and is rounded up to
                        // the boards' even steps, giving 138.
                        highScore = fixBestDriftScoreUpload(highScore);

                        if(gameMode.equals("Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_classic_best_drift), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_classic_best_drift), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_classic_best_drift), highScore);
                            }
                        }
                        else if(gameMode.equals("Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_modern_best_drift), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_modern_best_drift), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_modern_best_drift), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Classic")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_best_drift), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_best_drift), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_best_drift), highScore);
                            }
                        }
                        else if(gameMode.equals("Narrow Modern")) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_narrow_mod_best_drift), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_narrow_mod_best_drift), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_narrow_mod_best_drift), highScore);
                            }
                        }
                        else if(endlessGameMode && !modernGameMode) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_best_drift), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_best_drift), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_best_drift), highScore);
                            }
                        }
                        else if(endlessGameMode && modernGameMode) {
                            if (warpSpeed.equals("Normal")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp5_endless_mod_best_drift), highScore);
                            } else if (warpSpeed.equals("Fast")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp8_endless_mod_best_drift), highScore);
                            } else if (warpSpeed.equals("Extreme")) {
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(context.getString(R.string.leaderboard_warp10_endless_mod_best_drift), highScore);
                            }
                        }
                        break;
                    case HIGH_LEVEL://no leaderboard for level
                        break;
                }
            }catch (Exception ex){Log.w("Exception", ex);}
    }

    /**
     * Fills both lists with one block per row from 20 rows below the screen bottom to 10 rows
     * above its top, bottom row first, giving a straight starting track: left blocks W/9 wide,
     * right blocks from W/9 + W/divider to the screen edge.
     */
    private void createInitialLeftandRightBorders(){
        //create initial borders from top to bottom of the screen
        int tracki = (PHONE_DISPLAY_HEIGHT / scaleFactorBlockHeight) + 20;

        int borderColor = paintForBorders.getColor();

        int initialRed = Color.red(borderColor);
        int initialGreen = Color.green(borderColor);
        int initialBlue = Color.blue(borderColor);

        // Runs while tracki > -10, e.g. height 1920 and block height 10 start at 212 and make 222
        // rows from y 2120 to -90. The bottom row starts exactly at edge, so updateBorder recycles
        // it on its first call.
        while (tracki * scaleFactorBlockHeight > -10 * scaleFactorBlockHeight){

            //shade the wall color by its position in the track
            int tempColorChange = tracki + 9;
            // Each row gets its own Paint so blocks can be shaded one by one.
            final Paint colorPainter = new Paint();
            colorPainter.setAntiAlias(false);
            // nextInt(1) can only return 0, so colorMultiple is always 6.
            int colorMultiple = rand2.nextInt(1) + 6;
            // Shade rises with tempColorChange (tracki + 9) up to 95 and falls after it: 50 adds 8
            // to each channel, 96 adds 95 / 6 = 15, 150 adds 41 / 6 = 6, and above 191 the amount
            // turns negative, e.g. 221 gives -5. Only the upper bound 255 is clamped.
            if (tempColorChange > 95) {
                int shadeAmount = (191-tempColorChange)/colorMultiple;
                colorPainter.setARGB(255,Math.min(initialRed + shadeAmount,255),
                        Math.min(initialGreen + shadeAmount,255),
                        Math.min(initialBlue + shadeAmount,255));
            } else {
                int shadeAmount = tempColorChange/colorMultiple;
                colorPainter.setARGB(255,Math.min(initialRed + shadeAmount,255),
                        Math.min(initialGreen + shadeAmount,255),
                        Math.min(initialBlue + shadeAmount,255));
            }
            leftBorder.add(new LeftBorder(0, tracki * scaleFactorBlockHeight, PHONE_DISPLAY_WIDTH/9, colorPainter));
            tracki--;

        }

        // Same rows again for the right wall, so the two lists match row for row.
        tracki = (PHONE_DISPLAY_HEIGHT / scaleFactorBlockHeight) + 20;

        while (tracki*scaleFactorBlockHeight > -10 * scaleFactorBlockHeight){

            //shade the wall color by its position in the track
            int tempColorChange = tracki + 9;
            final Paint colorPainter = new Paint();
            colorPainter.setAntiAlias(false);
            int colorMultiple = rand2.nextInt(1) + 6;
            if (tempColorChange > 95) {
                int shadeAmount = (191-tempColorChange)/colorMultiple;
                colorPainter.setARGB(255, Math.min(initialRed + shadeAmount,255), Math.min(initialGreen + shadeAmount,255), Math.min(initialBlue + shadeAmount,255));
            } else {
                int shadeAmount = tempColorChange/colorMultiple;
                colorPainter.setARGB(255, Math.min(initialRed + shadeAmount,255), Math.min(initialGreen + shadeAmount,255), Math.min(initialBlue + shadeAmount,255));
            }

            // Right block x = W/9 + W/divider and the width is the rest of the screen, e.g. 120 +
            // 583 = 703 with width 377 at 1080 and divider 1.85.
            rightBorder.add(new RightBorder(PHONE_DISPLAY_WIDTH/9 + (int)(PHONE_DISPLAY_WIDTH / trackStartingWidthDivider), tracki*scaleFactorBlockHeight, PHONE_DISPLAY_WIDTH - (PHONE_DISPLAY_WIDTH/9 + (int)(PHONE_DISPLAY_WIDTH / trackStartingWidthDivider)), colorPainter));
            tracki--;
        }

    }

    /**
     * Always 30 stars, the count updateParallaxStars relies on.
     */
    private void createInitialParallaxStars(){
        for (int i = 0; i < 30; i++) {
            parallaxStars.add(new ParallaxStar(PHONE_DISPLAY_WIDTH, PHONE_DISPLAY_HEIGHT));
        }
    }

    /**
     * Iterates a fixed 30 to match createInitialParallaxStars. The slow-down and speed-up requests
     * apply to every star and are cleared at the last one; each star is moved using the player's
     * dX.
     */
    private void updateParallaxStars(){
        for (int i = 0; i < 30; i++) {
            if ( slowDownParallaxStars ) {
                parallaxStars.get(i).slowDownTimeWarp();
                if (i == parallaxStars.size() - 1) {
                    slowDownParallaxStars = false;
                }
            }
            else if ( speedUpParallaxStars ) {
                parallaxStars.get(i).normalizeSpeedTimeWarp();
                if (i == parallaxStars.size() - 1) {
                    speedUpParallaxStars = false;
                }
            }
            parallaxStars.get(i).update(player.getdX());
        }
    }

    /**
     * Refreshes the HUD strings from the player and drives the plus-score fade.
     */
    private void updateBottomGUIDetails(){
        // The bar grows right from the centre by up to 35% of the width: progress 0.5 at width
        // 1080 gives 540 + 189 = 729.
        driftBarRight = (float)(PHONE_DISPLAY_WIDTH/2) + (int)(player.getDriftBarProgress() * PHONE_DISPLAY_WIDTH * 0.35);
        driftMultiplierString = "X" + player.getMultiplierString();
        // Endless runs show the drift multiplier string in place of the point score.
        if(endlessGameMode) {
            scoreString = "DriftX: " + player.getEndlessMultStringScore();
        }
        else{
            scoreString = formatter.format(player.getScore());
        }
        distanceString = "Distance: " + formatter.format(player.getDistance(warpSpeed)) + " ly";

        //If the player hit a drift, reset the paint for the floaty plus score.
        //Afterwards, slowly fade out the plus score so the user doesn't get disoriented
        if(player.getTotalDrifts() > 0) {
            // A changed drift count means a new drift: alpha goes back to 170 and the text shows
            // the gain. Later calls lower alpha by 1, so the text fades over 170 calls; another
            // drift before then restarts the fade.
            if (totalDriftsForFadeOut != player.getTotalDrifts()) {
                paintForPlusDriftScore.setColor(Color.argb(170, 102, 255, 255));
                if(!endlessGameMode) {
                    plusDriftScoreString = "+" + formatter.format(player.getLastDrift());
                }
                else{
                    plusDriftScoreString = "+" + player.getMultiplierStringMinusOne();
                }
                totalDriftsForFadeOut = player.getTotalDrifts();
            } else if (paintForPlusDriftScore.getAlpha() > 0) {
                paintForPlusDriftScore.setAlpha(paintForPlusDriftScore.getAlpha() - 1);
                if(!endlessGameMode) {
                    plusDriftScoreString = "+" + formatter.format(player.getLastDrift());
                }
                else{
                    plusDriftScoreString = "+" + player.getMultiplierStringMinusOne();
                }
            }
        }
    }

    //if player is crashed return true;
    private boolean updateModernGameMode(){
        // Debris respawns only on a successful chance roll, so gaps between debris pieces vary;
        // while it is on screen a hit ends the run.
        if(!trackItemDebris.isOnScreen()){
            //pick a random spot inside the track at the top
            if(newTrackItemChance()){
                // x is random inside the topmost row's gap less one radius: nextInt(rightX -
                // (leftX + leftWidth + r)) + leftX + leftWidth. E.g. right x 703, left width 120
                // and r 43 give nextInt(540) + 120, so 120 to 659. A gap no wider than r makes the
                // bound 0 or less, for which nextInt throws.
                trackItemDebris.setX(rand2.nextInt((int)
                        (rightBorder.get(rightBorder.size() - 1).getX() - (leftBorder.get(rightBorder.size() - 1).getX() +
                                leftBorder.get(rightBorder.size() - 1).getWidth() + trackItemDebris.getRadius()))) + (int)leftBorder.get(rightBorder.size() - 1).getX() +
                        leftBorder.get(rightBorder.size() - 1).getWidth());
                // Placed one diameter above the topmost wall row, so it enters from above the
                // track.
                trackItemDebris.setY((int)rightBorder.get(rightBorder.size() - 1).getY() - trackItemDebris.getRadius() * 2);
                trackItemDebris.setItemType(TrackItemPowerUpAndDebris.DEBRIS);
            }
        }
        else{//is on screen
            if(collisionWithPlayer(trackItemDebris)){
                player.setPlaying(false);
                player.playerCrashedNowHandleSounds();
                return true;
            }
        }

        // The power-up has no chance roll: it respawns with a new type as soon as it is off
        // screen.
        if(!trackItemPowerUp.isOnScreen()){
            //pick a random spot inside the track at the top and a random item type
            trackItemPowerUp.setX(rand2.nextInt((int)
                    (rightBorder.get(rightBorder.size() - 1).getX() - (leftBorder.get(rightBorder.size() - 1).getX() +
                            leftBorder.get(rightBorder.size() - 1).getWidth() + trackItemPowerUp.getRadius()))) + (int)leftBorder.get(rightBorder.size() - 1).getX() +
                    leftBorder.get(rightBorder.size() - 1).getWidth());
            trackItemPowerUp.setY((int)rightBorder.get(rightBorder.size() - 1).getY() - trackItemPowerUp.getRadius() * 2);
            trackItemPowerUp.reRollItemType();
        }
        else{//is on screen
            // hasCollided keeps a taken item from applying again; the matching burst is placed at
            // the item before executeItemPickupEffect moves it away.
            if(collisionWithPlayer(trackItemPowerUp) && !trackItemPowerUp.hasCollided()){
                if(trackItemPowerUp.getItemType() == TrackItemPowerUpAndDebris.DRIFTBOOSTER){
                    driftPickupExplosion.setX((int)trackItemPowerUp.getX());
                    driftPickupExplosion.setY((int)trackItemPowerUp.getY());
                    driftPickupExplosion.resetAnimation();
                }
                else if(trackItemPowerUp.getItemType() == TrackItemPowerUpAndDebris.SPEEDDOWN){
                    timePickupExplosion.setX((int)trackItemPowerUp.getX());
                    timePickupExplosion.setY((int)trackItemPowerUp.getY());
                    timePickupExplosion.resetAnimation();
                }
                else if(trackItemPowerUp.getItemType() == TrackItemPowerUpAndDebris.WALLCLEAR){
                    wallClearPickupExplosion.setX((int)trackItemPowerUp.getX());
                    wallClearPickupExplosion.setY((int)trackItemPowerUp.getY());
                    wallClearPickupExplosion.resetAnimation();
                }
                executeItemPickupEffect(trackItemPowerUp);
            }
        }

        //check if the timewarp power up needs to end here
        if(checkTimeWarp){
            // At the deadline everything slowed by the time warp returns to normal speed once, and
            // the check stops.
            if(System.currentTimeMillis() > this.slowDownGameSpeedTimer){
                bg.setVector(bgSpeed);
                trackItemDebris.setdY(-MOVESPEED / 2);
                trackItemPowerUp.setdY(-MOVESPEED / 2);
                player.setIsTimeWarped(false);
                speedUpBorders = true;
                speedUpParallaxStars = true;
                this.checkTimeWarp = false;
            }
        }
        else{
            // Outside a time warp the item speeds are set each frame, which also ends the zero
            // speed newGame parks them with.
            trackItemDebris.setdY(-MOVESPEED / 2);
            trackItemPowerUp.setdY(-MOVESPEED / 2);
        }
        //check if the clear walls power up needs to end here
        if(this.checkClearWalls && System.currentTimeMillis() > this.clearWallsTimer){
            // The wall clear ends once its 1500 ms deadline has passed.
            this.clearWalls = false;
            this.checkClearWalls = false;
        }
        //Update the trackItem (move me)
        trackItemDebris.update();
        trackItemPowerUp.update();
        return false;
    }

    /**
     * Lays out the bottom HUD in design units with integer arithmetic. At 1080 x 1920: bar from x
     * 514 to 540 between y 1875 and 1902 with corner radius 22; multiplier at x 918; score at (31,
     * 1907); distance and plus-score at y 1869.
     */
    private void setGameScoreGUIAtBottomOfScreenUnpaused(){
        //set constants for drawing the score gui at the bottom of the screen
        driftBarLeft = PHONE_DISPLAY_WIDTH / 2.1f;
        driftBarTop = PHONE_DISPLAY_HEIGHT - (PHONE_DISPLAY_WIDTH * 3/72);
        driftBarRight = PHONE_DISPLAY_WIDTH/2;
        driftBarBottom = PHONE_DISPLAY_HEIGHT - (PHONE_DISPLAY_WIDTH/60);
        driftBarrXandY = PHONE_DISPLAY_WIDTH/48;

        driftMultiplierString = "X1.02";
        driftMultiplierTextX = PHONE_DISPLAY_WIDTH * 0.85f;
        driftMultiplierTextY = PHONE_DISPLAY_HEIGHT - (PHONE_DISPLAY_WIDTH/60);

        scoreString = "0";
        scoreTextX = PHONE_DISPLAY_WIDTH/34;
        scoreTextY = PHONE_DISPLAY_HEIGHT - (PHONE_DISPLAY_WIDTH/80);

        distanceString = "Distance: 0 ly";
        distanceTextX = PHONE_DISPLAY_WIDTH/34;
        distanceTextY = PHONE_DISPLAY_HEIGHT - (PHONE_DISPLAY_WIDTH * 2/42);

        plusDriftScoreString = "";
        plusDriftScoreTextX = PHONE_DISPLAY_WIDTH / 2.1f;
        plusDriftScoreTextY = PHONE_DISPLAY_HEIGHT - (PHONE_DISPLAY_WIDTH * 2/42);
    }

    /**
     * Scales by drawing through a matrix onto a new RGB_565 bitmap, so the result has the
     * requested size and no alpha, e.g. a 720 x 1280 source to 1080 x 1920 uses factors 1.5 and
     * 1.5. The source bitmap is left as it is.
     */
    private Bitmap bitmapResizerRGB_565(Bitmap bitmapToScale, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);

        float scaleX = newWidth / (float) bitmapToScale.getWidth();
        float scaleY = newHeight / (float) bitmapToScale.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmapToScale, 0, 0, null);

        return scaledBitmap;
    }

    /**
     * Exceptions, such as a player not yet created, are logged rather than thrown.
     */
    public void releaseSoundPoolPlayer(){
        //call release on soundpoolplayer
        try{
            this.player.releaseSoundPool();
        }
        catch (Exception ex){Log.w("Exception", ex);}
    }

    /**
     * Frees the background and drops bitmap and explosion references for garbage collection. draw
     * and update use bg and the explosions, so this must run only after the loop thread has
     * stopped.
     */
    public void endCurrentGame(){
        // freeUpBitmapMemory runs before bg is set to null, since it needs the object.
        try{bg.freeUpBitmapMemory();}
        catch (Exception ex){Log.w("Exception", ex);}
        try{bg = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{backGroundBitmap = null;}
        catch (Exception ex){Log.w("Exception", ex);}

        try{explosion = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{explosionBM = null;}
        catch (Exception ex){Log.w("Exception", ex);}

        try{wallClearPickupExplosion = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{timePickupExplosion = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{driftPickupExplosion = null;}
        catch (Exception ex){Log.w("Exception", ex);}

        try{leftArrowBitmapBottom = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{pauseButtonBitmap = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{rightArrowBitmapBottom = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{unpauseButtonBitmap = null;}
        catch (Exception ex){Log.w("Exception", ex);}
        try{playerShipBitmap = null;}
        catch (Exception ex){Log.w("Exception", ex);}
    }

    /**
     * Left empty: the scale factors are measured only in surfaceCreated.
     */
    @Override
	public void surfaceChanged(SurfaceHolder arg0, int i, int i1, int i2) {

	}

    /**
     * Set by the first run start and not reset by newGame; draw uses it to skip the explosion
     * before any run.
     */
    private boolean started = false;
    /**
     * Posts the end-of-run work to the main looper, since it shows a Dialog and edits views. There
     * it updates the mode-and-speed records and averages, awards experience and coins, shows the
     * score dialog, then reports achievements and analytics. In endless modes score is the drift
     * multiplier times 100.
     */
    public void showScoresEnd(final Long score, final Long distance, final double bestDrift,
                               final int totalDrifts){
        //post in the application's handler
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
            //check if the scores were better than the saved ones
            SharedPreferences scoresSharedPrefs = context.getSharedPreferences("high_scores" + warpSpeed + gameMode, Context.MODE_PRIVATE);
            // Records live in a prefs file per speed and mode, e.g. high_scoresNormalClassic, so
            // each combination keeps its own bests.
            Long averageScore = scoresSharedPrefs.getLong("averagescore", 0);
            Long highScore = scoresSharedPrefs.getLong("highscore", 0);
            boolean newRecord = false;

            // Each beaten record is saved, uploaded and marks the dialog title as a new record; an
            // equal value does not count.
            if (score > highScore) {
                scoresSharedPrefs.edit().putLong("highscore", score).apply();
                highScore = score;
                uploadNewHighScores(gameMode, warpSpeed, HIGH_SCORE, highScore);
                newRecord = true;
            }

            Long highDistance = scoresSharedPrefs.getLong("highdistance", 0);
            if (distance > highDistance) {
                scoresSharedPrefs.edit().putLong("highdistance", distance).apply();
                highDistance = distance;
                uploadNewHighScores(gameMode, warpSpeed, HIGH_DISTANCE, highDistance);
                newRecord = true;
            }

            int mostDrifts = scoresSharedPrefs.getInt("mostDrifts", 0);
            if (totalDrifts > mostDrifts) {
                scoresSharedPrefs.edit().putInt("mostDrifts", totalDrifts).apply();
                mostDrifts = totalDrifts;
                uploadNewHighScores(gameMode, warpSpeed, HIGH_TOTAL_DRIFTS, (long)mostDrifts);
                newRecord = true;
            }

            String defaultString = "1";
            // The best drift is stored as a string with default "1", so a run must beat a
            // multiplier of 1.0 to set one.
            double highScoreDrift = Double.parseDouble(scoresSharedPrefs.getString("highdrift", defaultString));
            if (bestDrift > highScoreDrift) {
                scoresSharedPrefs.edit().putString("highdrift", Double.toString(bestDrift)).apply();
                highScoreDrift = bestDrift;
                uploadNewHighScores(gameMode, warpSpeed, HIGH_DRIFT_MULT, Math.round(highScoreDrift * 100));
                newRecord = true;
            }

            // Distance summed over all runs of this mode and speed.
            Long totalDistanceL = scoresSharedPrefs.getLong("totalDistance", 0);
            totalDistanceL += distance;
            scoresSharedPrefs.edit().putLong("totalDistance", totalDistanceL).apply();

            //Keep a total average score for all plays...
            int totalRuns = scoresSharedPrefs.getInt("totalRuns", 0);
            totalRuns += 1;
            // Running mean in whole numbers with both terms truncated, e.g. mean 1000 over 3 runs
            // and a score of 2001 give 3000 / 4 + 2001 / 4 = 750 + 500 = 1250, where the exact
            // mean is 1250.25.
            averageScore = (averageScore * (totalRuns - 1))/totalRuns  + score/totalRuns;
            scoresSharedPrefs.edit().putLong("averagescore", averageScore).apply();
            scoresSharedPrefs.edit().putInt("totalRuns", totalRuns).apply();

            //Keep the average drift amount during all runs
            int overallTotalDrifts = scoresSharedPrefs.getInt("totalDrifts", 0);
            double averageDrift;
            // With no drifts in this run or before, the average is set to 0 rather than computed
            // from zero weights.
            if (!(player.getTotalDrifts() > 0 || overallTotalDrifts > 0)) {
                averageDrift = 0;
            }
            else{
                // Weighted by drift counts, e.g. a stored 1.10 over 20 drifts and a run average of
                // 1.20 over 5 give 1.10 x 20/25 + 1.20 x 5/25 = 0.88 + 0.24 = 1.12.
                averageDrift = (Double.parseDouble(scoresSharedPrefs.getString("averageDrift", "0"))
                        * ((double) overallTotalDrifts / (player.getTotalDrifts() + (double) overallTotalDrifts)))
                        + (Double.parseDouble(player.getAverageDrift())
                        * ((double) player.getTotalDrifts() / ((double) overallTotalDrifts + player.getTotalDrifts())));
            }
            // English symbols keep the decimal separator a '.', so Double.parseDouble can read the
            // stored value back after the next run.
            DecimalFormat formatterDivideBy = new DecimalFormat("0.0000",symbolsEN_US);
            scoresSharedPrefs.edit().putString("averageDrift", formatterDivideBy.format(averageDrift)).apply();
            overallTotalDrifts += totalDrifts;
            scoresSharedPrefs.edit().putInt("totalDrifts", overallTotalDrifts).apply();

            //create the scores dialog here
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            try {
                // Transparent window background so only the layout's own drawing shows; a missing
                // window is logged.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (NullPointerException ex){
                Log.w("Exception", ex);
            }
            dialog.setContentView(R.layout.scores_popup);

            //set window layout params
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            // The dialog is made as many pixels wide as the design width.
            wmlp.width = PHONE_DISPLAY_WIDTH;

            //set the tv showing what game mode and warpspeed were played
                StringBuilder titleBuilder = new StringBuilder();
                // Title reads mode, speed, the mode word and, after a record, the new-record text;
                // an unknown string adds nothing but its space.
                TextView gameOverTitleTextView = dialog.findViewById(R.id.game_over_title);
                    if(gameMode.equals("Classic")){
                        titleBuilder.append(context.getString(R.string.classic));
                    }
                    else if(gameMode.equals("Modern")){
                        titleBuilder.append(context.getString(R.string.modern));
                    }
                    else if(gameMode.equals("Narrow Classic")){
                        titleBuilder.append(context.getString(R.string.narrow_classic));
                    }
                    else if(gameMode.equals("Narrow Modern")){
                        titleBuilder.append(context.getString(R.string.narrow_modern));
                    }
                    else if(gameMode.equals("Endless Classic")){
                        titleBuilder.append(context.getString(R.string.endless_classic));
                    }
                    else if(gameMode.equals("Endless Modern")){
                        titleBuilder.append(context.getString(R.string.endless_modern));
                    }

                titleBuilder.append(" ");
                    if(warpSpeed.equals("Normal")){
                        titleBuilder.append(context.getString(R.string.normal));
                    }
                    else if(warpSpeed.equals("Fast")){
                        titleBuilder.append(context.getString(R.string.fast));
                    }
                    else if(warpSpeed.equals("Extreme")){
                        titleBuilder.append(context.getString(R.string.extreme));
                    }

                titleBuilder.append(" ");
                titleBuilder.append(context.getString(R.string.mode));
                if(newRecord){
                titleBuilder.append(" ");
                titleBuilder.append(context.getString(R.string.new_record));
                }
                gameOverTitleTextView.setText(titleBuilder);

                DecimalFormat formatterDollars = new DecimalFormat("#,###.00", symbolsEN_US);
                TextView scoreTextView = dialog.findViewById(R.id.score_tv);
                TextView scoreTextViewZE = dialog.findViewById(R.id.score_tv_coins);
                int newExperienceCalculation;
                String scoreTVStringVar;
                // Experience units: non-endless score^0.3 truncated, e.g. 100,000 gives 31. Each
                // experience line appends "0" to its figure, showing 310, because the amount
                // stored is ten times these units.
                if(!endlessGameMode) {
                    scoreTVStringVar = "Score: " + formatter.format(score);
                    scoreTextViewZE.setText("+ " + formatter.format((int) (Math.pow(score, 0.3))) + "0  Exp");
                    newExperienceCalculation = (int) (Math.pow(score, 0.3));
                }
                else{
                    // The endless score is shown as the multiplier, e.g. 137 as 1.37x, and earns
                    // score / 10 units, here 13, shown as 130.
                    scoreTVStringVar = "Score: " + formatterDollars.format(score / 100.0) + "x";
                    scoreTextViewZE.setText("+ " + formatter.format((int) (score / 10.0)) + "0  Exp");
                    newExperienceCalculation = (int)(score / 10.0);
                }
                scoreTextView.setText(scoreTVStringVar);

                TextView distanceTextView = dialog.findViewById(R.id.distance_tv);
                distanceTextView.setText("Distance: " + formatter.format(distance) + " ly");
                TextView distanceTextViewZE = dialog.findViewById(R.id.distance_tv_coins);
                // Distance earns 4 x (d / 100)^1.25 units, e.g. 1600 ly gives 4 x 16^1.25 = 4 x 32
                // = 128; endless uses the linear 4 x d / 100, here 64.
                if(!endlessGameMode) {
                    distanceTextViewZE.setText("+ " + formatter.format((int) (4.0 * Math.pow(distance / 100.0, 1.25))) + "0  Exp");
                    newExperienceCalculation += (int) (4.0 * Math.pow(distance / 100.0, 1.25));
                }
                else{
                    distanceTextViewZE.setText("+ " + formatter.format((int) (4.0 * distance / 100.0)) + "0  Exp");
                    newExperienceCalculation += (int) (4.0 * distance / 100.0);
                }
                TextView totalDriftTextView = dialog.findViewById(R.id.total_drift_tv);
                totalDriftTextView.setText("Total Drifts: " + player.getTotalDrifts());

                TextView totalDriftTextViewZE = dialog.findViewById(R.id.total_drift_tv_coins);
                // One unit per 5 drifts from 5 drifts up, e.g. 23 drifts give 4; with fewer no
                // text is set on this line.
                if (player.getTotalDrifts() >= 5) {
                    totalDriftTextViewZE.setText("+ " + formatter.format(player.getTotalDrifts() / 5) + "0  Exp");
                    newExperienceCalculation += (player.getTotalDrifts() / 5);
                }

                TextView avgDrift = dialog.findViewById(R.id.avg_drift_tv);
                avgDrift.setText("Avg Drift: " + player.getAverageDrift() + "x");

                TextView avgDriftZE = dialog.findViewById(R.id.avg_drift_tv_coins);
                // From 10 drifts, the average earns 200 x (avg - 1), e.g. 1.15 gives 30 units.
                if (player.getTotalDrifts() >= 10) {
                    avgDriftZE.setText("+ " + formatter.format((int) (200.0 * (Double.parseDouble(player.getAverageDrift()) - 1.0))) + "0  Exp");
                    newExperienceCalculation += (int) (200.0 * (Double.parseDouble(player.getAverageDrift()) - 1.0));
                }
                TextView longestDrift = dialog.findViewById(R.id.longest_drift_tv);
                TextView longestDriftZE = dialog.findViewById(R.id.longest_drift_tv_coins);
                String highDriftString;
                // A best drift over 1 is shown and, from 10 drifts, earns 100 x (best - 1), e.g.
                // 1.3 gives 30 units; otherwise 0x is shown.
                if(bestDrift > 1) {
                    highDriftString = "High Drift: " + Double.toString(bestDrift) + "x";
                    if (player.getTotalDrifts() >= 10) {
                        longestDriftZE.setText("+ " + formatter.format((int) (100.0 * ((bestDrift) - 1.0))) + "0  Exp");
                        newExperienceCalculation += (int) (100.0 * ((bestDrift) - 1.0));
                    }
                }
                else{
                    highDriftString = "High Drift: 0x";
                }
                longestDrift.setText(highDriftString);

                    TextView expEarned = dialog.findViewById(R.id.plus_experience_tv);
                    // The total shown is units x 10, matching the amount added to totalEXP below.
                    expEarned.setText("+ " + formatter.format(newExperienceCalculation * 10) + " Exp:");

                //Determine if level up
                //by comparing current level from experience in sharedPref which has not been updated yet
                CalculatePlayerExperienceLevel calculatedLevelBefore = new CalculatePlayerExperienceLevel(options.getLong("totalEXP", 0));
                // Levels are computed from totalEXP before and after adding this run's experience;
                // the prefs are written only after both, so this order matters. Index 0 is the
                // level and index 1 is used as the fraction toward the next level.
                double[] levelExpBefore = calculatedLevelBefore.calculatePlayerLevel();
                CalculatePlayerExperienceLevel calculatedLevelAfter = new CalculatePlayerExperienceLevel(options.getLong("totalEXP", 0) + (newExperienceCalculation * 10));
                double[] levelExpAfter = calculatedLevelAfter.calculatePlayerLevel();
                TextView levelUpTextView = dialog.findViewById(R.id.levelup_TV);
                // A higher level after the run shows the level-up text.
                if(levelExpBefore[0] < levelExpAfter[0]){
                    levelUpTextView.setVisibility(View.VISIBLE);
                    uploadNewHighScores(gameMode, warpSpeed, HIGH_LEVEL, (long)(levelExpAfter[0]));
                }
                else {
                    levelUpTextView.setVisibility(View.GONE);
                }
                final int playerLevelAfterRun = (int)levelExpAfter[0];

                // Progress is the fraction toward the next level times 100, e.g. 0.42 gives 42.
                SeekBar seekBarExpLevel = dialog.findViewById(R.id.exp_level_seekbar);
                //set percentage to next level
                seekBarExpLevel.setProgress((int)(levelExpAfter[1] * 100.0));

                //disable users ability to touch the seekbar and set a new progress
                seekBarExpLevel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                TextView nextLevelTextView = dialog.findViewById(R.id.next_exp_level_tv);

                // The next-level label is the new level plus one.
                nextLevelTextView.setText("Lvl " + formatter.format((int)levelExpAfter[0] + 1));

                //Add this to the prefs after done calculating
                options.edit().putLong("totalEXP", options.getLong("totalEXP", 0) + (newExperienceCalculation * 10)).apply();

                // Coins grow by the raw units, a tenth of the experience added.
                options.edit().putLong("totalCoins", options.getLong("totalCoins", 0) + newExperienceCalculation).apply();
                final int coinsToAddForAchievements = newExperienceCalculation;

                TextView bestScore = dialog.findViewById(R.id.best_score_tv);
                //set best scores
                String highScoreTVStringVar;
                // The best score uses the same endless display rule as the run score.
                if(!endlessGameMode) {
                    highScoreTVStringVar = "Best Score: " + formatter.format(highScore);
                }
                else{
                    highScoreTVStringVar =  "Best Score: " + formatterDollars.format(highScore / 100.0) + "x";
                }
                bestScore.setText(highScoreTVStringVar);
                final TextView highDis = dialog.findViewById(R.id.best_distance_tv);
                highDis.setText("Best Distance: " + formatter.format(highDistance) + " ly");

                final TextView highDrift = dialog.findViewById(R.id.best_drift_tv);
                String highDriftStringVar;
                if(highScoreDrift > 1){
                    highDriftStringVar = "Best Drift: " + Double.toString(highScoreDrift) + "x";
                }
                else{
                    highDriftStringVar = "Best Drift: 0x";
                }
                highDrift.setText(highDriftStringVar);

                final TextView highTotalD = dialog.findViewById(R.id.best_totaldrifts_tv);
                highTotalD.setText("Best Total Drifts: " + formatter.format(mostDrifts));

                final TextView totalRunsTextView = dialog.findViewById(R.id.total_runs_tv);
                totalRunsTextView.setText("Total Runs: " + Integer.toString(totalRuns));

                dialog.findViewById(R.id.play_again_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                    {
                        // Starts the 800 ms black overlay as the dialog closes; touches stay
                        // blocked for that time.
                        scoresDialogDismissedTime = System.currentTimeMillis();
                        dialog.dismiss();

                        // Play Games popups go back to the activity's content view once the dialog
                        // is gone.
                        try {
                            //Show popups created with google play achievements and leaderboards on the decor view
                            Games.getGamesClient(context, GoogleSignIn.getLastSignedInAccount(context)).setViewForPopups(decorView.findViewById(android.R.id.content));
                        }
                        catch (Exception ex){Log.w("Exception", ex);}

                        //hide the navbutton again
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            public void run() {
                                decorView.setSystemUiVisibility(uiOptionsHideNav);
                            }
                        });
                    }
                });

            //Go to the main menu
            dialog.findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    //back out of the game Activity to the main menu
                    Game.returningToMainMenuGame = true;
                    // Clears the loop's running flag before finishing the activity.
                    stopThread();
                    ((Activity)context).finishAfterTransition();

                    scoresDialogDismissedTime = System.currentTimeMillis();
                    dialog.dismiss();
                }
            });

            //show the dialog with screen width param
            try {
                // MAX_VALUE keeps blackScreenShowing true and input ignored for as long as the
                // dialog is open; setCancelable(false) leaves the two buttons as the only way to
                // close it.
                scoresDialogDismissedTime = Long.MAX_VALUE;
                dialog.getWindow().setAttributes(wmlp);
                dialog.setCancelable(false);
                dialog.show();
            }
            catch (Exception ex){Log.w("Exception", ex);}

            //Show google play popups on the dialog, then update achievements
            try {
                // Achievements are updated after popups are attached to the dialog, so unlock
                // popups show on top of it; if attaching throws, they are updated at once instead.
                Games.getGamesClient(context, GoogleSignIn.getLastSignedInAccount(context)).setViewForPopups(dialog.getWindow().getDecorView().findViewById(android.R.id.content)).addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(Task<Void> task) {
                        updateAchievements(playerLevelAfterRun, score, distance, bestDrift, totalDrifts, coinsToAddForAchievements);
                    }
                });
            }
            catch (Exception ex){
                //try again
                updateAchievements(playerLevelAfterRun, score, distance, bestDrift, totalDrifts, coinsToAddForAchievements);
                Log.w("Exception", ex);}

            // Analytics get the totals after this run, with experience in displayed units (x10).
            updateFirebaseWithPlayStats(playerLevelAfterRun, score, highScore, highDistance, bestDrift, totalRuns, mostDrifts, averageDrift, newExperienceCalculation * 10);
            }
            });
    }

    /**
     * Sends achievement steps for one run; each call builds a new achievements client with the
     * last signed-in account, and any exception is only logged. The distance achievements all sit
     * inside the 200 ly test, including the no-drift one, which also needs 800 ly.
     */
    private void updateAchievements(int playerLevel, long score, long distance, double highestDrift, double totalDrifts, int newExperience){
        try {
            if(distance >= 200) {
                // Four incremental achievements each gain one step per run of at least 200 ly.
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .increment(context.getString(R.string.my_achievement_id_1), 1);
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .increment(context.getString(R.string.my_achievement_id_2), 1);
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .increment(context.getString(R.string.my_achievement_id_3), 1);
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .increment(context.getString(R.string.my_achievement_id_4), 1);

                // Per-mode unlocks at 500 and 800 ly cover the four named modes; endless modes
                // unlock theirs only at 10,000 ly, inside the 800 branch.
                if(distance >= 500){
                    if(gameMode.equals("Classic")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_32));
                    }
                    else if(gameMode.equals("Modern")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_33));
                    }
                    else if(gameMode.equals("Narrow Classic")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_31));
                    }
                    else if(gameMode.equals("Narrow Modern")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_34));
                    }
                }

                if(distance >= 800){

                    if(gameMode.equals("Classic")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_9));
                    }
                    else if(gameMode.equals("Modern")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_10));
                    }
                    else if(gameMode.equals("Narrow Classic")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_11));
                    }
                    else if(gameMode.equals("Narrow Modern")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_12));
                    }
                    else if(endlessGameMode && !modernGameMode && distance >= 10000){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_13));
                    }
                    else if(endlessGameMode && modernGameMode && distance >= 10000){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_14));
                    }

                    // Speed unlocks need 1200, 1300 or 1400 ly for Normal, Fast or Extreme.
                    if(distance >= 1200 && warpSpeed.equals("Normal")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_15));
                    }
                    if(distance >= 1300 && warpSpeed.equals("Fast")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_16));
                    }
                    if(distance >= 1400 && warpSpeed.equals("Extreme")){
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_17));
                    }

                    //no drifts during the run
                    if(totalDrifts == 0.0){
                        // A run of at least 800 ly with no drifts unlocks this one.
                        Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                .unlock(context.getString(R.string.my_achievement_id_21));
                    }

                }
            }
            //Experience Level
            if(playerLevel >= 10){
                // Level thresholds 10, 20, 30 and 55 are tested independently, so a high level
                // calls unlock for every lower threshold too.
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_5));
            }
            if(playerLevel >= 20){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_6));
            }
            if(playerLevel >= 30){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_7));
            }
            if(playerLevel >= 55){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_8));
            }

            //Highest Drift
            if(highestDrift >= 1.2){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_18));
            }
            if(highestDrift >= 1.3){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_19));
            }
            if(highestDrift >= 1.4){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_20));
            }

            //Experience gained
            if(newExperience >= 100){
                // newExperience is the raw unit count, a tenth of the displayed Exp, so 100 here
                // means 1,000 shown.
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_22));
            }
            if(newExperience >= 200){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_23));
            }
            //Total drifts in one run
            if(totalDrifts >= 50){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_24));
            }
            if(totalDrifts >= 75){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_25));
            }
            if(totalDrifts >= 100){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_26));
            }

            //score
            if(score >= 10000){
                // Score thresholds use the raw score, which in endless modes is the multiplier
                // times 100.
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_27));
            }
            if(score >= 100000){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_28));
            }
            if(score >= 500000){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_29));
            }
            if(score >= 1000000){
                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .unlock(context.getString(R.string.my_achievement_id_30));
            }

        }
        catch (Exception ex){Log.w("Exception", ex);}
    }

    /**
     * Logs two analytics events per run: the play stats, and the current ship, wall color and
     * background loadouts read from their positions in the options prefs.
     */
    private void updateFirebaseWithPlayStats(int playerLevel, long score, long highScore, long highestDistance,
                                             double highestDrift, int totalRuns, int mostDriftsInOneRun, double averageDrift, int experienceGained) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle playStats = new Bundle();
        playStats.putInt(FirebaseAnalytics.Param.LEVEL, playerLevel);
        playStats.putLong(FirebaseAnalytics.Param.SCORE, score);
        playStats.putLong("highScore", highScore);
        playStats.putLong("highDistance", highestDistance);
        playStats.putDouble("highDrift", highestDrift);
        playStats.putLong("totalRuns", totalRuns);
        playStats.putLong("mostDrifts", mostDriftsInOneRun);
        playStats.putDouble("averageDrift", averageDrift);
        playStats.putInt("expGained", experienceGained);
        mFirebaseAnalytics.logEvent("player_playstats", playStats);

        Bundle bundleConfig = new Bundle();
        ShipLoadout currentShip = new ShipLoadout(options.getInt("shipVPPosition", 0));
        bundleConfig.putString("ship", currentShip.getName());
        WarpConduitColorLoadout currentWallColor = new WarpConduitColorLoadout(options.getInt("wallColorVPPosition", 0));
        bundleConfig.putString("wallColor", currentWallColor.getName());
        BackgroundLoadout currentBackground = new BackgroundLoadout(options.getInt("backgroundVPPosition", 0));
        bundleConfig.putString("background", currentBackground.getName());
        mFirebaseAnalytics.logEvent("player_config", bundleConfig);
    }

    //Rounds the drift (x100) up to the leaderboard step of 2, within 100 to 222
    private long fixBestDriftScoreUpload(long driftAfterMultiplyingMultiplierX100){
        // Each step returns the even value at or above the input, e.g. 137 gives 138, 136 stays
        // 136 and 101 gives 102; anything below 101, including 0 or negatives, gives 100.
        if(driftAfterMultiplyingMultiplierX100 < 101){
            return 100;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 103){
            return 102;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 105){
            return 104;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 107){
            return 106;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 109){
            return 108;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 111){
            return 110;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 113){
            return 112;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 115){
            return 114;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 117){
            return 116;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 119){
            return 118;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 121){
            return 120;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 123){
            return 122;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 125){
            return 124;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 127){
            return 126;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 129){
            return 128;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 131){
            return 130;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 133){
            return 132;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 135){
            return 134;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 137){
            return 136;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 139){
            return 138;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 141){
            return 140;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 143){
            return 142;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 145){
            return 144;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 147){
            return 146;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 149){
            return 148;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 151){
            return 150;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 153){
            return 152;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 155){
            return 154;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 157){
            return 156;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 159){
            return 158;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 161){
            return 160;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 163){
            return 162;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 165){
            return 164;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 167){
            return 166;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 169){
            return 168;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 171){
            return 170;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 173){
            return 172;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 175){
            return 174;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 177){
            return 176;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 179){
            return 178;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 181){
            return 180;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 183){
            return 182;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 185){
            return 184;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 187){
            return 186;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 189){
            return 188;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 191){
            return 190;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 193){
            return 192;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 195){
            return 194;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 197){
            return 196;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 199){
            return 198;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 201){
            return 200;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 203){
            return 202;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 205){
            return 204;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 207){
            return 206;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 209){
            return 208;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 211){
            return 210;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 213){
            return 212;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 215){
            return 214;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 217){
            return 216;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 219){
            return 218;
        }
        else if(driftAfterMultiplyingMultiplierX100 < 221){
            return 220;
        }
        else {
            // From 221 up the result is capped at 222, e.g. 250 gives 222.
            return 222;
        }
    }

}
