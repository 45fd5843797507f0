/*
 * Lists the Normal, Fast and Extreme variants of the "Narrow Classic" mode and starts the Game
 * activity for a variant only when the player's level, worked out from the experience total stored
 * in the "options" preferences, unlocks it. The screen also keeps the looping menu music going,
 * shows the stats kept in three per-variant preference files, signs in to Google Play Games
 * silently each time it resumes, and scrolls two pairs of background images forever. Navigation
 * handlers set returningToMainMenuOrLoadingGame, and onPause reads that flag to decide whether the
 * music stops. The static MainActivity.isIgnoreLoadGamePress flag blocks a second game launch
 * until the next pause. onCreate binds views and builds the sign-in client once, and onResume
 * rebuilds the mode buttons every time because the level may have changed.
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
import com.google.android.gms.games.GamesClient;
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

public class ModeMenuNarrowClassic extends AppCompatActivity {

    /**
     * Handle to the "options" preferences, which hold the music volume as "musicpercent", the
     * experience total as "totalEXP" and the last level already announced as
     * "latestShownUnlockDialog"; onResume fetches it again.
     */
    private SharedPreferences optionsSP;
    
    // used during onPause() to know if the MediaPlayer should be stopped
    private boolean returningToMainMenuOrLoadingGame = false;
    /**
     * Set to this activity in both onCreate and onResume; click listeners capture it for the
     * dialogs and toasts they build.
     */
    private Context context;
    /**
     * The three mode buttons are kept as fields so onResume can reset their text colour and click
     * listener on every visit.
     */
    private Button normal_mode;
    private Button fast_mode;
    private Button extreme_mode;

    // Client used to sign in with Google APIs
    private GoogleSignInClient mGoogleSignInClient;

    // Client used to interact with Google Games
    private PlayersClient mPlayersClient;

    // Client variables
    private GoogleSignInAccount signedInAccount = null;

    // tag for debug logging
    private String TAG = "GoogleSignIn";

    /**
     * Shown only while no account is connected: onConnected hides it and onDisconnected shows it
     * again.
     */
    private SignInButton googleSignInButton;
    /**
     * Reads "Signed in", "Signed in as" plus a name, or "Signed Out"; a click does something only
     * after a successful player lookup in onConnected.
     */
    private TextView googleSignedInTV;

    /**
     * Request code sent with the interactive sign-in intent; onActivityResult compares against it
     * so that only sign-in results are parsed.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the compare-profile screen; onActivityResult has no branch for it, so that
     * result goes only to the superclass.
     */
    private static final int RC_GAMESETTINGS_UI = 9008;

    /**
     * One-time setup: layout, background animators, static buttons and the sign-in client. Work
     * that depends on the player level is done in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.mode_menu_narrow_classic);

        optionsSP =
                getSharedPreferences("options",
                        Context.MODE_PRIVATE);

        ImageView bottomBackgroundNormal = findViewById(R.id.bottomBackgroundOne);
        ImageView bottomBackgroundFlipped = findViewById(R.id.bottomBackgroundTwo);
        // Each animator moves its image pair one full image height per cycle, so the bottom pair
        // needs 35 s and the top pair 25 s; with equal heights the top scrolls faster.
        animateBottomBackgroundContinuously(bottomBackgroundNormal, bottomBackgroundFlipped, 35000);

        ImageView topBackgroundNormal = findViewById(R.id.topBackgroundOne);
        ImageView topBackgroundFlipped = findViewById(R.id.topBackgroundTwo);
        animateTopBackgroundContinuously(topBackgroundNormal, topBackgroundFlipped, 25000);

        Button back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting the flag before leaving tells onPause that navigation stays inside the
                // app, so the music keeps playing.
                returningToMainMenuOrLoadingGame = true;
                Intent intent = new Intent().setClass(
                        ModeMenuNarrowClassic.this,
                        MainActivity.class);
                startActivity(intent);
            }
        });

        // now allow the Game intent to be activated
        MainActivity.isIgnoreLoadGamePress = false;

        // Normal gets no listener here; onResume attaches one after the unlock check.
        normal_mode = findViewById(R.id.normal_mode);

        fast_mode = findViewById(R.id.fast_mode);
        // Fast and Extreme start in the locked colour with a no-op listener; onResume replaces
        // both once the player level is known.
        fast_mode.setTextColor(0xff777777);
        fast_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        extreme_mode = findViewById(R.id.extreme_mode);
        extreme_mode.setTextColor(0xff777777);
        extreme_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        Button high_scores = findViewById(R.id.high_scores);
        high_scores.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHighScoresDialogNarrowMode();
            }
        });

        // These metrics are read once here; the instructions listener captures dm, so the dialog
        // width uses the screen width at creation time.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        context = this;

        Button print_instructions = findViewById(R.id.instructions);
        print_instructions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The screen width is passed so the dialog can size itself to the display.
                ShowInstructionsDialog showInstructionsDialog = new ShowInstructionsDialog(context, dm.widthPixels);
                showInstructionsDialog.show();
            }
        });

        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // The field client built just above must exist before onResume runs signInSilently, and
        // the Android lifecycle guarantees onCreate comes first.
        googleSignInButton = findViewById(R.id.google_signin_button);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSignInIntent();
            }
        });

        // The label does nothing when clicked until onConnected installs a listener for the
        // signed-in player.
        googleSignedInTV = findViewById(R.id.google_signed_in_tv);
        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    /**
     * Runs every time the screen comes to the front. It checks sign-in, starts or stops the music,
     * shows the level, announces any unlocks, and sets each mode button to its locked or unlocked
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // check the Google Play sign in state each time this screen is shown
        signInSilently();

        // The preferences are fetched again because another screen may have changed the volume or
        // experience values since this one was last shown.
        optionsSP =
                getSharedPreferences("options",
                        Context.MODE_PRIVATE);

        // if the music volume is on and the LoopMediaPlayer is not running then create a new instance
        // to start to music playing
        if (optionsSP.getInt("musicpercent",100) > 0 && !LoopMediaPlayer.isRunning()) {

            // Any exception from creating the player is logged and swallowed, so a music failure
            // never stops the menu from showing.
            try {

                // A generator seeded with the current time picks one of two tracks.
                Random musicRandom = new Random();
                musicRandom.setSeed(System.currentTimeMillis());

                // nextInt(2) returns 0 or 1, so each loop is chosen about half the time: 1 selects
                // the first track and 0 the second.
                if ((musicRandom.nextInt(2)) > 0) {

                    // start to play music
                    LoopMediaPlayer.create(this, R.raw.warpdriftermusicloopone_sixmin, optionsSP.getInt("musicpercent", 100));

                } else {

                    // start to play music
                    LoopMediaPlayer.create(this, R.raw.warpdriftermusiclooptwoogg, optionsSP.getInt("musicpercent", 100));

                }

            } catch (Exception e) {
                Log.w("Exception", e);
            }
        }
        else
        {
            // if music is silenced then stop any music playing
            if (optionsSP.getInt("musicpercent",100) == 0) {

                // This branch runs when the volume is 0 or a player is already running. Music is
                // stopped only in the volume-0 case, so a track already playing at a positive
                // volume carries on.
                try {

                    LoopMediaPlayer.stop();

                } catch (Exception e) {
                    Log.w("Exception", e);
                }
            }
        }

        // Fresh metrics are read on each resume; the level, unlock and dialog listeners below
        // capture this dm.
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        DecimalFormatSymbols myDecimalFormatSymbols = DecimalFormatSymbols
                .getInstance(Locale.US);
        // With US symbols the "#,###" pattern groups thousands with commas whatever the device
        // locale: 1234567 becomes "1,234,567". The pattern has no fraction digits, so a level
        // value is shown as a whole number.
        DecimalFormat commaFormat = new DecimalFormat("#,###",
                myDecimalFormatSymbols);

        Button playerlevel_button = findViewById(R.id.playerlevel_TV);

        // get the level the player is at so it can be shown on the button
        long playerEXP = optionsSP.getLong("totalEXP", 0);

        // A missing "totalEXP" key counts as 0 experience. Only element 0 of the returned array,
        // the level, is used on this screen.
        CalculatePlayerExperienceLevel calculatePlayerExperienceLevel = new CalculatePlayerExperienceLevel(playerEXP);

        double[] thisPlayerLevelStats = calculatePlayerExperienceLevel.calculatePlayerLevel();

        // For example, a level value of 12.0 gives the text "Level 12".
        String playerLevelMessage = "Level " + commaFormat.format(thisPlayerLevelStats[0]);

        playerlevel_button.setText(playerLevelMessage);

        playerlevel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // totalEXP is read again at click time, so the dialog shows whatever is stored
                // when it is opened.
                ShowPlayerLevelDialog showPlayerLevelDialog = new ShowPlayerLevelDialog(context, optionsSP.getLong("totalEXP", 0), dm.widthPixels);
                showPlayerLevelDialog.show();

            }
        });

        // The double is cut to a long and then an int, dropping any fraction, so 7.0 becomes 7.
        long playerLevelLong = (long) thisPlayerLevelStats[0];

        int playerLevel = (int)playerLevelLong;

        // In case the user has just leveled up, tell the user about anything newly unlocked
        if (optionsSP.getInt("latestShownUnlockDialog", 1) < playerLevel) {

            // The default of 1 means a fresh install at level 1 shows nothing. For example, if the
            // stored value is 3 and the player is now level 5, the range 3 to 5 is checked and
            // then 5 is saved, so the same levels are not announced again on later resumes.
            TellPlayerAboutNewUnlocks tellPlayerAboutNewUnlocks = new TellPlayerAboutNewUnlocks(
                    context, optionsSP.getInt("latestShownUnlockDialog", 1), playerLevel, dm.widthPixels);

            // check for new things unlocked and if so then a window will pop up to notify the user
            tellPlayerAboutNewUnlocks.showPopUpDialogIfNewItem();

            // now update the persistent storage value to the current player level
            // so that it can be used to check for anything that needs to be unlocked
            optionsSP.edit().putInt("latestShownUnlockDialog", playerLevel).apply();
        }

        // Each variant goes through the same pattern: if PlayModeUnlockCheck reports it unlocked
        // at this level, the button is white and launches the game; if not, it is dimmed and a
        // click shows a toast with the unlock level.
        PlayModeUnlockCheck playModeUnlockCheckNormal = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWCLASSIC, PlayModeUnlockCheck.NORMAL, playerLevel);

        if (playModeUnlockCheckNormal.playModeUnlocked()) {

            normal_mode.setTextColor(0xffffffff);
            normal_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The static flag stays true until this activity's onPause, or the next
                    // onCreate, clears it, so quick repeated taps start Game only once.
                    if (!MainActivity.isIgnoreLoadGamePress) {
                        {
                            // make sure that the button can only be pressed once until onPause is called
                            MainActivity.isIgnoreLoadGamePress = true;
                            // Marks the next pause as an in-app move, so the music keeps playing
                            // into the game.
                            returningToMainMenuOrLoadingGame = true;

                            Intent intent = new Intent().setClass(
                                    ModeMenuNarrowClassic.this,
                                    Game.class);

                            // The "message" extra names the speed variant and the "mode" extra
                            // names this mode. Both are plain strings that must match what Game
                            // reads.
                            intent.putExtra("message", "Normal");
                            intent.putExtra("mode", "Narrow Classic");

                            startActivity(intent);
                        }
                    }
                }
            });

        } else {

            // Locked state: the listener shows the required level but never starts the game.
            normal_mode.setTextColor(0xff777777);
            normal_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // unlockLevel() is queried on each click, using the check object captured from
                    // this resume.
                    Toast.makeText(context, "Unlocks at Player Level " + playModeUnlockCheckNormal.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });

        }

        // Same gating as Normal, for the Fast variant with the "Fast" message extra.
        PlayModeUnlockCheck playModeUnlockCheckFast = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWCLASSIC, PlayModeUnlockCheck.FAST, playerLevel);

        if (playModeUnlockCheckFast.playModeUnlocked()) {

            fast_mode.setTextColor(0xffffffff);
            fast_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!MainActivity.isIgnoreLoadGamePress) {
                        {
                            // make sure that the button can only be pressed once until onPause is called
                            MainActivity.isIgnoreLoadGamePress = true;
                            returningToMainMenuOrLoadingGame = true;

                            Intent intent = new Intent().setClass(
                                    ModeMenuNarrowClassic.this,
                                    Game.class);

                            intent.putExtra("message", "Fast");
                            intent.putExtra("mode", "Narrow Classic");

                            startActivity(intent);
                        }
                    }
                }
            });

        } else {

            fast_mode.setTextColor(0xff777777);
            fast_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(context, "Unlocks at Player Level " + playModeUnlockCheckFast.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });

        }

        // Same gating as Normal, for the Extreme variant with the "Extreme" message extra.
        PlayModeUnlockCheck playModeUnlockCheckExtreme = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWCLASSIC, PlayModeUnlockCheck.EXTREME, playerLevel);

        if (playModeUnlockCheckExtreme.playModeUnlocked()) {

            extreme_mode.setTextColor(0xffffffff);
            extreme_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!MainActivity.isIgnoreLoadGamePress) {
                        {
                            // make sure that the button can only be pressed once until onPause is called
                            MainActivity.isIgnoreLoadGamePress = true;
                            returningToMainMenuOrLoadingGame = true;

                            Intent intent = new Intent().setClass(
                                    ModeMenuNarrowClassic.this,
                                    Game.class);

                            intent.putExtra("message", "Extreme");
                            intent.putExtra("mode", "Narrow Classic");

                            startActivity(intent);
                        }
                    }
                }
            });

        } else {

            extreme_mode.setTextColor(0xff777777);
            extreme_mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(context, "Unlocks at Player Level " + playModeUnlockCheckExtreme.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    // know when the back is pressed so the code can handle that in the onPause() method
    @Override
    public void onBackPressed(){
        // The flag is set before super.onBackPressed() so that it is already true when the
        // resulting onPause runs and the music is left playing.
        returningToMainMenuOrLoadingGame = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The background animators repeat forever, so they end with the screen.
        for (ValueAnimator animator : backgroundAnimators) animator.cancel();
        // The animators are cancelled first so their listeners stop touching this activity's views
        // before it is torn down.
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // If this pause does not come from one of this screen's navigation actions, the music
        // stops; otherwise the flag is used up.
        super.onPause();

        // Stop the music if leaving this activity
        // Only if an activity not in this app is launched or this activity is destroyed
        if (!returningToMainMenuOrLoadingGame) {

            try {

                LoopMediaPlayer.stop();

            } catch (Exception e) {
                Log.w("Exception", e);
            }

        } else {
            // Resetting the flag means a later pause, such as switching to another app, stops the
            // music unless some navigation sets it again first.
            returningToMainMenuOrLoadingGame = false;
        }

        // Clearing the flag here lets the mode buttons launch a game again when the user comes
        // back.
        MainActivity.isIgnoreLoadGamePress = false;
    }

    /**
     * Starts the interactive Google sign-in screen. Its result comes back through onActivityResult
     * with RC_SIGN_IN.
     */
    private void startSignInIntent() {

        // Create the client used to sign in.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // Create the Intent that starts the Activity
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();

        //Employ the Activity
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The superclass is called first so that any other result handling still runs for request
        // codes not handled here.
        super.onActivityResult(requestCode, resultCode, intent);
        // Grab the Intent returned by the sign in Activity and get an instance of GoogleSignInResult

        if (requestCode == RC_SIGN_IN) {

            // Turns the returned intent into a result carrying either the account or a failure
            // status.
            GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            // If sign-in results are received Successfully
            if (googleSignInResult.isSuccess()) {
                // keep the newly signed in account
                signedInAccount = googleSignInResult.getSignInAccount();
            } else {
                // If the status message is null or empty, the app's generic sign-in error string
                // is used instead, so the alert always has some text.
                String message = googleSignInResult.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }

        }

    }

    /**
     * Tries to restore the sign-in without any UI. Success passes the account to onConnected and
     * failure calls onDisconnected, so the label and button always end up matching the result.
     */
    private void signInSilently() {

        // The listener is tied to this activity, so a completion that arrives after the activity
        // has stopped is not delivered.
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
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

    // Gets called after the user is signed in to Google Game Services
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        // Shows the label in place of the button, stores the account, and starts an async lookup
        // of the player's display name.
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // Hide the Sign In Button since the Google Account is already connected
        googleSignInButton.setVisibility(View.GONE);

        googleSignedInTV.setVisibility(View.VISIBLE);

        signedInAccount = googleSignInAccount;

        // Set the greeting appropriately on main menu
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        GamesClient mGamesClient = Games.getGamesClient(this, googleSignInAccount);
        // Play Games pop-ups are anchored to this screen's root content view so they appear over
        // this activity.
        mGamesClient.setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));

        // The label text and click action are set only when the player lookup finishes.
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {

                        String displayName;
                        if (task.isSuccessful()) {
                            // The leading " as\n" puts the name on a second line: "Signed in as"
                            // followed by the name below.
                            displayName = " as\n" + task.getResult().getDisplayName();
                        } else {
                            Exception e = task.getException();
                            // On failure an alert with the error details is shown, and the label
                            // says just "Signed in".
                            handleException(e, getString(R.string.players_exception));
                            displayName = "";
                        }

                        googleSignedInTV.setText("Signed in" + displayName);

                        // A failed lookup has no player, so the label's listener is left as it was.
                        if (task.isSuccessful()) {
                            final Player player = task.getResult();

                            // The player object from this lookup is captured, so a click opens the
                            // compare-profile screen for that player.
                            googleSignedInTV.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    showGameSettings(player);
                                }
                            });
                        }

                    }
                });

    }

    /**
     * Brings back the sign-in button and turns the label's click into a no-op, so a player
     * captured by an earlier connection can't be opened.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");

        // Show the Sign In Button since the Google Account is not connected
        googleSignInButton.setVisibility(View.VISIBLE);

        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // The players client is dropped along with the connection; onConnected creates a new one.
        mPlayersClient = null;

        googleSignedInTV.setText("Signed Out");

    }

    /**
     * Builds an alert from a formatted string resource. It is filled in with the caller's details,
     * the API status code and the exception itself.
     */
    private void handleException(Exception e, String details) {
        // Status stays 0 for any exception that is not an ApiException.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(ModeMenuNarrowClassic.this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * True when Google Sign-In has a cached last signed-in account for this app.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Uses the last signed-in account, not the signedInAccount field. Only a success listener is
     * registered, so a failed intent lookup simply opens nothing.
     */
    private void showGameSettings(final Player player) {
        Games.getPlayersClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getCompareProfileIntent(player)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_GAMESETTINGS_UI);
                    }
                });
    }

    // variables used to track which background top and bottom should be showing in the animation
    // so that the new image load alternates properly
    private boolean imageflipperBottom = true;
    /**
     * Each flag starts true, meaning the pair is not mirrored, and flips on every repeat of its
     * own animator.
     */
    private boolean imageflipperTop = true;
    /**
     * Holds both infinite animators so onDestroy can cancel them.
     */
    private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();

    /**
     * Slides two stacked images down by one image height each cycle, using linear timing for a
     * constant speed. On each repeat the pair snaps back and both images are mirrored or
     * unmirrored together.
     */
    private void animateBottomBackgroundContinuously(final ImageView visibleBackground, final ImageView invisibleBackground, final long duration) {

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress goes linearly from 0 to 1 over each cycle. The second
                // image sits exactly one height above the first, so together they cover the area.
                // For example, with a height of 1000 and progress 0.25, the offsets are 250 and
                // -750. On each repeat, both images jump back to 0 and -height.
                final float progress = (float) animation.getAnimatedValue();
                // Height is read on every frame, so the scroll follows the laid-out size. Before
                // layout the height is 0, which leaves both images at offset 0.
                final float height = visibleBackground.getHeight();
                final float translationY = height * progress;
                visibleBackground.setTranslationY(translationY);
                invisibleBackground.setTranslationY(translationY - height);
            }
        });

        // control when the image is flipped vertically to avoid a hard image edge
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(final Animator animation) {

                // Repeat events arrive at each cycle boundary, so the cycles alternate normal,
                // mirrored, normal, and so on.
                super.onAnimationRepeat(animation);

                // if the background bottom is currently not flipped vertically then flip it
                if (imageflipperBottom) {
                    invisibleBackground.setScaleY(-1f);
                    visibleBackground.setScaleY(-1f);
                    imageflipperBottom = false;
                }
                else
                {
                    invisibleBackground.setScaleY(1f);
                    visibleBackground.setScaleY(1f);
                    imageflipperBottom = true;
                }
            }
        });

        // The animator is registered right after it starts so that it can be cancelled when the
        // activity is destroyed.
        animator.start();
        backgroundAnimators.add(animator);
    }

    /**
     * Same scrolling and mirroring as the bottom pair, with its own duration and its own flag, so
     * the two pairs flip independently.
     */
    private void animateTopBackgroundContinuously(final ImageView visibleBackground, final ImageView invisibleBackground, final long duration) {

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Same progress-to-offset mapping as the bottom pair: offsets of height times
                // progress and one height less.
                final float progress = (float) animation.getAnimatedValue();
                final float height = visibleBackground.getHeight();
                final float translationY = height * progress;
                visibleBackground.setTranslationY(translationY);
                invisibleBackground.setTranslationY(translationY - height);
            }
        });

        // control when the image is flipped vertically to avoid a hard image edge
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(final Animator animation) {

                super.onAnimationRepeat(animation);

                // if the background top is currently not flipped vertically then flip it
                if (imageflipperTop) {
                    invisibleBackground.setScaleY(-1f);
                    visibleBackground.setScaleY(-1f);
                    imageflipperTop = false;
                }
                else
                {
                    invisibleBackground.setScaleY(1f);
                    visibleBackground.setScaleY(1f);
                    imageflipperTop = true;
                }
            }
        });

        animator.start();
        backgroundAnimators.add(animator);
    }

    /**
     * Reads one preference file per variant, named "high_scores" plus the variant plus "Narrow
     * Classic", for example "high_scoresNormalNarrow Classic". It fills a full-width stats dialog,
     * with Normal in the warp5 views, Fast in the warp8 views and Extreme in the warp10 views.
     */
    private void showHighScoresDialogNarrowMode() {

        SharedPreferences high_scores = getSharedPreferences("high_scoresNormal" + "Narrow Classic", Context.MODE_PRIVATE);
        long warp5_best_for_score = high_scores.getLong("highscore", 0);
        long warp5_best_for_distance = high_scores.getLong("highdistance", 0);
        // Drift values are stored as strings and shown with an "x" suffix; a missing value reads
        // "0x".
        String warp5_best_for_drift = high_scores.getString("highdrift", "0") + "x";
        long warp5_total_distance = high_scores.getLong("totalDistance", 0);
        int warp5_total_run = high_scores.getInt("totalRuns", 0);
        int warp5_total_drifts = high_scores.getInt("totalDrifts", 0);
        int warp5_best_for_most_drifts = high_scores.getInt("mostDrifts", 0);
        long warp5_average_score = high_scores.getLong("averagescore", 0);
        String warp5_average_drifts = high_scores.getString("averageDrift", "0") + "x";
        long warp5_average_distance = 0;
        // Average distance is worked out here by integer division and skipped when there are no
        // runs, which avoids dividing by zero. For example, 10,001 ly over 4 runs shows 2,500 ly.
        if (warp5_total_run > 0) {
            warp5_average_distance = warp5_total_distance/warp5_total_run;
        }

        SharedPreferences high_scoresWarp8 = getSharedPreferences("high_scoresFast" + "Narrow Classic", Context.MODE_PRIVATE);
        long warp5_best_for_score_warp8 = high_scoresWarp8.getLong("highscore", 0);
        long warp5_best_for_distance_warp8 = high_scoresWarp8.getLong("highdistance", 0);
        String warp5_best_for_drift_warp8 = high_scoresWarp8.getString("highdrift", "0") + "x";
        long warp5_total_distance_warp8 = high_scoresWarp8.getLong("totalDistance", 0);
        int warp5_total_run_warp8 = high_scoresWarp8.getInt("totalRuns", 0);
        int warp5_total_drifts_warp8 = high_scoresWarp8.getInt("totalDrifts", 0);
        int warp5_best_for_most_drifts_warp8 = high_scoresWarp8.getInt("mostDrifts", 0);
        long warp5_average_score_warp8 = high_scoresWarp8.getLong("averagescore", 0);
        String warp5_average_drifts_warp8 = high_scoresWarp8.getString("averageDrift", "0") + "x";
        long warp5_average_distance_warp8 = 0;
        if (warp5_total_run_warp8 > 0) {
            warp5_average_distance_warp8 = warp5_total_distance_warp8/warp5_total_run_warp8;
        }

        SharedPreferences high_scoresWarp10 = getSharedPreferences("high_scoresExtreme" + "Narrow Classic", Context.MODE_PRIVATE);
        long warp5_best_for_score_warp10 = high_scoresWarp10.getLong("highscore", 0);
        long warp5_best_for_distance_warp10 = high_scoresWarp10.getLong("highdistance", 0);
        String warp5_best_for_drift_warp10 = high_scoresWarp10.getString("highdrift", "0") + "x";
        long warp5_total_distance_warp10 = high_scoresWarp10.getLong("totalDistance", 0);
        int warp5_total_run_warp10 = high_scoresWarp10.getInt("totalRuns", 0);
        int warp5_total_drifts_warp10 = high_scoresWarp10.getInt("totalDrifts", 0);
        int warp5_best_for_most_drifts_warp10 = high_scoresWarp10.getInt("mostDrifts", 0);
        long warp5_average_score_warp10 = high_scoresWarp10.getLong("averagescore", 0);
        String warp5_average_drifts_warp10 = high_scoresWarp10.getString("averageDrift", "0") + "x";
        long warp5_average_distance_warp10 = 0;
        if (warp5_total_run_warp10 > 0) {
            warp5_average_distance_warp10 = warp5_total_distance_warp10/warp5_total_run_warp10;
        }

        // The dialog is built with no title bar, so the layout supplies its own heading.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //noinspection ConstantConditions
        // may throw a null pointer exception
        try {
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException e){
            //do nothing
        }

        dialog.setContentView(R.layout.scores_popup_all);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied and only the width is changed; the copy is
        // applied after show() at the end.
        lp.copyFrom(dialog.getWindow().getAttributes());
        // For example, a screen 1080 pixels wide gives a dialog 972 pixels wide.
        lp.width = (int)(dm.widthPixels * 0.90f); // 90% of the screen

        TextView title = dialog.findViewById(R.id.highscores_title);
        title.setText(getString(R.string.narrow_classic_stats));

        DecimalFormatSymbols myDecimalFormatSymbols = DecimalFormatSymbols
                .getInstance(Locale.US);
        DecimalFormat commaFormat = new DecimalFormat("#,###",
                myDecimalFormatSymbols);

        TextView warp5_best_for_score_input = dialog.findViewById(R.id.warp5_best_score_input);
        // All counts use the comma formatter, and distances also get a " ly" suffix.
        warp5_best_for_score_input.setText(commaFormat.format(warp5_best_for_score));
        TextView warp5_best_for_distance_input = dialog.findViewById(R.id.warp5_best_distance_input);
        warp5_best_for_distance_input.setText(commaFormat.format(warp5_best_for_distance) + " ly");
        TextView warp5_best_for_total_drifts_input = dialog.findViewById(R.id.warp5_best_total_drift_input);
        warp5_best_for_total_drifts_input.setText(commaFormat.format(warp5_best_for_most_drifts));
        TextView warp5_best_for_warp_drift_input = dialog.findViewById(R.id.warp5_best_drift_input);
        warp5_best_for_warp_drift_input.setText(warp5_best_for_drift);
        TextView warp5_average_score_input = dialog.findViewById(R.id.warp5_average_score_input);
        warp5_average_score_input.setText(commaFormat.format(warp5_average_score));
        TextView warp5_average_distance_input = dialog.findViewById(R.id.warp5_average_distance_input);
        warp5_average_distance_input.setText(commaFormat.format(warp5_average_distance) + " ly");
        TextView warp5_average_drifts_input = dialog.findViewById(R.id.warp5_average_drift_input);
        warp5_average_drifts_input.setText(warp5_average_drifts);
        TextView warp5_total_distance_input = dialog.findViewById(R.id.warp5_total_distance_input);
        warp5_total_distance_input.setText(commaFormat.format(warp5_total_distance) + " ly");
        TextView warp5_total_drifts_input = dialog.findViewById(R.id.warp5_total_drifts_input);
        warp5_total_drifts_input.setText(commaFormat.format(warp5_total_drifts));
        TextView warp5_total_runs_input = dialog.findViewById(R.id.warp5_total_runs_input);
        warp5_total_runs_input.setText(commaFormat.format(warp5_total_run));

        TextView warp8_best_for_score_input = dialog.findViewById(R.id.warp8_best_score_input);
        // Values from the Fast file fill the warp8 views.
        warp8_best_for_score_input.setText(commaFormat.format(warp5_best_for_score_warp8));
        TextView warp8_best_for_distance_input = dialog.findViewById(R.id.warp8_best_distance_input);
        warp8_best_for_distance_input.setText(commaFormat.format(warp5_best_for_distance_warp8) + " ly");
        TextView warp8_best_for_total_drifts_input = dialog.findViewById(R.id.warp8_best_total_drift_input);
        warp8_best_for_total_drifts_input.setText(commaFormat.format(warp5_best_for_most_drifts_warp8));
        TextView warp8_best_for_warp_drift_input = dialog.findViewById(R.id.warp8_best_drift_input);
        warp8_best_for_warp_drift_input.setText(warp5_best_for_drift_warp8);
        TextView warp8_average_score_input = dialog.findViewById(R.id.warp8_average_score_input);
        warp8_average_score_input.setText(commaFormat.format(warp5_average_score_warp8));
        TextView warp8_average_distance_input = dialog.findViewById(R.id.warp8_average_distance_input);
        warp8_average_distance_input.setText(commaFormat.format(warp5_average_distance_warp8) + " ly");
        TextView warp8_average_drifts_input = dialog.findViewById(R.id.warp8_average_drift_input);
        warp8_average_drifts_input.setText(warp5_average_drifts_warp8);
        TextView warp8_total_distance_input = dialog.findViewById(R.id.warp8_total_distance_input);
        warp8_total_distance_input.setText(commaFormat.format(warp5_total_distance_warp8) + " ly");
        TextView warp8_total_drifts_input = dialog.findViewById(R.id.warp8_total_drifts_input);
        warp8_total_drifts_input.setText(commaFormat.format(warp5_total_drifts_warp8));
        TextView warp8_total_runs_input = dialog.findViewById(R.id.warp8_total_runs_input);
        warp8_total_runs_input.setText(commaFormat.format(warp5_total_run_warp8));

        TextView warp10_best_for_score_input = dialog.findViewById(R.id.warp10_best_score_input);
        // Values from the Extreme file fill the warp10 views.
        warp10_best_for_score_input.setText(commaFormat.format(warp5_best_for_score_warp10));
        TextView warp10_best_for_distance_input = dialog.findViewById(R.id.warp10_best_distance_input);
        warp10_best_for_distance_input.setText(commaFormat.format(warp5_best_for_distance_warp10) + " ly");
        TextView warp10_best_for_total_drifts_input = dialog.findViewById(R.id.warp10_best_total_drift_input);
        warp10_best_for_total_drifts_input.setText(commaFormat.format(warp5_best_for_most_drifts_warp10));
        TextView warp10_best_for_warp_drift_input = dialog.findViewById(R.id.warp10_best_drift_input);
        warp10_best_for_warp_drift_input.setText(warp5_best_for_drift_warp10);
        TextView warp10_average_score_input = dialog.findViewById(R.id.warp10_average_score_input);
        warp10_average_score_input.setText(commaFormat.format(warp5_average_score_warp10));
        TextView warp10_average_distance_input = dialog.findViewById(R.id.warp10_average_distance_input);
        warp10_average_distance_input.setText(commaFormat.format(warp5_average_distance_warp10) + " ly");
        TextView warp10_average_drifts_input = dialog.findViewById(R.id.warp10_average_drift_input);
        warp10_average_drifts_input.setText(warp5_average_drifts_warp10);
        TextView warp10_total_distance_input = dialog.findViewById(R.id.warp10_total_distance_input);
        warp10_total_distance_input.setText(commaFormat.format(warp5_total_distance_warp10) + " ly");
        TextView warp10_total_drifts_input = dialog.findViewById(R.id.warp10_total_drifts_input);
        warp10_total_drifts_input.setText(commaFormat.format(warp5_total_drifts_warp10));
        TextView warp10_total_runs_input = dialog.findViewById(R.id.warp10_total_runs_input);
        warp10_total_runs_input.setText(commaFormat.format(warp5_total_run_warp10));

        Button back = dialog.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's back button is the only way to close it, because the dialog is made
                // non-cancelable below.
                dialog.dismiss();
            }
        });

        // the dialog can only be closed with its back button
        dialog.setCancelable(false);

        dialog.show();
        // The width set earlier is applied once the dialog is showing.
        dialog.getWindow().setAttributes(lp);
    }
}
