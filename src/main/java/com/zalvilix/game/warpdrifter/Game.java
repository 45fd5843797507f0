/*
 * Runs one play session as a full-screen activity: onCreate reads the warp speed and mode from the
 * launching intent and cosmetic loadouts from the "options" preferences, then, 100 ms later,
 * builds a GamePanel scaled from the real display size and adds it to the layout. A loading
 * overlay is raised above the panel and polled every 200 ms until three static flags report that
 * the game and its sounds have loaded. onResume signs in to Play Games silently, starts or stops
 * looping music from the saved volume and hides the system bars. Back sets a static flag that
 * makes onPause stop the panel's thread and end the game. Every pause then releases sounds and
 * finishes the activity.
 */
package com.zalvilix.game.warpdrifter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Random;

public class Game extends AppCompatActivity {

    /**
     * Loading progress in tenths: the bar shows this value and the label shows it times ten, so 4
     * reads "40%". Being static, it is shared by every instance, and this class only resets it to
     * 1, at the start and end of each loading run.
     */
    static int loadingScreen1out10Percent = 1;
    /**
     * Full physical display size from getRealMetrics, which includes areas taken by system bars;
     * every size and speed handed to GamePanel is scaled from these two values.
     */
    static int PHONEWIDTHPIXELS, PHONEHEIGHTPIXELS;
    private Context context;
    /**
     * Built in the delayed runnable, so it is null until then, and onPause sets it to null again;
     * that is why later calls on it sit inside try blocks.
     */
    private GamePanel newGamePanel;
    /**
     * Readiness flags polled by the loading timer; all three must be true before the overlay is
     * hidden. Being static, they outlive one game, so they are cleared before each new panel is
     * built.
     */
    static boolean gameFinishedLoading, soundsFinishedLoading, warpSoundFinishedLoading;
    private View decorView;
    /**
     * Set only by onBackPressed so that the following onPause takes the path that ends the game
     * instead of only stopping music; onPause clears it again.
     */
    static boolean returningToMainMenuGame = false;
    /**
     * Main-looper handler that starts the loading timer; its queued callbacks are cleared when the
     * timer finishes.
     */
    private Handler mDotsHandler;
    /**
     * Reopened in onResume; read for loadout indexes, the conduit colour and the music volume.
     */
    private SharedPreferences options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //hides the title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game);

        decorView = getWindow().getDecorView();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        PHONEWIDTHPIXELS = metrics.widthPixels;
        PHONEHEIGHTPIXELS = metrics.heightPixels;

        context = this;

        // Built here because onResume, which always follows onCreate, calls signInSilently with
        // this client.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // The launching intent must carry both the "message" (warp speed) and "mode" strings,
        // since getExtras and the equals calls below assume they are present.
        Bundle extras = getIntent().getExtras();
        String warpSpeed = extras.getString("message");
        final String gameMode = extras.getString("mode");

        options = getSharedPreferences("options", Context.MODE_PRIVATE);

        // Each loadout is picked by an index saved in the options preferences, defaulting to 0
        // when nothing is stored.
        BackgroundLoadout bgLoadout = new BackgroundLoadout(options.getInt("backgroundVPPosition", 0));

        //this is the resource for the background image
        final int bgResource = bgLoadout.getDrawableResourceBottom();

        // The ship loadout gives both the in-game drawable and the drift fill rate behind the
        // divisor below: a rate r divides every drift base by 1 + 0.05r, so a rate of 2 gives 1.1.
        ShipLoadout sLoadout = new ShipLoadout(options.getInt("shipVPPosition", 0));

        //this is the resource for the ship
        final int shipDrawable = sLoadout.getGameDrawableResource();

        //divisor applied to the drift bar value passed to the game panel
        double driftDivideByAmount = 1 + (sLoadout.getDriftBarFillRate() * 0.05);

        WarpConduitColorLoadout wLoadout = new WarpConduitColorLoadout(options.getInt("wallColorVPPosition", 0));

        // A colour saved under "WCColor" plus the loadout's store SKU overrides the loadout's
        // default from getColor(false).
        final int warpConduitColorFinal = options.getInt("WCColor" + wLoadout.getPlayStoreSKU(), wLoadout.getColor(false));

        //build the game panel after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs on the handler created in onCreate, on the main thread. The flags are
                // cleared before the panel exists so that a true value left from an earlier game
                // cannot hide the overlay early.
                gameFinishedLoading = false;
                soundsFinishedLoading = false;
                warpSoundFinishedLoading = false;

                // Six modes times three speeds choose the GamePanel tuning. Any other mode or
                // speed leaves newGamePanel unassigned, and the holder calls below rely on one
                // branch having matched.
                if (gameMode.equals("Classic")) {

                    if (warpSpeed.equals("Normal")) {
                        // Traced for a 1080 x 1920 display: 1080 / 135 is integer division giving
                        // 8, times -4.2 is -33.6, cast to -33; 1920 / 160 gives 12; with a divisor
                        // of 1.1, 82.3 / 1.1 is 74.8, cast to 74; 1080 / 47400.0 is about 0.0228;
                        // 1080 / 2.325f gives 464 and 1080 / 1.175f gives 919.
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -4.2), (PHONEHEIGHTPIXELS / 160), (int)(82.3 / driftDivideByAmount), (PHONEWIDTHPIXELS / 47400.0), (int)(PHONEWIDTHPIXELS / 2.325f), (int)(PHONEWIDTHPIXELS / 1.175f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Fast")) {
                        // Faster speeds use a larger negative multiplier (-5.8, then -7), a
                        // smaller drift base (61.1 against 82.3) and a smaller width fraction
                        // (width / 58350.0), while the last two widths grow.
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -5.8), (PHONEHEIGHTPIXELS / 160), (int)(61.1 / driftDivideByAmount), (PHONEWIDTHPIXELS / 58350.0), (int)(PHONEWIDTHPIXELS / 2.275f), (int)(PHONEWIDTHPIXELS / 1.125f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Extreme")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -7), (PHONEHEIGHTPIXELS / 160), (int)(53.7 / driftDivideByAmount), (PHONEWIDTHPIXELS / 70400.0), (int)(PHONEWIDTHPIXELS / 2.175f), (int)(PHONEWIDTHPIXELS / 1.025f), 3.0, warpSpeed, gameMode);
                    }
                }

                else if (gameMode.equals("Modern")) {
                    // Modern uses larger drift bases than Classic at each speed (93.4, 69.4 and
                    // 64.2 against 82.3, 61.1 and 53.7), with the same speed multipliers.
                    if (warpSpeed.equals("Normal")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -4.2), (PHONEHEIGHTPIXELS / 160), (int)(93.4 / driftDivideByAmount), (PHONEWIDTHPIXELS / 47400.0), (int)(PHONEWIDTHPIXELS / 2.225f), (int)(PHONEWIDTHPIXELS / 1.125f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Fast")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -5.8), (PHONEHEIGHTPIXELS / 160), (int)(69.4 / driftDivideByAmount), (PHONEWIDTHPIXELS / 58350.0), (int)(PHONEWIDTHPIXELS / 2.175f), (int)(PHONEWIDTHPIXELS / 1.075f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Extreme")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -7), (PHONEHEIGHTPIXELS / 160), (int)(64.2 / driftDivideByAmount), (PHONEWIDTHPIXELS / 70400.0), (int)(PHONEWIDTHPIXELS / 2.075f), (int)(PHONEWIDTHPIXELS / 1.005f), 3.0, warpSpeed, gameMode);
                    }
                }

                else if (gameMode.equals("Narrow Classic")) {
                    // Narrow modes divide the width by much larger numbers (110000.0 and up) and
                    // shrink the last two widths: on a 1080 px display, 1080 / 2.875f gives 375
                    // and 1080 / 1.775f gives 608.
                    if (warpSpeed.equals("Normal")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -4.2), (PHONEHEIGHTPIXELS / 160), (int)(70.8 / driftDivideByAmount), (PHONEWIDTHPIXELS / 110000.0), (int)(PHONEWIDTHPIXELS / 2.875f), (int)(PHONEWIDTHPIXELS / 1.775f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Fast")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -5.8), (PHONEHEIGHTPIXELS / 160), (int)(56.4 / driftDivideByAmount), (PHONEWIDTHPIXELS / 141000.0), (int)(PHONEWIDTHPIXELS / 2.825f), (int)(PHONEWIDTHPIXELS / 1.675f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Extreme")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -7), (PHONEHEIGHTPIXELS / 160), (int)(49.2 / driftDivideByAmount), (PHONEWIDTHPIXELS / 171000.0), (int)(PHONEWIDTHPIXELS / 2.725f), (int)(PHONEWIDTHPIXELS / 1.475f), 3.0, warpSpeed, gameMode);
                    }
                }

                else if (gameMode.equals("Narrow Modern")) {
                    if (warpSpeed.equals("Normal")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -4.2), (PHONEHEIGHTPIXELS / 160), (int)(80.4 / driftDivideByAmount), (PHONEWIDTHPIXELS / 110000.0), (int)(PHONEWIDTHPIXELS / 2.775f), (int)(PHONEWIDTHPIXELS / 1.675f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Fast")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -5.8), (PHONEHEIGHTPIXELS / 160), (int)(64.0 / driftDivideByAmount), (PHONEWIDTHPIXELS / 141000.0), (int)(PHONEWIDTHPIXELS / 2.725f), (int)(PHONEWIDTHPIXELS / 1.575f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Extreme")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -7), (PHONEHEIGHTPIXELS / 160), (int)(55.9 / driftDivideByAmount), (PHONEWIDTHPIXELS / 171000.0), (int)(PHONEWIDTHPIXELS / 2.625f), (int)(PHONEWIDTHPIXELS / 1.375f), 3.0, warpSpeed, gameMode);
                    }
                }

                else if (gameMode.equals("Endless Classic")) {
                    // Endless modes pass 0.0 where the other modes pass a fraction of the width;
                    // the remaining arguments follow the Classic and Modern pattern.
                    if (warpSpeed.equals("Normal")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -4.2), (PHONEHEIGHTPIXELS / 160), (int)(82.3 / driftDivideByAmount), 0.0, (int)(PHONEWIDTHPIXELS / 2.425f), (int)(PHONEWIDTHPIXELS / 1.325f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Fast")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -5.8), (PHONEHEIGHTPIXELS / 160), (int)(61.1 / driftDivideByAmount), 0.0, (int)(PHONEWIDTHPIXELS / 2.375f), (int)(PHONEWIDTHPIXELS / 1.275f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Extreme")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -7), (PHONEHEIGHTPIXELS / 160), (int)(53.7 / driftDivideByAmount), 0.0, (int)(PHONEWIDTHPIXELS / 2.275f), (int)(PHONEWIDTHPIXELS / 1.175f), 3.0, warpSpeed, gameMode);
                    }
                }

                else if (gameMode.equals("Endless Modern")) {
                    if (warpSpeed.equals("Normal")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -4.2), (PHONEHEIGHTPIXELS / 160), (int)(86.6 / driftDivideByAmount), 0.0, (int)(PHONEWIDTHPIXELS / 2.325f), (int)(PHONEWIDTHPIXELS / 1.225f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Fast")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -5.8), (PHONEHEIGHTPIXELS / 160), (int)(64.3 / driftDivideByAmount), 0.0, (int)(PHONEWIDTHPIXELS / 2.275f), (int)(PHONEWIDTHPIXELS / 1.175f), 3.0, warpSpeed, gameMode);
                    }

                    else if (warpSpeed.equals("Extreme")) {
                        newGamePanel = new GamePanel(context, decorView, bgResource, shipDrawable, warpConduitColorFinal, (int)(PHONEWIDTHPIXELS / 135 * -7), (PHONEHEIGHTPIXELS / 160), (int)(56.5 / driftDivideByAmount), 0.0, (int)(PHONEWIDTHPIXELS / 2.175f), (int)(PHONEWIDTHPIXELS / 1.075f), 3.0, warpSpeed, gameMode);
                    }
                }

                // RGB_565 uses 16 bits per pixel, and setFixedSize makes the surface buffer match
                // the real display size that every argument above was scaled from, whatever size
                // the layout gives the view.
                newGamePanel.getHolder().setFormat(PixelFormat.RGB_565);
                newGamePanel.getHolder().setFixedSize(PHONEWIDTHPIXELS, PHONEHEIGHTPIXELS);

                RelativeLayout rl = findViewById(R.id.gameRL);

                // The panel is added last, so it lands above the loading views; showGameOnceLoaded
                // brings those back to the front.
                rl.addView(newGamePanel);

                showGameOnceLoaded();
            }
        }, 100);
    }

    /**
     * Raises the loading overlay above the panel and resets it to 10%, then posts a runnable that
     * starts a 60-second CountDownTimer ticking every 200 ms. Each tick copies the shared counter
     * into the bar and label and, once all three readiness flags are set, hides the overlay and
     * stops. If the flags never all turn true, the timer simply runs out and the overlay stays
     * visible.
     */
    public void showGameOnceLoaded() {
        final ImageView loadingScreen = findViewById(R.id.loadingScreen);
        loadingScreen.bringToFront();

        final TextView loadingScreenTextView = findViewById(R.id.loadingScreenTV);
        loadingScreenTextView.bringToFront();

        final SeekBar loadingScreenBar = findViewById(R.id.loadingScreenBar);
        loadingScreenBar.setProgress(1);
        loadingScreenBar.bringToFront();

        loadingScreen1out10Percent = 1;

        final TextView loadingScreenPercentTV = findViewById(R.id.loadingScreenTVPercent);
        // 1 * 10 follows the tick formula: the label always shows the counter times ten.
        loadingScreenPercentTV.setText(Integer.toString(1 * 10) + "%");
        loadingScreenPercentTV.bringToFront();

        try {
            mDotsHandler = new Handler(Looper.getMainLooper());

            Runnable dotsRunnable = new Runnable() {
                @Override
                public void run() {
                    // Created inside the posted runnable, on the main looper, so onTick may touch
                    // the views; 60000 ms in 200 ms steps allows about 300 ticks.
                    new CountDownTimer(60000, 200) {

                        public void onTick(long val) {
                            loadingScreenBar.setProgress(loadingScreen1out10Percent);
                            loadingScreenPercentTV.setText(Integer.toString(loadingScreen1out10Percent * 10) + "%");

                            //hide the loading screen once the game and both sound sets are loaded
                            if (gameFinishedLoading && soundsFinishedLoading && warpSoundFinishedLoading == true) {
                                loadingScreen.setVisibility(View.GONE);
                                loadingScreenTextView.setVisibility(View.GONE);
                                loadingScreenBar.setVisibility(View.GONE);
                                loadingScreenPercentTV.setVisibility(View.GONE);
                                // cancel alone does not call onFinish, so it is called by hand to
                                // reset the counter and clear the handler's queue.
                                cancel();
                                onFinish();
                            }
                        }

                        public void onFinish() {
                            loadingScreen1out10Percent = 1;
                            mDotsHandler.removeCallbacksAndMessages(null);
                        }
                    }.start();
                }
            };

            mDotsHandler.post(dotsRunnable);
        }

        catch (Exception e) {
            Log.w("durationLeftCDT;", e);
        }
    }

    private String TAG = "GoogleSignIn";

    /**
     * Request code that onActivityResult matches to pick out sign-in results.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Set by a successful sign-in result or by onConnected.
     */
    private GoogleSignInAccount signedInAccount = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                signedInAccount = result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    private void signInSilently() {
        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the task completes; success passes the account to onConnected, and failure only logs.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d(TAG, "signInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        signedInAccount = googleSignInAccount;

        // Points Play Games popups at the content view so they appear over the game.
        Games.getGamesClient(this, signedInAccount)
                .setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * A failed silent sign-in only logs; play continues without an account.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
    }

    /**
     * Status stays 0 unless the exception is an ApiException with a status code; details, status
     * and the exception fill the status_exception_error format string.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(this).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }

    /**
     * True when Google Sign-In holds a cached account for this app, independent of
     * signedInAccount.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a returning player is signed in again without a prompt.
        signInSilently();

        options = getSharedPreferences("options", Context.MODE_PRIVATE);

        int musicVolume = options.getInt("musicpercent", 100);

        // Music starts only if the saved volume is above 0 and no loop is already playing; a
        // volume of exactly 0 stops it, and a negative value does neither.
        if (musicVolume > 0 && LoopMediaPlayer.isRunning() == false) {
            try {
                Random randy = new Random();
                randy.setSeed(System.currentTimeMillis());

                // nextInt(2) returns 0 or 1, so each track is picked about half the time, with 1
                // choosing the six-minute loop.
                if (randy.nextInt(2) > 0) {
                    LoopMediaPlayer.create(this, R.raw.warpdriftermusicloopone_sixmin, options.getInt("musicpercent", 100));
                } else {
                    LoopMediaPlayer.create(this, R.raw.warpdriftermusiclooptwoogg, options.getInt("musicpercent", 100));
                }
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        }

        else if (musicVolume == 0) {
            try {
                LoopMediaPlayer.stop();
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        }

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // immersive mode, hides status and navigation bars
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applied each time focus returns, for example after a dialog closes, so the bars stay
        // hidden.
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // immersive mode, hides status and navigation bars
        }
    }

    @Override
    public void onBackPressed() {
        // Must be set before super.onBackPressed, which finishes the activity and so leads to
        // onPause, the method that reads this flag.
        returningToMainMenuGame = true;

        try {
            newGamePanel.stopThread();
        } catch (Exception e) {
            Log.w("Exception", e);
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Without the flag, for example when the app goes to the background, only the music stops.
        // After Back, the panel's thread is stopped and the current game ended, then the flag is
        // cleared for the next session.
        if (!returningToMainMenuGame) {
            try {
                LoopMediaPlayer.stop();
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        } else {
            try {
                newGamePanel.stopThread();
            } catch (Exception e) {
                Log.w("Exception", e);
            }

            Log.w("cleanUp", "now");

            try {
                newGamePanel.endCurrentGame();
            } catch (Exception e) {
                Log.w("Exception", e);
            }

            returningToMainMenuGame = false;
        }

        // On every pause the sound pool is released and the panel reference dropped; if the panel
        // was never built, each call throws on null and is only logged.
        try {
            newGamePanel.releaseSoundPoolPlayer();
        } catch (Exception e) {
            Log.w("Exception", e);
        }

        try {
            newGamePanel = null;
        } catch (Exception e) {
            Log.w("Exception", e);
        }

        try {
            // Every pause ends the activity, so a game in progress is not kept across a pause.
            finishAfterTransition();
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }
}
