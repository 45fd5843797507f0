/*
 * Runs the endless-modern mode menu: it starts one of three speed modes (Normal, Fast or Extreme),
 * shows the stored stats for each and the player's level, and shows the Google Play Games sign-in
 * state. onCreate wires the buttons that never change and starts two looping background animators.
 * onResume runs on every return to the screen. It re-reads the options preferences, starts or
 * stops the menu music and shows any new unlock dialog. It also rebuilds the three mode buttons as
 * locked or playable from the current level. The returningToMainMenuOrLoadingGame flag, set before
 * moving to the main menu, a game or back, tells onPause whether to leave the music running.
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

/**
 * Activity for the endless modern mode menu. It shares the static
 * MainActivity.isIgnoreLoadGamePress flag with other screens and uses it to block repeated game
 * launches from quick taps.
 */
public class ModeMenuEndlessModern extends AppCompatActivity {

    /**
     * Handle to the "options" preferences file, used here for musicpercent, totalEXP and
     * latestShownUnlockDialog. It is reassigned in onResume as well as in onCreate.
     */
    private SharedPreferences optionsSP;
    /**
     * True only between a tap that leaves for the main menu or a game (or a back press) and the
     * next onPause. onPause reads it to decide whether to skip stopping the music, then clears it.
     */
    private boolean returningToMainMenuOrLoadingGame = false;
    /**
     * The mode buttons are kept as fields because onResume replaces their text colour and click
     * listener each time the screen comes back.
     */
    private Button normal_mode;
    private Button fast_mode;
    private Button extreme_mode;

    //for the player levels
    private Context context;

    // Google Signin Object
    private GoogleSignInClient mGoogleSignInClient;
    // Google Signin UI Element
    private SignInButton googleSignInButton;
    /**
     * Label that takes the sign-in button's place after a successful connection. Its click
     * listener is swapped between doing nothing and opening the player's profile comparison.
     */
    private TextView googleSignedInTV;

    // Google Play Account Data
    private GoogleSignInAccount signedInAccount;
    /**
     * Set in onConnected from the signed-in account and set to null again in onDisconnected.
     */
    private PlayersClient mPlayersClient;
    /**
     * Request code that onActivityResult matches to pick out the result of the interactive sign-in
     * screen.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code passed when showGameSettings starts the profile comparison screen;
     * onActivityResult only acts on RC_SIGN_IN.
     */
    private static final int RC_GAMESETTINGS_UI = 9008;
    private String TAG = "GoogleSignIn";


    //boolean for turning image to point the other direction
    private boolean imageflipperBottom = true;
    /**
     * Separate toggles for the two animators. Their cycles (35,000 ms bottom, 25,000 ms top)
     * repeat at different moments, so each must track its own current orientation.
     */
    private boolean imageflipperTop = true;
    /**
     * Every background animator started by the two animate methods, kept so onDestroy can cancel
     * them.
     */
    private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();

    /**
     * Builds the parts of the screen that do not depend on player progress: the backgrounds, back,
     * high scores, instructions and sign-in. The mode buttons get their working listeners in
     * onResume, which always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_menu_modern_endless);

        //get preferences
        optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE); //local file to save perferences, private so no other app can read

        // The bottom pair scrolls one image height per 35,000 ms cycle and the top pair per 25,000
        // ms cycle, so the two halves drift at different speeds.
        animateBottomBackgroundContinuously(findViewById(R.id.bottomBackgroundOne), findViewById(R.id.bottomBackgroundTwo),  35000);
        animateTopBackgroundContinuously(findViewById(R.id.topBackgroundOne), findViewById(R.id.topBackgroundTwo), 25000);

        //Main Menu and High Score Buttons
        Button back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Marks this as an in-app move so the following onPause keeps the menu music
                // playing into the main menu.
                returningToMainMenuOrLoadingGame=true;
                Intent i = new Intent().setClass(ModeMenuEndlessModern.this, MainActivity.class);
                startActivity(i);
            }
        });


        //ignore the fact that the load game button was pressed to load this screen
        MainActivity.isIgnoreLoadGamePress = false;

        //Normal Mode Button
        // mode Button
        normal_mode = findViewById(R.id.normal_mode);


        fast_mode = findViewById(R.id.fast_mode);
        // Fast and extreme start greyed out with listeners that do nothing. onResume replaces both
        // the colour and the listener based on the unlock check.
        fast_mode.setTextColor(0xFF777777);
        fast_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

            }
        });

        extreme_mode = findViewById(R.id.extreme_mode);
        extreme_mode.setTextColor(0xFF777777);
        extreme_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

            }
        });


        Button high_scores = findViewById(R.id.high_scores);
        high_scores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showHighScoresDialogEndlessMode();
            }
        });

        //Get Device Dimensions
        DisplayMetrics dm = new DisplayMetrics();
        // The instructions listener below captures these metrics and sizes its dialog from
        // widthPixels as measured here.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored so listeners can use the activity as a Context, since inside an anonymous
        // listener this refers to the listener.
        context = this;

        Button instructions = findViewById(R.id.instructions);
        instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                new ShowInstructionsDialog(context, dm.widthPixels).show();
            }
        });


        //GOOGLE SIGN-IN STUFF
        // Set up Google Play sign-in by creating GoogleSignInClient and picking DEFAULT_GAMES_SIGN_IN
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // Set up a click listener for everything we've got that should launch the UI.
        // add the Google Sign-In Button only as we have one button for the UI
        googleSignInButton = findViewById(R.id.google_signin_button);
        // Starts the interactive sign-in screen; its outcome arrives in onActivityResult with
        // RC_SIGN_IN.
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startSignInIntent();
            }
        });
        // Starts inert; onConnected gives it a working listener once a player profile has loaded.
        googleSignedInTV = findViewById(R.id.google_signed_in_tv);
        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //NOTHING
            }
        });
    }

    /**
     * Runs on first show and on every return from a game, another screen or the sign-in screen, so
     * all progress-dependent state is rebuilt here and not in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Since the state of the signed in user can change when the activity is not active
        // it is recommended to try and sign in silently from when the app resumes.
        signInSilently();

        //get preferences
        optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE); //local file to save perferences, private so no other app can read

        //play menu music in case is was stopped when game was started from last game
        if (optionsSP.getInt("musicpercent" , 100) > 0 && !LoopMediaPlayer.isRunning())
        {
            // Music starts only when the volume setting is above zero and no loop is already
            // running, so a track carried over from another menu screen keeps playing.
            try
            {
                Random r = new Random();
                r.setSeed(System.currentTimeMillis());
                int randomNumber = r.nextInt(2);//Random variables is 0 or 1.

                // A 1 picks warpdriftermusicloopone_sixmin and a 0 picks
                // warpdriftermusiclooptwoogg. Both are played at the stored musicpercent, which
                // defaults to 100.
                if (randomNumber > 0)
                {
                    //set up and launch looping music
                    LoopMediaPlayer.create(ModeMenuEndlessModern.this, R.raw.warpdriftermusicloopone_sixmin, optionsSP.getInt("musicpercent" , 100));
                }
                else
                {
                    //set up and launch looping music
                    LoopMediaPlayer.create(ModeMenuEndlessModern.this, R.raw.warpdriftermusiclooptwoogg, optionsSP.getInt("musicpercent" , 100));
                }
            }
            catch (Exception exception)
            {
                // Failures while starting music are only logged, so the menu still opens without
                // sound.
                Log.w("Exception", exception);
            }
        }
        else if (optionsSP.getInt("musicpercent" , 100) == 0)
        {
            try
            {
                // A volume of 0 stops any loop left running. A positive volume with a loop already
                // running matches neither branch and leaves the current track alone.
                LoopMediaPlayer.stop();
            }
            catch (Exception exception)
            {
                Log.w("Exception", exception);
            }
        }


        context = this;

        //Get Device Dimensions
        final DisplayMetrics dm = new DisplayMetrics();
        // The level dialog listener below captures these metrics for its width.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        // "#,###" with US symbols groups thousands with commas whatever the device locale, so
        // level 1234 shows as "Level 1,234".
        DecimalFormat formatter = new DecimalFormat("#,###",symbols);

        //Your Player Level
        Button playerLevel = findViewById(R.id.playerlevel_TV);
        // Element 0 of calculatePlayerLevel's result is taken as the level. totalEXP reads as 0
        // when it has never been saved.
        playerLevel.setText("Level " + formatter.format(new CalculatePlayerExperienceLevel(optionsSP.getLong("totalEXP", 0)).calculatePlayerLevel()[0]));
        playerLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // totalEXP is read when the player taps, not when the listener was attached.
                new ShowPlayerLevelDialog(context, optionsSP.getLong("totalEXP", 0), dm.widthPixels).show();
            }
        });

        //CHECK IF A NEW RANK WAS UNLOCKED, SHOW DIALOG
        // lastUnlockDialog should always be lower then current since it get sets to in immediately
        int currentPlayerLevel = (int)new CalculatePlayerExperienceLevel(optionsSP.getLong("totalEXP", 0)).calculatePlayerLevel()[0]; // Rank
        // latestShownUnlockDialog defaults to 1. Example: stored 3 and current level 5 shows the
        // dialog with 3 and 5, then stores 5, so the same unlocks are not announced again on the
        // next resume.
        if (optionsSP.getInt("latestShownUnlockDialog", 1) < currentPlayerLevel)
        {
            new TellPlayerAboutNewUnlocks(context, optionsSP.getInt("latestShownUnlockDialog", 1), currentPlayerLevel,
                    dm.widthPixels).showPopUpDialogIfNewItem();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next read already sees the new value.
            optionsSP.edit().putInt("latestShownUnlockDialog", currentPlayerLevel).apply();
        }

        //************************************************************//
        //************** Check Play Mode Unlock Status ***************//
        //************************************************************//
        final PlayModeUnlockCheck warp5UnlockCheck = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSMODERN, PlayModeUnlockCheck.NORMAL, currentPlayerLevel);
        // Checking on every resume means a level gained in a game unlocks buttons as soon as the
        // player returns. Unlocked modes get white text and launch Game; locked ones get grey text
        // and a toast.
        if (warp5UnlockCheck.playModeUnlocked())
        {
            normal_mode.setTextColor(0xFFFFFFFF);
            normal_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Guards against repeated taps: the first tap sets the shared static flag, and
                    // later taps do nothing until onPause clears it once Game has taken over.
                    if (!MainActivity.isIgnoreLoadGamePress)
                    {
                        MainActivity.isIgnoreLoadGamePress = true;
                        returningToMainMenuOrLoadingGame = true;
                        Intent i = new Intent().setClass(ModeMenuEndlessModern.this, Game.class);
                        // The message extra names the speed and the mode extra is "Endless
                        // Modern". showHighScoresDialogEndlessMode builds its preference file
                        // names from these same strings.
                        i.putExtra("message", "Normal");
                        i.putExtra("mode", "Endless Modern");
                        startActivity(i);
                    }
                }
            });
        }
        else
        {
            normal_mode.setTextColor(0xFF777777);
            normal_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // A locked mode only shows a short toast with the level that unlockLevel()
                    // reports.
                    Toast.makeText(context, "Unlocks at Player Level "+warp5UnlockCheck.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });
        }


        // Same locked or playable choice as Normal, using the FAST unlock rule and sending "Fast"
        // as the message extra.
        final PlayModeUnlockCheck warp8UnlockCheck = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSMODERN, PlayModeUnlockCheck.FAST, currentPlayerLevel);
        if (warp8UnlockCheck.playModeUnlocked())
        {
            fast_mode.setTextColor(0xFFFFFFFF);
            fast_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!MainActivity.isIgnoreLoadGamePress)
                    {
                        MainActivity.isIgnoreLoadGamePress = true;
                        returningToMainMenuOrLoadingGame = true;
                        Intent i = new Intent().setClass(ModeMenuEndlessModern.this, Game.class);
                        i.putExtra("message", "Fast");
                        i.putExtra("mode", "Endless Modern");
                        startActivity(i);
                    }
                }
            });
        }
        else
        {
            fast_mode.setTextColor(0xFF777777);
            fast_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(context, "Unlocks at Player Level "+warp8UnlockCheck.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });
        }


        // Same pattern again for EXTREME, sending "Extreme" as the message extra.
        final PlayModeUnlockCheck warp10UnlockCheck = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSMODERN, PlayModeUnlockCheck.EXTREME, currentPlayerLevel);
        if (warp10UnlockCheck.playModeUnlocked())
        {
            extreme_mode.setTextColor(0xFFFFFFFF);
            extreme_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (!MainActivity.isIgnoreLoadGamePress)
                    {
                        MainActivity.isIgnoreLoadGamePress = true;
                        returningToMainMenuOrLoadingGame = true;
                        Intent i = new Intent().setClass(ModeMenuEndlessModern.this, Game.class);
                        i.putExtra("message", "Extreme");
                        i.putExtra("mode", "Endless Modern");
                        startActivity(i);
                    }
                }
            });
        }
        else
        {
            extreme_mode.setTextColor(0xFF777777);
            extreme_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(context, "Unlocks at Player Level "+warp10UnlockCheck.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Back counts as an in-app move, so the music keeps playing into the previous screen.
     */
    @Override
    public void onBackPressed() {
        returningToMainMenuOrLoadingGame = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The background animators repeat forever, so they end with the screen.
        for (ValueAnimator animator : backgroundAnimators) animator.cancel();
        super.onDestroy();
    }

    /**
     * Stops the looping music when the screen is left any other way than for the main menu, a game
     * or back, such as Home or opening the sign-in or profile screen. onResume then starts a new
     * track on return. The flag is cleared either way, and so is the game launch guard, so the
     * next visit accepts taps.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //stop looping music
        if (!returningToMainMenuOrLoadingGame)
        {
            try {
                LoopMediaPlayer.stop();
            }
            catch (Exception exception)
            {
                Log.w("Exception", exception);
            }
        }
        else
        {
            //game is resuming
            returningToMainMenuOrLoadingGame = false;
        }

        //reset game loader boolean
        MainActivity.isIgnoreLoadGamePress = false;
    }





    //GOOGLE SIGN GAMES SIGN IN CODE
    /**
     * Start a sign in activity. The result is handled in onActivityResult.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        // Leaving for the sign-in screen pauses this activity with the flag false, so the music
        // stops. Returning runs onResume, which restarts music and retries silent sign-in.
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * On success this only stores the account. The visible switch to signed-in comes from
     * onResume, which Android runs after this method on return and which calls signInSilently and
     * then onConnected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                signedInAccount = result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                // Falls back to the signin_other_error string when the status carries no message,
                // so the alert always has text.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    /**
     * Try to sign in without displaying dialogs to the user.
     *
     * If the user has already signed in previously, it will not show dialog.
     */
    private void signInSilently() {
        // Asks for an existing sign-in without showing any screen. The listener is bound to this
        // activity, and the outcome goes to onConnected with the account or to onDisconnected.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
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
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    /**
     * Update the UI to reflect the "connected" status.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Hides the sign-in button, shows the label, stores the account and players client, and
        // sends Play Games popups to this screen's content view. It then loads the current player
        // asynchronously, so the label keeps its earlier text and listener until that finishes.
        Log.d(TAG, "onConnected(): connected to Google APIs");
        googleSignInButton.setVisibility(View.GONE);
        googleSignedInTV.setVisibility(View.VISIBLE);

        signedInAccount = googleSignInAccount;
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        // show Google Play Games popups over this activity's content
        Games.getGamesClient(this, googleSignInAccount)
                .setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));

        // Set the greeting appropriately on main menu
        Task<Player> task = mPlayersClient.getCurrentPlayer();
        task.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                String displayName;
                if (task.isSuccessful()) {
                    // With a loaded player the label reads "Signed in as" followed by the display
                    // name on a new line. On failure an error dialog is shown and the label reads
                    // just "Signed in".
                    displayName = " as\n"+task.getResult().getDisplayName();
                } else {
                    Exception e = task.getException();
                    handleException(e, getString(R.string.players_exception));
                    displayName = "";

                }

                googleSignedInTV.setText("Signed in" + displayName);

                //store displayed player here to launch custom game settings page
                final Player displayedPlayerFinal = task.isSuccessful() ? task.getResult() : null;
                //set on click to launch google play game settings page
                googleSignedInTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The profile comparison opens only when the player loaded; otherwise taps
                        // on the label do nothing.
                        if (displayedPlayerFinal != null) {
                            showGameSettings(displayedPlayerFinal);
                        }
                    }
                });
            }
        });
    }

    /**
     * Update the UI to reflect that "not connected" status.
     */
    private void onDisconnected() {
        // Shows the sign-in button again, makes the label inert, drops the players client and sets
        // the label text to "Signed Out".
        Log.d(TAG, "onDisconnected()");

        //show the signin button again
        googleSignInButton.setVisibility(View.VISIBLE);

        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               //Do Nothing
            }
        });

        mPlayersClient = null;
        googleSignedInTV.setText("Signed Out");

    }

    //for any google sign-in error
    private void handleException(Exception e, String details) {
        // The status stays 0 for any exception that is not an ApiException. Details, status and
        // the exception fill the status_exception_error format string in that order.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Check if the user is currently signed in.
     */
    private boolean isSignedIn() {
        // Reports whether Google sign-in has a last signed-in account cached for this app.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }


    private void showGameSettings(final Player currentPlayer) {
        // Builds a client from the last signed-in account and starts the profile comparison for
        // the given player only when the intent request succeeds.
        PlayersClient playersClient = Games.getPlayersClient(this,
                GoogleSignIn.getLastSignedInAccount(this));
        playersClient.getCompareProfileIntent(currentPlayer)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_GAMESETTINGS_UI);
                    }
                });
    }



    //ANIMATE THE BOTTOM BACKGROUND ***BOTTOM HALF ONLY***
    private void animateBottomBackgroundContinuously(final ImageView bgNormal, final ImageView bgFlippedVertically, long time) {
        // animate a progress value from 0 to 1 over the given duration
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);// this will cause the valueAnimator to repeat the animation forever unless we cancel
        valueAnimator.setInterpolator(new LinearInterpolator());// by default the interpolator is a non-constant speed, so by changing it you ensure no slow down on each repeat
        valueAnimator.setDuration(time);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // retrieve the currently animated values
                final float animatedProgress = (float) animation.getAnimatedValue();
                // translate by a fraction of the background height
                final float background_height = bgNormal.getHeight();
                // The height is read on every frame, so before layout (height 0) both images stay
                // at 0. Example: with a height of 800 px and progress 0.25, the first image sits
                // at 200 and the second at -600, directly above it. At progress 1 the second
                // reaches 0, where the first jumps back to when the cycle repeats.
                final float foreground_current_x_or_y_pos = animatedProgress * background_height;
                bgNormal.setTranslationY(foreground_current_x_or_y_pos);// scroll the foreground
                // place the second image one height above the first one so that you have continuous loop.
                bgFlippedVertically.setTranslationY(foreground_current_x_or_y_pos - background_height);
            }
        });
        // flip both images vertically on every repeat
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);

                // Each repeat switches both images together between mirrored (-1) and upright (1)
                // vertical scale. After one cycle both are mirrored, and after two both are
                // upright again.
                if (imageflipperBottom)
                {
                    bgFlippedVertically.setScaleY(-1f);
                    bgNormal.setScaleY(-1f);
                    imageflipperBottom = false;
                }
                else
                {
                    bgFlippedVertically.setScaleY(1f);
                    bgNormal.setScaleY(1f);
                    imageflipperBottom = true;
                }
            }
        });
        valueAnimator.start();
        // Recorded after starting so onDestroy can cancel it. Without that, the infinite repeat
        // would keep firing updates on this screen's views.
        backgroundAnimators.add(valueAnimator);
    }

    //ANIMATE THE TOP BACKGROUND ***TOP HALF ONLY***
    private void animateTopBackgroundContinuously(final ImageView bgNormal, final ImageView bgFlippedVertically, long time) {
        // animate a progress value from 0 to 1 over the given duration
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);// this will cause the valueAnimator to repeat the animation forever unless we cancel
        valueAnimator.setInterpolator(new LinearInterpolator());// by default the interpolator is a non-constant speed, so by changing it you ensure no slow down on each repeat
        valueAnimator.setDuration(time);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // retrieve the currently animated values
                final float animatedProgress = (float) animation.getAnimatedValue();
                // translate by a fraction of the background height
                final float background_height = bgNormal.getHeight();
                // Same scrolling as the bottom pair; only the duration passed in and the toggle
                // field differ.
                final float foreground_current_x_or_y_pos = animatedProgress * background_height;
                bgNormal.setTranslationY(foreground_current_x_or_y_pos);// scroll the foreground
                // place the second image one height above the first one so that you have continuous loop.
                bgFlippedVertically.setTranslationY(foreground_current_x_or_y_pos - background_height);
            }
        });
        // flip both images vertically on every repeat
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);

                // Uses imageflipperTop so this half's orientation changes on its own 25,000 ms
                // repeats, independent of the bottom half.
                if (imageflipperTop)
                {
                    bgFlippedVertically.setScaleY(-1f);
                    bgNormal.setScaleY(-1f);
                    imageflipperTop = false;
                }
                else
                {
                    bgFlippedVertically.setScaleY(1f);
                    bgNormal.setScaleY(1f);
                    imageflipperTop = true;
                }
            }
        });
        valueAnimator.start();
        backgroundAnimators.add(valueAnimator);
    }

    /**
     * Reads three preference files, one per speed, named "high_scores" + speed + "Endless Modern",
     * e.g. "high_scoresFastEndless Modern". Absent keys give 0 or "0". The 5x, 8x and 10x
     * variables hold the Normal, Fast and Extreme values.
     */
    private void showHighScoresDialogEndlessMode()
    {
        //get the perferences stored on the device
        SharedPreferences highScoreSP5x = getSharedPreferences("high_scores" + "Normal" + "Endless Modern", Context.MODE_PRIVATE);
        long highscore5x = highScoreSP5x.getLong("highscore", 0);
        long highdistance5x = highScoreSP5x.getLong("highdistance", 0); //Farthest a player ever survived
        // Drift values are stored as strings and shown with an "x" suffix, so an absent value
        // shows as "0x".
        String highdrift5x = highScoreSP5x.getString("highdrift", "0")+"x"; // best drift multiplier
        long totalDistance5x = highScoreSP5x.getLong("totalDistance", 0);
        int totalRuns5x = highScoreSP5x.getInt("totalRuns", 0);
        int totalDrifts5x = highScoreSP5x.getInt("totalDrifts", 0);
        int mostDrifts5x = highScoreSP5x.getInt("mostDrifts", 0);
        long averagescore5x = highScoreSP5x.getLong("averagescore", 0);
        String averagedrift5x = highScoreSP5x.getString("averageDrift", "0")+"x";
        long averagedistance5x = 0;
        if (totalRuns5x > 0)
        {
            // Integer division truncates: 1,000 ly over 3 runs gives 333. The runs check avoids
            // dividing by zero before any run is recorded.
            averagedistance5x = totalDistance5x/totalRuns5x;
        }

        // Same reads as for Normal, from the Fast file, into the 8x variables.
        SharedPreferences highScoreSP8x = getSharedPreferences("high_scores" + "Fast" + "Endless Modern", Context.MODE_PRIVATE);
        long highscore8x = highScoreSP8x.getLong("highscore", 0);
        long highdistance8x = highScoreSP8x.getLong("highdistance", 0); //Farthest a player ever survived
        String highdrift8x = highScoreSP8x.getString("highdrift", "0")+"x"; // best drift multiplier
        long totalDistance8x = highScoreSP8x.getLong("totalDistance", 0);
        int totalRuns8x = highScoreSP8x.getInt("totalRuns", 0);
        int totalDrifts8x = highScoreSP8x.getInt("totalDrifts", 0);
        int mostDrifts8x = highScoreSP8x.getInt("mostDrifts", 0);
        long averagescore8x = highScoreSP8x.getLong("averagescore", 0);
        String averagedrift8x = highScoreSP8x.getString("averageDrift", "0")+"x";
        long averagedistance8x = 0;
        if (totalRuns8x > 0)
        {
            averagedistance8x = totalDistance8x/totalRuns8x;
        }


        // Same reads again from the Extreme file, into the 10x variables.
        SharedPreferences highScoreSP10x = getSharedPreferences("high_scores" + "Extreme" + "Endless Modern", Context.MODE_PRIVATE);
        long highscore10x = highScoreSP10x.getLong("highscore", 0);
        long highdistance10x = highScoreSP10x.getLong("highdistance", 0); //Farthest a player ever survived
        String highdrift10x = highScoreSP10x.getString("highdrift", "0")+"x"; // best drift multiplier
        long totalDistance10x = highScoreSP10x.getLong("totalDistance", 0);
        int totalRuns10x = highScoreSP10x.getInt("totalRuns", 0);
        int totalDrifts10x = highScoreSP10x.getInt("totalDrifts", 0);
        int mostDrifts10x = highScoreSP10x.getInt("mostDrifts", 0);
        long averagescore10x = highScoreSP10x.getLong("averagescore", 0);
        String averagedrift10x = highScoreSP10x.getString("averageDrift", "0")+"x";
        long averagedistance10x = 0;
        if (totalRuns10x > 0)
        {
            averagedistance10x = totalDistance10x/totalRuns10x;
        }

        // Untitled dialog with a transparent window background, filled from the scores_popup_all
        // layout.
        final Dialog descriptionPopUp = new Dialog(this);
        // set popup layout
        descriptionPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // If the dialog has no window yet, the exception is swallowed and the default
            // background stays.
            descriptionPopUp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException e) {

        }


        descriptionPopUp.setContentView(R.layout.scores_popup_all);

        //size the popup image view user the size of the widescreen of the phone / device
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //size layout to fill most of the screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(descriptionPopUp.getWindow().getAttributes());
        // Width is 90% of the screen, e.g. 1080 px gives 972. The other attributes are copied from
        // the dialog's current window.
        lp.width = (int) (dm.widthPixels *0.90f);

        ((TextView) descriptionPopUp.findViewById(R.id.highscores_title)).setText(getString(R.string.endless_modern_stats));

        //for niceley formatted numbers
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat formatter = new DecimalFormat("#,###",symbols);
        DecimalFormat moneyFormatter = new DecimalFormat("#,###.00",symbols);


        ((TextView) descriptionPopUp.findViewById(R.id.warp5_best_score_input)).setText(moneyFormatter.format(highscore5x/100d) + "x");
        ((TextView) descriptionPopUp.findViewById(R.id.warp5_best_distance_input)).setText(formatter.format(highdistance5x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp5_best_total_drift_input)).setText(formatter.format(mostDrifts5x));
        ((TextView) descriptionPopUp.findViewById(R.id.warp5_best_drift_input)).setText(highdrift5x);

        ((TextView) descriptionPopUp.findViewById(R.id.warp5_average_score_input)).setText(moneyFormatter.format(averagescore5x/100d) + "x");
        ((TextView) descriptionPopUp.findViewById(R.id.warp5_average_distance_input)).setText(formatter.format(averagedistance5x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp5_average_drift_input)).setText(averagedrift5x);

        ((TextView) descriptionPopUp.findViewById(R.id.warp5_total_distance_input)).setText(formatter.format(totalDistance5x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp5_total_drifts_input)).setText(formatter.format(totalDrifts5x));
        ((TextView) descriptionPopUp.findViewById(R.id.warp5_total_runs_input)).setText(formatter.format(totalRuns5x));



        ((TextView) descriptionPopUp.findViewById(R.id.warp8_best_score_input)).setText(moneyFormatter.format(highscore8x/100d) + "x");
        ((TextView) descriptionPopUp.findViewById(R.id.warp8_best_distance_input)).setText(formatter.format(highdistance8x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp8_best_total_drift_input)).setText(formatter.format(mostDrifts8x));
        ((TextView) descriptionPopUp.findViewById(R.id.warp8_best_drift_input)).setText(highdrift8x);

        ((TextView) descriptionPopUp.findViewById(R.id.warp8_average_score_input)).setText(moneyFormatter.format(averagescore8x/100d) + "x");
        ((TextView) descriptionPopUp.findViewById(R.id.warp8_average_distance_input)).setText(formatter.format(averagedistance8x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp8_average_drift_input)).setText(averagedrift8x);

        ((TextView) descriptionPopUp.findViewById(R.id.warp8_total_distance_input)).setText(formatter.format(totalDistance8x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp8_total_drifts_input)).setText(formatter.format(totalDrifts8x));
        ((TextView) descriptionPopUp.findViewById(R.id.warp8_total_runs_input)).setText(formatter.format(totalRuns8x));



        ((TextView) descriptionPopUp.findViewById(R.id.warp10_best_score_input)).setText(moneyFormatter.format(highscore10x/100d) + "x");
        ((TextView) descriptionPopUp.findViewById(R.id.warp10_best_distance_input)).setText(formatter.format(highdistance10x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp10_best_total_drift_input)).setText(formatter.format(mostDrifts10x));
        ((TextView) descriptionPopUp.findViewById(R.id.warp10_best_drift_input)).setText(highdrift10x);

        ((TextView) descriptionPopUp.findViewById(R.id.warp10_average_score_input)).setText(moneyFormatter.format(averagescore10x/100d) + "x");
        ((TextView) descriptionPopUp.findViewById(R.id.warp10_average_distance_input)).setText(formatter.format(averagedistance10x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp10_average_drift_input)).setText(averagedrift10x);

        ((TextView) descriptionPopUp.findViewById(R.id.warp10_total_distance_input)).setText(formatter.format(totalDistance10x) + " ly");
        ((TextView) descriptionPopUp.findViewById(R.id.warp10_total_drifts_input)).setText(formatter.format(totalDrifts10x));
        ((TextView) descriptionPopUp.findViewById(R.id.warp10_total_runs_input)).setText(formatter.format(totalRuns10x));

        //set on click to close the dialog
        Button back = descriptionPopUp.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The back button is the only way to close this dialog, since it is made
                // non-cancelable below.
                descriptionPopUp.dismiss();
            }
        });

        // Non-cancelable, so neither the back key nor a tap outside closes the dialog.
        descriptionPopUp.setCancelable(false);
        descriptionPopUp.show();
        //size after finished loading
        descriptionPopUp.getWindow().setAttributes(lp);
    }
}
