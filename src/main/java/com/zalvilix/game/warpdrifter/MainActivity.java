/*
 * Runs the game's main menu: a full-screen layout with two endlessly scrolling background strips,
 * a one-stream sound pool, and buttons that open the options screen and the mode menus. onCreate
 * wires the views once and gives the level-gated buttons placeholder listeners. onResume then
 * rebuilds everything that depends on the "options" preferences: music, player level, the rate,
 * intro and unlock popups, which modes are open, and the donor title. A silent Google sign-in on
 * each resume ends in onConnected or onDisconnected, which show or hide the leaderboard and
 * achievement buttons and the greeting. The loadingGameOrOptions flag, set by navigation clicks
 * and cleared in onPause, decides whether the looping music stops when the menu leaves the screen.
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
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Set true just before a click opens another screen of the game, so the next onPause keeps the
     * music playing; onPause resets it to false, so leaving the menu any other way stops the
     * music.
     */
    private boolean loadingGameOrOptions = false;
    /**
     * Static, so one value is shared by every instance of this activity; onCreate resets it to
     * false each time the menu is created.
     */
    static boolean isIgnoreLoadGamePress;
    /**
     * Created on demand by initializeDonationBillingClient and released in onDestroy; it stays
     * null if its construction throws.
     */
    private InAppDonationController inAppDonationController;

    // SOUND EFFECTS
    private SoundPool soundPool;
    /**
     * Holds the id returned by SoundPool.load for the time-warp effect; the single slot matches
     * the pool's single stream.
     */
    private int[] soundIds = new int[1];
    private int soundPoolStreamID = -11235813;

    /**
     * Groups thousands with US symbols whatever the device locale, so a level of 1234 shows as
     * "1,234".
     */
    private DecimalFormat formatter;

    // Google sign in setup
    private static final int RC_SIGN_IN = 9001;
    // Request codes for the Play Games UIs.
    private static final int RC_LEADERBOARD_UI = 9004;
    /**
     * These codes are passed to startActivityForResult when opening the Play Games screens;
     * onActivityResult acts only on RC_SIGN_IN, so results returned under these codes are ignored.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_GAMESETTINGS_UI = 9008;

    /**
     * Whether each background pair shows its normal orientation; every repeat of that pair's
     * animator toggles the flag and flips both images vertically.
     */
    private boolean imageflipperBottom = true;
    private boolean imageflipperTop = true;
    /**
     * Holds both background animators so onDestroy can cancel them.
     */
    private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();


    /**
     * Rebuilt by signInSilently on every resume.
     */
    private GoogleSignInClient mGoogleSignInClient;
    // The currently signed in account, used to check the account has changed outside of this activity when resuming.
    private GoogleSignInAccount signedInAccount = null;

    /**
     * Hidden until a silent sign-in succeeds; onDisconnected hides them again.
     */
    private ImageView gamesLeaderboardsButton;
    private ImageView gamesAchievementsButton;

    /**
     * Set in onConnected and reset to null in onDisconnected; the leaderboard button that uses it
     * is only visible and active after onConnected has set it.
     */
    private LeaderboardsClient mLeaderboardsClient;
    private PlayersClient mPlayersClient;
    private TextView googleSignedInTV;

    /**
     * Mode buttons whose colour and click action depend on the player level; onCreate gives them
     * grey text and no-op listeners, and onResume replaces both.
     */
    private Button narrow_mode_button;
    private Button narrow_modern_mode_button;
    private Button endless_mode_button;
    private Button endless_modern_mode_button;
    private SignInButton googleSignInButton;
    /**
     * Replaced in onAccountChanged whenever onConnected sees a different account object.
     */
    private SnapshotsClient mSnapshotsClient = null;
    /**
     * The "options" preferences file holds settings, total experience, donation flags and popup
     * counters; it is read again on every resume.
     */
    private SharedPreferences optionsSP;
    private String TAG = "GoogleSignIn";
    private Context context;

    /**
     * Builds the parts of the menu that do not depend on saved progress; the level-gated parts are
     * set up in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_menu);
        context = this;

        isIgnoreLoadGamePress = false;

        optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE);

        // A "donation" extra other than "0" carries the tier just bought, "1" to "4", and the
        // thank-you dialog is shown for this launch only.
        Bundle b = getIntent().getExtras();
        if(b != null){
            if(!b.getString("donation","0").equals("0")) {
                showThanksForDonatingDialog(b.getString("donation", "0"));
            }
        }

        DisplayMetrics metrics = new DisplayMetrics(); getWindowManager().getDefaultDisplay().getMetrics(metrics);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // With at most one stream, playing a new effect stops one that is still sounding instead
        // of mixing them.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build();
        // load is asynchronous; the returned id can only be played once loading has finished.
        soundIds[0] = soundPool.load(context, R.raw.timewarp_sound, 1);
        // The saved percentage, default 100, becomes a 0 to 1 volume for both channels: 75 gives
        // 0.75.
        soundPool.setVolume(soundPoolStreamID, optionsSP.getInt("soundfxpercent", 100)/100f, optionsSP.getInt("soundfxpercent", 100)/100f);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        formatter = new DecimalFormat("#,###",symbols);

        googleSignInButton = findViewById(R.id.google_signin_button);

        // Opens the interactive sign-in; the outcome arrives in onActivityResult.
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSignInIntent();
            }
        });
        gamesLeaderboardsButton = findViewById(R.id.games_leaderboard_button);
        // Hidden until onConnected confirms a Play Games account.
        gamesLeaderboardsButton.setVisibility(View.GONE);
        gamesAchievementsButton = findViewById(R.id.games_achievements_button);
        gamesAchievementsButton.setVisibility(View.GONE);
        googleSignedInTV = findViewById(R.id.google_signed_in_tv);
        // No-op until onConnected installs a listener that opens the player's profile.
        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });


        final ImageView bottomBGFirstImage = findViewById(R.id.bottomBackgroundOne);
        final ImageView bottomBGSecondImage = findViewById(R.id.bottomBackgroundTwo);

        final ImageView topBGFirstImage = findViewById(R.id.topBackgroundOne);
        final ImageView topBGSecondImage = findViewById(R.id.topBackgroundTwo);
        // Durations are in milliseconds: the bottom strip loops every 35 seconds and the top every
        // 25, so the two layers drift at different speeds.
        animateBottomBackgroundContinuously(bottomBGFirstImage, bottomBGSecondImage, 35000);
        animateTopBackgroundContinuously(topBGFirstImage, topBGSecondImage, 25000);
        Button optionsButton = findViewById(R.id.loadout_button);
        optionsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Flagged before leaving so onPause keeps the music running into the options
                // screen.
                loadingGameOrOptions = true;
                Intent i = new Intent().setClass(MainActivity.this, OptionsActivity.class);
                startActivity(i);
            }
        });
        // Classic and modern are always open; only the four modes below are gated by level.
        Button classicModeButton = findViewById(R.id.classic_mode_button);
        classicModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingGameOrOptions = true;
                Intent i = new Intent().setClass(MainActivity.this, ModeMenuClassic.class);
                i.putExtra("message", "Classic Mode");
                startActivity(i);
            }
        });
        Button modernModeButton = findViewById(R.id.modern_mode_button);
        modernModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingGameOrOptions = true;
                Intent i = new Intent().setClass(MainActivity.this, ModeMenuModern.class);
                i.putExtra("message", "Modern Mode");
                startActivity(i);
            }
        });
        narrow_mode_button = findViewById(R.id.narrow_classic_mode_button);
        // Grey placeholder until onResume checks the player level; clicks do nothing until then.
        narrow_mode_button.setTextColor(0xFF777777);
        narrow_mode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });
        narrow_modern_mode_button = findViewById(R.id.narrow_modern_mode_button);
        narrow_modern_mode_button.setTextColor(0xFF777777);
        narrow_modern_mode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });
        endless_mode_button = findViewById(R.id.endless_mode_button);
        endless_mode_button.setTextColor(0xFF777777);
        endless_mode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });
        endless_modern_mode_button = findViewById(R.id.endless_modern_mode_button);
        endless_modern_mode_button.setTextColor(0xFF777777);
        endless_modern_mode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });


    }

    /**
     * Re-reads every preference-driven part of the menu on each return, so values changed while
     * the menu was paused take effect at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the games buttons and greeting follow the current sign-in
        // state.
        signInSilently();
        optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Music starts only when its volume is above zero and no loop is already running, so
        // coming back from another screen does not restart a song mid-play.
        if(optionsSP.getInt("musicpercent", 100)>0 && !LoopMediaPlayer.isRunning()){
            try{

                Random random = new Random();
                random.setSeed(System.currentTimeMillis());
                int whichSong = 0;
                // nextInt(2) gives 0 or 1: 1 picks the first loop and 0 the second, each about
                // half the time.
                whichSong = random.nextInt(2);
                if (whichSong > 0){
                    LoopMediaPlayer.create(MainActivity.this, R.raw.warpdriftermusicloopone_sixmin, optionsSP.getInt("musicpercent", 100));
                } else {
                    LoopMediaPlayer.create(MainActivity.this, R.raw.warpdriftermusiclooptwoogg, optionsSP.getInt("musicpercent", 100));
                }
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        } else if (optionsSP.getInt("musicpercent", 100)==0){
            try {
                LoopMediaPlayer.stop();
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        }

        // Player level stuff!
        int playerLevel = (int) new CalculatePlayerExperienceLevel(optionsSP.getLong("totalEXP", 0)).calculatePlayerLevel()[0];
        Button pointsPlayerLevelTV = findViewById(R.id.playerlevel_TV);

        // The level is the first element returned for the saved total experience, cast to int and
        // shown with grouping, e.g. "Level 12".
        pointsPlayerLevelTV.setText("Level " + formatter.format(playerLevel));

        // The dialog gets the experience total read at click time and the screen width measured
        // during this resume.
        pointsPlayerLevelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShowPlayerLevelDialog(context,
                        optionsSP.getLong("totalEXP", 0),
                        metrics.widthPixels).show();
            }
        });


        // this is what determines the 'rate me' tri-dialogue box
        if (playerLevel > 5 && optionsSP.getBoolean("showRateDialog", true)){
            // The counter defaults to 6, so the first qualifying resume shows the dialog at once
            // and resets the counter to 0. After that, four resumes raise it to 1, 2, 3 and 4, and
            // the fifth finds 4 > 3 and shows it again. Choosing rate or no thanks clears
            // showRateDialog and ends this.
            if(optionsSP.getInt("rateDialogCounter", 6) > 3) {
                showRateMeDialog();
                optionsSP.edit().putInt("rateDialogCounter", 0).apply();
            } else {
                int rateDialogCounter = optionsSP.getInt("rateDialogCounter", 0);
                optionsSP.edit().putInt("rateDialogCounter", rateDialogCounter + 1).apply();
            }
        }


        // Shown once per install: the flag is written right after the dialog is built.
        if(!optionsSP.getBoolean("introDialogShown", false)){
            showIntroDialog();
            optionsSP.edit().putBoolean("introDialogShown", true).apply();
        }

        // The stored level defaults to 1, so with no record a player at level 4 gets the popup
        // built for levels 1 to 4, and a player at level 1 gets none.
        if(optionsSP.getInt("latestShownUnlockDialog", 1) < playerLevel){
            // The popup is built from the last level shown; then the new level is written with
            // commit, which is synchronous. Each rise in level therefore triggers the unlock popup
            // only once, even if the app is killed right afterwards.
            TellPlayerAboutNewUnlocks tellPlayerAboutNewUnlocks = new TellPlayerAboutNewUnlocks(context,
                    optionsSP.getInt("latestShownUnlockDialog", 1),
                    playerLevel,
                    metrics.widthPixels);
            tellPlayerAboutNewUnlocks.showPopUpDialogIfNewItem();
            optionsSP.edit().putInt("latestShownUnlockDialog", playerLevel).commit();

        }

        // unlocks stuff!
        final PlayModeUnlockCheck playModeUnlock0 = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWCLASSIC, PlayModeUnlockCheck.NORMAL, playerLevel);
        // Listeners and colours are rebuilt on every resume, so a level gained in a game takes
        // effect on return. An unlocked mode gets white text and opens its menu. A locked one stays
        // grey and shows its unlock level in a toast.
        if (playModeUnlock0.playModeUnlocked()){
            narrow_mode_button.setTextColor(Color.WHITE);
            narrow_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    loadingGameOrOptions = true;
                    Intent i = new Intent().setClass(MainActivity.this, ModeMenuNarrowClassic.class);
                    i.putExtra("message", "Narrow Classic Mode");
                    startActivity(i);
                }
            });
        } else {
            narrow_mode_button.setTextColor(0xFF777777);
            narrow_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Unlocks at Player Level " + playModeUnlock0.unlockLevel() , Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Same check for each remaining mode, all against the NORMAL setting and the current
        // level.
        final PlayModeUnlockCheck playModeUnlock1 = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWMODERN, PlayModeUnlockCheck.NORMAL, playerLevel);
        if (playModeUnlock1.playModeUnlocked()){
            narrow_modern_mode_button.setTextColor(Color.WHITE);
            narrow_modern_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    loadingGameOrOptions = true;
                    Intent i = new Intent().setClass(MainActivity.this, ModeMenuNarrowModern.class);
                    i.putExtra("message", "Narrow Modern Mode");
                    startActivity(i);
                }
            });
        } else {
            narrow_modern_mode_button.setTextColor(0xFF777777);
            narrow_modern_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Unlocks at Player Level " + playModeUnlock1.unlockLevel() , Toast.LENGTH_SHORT).show();
                }
            });
        }

        final PlayModeUnlockCheck playModeUnlock2 = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSCLASSIC, PlayModeUnlockCheck.NORMAL, playerLevel);
        if (playModeUnlock2.playModeUnlocked()){
            endless_mode_button.setTextColor(Color.WHITE);
            endless_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    loadingGameOrOptions = true;
                    Intent i = new Intent().setClass(MainActivity.this, ModeMenuEndlessClassic.class);
                    i.putExtra("message", "Endless Classic Mode");
                    startActivity(i);
                }
            });
        } else {
            endless_mode_button.setTextColor(0xFF777777);
            endless_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Unlocks at Player Level " + playModeUnlock2.unlockLevel() , Toast.LENGTH_SHORT).show();
                }
            });
        }
        final PlayModeUnlockCheck playModeUnlock3 = new PlayModeUnlockCheck(PlayModeUnlockCheck.ENDLESSMODERN, PlayModeUnlockCheck.NORMAL, playerLevel);
        if (playModeUnlock3.playModeUnlocked()){
            endless_modern_mode_button.setTextColor(Color.WHITE);
            endless_modern_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    loadingGameOrOptions = true;
                    Intent i = new Intent().setClass(MainActivity.this, ModeMenuEndlessModern.class);
                    i.putExtra("message", "Modern Endless Mode");
                    startActivity(i);
                }
            });
        } else {
            endless_modern_mode_button.setTextColor(0xFF777777);
            endless_modern_mode_button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Unlocks at Player Level " + playModeUnlock3.unlockLevel() , Toast.LENGTH_SHORT).show();
                }
            });
        }

        // DONATE BUTTON LOGIC
        initializeDonationBillingClient();
        // The billing controller is prepared above before the button is wired, so a click can
        // usually open the dialog at once.
        Button donationButton = findViewById(R.id.donation_button);
        String donorTitle = getDonorTitle();
        // Any title other than the plain donate label is a donor rank, which is also shown beside
        // the player level.
        if (!donorTitle.equals(getString(R.string.donate))){
            TextView playerDonorTitle = findViewById(R.id.playerdonortitle_TV);
            playerDonorTitle.setText(donorTitle);
        }
        // The button shows the donor rank once one is held, or the donate label otherwise.
        donationButton.setText(donorTitle);
        donationButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Repeated here so a controller whose creation failed during resume gets another
                // attempt; when one already exists the call does nothing.
                initializeDonationBillingClient();
                try {
                    inAppDonationController.showDonationDialog();
                } catch (Exception e) {
                    Log.w("Exception", e);
                }
            }
        });
    }

    /**
     * Checks the donation flags from tier 4 down to tier 1, each keyed by that tier's SKU string,
     * and returns the title of the first one set; with none set it returns the donate label. A
     * player holding tiers 2 and 4 gets the tier 4 title.
     */
    private String getDonorTitle() {
        if(optionsSP.getBoolean(getString(R.string.donation_level_4_sku_string), false)){
            return getString(R.string.admiral_donor);
        } else if(optionsSP.getBoolean(getString(R.string.donation_level_3_sku_string), false)){
            return getString(R.string.captain_donor);
        } else if (optionsSP.getBoolean(getString(R.string.donation_level_2_sku_string), false)){
            return getString(R.string.commander_donor);
        } else if (optionsSP.getBoolean(getString(R.string.donation_level_1_sku_string), false)){
            return getString(R.string.lieutenant_donor);
        } else {
            return getString(R.string.donate);
        }
    }

    /**
     * Stops the music when the menu leaves for anything but a screen it opened itself; in that
     * case it only clears the flag, so the next pause is judged afresh.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!loadingGameOrOptions) {
            try {

                LoopMediaPlayer.stop();
            } catch (Exception e) {
                Log.w("Exception", e);
            }
        } else {
            loadingGameOrOptions = false;
        }
    }

    /**
     * A billing failure is caught and logged, so the animators and sound pool below are still
     * released.
     */
    @Override
    protected void onDestroy() {
        try {
            if (inAppDonationController!= null) {
                inAppDonationController.endConnection();
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }
        // The background animators repeat forever and the sound pool holds native players, so
        // both end with the menu.
        for (ValueAnimator animator : backgroundAnimators) animator.cancel();
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Does not call super, so the menu is not finished; it stops the music and brings the home
     * screen to the front instead.
     */
    @Override
    public void onBackPressed() {
        try {

            LoopMediaPlayer.stop();
        } catch (Exception e) {
            Log.w("Exception", e);
        }
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory( Intent.CATEGORY_HOME );
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    /**
     * Uses the default games sign-in options; the result returns to onActivityResult under
     * RC_SIGN_IN.
     */
    private void startSignInIntent() {
        startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(),
                RC_SIGN_IN);
    }

    /**
     * Success only stores the account. The buttons and greeting are updated by the silent sign-in
     * in onResume, which runs after this callback when the sign-in screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                signedInAccount = result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                // Falls back to a generic error string when the service gives no message.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new android.app.AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }
    /**
     * Builds a fresh client with the default games options and tries to reuse an existing grant
     * without any UI. The callback is bound to this activity and sends success to onConnected and
     * failure to onDisconnected.
     */
    private void signInSilently() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, signInOptions);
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

    /** Updates the menu now that the google account has been signed in. */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        // Compares object references, not account ids, so any different account object replaces
        // the stored one and rebuilds the snapshots client.
        if (signedInAccount != googleSignInAccount) {

            signedInAccount = googleSignInAccount;

            // update the clients
            onAccountChanged(googleSignInAccount);
        }
        googleSignInButton.setVisibility(View.GONE);
        googleSignedInTV.setVisibility(View.VISIBLE);

        gamesLeaderboardsButton.setVisibility(View.VISIBLE);
        gamesLeaderboardsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showLeaderboard();
            }
        });
        gamesAchievementsButton.setVisibility(View.VISIBLE);
        gamesAchievementsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showAchievements();
            }
        });

        // Unlike the snapshots client, these are rebuilt on every connection, not only when the
        // account changes.
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);

        // Play Games popups, such as achievement notices, are anchored to this activity's content
        // view.
        Games.getGamesClient(this, googleSignInAccount).setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));

        // Set the greeting appropriately on main menu
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<com.google.android.gms.games.Player>() {
                    @Override
                    public void onComplete(Task<com.google.android.gms.games.Player> task) {
                        // On failure the greeting falls back to plain "Signed in" and a dialog
                        // reports the status.
                        String playerWelcomeMessage;
                        if (task.isSuccessful()) {
                            playerWelcomeMessage = " as\n" + task.getResult().getDisplayName();
                        } else {
                            Exception e = task.getException();
                            handleException(e, getString(R.string.players_exception));
                            playerWelcomeMessage = "";
                        }
                        googleSignedInTV.setText("Signed in" + playerWelcomeMessage);

                        // getResult throws on a failed task and the catch logs it, so the profile
                        // listener is only installed when the player was fetched.
                        try {
                            final com.google.android.gms.games.Player player = task.getResult();
                            googleSignedInTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showGameSettings(player);
                                }
                            });
                        } catch (Exception e) {
                            Log.w("Exception", e);
                        }
                    }
                });
    }

    /**
     * Update the snapshots client when the account changes.
     */
    private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
        mSnapshotsClient =
                Games.getSnapshotsClient(this, googleSignInAccount);

    }
    /**
     * Puts the menu back in its signed-out state: shows the sign-in button, hides the games
     * buttons, turns every account-dependent listener into a no-op, and drops the clients.
     */
    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");
        googleSignInButton.setVisibility(View.VISIBLE);
        googleSignedInTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                return;
            }
        });
        gamesLeaderboardsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                return;
            }
        });
        gamesLeaderboardsButton.setVisibility(View.GONE);
        gamesAchievementsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                return;
            }
        });
        gamesAchievementsButton.setVisibility(View.GONE);
        mLeaderboardsClient = null;
        mPlayersClient = null;
        googleSignedInTV.setText("Signed Out");
    }
    /**
     * The status stays 0 unless the exception is an ApiException; the format string receives the
     * details, the status and the exception itself, in that order.
     */
    private void handleException(Exception e, String details) {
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
     * Return whether the user is signed in to the Google Play games service.
     *
     * @return true if the user is signed in.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }
    /**
     * Requests the all-leaderboards intent asynchronously and starts it once it is delivered; no
     * failure listener is attached.
     */
    private void showLeaderboard() {
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * Builds an achievements client from the last signed-in account on each call instead of
     * keeping one.
     */
    private void showAchievements() {
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Opens the compare-profile screen for the player fetched in onConnected.
     */
    private void showGameSettings(com.google.android.gms.games.Player player) {
        Games.getPlayersClient(this, GoogleSignIn.getLastSignedInAccount(this)).getCompareProfileIntent(player)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_GAMESETTINGS_UI);
                    }
                });
    }

    /**
     * Two copies of the strip are stacked. As the value runs from 0 to 1, the first slides down by
     * its own height and the second follows one height above it, so their edges meet and the band
     * looks endless. With a height of 800 px at value 0.25, the first sits at 200 and the second
     * at -600. Both offsets use the first view's height, so the two images need equal heights for
     * the seam to close.
     */
    private void animateBottomBackgroundContinuously(final ImageView imageView1, final ImageView imageView2, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getHeight returns 0 before layout, so frames drawn before that leave both views
                // in place.
                Float value = (Float) animation.getAnimatedValue();
                imageView1.setTranslationY(value * imageView1.getHeight());
                imageView2.setTranslationY(value * imageView1.getHeight() - imageView1.getHeight());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // A repeat jumps the strip back to offset 0; mirroring both images at the same
                // moment changes what shows after the jump instead of repeating the same picture.
                if(imageflipperBottom){
                    imageView2.setScaleY(-1);
                    imageView1.setScaleY(-1);
                    imageflipperBottom = false;
                } else {
                    imageView2.setScaleY(1);
                    imageView1.setScaleY(1);
                    imageflipperBottom = true;
                }
            }
        });
        animator.start();
        backgroundAnimators.add(animator);
    }

    /**
     * Same scheme as the bottom strip but with its own flip flag, so the two layers mirror
     * independently.
     */
    private void animateTopBackgroundContinuously(final ImageView imageView1, final ImageView imageView2, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                imageView1.setTranslationY(value * imageView1.getHeight());
                imageView2.setTranslationY(value * imageView1.getHeight() - imageView1.getHeight());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if(imageflipperTop){
                    imageView2.setScaleY(-1);
                    imageView1.setScaleY(-1);
                    imageflipperTop = false;
                } else {
                    imageView2.setScaleY(1);
                    imageView1.setScaleY(1);
                    imageflipperTop = true;
                }
            }
        });
        animator.start();
        backgroundAnimators.add(animator);
    }


    /**
     * Non-cancellable multi-page dialog: the next button steps through six texts, intro_text to
     * intro_text_5, and a press on the last page closes it and starts the interactive sign-in.
     */
    private void showIntroDialog(){

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // If the window is null the exception is swallowed and the default background stays.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException npe){
        }
        dialog.setContentView(R.layout.warp_drifter_intro);

        // fix width
        DisplayMetrics metrics = new DisplayMetrics(); getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageView warp_master = dialog.findViewById(R.id.warp_master_IV);
        // The mascot takes 42% of the screen width, e.g. 453 px on a 1080 px display.
        warp_master.setLayoutParams(new LinearLayout.LayoutParams((int) (metrics.widthPixels*0.42f), LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView introTextView = dialog.findViewById(R.id.intro_tv);
        introTextView.setText(getString(R.string.intro_text));

        Button nextText = dialog.findViewById(R.id.next_text_button);
        nextText.setOnClickListener(new View.OnClickListener() {
            // The page counter lives in this listener, so each new dialog starts on the first
            // page.
            int dialogNumber = 0;
            @Override
            public void onClick(View view) {

                if(dialogNumber==0){
                    introTextView.setText(R.string.intro_text_2);
                    dialogNumber=dialogNumber+1;
                } else if (dialogNumber==1){
                    introTextView.setText(R.string.intro_text_2_5);
                    dialogNumber=dialogNumber+1;
                } else if (dialogNumber==2){
                    introTextView.setText(R.string.intro_text_3);
                    dialogNumber=dialogNumber+1;
                } else if (dialogNumber==3){
                    introTextView.setText(R.string.intro_text_4);
                    dialogNumber=dialogNumber+1;
                } else if (dialogNumber==4){
                    introTextView.setText(R.string.intro_text_5);
                    dialogNumber=dialogNumber+1;
                } else if (dialogNumber==5){
                    dialog.dismiss();
                    startSignInIntent();
                }
            }
        });
        // The width in dp decides the dialog size: up to 560 dp it fills 96% of the screen, wider
        // screens get 80%. A 1080 px screen at density 3 is 360 dp, so the dialog is 1036 px wide.
        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = metrics.widthPixels / density;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        if (dpWidth <= 560){
            params.width = (int) (metrics.widthPixels * 0.96d);
            dialog.getWindow().setAttributes(params);
        } else {
            params.width = (int) (metrics.widthPixels * 0.8d);
            dialog.getWindow().setAttributes(params);
        }
        dialog.show();
    }

    /**
     * Reuses the intro layout as a single page. The tier code "1" to "4" picks the thank-you text
     * and the button only closes the dialog; "0" returns before anything is built.
     */
    private void showThanksForDonatingDialog(String whichMsg){

        if(whichMsg.equals("0")){return;}
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException npe){
        }
        dialog.setContentView(R.layout.warp_drifter_intro);

        // fix width
        DisplayMetrics metrics = new DisplayMetrics(); getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ImageView warp_master = dialog.findViewById(R.id.warp_master_IV);
        warp_master.setLayoutParams(new LinearLayout.LayoutParams((int) (metrics.widthPixels*0.42f), LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView introTextView = dialog.findViewById(R.id.intro_tv);
        if (whichMsg.equals("4")){
            introTextView.setText(R.string.thanks_ad);
        } else if (whichMsg.equals("3")){
            introTextView.setText(R.string.thanks_cap);
        } else if (whichMsg.equals("2")){
            introTextView.setText(R.string.thanks_com);
        } else if (whichMsg.equals("1")){
            introTextView.setText(R.string.thanks_lieu);
        }

        Button backButton = dialog.findViewById(R.id.next_text_button);
        backButton.setText(R.string.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = metrics.widthPixels / density;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        if (dpWidth <= 560){
            params.width = (int) (metrics.widthPixels * 0.96d);
            dialog.getWindow().setAttributes(params);
        } else {
            params.width = (int) (metrics.widthPixels * 0.8d);
            dialog.getWindow().setAttributes(params);
        }
        dialog.show();
    }

    /**
     * Three choices: rate opens the store page and stops future prompts, maybe later only closes
     * so the counter in onResume can bring it back, and no thanks stops future prompts.
     */
    private void showRateMeDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException npe){
            Log.w("Exception", npe);
        }
        dialog.setContentView(R.layout.rate_me_dialog);
        DisplayMetrics metrics = new DisplayMetrics(); getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // Always 96% of the screen width, unlike the intro and thank-you dialogs, which narrow on
        // wide screens.
        params.width = (int) (metrics.widthPixels * 0.96f);
        dialog.getWindow().setAttributes(params);

        ImageView warp_master = dialog.findViewById(R.id.warp_master_IV);
        warp_master.setLayoutParams(new LinearLayout.LayoutParams((int) (metrics.widthPixels*0.42f), LinearLayout.LayoutParams.WRAP_CONTENT));


        Button rateButton = dialog.findViewById(R.id.rate_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_store_link)));
                context.startActivity(i);

                optionsSP.edit().putBoolean("showRateDialog", false).apply();
                dialog.dismiss();
            }
        });

        Button mayBeLaterButton = dialog.findViewById(R.id.maybelater_button);
        mayBeLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button noThanksButton = dialog.findViewById(R.id.no_thanks_button);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsSP.edit().putBoolean("showRateDialog", false).apply();
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Creates the billing controller at most once. If the constructor throws, the field stays null
     * and a later call tries again; if only initializeBillingClient throws, the controller is kept
     * as it is.
     */
    private void initializeDonationBillingClient() {

        try {
            if (inAppDonationController == null) {
                inAppDonationController = new InAppDonationController(this, this);
                inAppDonationController.initializeBillingClient();
            }
        } catch (Exception e) {
            Log.w("Exception", e);
        }

    }
}
