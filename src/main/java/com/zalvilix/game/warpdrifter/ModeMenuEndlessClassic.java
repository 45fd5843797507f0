/*
 * Runs the menu screen for the Endless Classic game mode, where the player picks Normal, Fast or
 * Extreme difficulty, views saved stats, reads the instructions and signs in to Google Play Games.
 * onCreate wires the fixed buttons, starts two scrolling background loops and builds the sign-in
 * client. onResume re-runs on every return: it tries a silent sign-in, starts or stops the looping
 * music from the "musicpercent" option, recomputes the player level from "totalEXP", and rebinds
 * each difficulty button according to whether that level unlocks it. The
 * returningToMainMenuOrLoadingGame flag and the static MainActivity.isIgnoreLoadGamePress flag
 * link the click handlers with onPause, so the music keeps playing across screen changes and a
 * game launches at most once per visit.
 */
package com.zalvilix.game.warpdrifter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ModeMenuEndlessClassic extends AppCompatActivity {

    /**
     * Request code for the Google sign-in screen; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the compare-profile screen opened from the signed-in label;
     * onActivityResult takes no action for it.
     */
    private static final int RC_GAMESETTINGS_UI = 9008;

    /**
     * Set to true just before this screen is left for the main menu, a game or the back key, and
     * read and cleared by onPause.
     */
    private boolean returningToMainMenuOrLoadingGame = false; //Prevents songs from reloading when just passing through the activity
    /**
     * Handle to the "options" preferences, which hold the music volume, total experience and the
     * last level whose unlock dialog was shown.
     */
    private SharedPreferences optionsSP;
    /**
     * The three difficulty buttons; their colours and click handlers are set again in each
     * onResume once the unlock state is known.
     */
    private Button normal_mode, fast_mode, extreme_mode;
    /**
     * Set to this activity in both onCreate and onResume, where a final local of the same name
     * shadows it for the anonymous listeners.
     */
    private Context context;

    /**
     * Built once in onCreate with the default games options and used for the silent sign-in on
     * every resume.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set by onConnected and cleared to null by onDisconnected.
     */
    private PlayersClient mPlayersClient;
    private SignInButton googleSignInButton;
    private TextView googleSignedInTV;
    private String TAG = "GoogleSignIn";
    /**
     * Holds the latest account, filled either by an explicit sign-in result or by a successful
     * silent sign-in.
     */
    private GoogleSignInAccount signedInAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_menu_endless_classic);

        optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE);

        ImageView bottomBackgroundOne = findViewById(R.id.bottomBackgroundOne);
        ImageView bottomBackgroundTwo = findViewById(R.id.bottomBackgroundTwo);
        ImageView topBackgroundOne = findViewById(R.id.topBackgroundOne);
        ImageView topBackgroundTwo = findViewById(R.id.topBackgroundTwo);

        // The bottom pair takes 35 seconds per cycle and the top pair 25, so the two layers scroll
        // at different speeds.
        animateBottomBackgroundContinuously(bottomBackgroundOne, bottomBackgroundTwo, 35000);
        animateTopBackgroundContinuously(topBackgroundOne, topBackgroundTwo, 25000);

        final Button back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returningToMainMenuOrLoadingGame = true;
                Intent intent = new Intent().setClass(ModeMenuEndlessClassic.this,  MainActivity.class);
                startActivity(intent);}});
        // Clears the static guard in case a previous visit left it set, so the first press of a
        // difficulty button is accepted.
        MainActivity.isIgnoreLoadGamePress = false;

        normal_mode = findViewById(R.id.normal_mode);

        fast_mode = findViewById(R.id.fast_mode);
        // Fast and Extreme start grey with no action; onResume, which always follows onCreate,
        // replaces these listeners once it knows the player's level.
        fast_mode.setTextColor(0xff777777);
        fast_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }});

        extreme_mode = findViewById(R.id.extreme_mode);
        extreme_mode.setTextColor(0xff777777);
        extreme_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }});

        final Button high_scores_button = findViewById(R.id.high_scores);
        high_scores_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHighScoresDialogEndlessMode();
            }});

        // A final local copy of the activity for the anonymous listeners below, which also gets
        // stored in the field.
        final Context context = ModeMenuEndlessClassic.this;
        DisplayMetrics dm_large = new DisplayMetrics();
        // The screen width measured here gets passed to the instructions dialog so that dialog can
        // size itself.
        getWindowManager().getDefaultDisplay().getMetrics(dm_large);
        this.context = context;
        final Button instructions_button = findViewById(R.id.instructions);
        instructions_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowInstructionsDialog showInstructionsDialog = new ShowInstructionsDialog(context,dm_large.widthPixels);
                showInstructionsDialog.show();}});

        // Set up the Sign In Client
        mGoogleSignInClient =
                GoogleSignIn.getClient(ModeMenuEndlessClassic.this,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // Tapping this button opens the interactive Google sign-in screen, whose result comes back
        // through onActivityResult.
        googleSignInButton = findViewById(R.id.google_signin_button);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSignInIntent();}});

        googleSignedInTV = findViewById(R.id.google_signed_in_tv);
        // Starts with no click action; onConnected later swaps in one that opens the player's
        // profile.
        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }});
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, so the button and label reflect the current sign-in state each
        // time the screen comes back.
        signInSilently();

        optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE);

        // Music starts only when the volume option is above zero and the loop player isn't already
        // running, so returning from another screen doesn't restart a track that is still playing.
        if (optionsSP.getInt("musicpercent", 100) > 0 && !LoopMediaPlayer.isRunning())
        {
            try {
                // nextInt(2) yields 0 or 1, so each track gets picked about half the time; a 1
                // starts the first track and a 0 the second.
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());
                if (random.nextInt(2) > 0) {
                    LoopMediaPlayer.create(ModeMenuEndlessClassic.this, R.raw.warpdriftermusicloopone_sixmin, optionsSP.getInt("musicpercent", 100));
                } else {
                    LoopMediaPlayer.create(ModeMenuEndlessClassic.this, R.raw.warpdriftermusiclooptwoogg, optionsSP.getInt("musicpercent", 100));
                }}
            catch(Exception e)
            {Log.w("Exception", e);}
        }
        else if (optionsSP.getInt("musicpercent", 100) == 0)
            try {LoopMediaPlayer.stop();}
            catch(Exception e)
            {Log.w("Exception", e);}

        final Context context = ModeMenuEndlessClassic.this;
        this.context = context;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        // US symbols fix the grouping separator to a comma whatever the device locale, so level
        // 12345 shows as "Level 12,345".
        DecimalFormat df = new DecimalFormat("#,###", otherSymbols);

        final CalculatePlayerExperienceLevel calculatePlayerExperienceLevel = new CalculatePlayerExperienceLevel(optionsSP.getLong("totalEXP", 0));
        // Only index 0 of the returned array gets used here: the level, which the cast below
        // truncates to a whole number.
        final double[] playerLevelAndEXP = calculatePlayerExperienceLevel.calculatePlayerLevel();

        long playerLevel = (long) playerLevelAndEXP[0];

        Button playerLevelTV = findViewById(R.id.playerlevel_TV);
        playerLevelTV.setText("Level " + df.format(playerLevel));
        playerLevelTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads "totalEXP" again at tap time rather than reusing the value from this
                // resume, and passes the screen width measured above.
                ShowPlayerLevelDialog showPlayerLevelDialog = new ShowPlayerLevelDialog(context,optionsSP.getLong("totalEXP", 0), dm.widthPixels);
                showPlayerLevelDialog.show();}});

        // The stored value is the highest level whose unlocks the player has already seen,
        // defaulting to 1; the dialog fires only when the level has risen past it.
        if (optionsSP.getInt("latestShownUnlockDialog",1) < (int) playerLevel)
        {
            // Passes the old and new levels so the dialog can cover every level gained in between;
            // for example, stored 3 and current 5 hands over 3 and 5.
            TellPlayerAboutNewUnlocks tellPlayerAboutNewUnlocks = new TellPlayerAboutNewUnlocks(context, optionsSP.getInt("latestShownUnlockDialog",1), (int) playerLevel, dm.widthPixels);
            tellPlayerAboutNewUnlocks.showPopUpDialogIfNewItem();
            // Records the current level straight away, so the same unlocks aren't announced again
            // on the next resume.
            optionsSP.edit().putInt("latestShownUnlockDialog", (int) playerLevel).apply();
        }

        // The unlock check gets the mode, the difficulty and the current level, and the same
        // pattern repeats for Fast and Extreme below.
        final PlayModeUnlockCheck normalUnlockCheck = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSCLASSIC, PlayModeUnlockCheck.NORMAL, (int) playerLevel);
        if (normalUnlockCheck.playModeUnlocked()) {
            // CAN PLAY NORMAL MODE
            normal_mode.setTextColor(0xffffffff);
            normal_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The static guard lets only the first tap start a game; later taps are
                    // ignored until onPause or a fresh onCreate clears it.
                    if (!MainActivity.isIgnoreLoadGamePress) {
                        MainActivity.isIgnoreLoadGamePress = true;
                        // Marks the upcoming pause as a move into the game, so onPause leaves the
                        // music running.
                        returningToMainMenuOrLoadingGame = true;
                        Intent intent = new Intent().setClass(ModeMenuEndlessClassic.this, Game.class);
                        // The game screen receives the difficulty under "message" and the mode
                        // name under "mode".
                        intent.putExtra("message", "Normal");
                        intent.putExtra("mode", "Endless Classic");
                        startActivity(intent);
                    }
                }});
        }
        else
        {
            normal_mode.setTextColor(0xff777777);
            normal_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A locked mode stays tappable, but it only tells the player the level its
                    // unlock check reports.
                    Toast.makeText(context, "Unlocks at Player Level " + normalUnlockCheck.unlockLevel(), Toast.LENGTH_SHORT).show();
                }});}

        final PlayModeUnlockCheck fastUnlockCheck = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSCLASSIC, PlayModeUnlockCheck.FAST, (int) playerLevel);
        if (fastUnlockCheck.playModeUnlocked()) {
            // CAN PLAY FAST MODE
            fast_mode.setTextColor(0xffffffff);
            fast_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!MainActivity.isIgnoreLoadGamePress) {
                        MainActivity.isIgnoreLoadGamePress = true;
                        returningToMainMenuOrLoadingGame = true;
                        Intent intent = new Intent().setClass(ModeMenuEndlessClassic.this, Game.class);
                        intent.putExtra("message", "Fast");
                        intent.putExtra("mode", "Endless Classic");
                        startActivity(intent);
                    }
                }});
        }
        else
        {
            fast_mode.setTextColor(0xff777777);
            fast_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(context, "Unlocks at Player Level " + fastUnlockCheck.unlockLevel(), Toast.LENGTH_SHORT).show();
                }});}

        final PlayModeUnlockCheck extremeUnlockCheck = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSCLASSIC, PlayModeUnlockCheck.EXTREME, (int) playerLevel);
        if (extremeUnlockCheck.playModeUnlocked()) {
            // CAN PLAY EXTREME MODE
            extreme_mode.setTextColor(0xffffffff);
            extreme_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!MainActivity.isIgnoreLoadGamePress) {
                        MainActivity.isIgnoreLoadGamePress = true;
                        returningToMainMenuOrLoadingGame = true;
                        Intent intent = new Intent().setClass(ModeMenuEndlessClassic.this, Game.class);
                        intent.putExtra("message", "Extreme");
                        intent.putExtra("mode", "Endless Classic");
                        startActivity(intent);
                    }
                }});
        }
        else
        {
            extreme_mode.setTextColor(0xff777777);
            extreme_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(context, "Unlocks at Player Level " + extremeUnlockCheck.unlockLevel(), Toast.LENGTH_SHORT).show();
                }});}
    }

    @Override
    public void onBackPressed() {
        // Counts backing out to the previous screen as a planned move, so the music carries on
        // there.
        returningToMainMenuOrLoadingGame = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The background animators repeat forever, so they end with the screen.
        for (ValueAnimator animator : backgroundAnimators) animator.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A pause that doesn't come from the back button, the back key or a game launch, such as
        // leaving the app, stops the music. A planned pause instead consumes the flag by resetting
        // it, so the next pause is judged afresh.
        if (!returningToMainMenuOrLoadingGame){
            try {LoopMediaPlayer.stop();}
            catch(Exception e)
            {Log.w("Exception", e);}}
        else
            returningToMainMenuOrLoadingGame = false;

        // Clears the launch guard whenever this screen pauses, so the buttons work again when the
        // player comes back.
        MainActivity.isIgnoreLoadGamePress = false;
    }

    private void startSignInIntent() {
        // Builds a separate client with the same default games options and launches its
        // interactive sign-in screen.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(ModeMenuEndlessClassic.this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code gets handled, and any other code falls through after the
        // superclass call.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                signedInAccount = result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                // Falls back to the app's own error text when the status carries no message, so
                // the alert is never blank.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    private void signInSilently() {
        // Passing the activity scopes the listener to it, so the result isn't delivered to a
        // screen that has already stopped.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        // A success connects the Games clients and a failure shows the sign-in
                        // button again, so exactly one of the two paths runs each time.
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

    private void signOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }});
    }


    /**
     * Switches the UI to the signed-in state, creates the players client and fetches the current
     * player's name for the label.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        googleSignInButton.setVisibility(View.GONE);
        googleSignedInTV.setVisibility(View.VISIBLE);
        signedInAccount = googleSignInAccount;

        mPlayersClient =
                Games.getPlayersClient(this, googleSignInAccount);

        // Gives Play Games popups a view to attach to, namely the activity's content root.
        Games.getGamesClient(this, googleSignInAccount)
                .setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
        Task<Player> task = mPlayersClient.getCurrentPlayer();
        task.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                String displayName;
                if (task.isSuccessful()) {
                    // The name goes on a second line under "Signed in as"; if the lookup fails the
                    // label reads just "Signed in" and an error alert appears.
                    displayName = " as\n" + task.getResult().getDisplayName();
                } else {
                    Exception e = task.getException();
                    handleException(e, getString(R.string.players_exception));
                    displayName = "";
                }
                googleSignedInTV.setText("Signed in" + displayName);
                // A failed task has no result to read
                final Player player = task.isSuccessful() ? task.getResult() : null;
                googleSignedInTV.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // With no player, such as after a failed lookup, tapping the label does
                        // nothing.
                        if (player != null)
                            showGameSettings(player);}});
            }
        });
    }

    /**
     * Restores the sign-in button, removes the label's profile action and drops the players
     * client.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
        googleSignInButton.setVisibility(View.VISIBLE);
        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }});
        mPlayersClient = null;
        googleSignedInTV.setText("Signed Out");
    }

    private void handleException(Exception e, String details) {
        // Stays 0 when the exception isn't an ApiException, so the alert still shows a status
        // number.
        int status = 0;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }
        // The string resource gets formatted with the details text, the status code and the
        // exception itself.
        String message = getString(R.string.status_exception_error, details, status, e);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    private void showGameSettings(Player player) {
        // Looks up the last signed-in account at tap time and opens the compare-profile screen for
        // the given player once its intent is ready.
        Games.getPlayersClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getCompareProfileIntent(player)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_GAMESETTINGS_UI);
                    }
                });
    }

    /**
     * One flag per background pair tracks its current orientation, and each repeat of that pair's
     * animator toggles it.
     */
    private boolean imageflipperBottom = true;
    private boolean imageflipperTop = true;
    /**
     * Every started background animator gets added here so onDestroy can cancel it.
     */
    private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();

    /**
     * Scrolls two stacked copies of the bottom background downward in an endless loop. The
     * animated value runs linearly from 0 to 1 over durationMillis and repeats forever.
     */
    private void animateBottomBackgroundContinuously(final ImageView bgNormal, final ImageView bgFlippedVertically, long durationMillis) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(durationMillis);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // The height is read on every frame, so the scroll distance follows the view's
                // actual laid-out size.
                float imageHeight = bgNormal.getHeight();

                // The first image slides down by up to one full height while the second sits
                // exactly one height above it, so together they cover the area; for example, with
                // height 800 and progress 0.25 they sit at 200 and -600.
                float translationY = progress * imageHeight;
                bgNormal.setTranslationY(translationY);
                bgFlippedVertically.setTranslationY(translationY - imageHeight);
            }
        });

        // At each wrap from 1 back to 0, both images flip vertically together, between upside-down
        // and upright.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);

                if (imageflipperBottom) {
                    bgFlippedVertically.setScaleY(-1);
                    bgNormal.setScaleY(-1);
                    imageflipperBottom = false;
                } else {
                    bgFlippedVertically.setScaleY(1);
                    bgNormal.setScaleY(1);
                    imageflipperBottom = true;
                }
            }
        });

        valueAnimator.start();
        backgroundAnimators.add(valueAnimator);
    }

    /**
     * Same endless scroll and flip as the bottom pair, but driven by its own flag and duration for
     * the top layer.
     */
    private void animateTopBackgroundContinuously(final ImageView bgNormal, final ImageView bgFlippedVertically, long durationMillis) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(durationMillis);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Read on every frame so the loop follows the view's current height.
                float imageHeight = bgNormal.getHeight();

                // Same offset as the bottom pair: the first image moves from 0 to one height down
                // while the second stays one height above it.
                float translationY = progress * imageHeight;
                bgNormal.setTranslationY(translationY);
                bgFlippedVertically.setTranslationY(translationY - imageHeight);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);

                // Toggles only the top pair's flag, so the two layers flip independently when
                // their cycles end.
                if (imageflipperTop) {
                    bgFlippedVertically.setScaleY(-1);
                    bgNormal.setScaleY(-1);
                    imageflipperTop = false;
                } else {
                    bgFlippedVertically.setScaleY(1);
                    bgNormal.setScaleY(1);
                    imageflipperTop = true;
                }
            }
        });

        valueAnimator.start();
        backgroundAnimators.add(valueAnimator);
    }

    /**
     * Reads the saved Endless Classic stats for each difficulty and shows them all in one popup.
     * Each difficulty has its own preferences file, named from "high_scores", the difficulty and
     * "Endless Classic", and every value defaults to zero when nothing has been saved yet.
     */
    private void showHighScoresDialogEndlessMode() {
        SharedPreferences mPrefswarp5_endless = getSharedPreferences("high_scores"+"Normal"+"Endless "+"Classic", Context.MODE_PRIVATE);

        // Best score and average score are stored as whole hundredths, and the dialog code below
        // divides them by 100 for display.
        long highScorewarp5 = mPrefswarp5_endless.getLong("highscore", 0);
        long highDistancewarp5 = mPrefswarp5_endless.getLong("highdistance", 0);
        // Drift values are stored as strings and get an "x" suffix added here, so a missing value
        // shows as "0x".
        String highDriftwarp5 = mPrefswarp5_endless.getString("highdrift", "0") + "x";

        long totalDistancewarp5 = mPrefswarp5_endless.getLong("totalDistance", 0);
        int totalRunswarp5 = mPrefswarp5_endless.getInt("totalRuns", 0);
        int totalDriftswarp5 = mPrefswarp5_endless.getInt("totalDrifts", 0);
        int mostDriftswarp5 = mPrefswarp5_endless.getInt("mostDrifts", 0);

        long averageScorewarp5 = mPrefswarp5_endless.getLong("averagescore", 0);
        String averageDriftwarp5 = mPrefswarp5_endless.getString("averageDrift", "0") + "x";

        long averageDistancewarp5 = 0;

        // The runs check prevents division by zero, leaving the average at 0. Integer division
        // drops the remainder, so 1000 light-years over 3 runs shows as 333.
        if (totalRunswarp5 > 0)
            averageDistancewarp5 = totalDistancewarp5/totalRunswarp5;

        //warp 8 endless mode

        SharedPreferences mPrefswarp8_endless = getSharedPreferences("high_scores"+"Fast"+"Endless "+"Classic", Context.MODE_PRIVATE);

        long highScorewarp8 = mPrefswarp8_endless.getLong("highscore", 0);
        long highDistancewarp8 = mPrefswarp8_endless.getLong("highdistance", 0);
        String highDriftwarp8 = mPrefswarp8_endless.getString("highdrift", "0") + "x";

        long totalDistancewarp8 = mPrefswarp8_endless.getLong("totalDistance", 0);
        int totalRunswarp8 = mPrefswarp8_endless.getInt("totalRuns", 0);
        int totalDriftswarp8 = mPrefswarp8_endless.getInt("totalDrifts", 0);
        int mostDriftswarp8 = mPrefswarp8_endless.getInt("mostDrifts", 0);

        long averageScorewarp8 = mPrefswarp8_endless.getLong("averagescore", 0);
        String averageDriftwarp8 = mPrefswarp8_endless.getString("averageDrift", "0") + "x";

        long averageDistancewarp8 = 0;

        if (totalRunswarp8 > 0)
            averageDistancewarp8 = totalDistancewarp8/totalRunswarp8;

        //warp 10 endless mode

        SharedPreferences mPrefswarp10_endless = getSharedPreferences("high_scores"+"Extreme"+"Endless "+"Classic", Context.MODE_PRIVATE);

        long highScorewarp10 = mPrefswarp10_endless.getLong("highscore", 0);
        long highDistancewarp10 = mPrefswarp10_endless.getLong("highdistance", 0);
        String highDriftwarp10 = mPrefswarp10_endless.getString("highdrift", "0") + "x";

        long totalDistancewarp10 = mPrefswarp10_endless.getLong("totalDistance", 0);
        int totalRunswarp10 = mPrefswarp10_endless.getInt("totalRuns", 0);
        int totalDriftswarp10 = mPrefswarp10_endless.getInt("totalDrifts", 0);
        int mostDriftswarp10 = mPrefswarp10_endless.getInt("mostDrifts", 0);

        long averageScorewarp10 = mPrefswarp10_endless.getLong("averagescore", 0);
        String averageDriftwarp10 = mPrefswarp10_endless.getString("averageDrift", "0") + "x";

        long averageDistancewarp10 = 0;

        if (totalRunswarp10 > 0)
            averageDistancewarp10 = totalDistancewarp10/totalRunswarp10;

        //Create Dialog Box

        final Dialog dialog = new Dialog(ModeMenuEndlessClassic.this);
        // Has to be requested before setContentView, while the dialog is still being set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try{
            // A transparent window background lets the popup layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException e) {
        }

        dialog.setContentView(R.layout.scores_popup_all);

        //Pop Up Appears at 90% screen Width
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog window's current attributes and changes only the width.
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The width is 90% of the screen width in pixels, truncated; for example, 1080 pixels
        // gives 972.
        lp.width = (int)(dm.widthPixels * 0.90f);

        TextView high_scores_title = dialog.findViewById(R.id.highscores_title);
        high_scores_title.setText(getString(R.string.endless_classic_stats));

        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        // df1 always shows two decimals for the scaled scores and df2 shows whole numbers with
        // comma grouping, both with US symbols.
        DecimalFormat df1 = new DecimalFormat("#,###.00", otherSymbols);

        DecimalFormat df2 = new DecimalFormat("#,###", otherSymbols);

        //Warp 5

        TextView highestscorewarp5 = dialog.findViewById(R.id.warp5_best_score_input);
        // A stored score of 12345 hundredths displays as "123.45x".
        highestscorewarp5.setText("" + df1.format((double) highScorewarp5 / 100) + "x");

        TextView highestdistancewarp5 = dialog.findViewById(R.id.warp5_best_distance_input);
        highestdistancewarp5.setText("" + df2.format(highDistancewarp5) + " ly");

        // This field shows the "mostDrifts" count, the highest number of drifts recorded.
        TextView bestdifftotaldriftwarp5 = dialog.findViewById(R.id.warp5_best_total_drift_input);
        bestdifftotaldriftwarp5.setText("" + df2.format(mostDriftswarp5));

        TextView bestdriftwarp5 = dialog.findViewById(R.id.warp5_best_drift_input);
        bestdriftwarp5.setText("" + highDriftwarp5);

        TextView averagescorewarp5 = dialog.findViewById(R.id.warp5_average_score_input);
        averagescorewarp5.setText("" + df1.format((double) averageScorewarp5 / 100) + "x");

        TextView averagedistancewarp5 = dialog.findViewById(R.id.warp5_average_distance_input);
        averagedistancewarp5.setText("" + df2.format(averageDistancewarp5) + " ly");

        TextView averagedriftwarp5 = dialog.findViewById(R.id.warp5_average_drift_input);
        averagedriftwarp5.setText("" + averageDriftwarp5);

        TextView totaldistancewarp5 = dialog.findViewById(R.id.warp5_total_distance_input);
        totaldistancewarp5.setText("" + df2.format(totalDistancewarp5) + " ly");

        TextView totaldriftswarp5 = dialog.findViewById(R.id.warp5_total_drifts_input);
        totaldriftswarp5.setText("" + df2.format(totalDriftswarp5));

        TextView totalrunswarp5 = dialog.findViewById(R.id.warp5_total_runs_input);
        totalrunswarp5.setText("" + df2.format(totalRunswarp5));

        //Warp 8

        TextView highestscorewarp8 = dialog.findViewById(R.id.warp8_best_score_input);
        highestscorewarp8.setText("" + df1.format((double) highScorewarp8 / 100) + "x");

        TextView highestdistancewarp8 = dialog.findViewById(R.id.warp8_best_distance_input);
        highestdistancewarp8.setText("" + df2.format(highDistancewarp8) + " ly");

        TextView bestdifftotaldriftwarp8 = dialog.findViewById(R.id.warp8_best_total_drift_input);
        bestdifftotaldriftwarp8.setText("" + df2.format(mostDriftswarp8));

        TextView bestdriftwarp8 = dialog.findViewById(R.id.warp8_best_drift_input);
        bestdriftwarp8.setText("" + highDriftwarp8);

        TextView averagescorewarp8 = dialog.findViewById(R.id.warp8_average_score_input);
        averagescorewarp8.setText("" + df1.format((double) averageScorewarp8 / 100) + "x");

        TextView averagedistancewarp8 = dialog.findViewById(R.id.warp8_average_distance_input);
        averagedistancewarp8.setText("" + df2.format(averageDistancewarp8) + " ly");

        TextView averagedriftwarp8 = dialog.findViewById(R.id.warp8_average_drift_input);
        averagedriftwarp8.setText("" + averageDriftwarp8);

        TextView totaldistancewarp8 = dialog.findViewById(R.id.warp8_total_distance_input);
        totaldistancewarp8.setText("" + df2.format(totalDistancewarp8) + " ly");

        TextView totaldriftswarp8 = dialog.findViewById(R.id.warp8_total_drifts_input);
        totaldriftswarp8.setText("" + df2.format(totalDriftswarp8));

        TextView totalrunswarp8 = dialog.findViewById(R.id.warp8_total_runs_input);
        totalrunswarp8.setText("" + df2.format(totalRunswarp8));

        //Warp 10

        TextView highestscorewarp10 = dialog.findViewById(R.id.warp10_best_score_input);
        highestscorewarp10.setText("" + df1.format((double) highScorewarp10 / 100) + "x");

        TextView highestdistancewarp10 = dialog.findViewById(R.id.warp10_best_distance_input);
        highestdistancewarp10.setText("" + df2.format(highDistancewarp10) + " ly");

        TextView bestdifftotaldriftwarp10 = dialog.findViewById(R.id.warp10_best_total_drift_input);
        bestdifftotaldriftwarp10.setText("" + df2.format(mostDriftswarp10));

        TextView bestdriftwarp10 = dialog.findViewById(R.id.warp10_best_drift_input);
        bestdriftwarp10.setText("" + highDriftwarp10);

        TextView averagescorewarp10 = dialog.findViewById(R.id.warp10_average_score_input);
        averagescorewarp10.setText("" + df1.format((double) averageScorewarp10 / 100) + "x");

        TextView averagedistancewarp10 = dialog.findViewById(R.id.warp10_average_distance_input);
        averagedistancewarp10.setText("" + df2.format(averageDistancewarp10) + " ly");

        TextView averagedriftwarp10 = dialog.findViewById(R.id.warp10_average_drift_input);
        averagedriftwarp10.setText("" + averageDriftwarp10);

        TextView totaldistancewarp10 = dialog.findViewById(R.id.warp10_total_distance_input);
        totaldistancewarp10.setText("" + df2.format(totalDistancewarp10) + " ly");

        TextView totaldriftswarp10 = dialog.findViewById(R.id.warp10_total_drifts_input);
        totaldriftswarp10.setText("" + df2.format(totalDriftswarp10));

        TextView totalrunswarp10 = dialog.findViewById(R.id.warp10_total_runs_input);
        totalrunswarp10.setText("" + df2.format(totalRunswarp10));

        // Back Button
        Button back_button = dialog.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so neither the back key nor a tap outside closes the popup; only its
        // back button does.
        dialog.setCancelable(false);
        dialog.show();

        // The copied attributes with the new width are applied only once the dialog is showing.
        dialog.getWindow().setAttributes(lp);

    }
}
