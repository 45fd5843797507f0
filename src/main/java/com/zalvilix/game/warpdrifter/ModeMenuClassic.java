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
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ModeMenuClassic extends AppCompatActivity {

    /**
     * Set just before this activity hands off to the main menu or a game (back button, back press,
     * mode buttons). It is read and cleared in onPause to decide whether the music survives that
     * pause.
     */
    private boolean returningToMainMenuOrLoadingGame=false;

    /** Tracks the currently signed in account, or null if the user is signed out. */
    private GoogleSignInAccount signedInAccount;
    private SignInButton googleSignInButton;
    private TextView googleSignedInTV;
    private String TAG="GoogleSignIn";
    private static final int RC_SIGN_IN = 9001; //required for onActivityResult call
    private static final int RC_GAMESETTINGS_UI = 9008; //required for startActivityForResult call
    /** Client used to sign in with Google. */
    private GoogleSignInClient mGoogleSignInClient;
    private PlayersClient mPlayersClient;

    private Context context;//holder for methods that show dialogs in onResume

    private SharedPreferences optionsSP;

    private Button normal_mode;
    private Button fast_mode;
    private Button extreme_mode;

    private boolean imageflipperBottom=true;
    private boolean imageflipperTop=true;
    private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mode_menu_classic);

        optionsSP = getSharedPreferences("options",android.content.Context.MODE_PRIVATE);

        ImageView bottomBackgroundOne=findViewById(R.id.bottomBackgroundOne);
        ImageView bottomBackgroundTwo=findViewById(R.id.bottomBackgroundTwo);
        // A different cycle length from the other pair makes the two layers scroll at different
        // speeds for the same view height.
        animateBottomBackgroundContinuously(bottomBackgroundOne,bottomBackgroundTwo,35000); //35000 = ~35 seconds for one animation cycle.

        ImageView topBackgroundOne=findViewById(R.id.topBackgroundOne);
        ImageView topBackgroundTwo=findViewById(R.id.topBackgroundTwo);
        animateTopBackgroundContinuously(topBackgroundOne,topBackgroundTwo,25000); //25000 = ~25 seconds for one animation cycle.

        MainActivity.isIgnoreLoadGamePress =false; //un-ignore button presses after returning to the main menu (pressing the back button during loading of the Game view)

        //-----------Game modes for Classic Mode---------------------------------------------
        normal_mode=findViewById(R.id.normal_mode);
        fast_mode=findViewById(R.id.fast_mode);
        fast_mode.setTextColor(0xff777777);
        // Placeholder only. onResume always replaces this listener and the grey colour once the
        // unlock state for the current level is known.
        fast_mode.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {}
        });
        extreme_mode=findViewById(R.id.extreme_mode);
        extreme_mode.setTextColor(0xff777777);
        extreme_mode.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {}
        });
        //-----------End game modes---------------------------------------------

        //-----------High Score dialog---------------------------------------------
        final Button high_scores = findViewById (R.id.high_scores);
        high_scores.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHighScoresDialogClassicMode();
                    }
                }
        );

        //Screen size to determine dialog window width
        final DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);

        //Instructions popup dialog button
        context = this; //declared here as a holder for where this is used in onResume()
        final Button instructions = findViewById (R.id.instructions);
        instructions.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dm2 was measured in onCreate, so the dialog width follows the screen
                        // width at creation time.
                        ShowInstructionsDialog instructionsDialog = new ShowInstructionsDialog(context, dm2.widthPixels );
                        instructionsDialog.show();
                    }
                }
        );

        //back button above the mode images
        final Button back = findViewById (R.id.back);
        back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before starting MainActivity so the coming onPause keeps the music
                        // playing.
                        returningToMainMenuOrLoadingGame=true;
                        Intent myIntent = new Intent().setClass(ModeMenuClassic.this, MainActivity.class);
                        startActivity(myIntent);
                    }
                }
        );

        //-----Prep for Google Sign-In-----------------------
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        googleSignInButton = findViewById(R.id.google_signin_button);
        googleSignInButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSignInIntent();
                    }
                });
        googleSignedInTV= findViewById (R.id.google_signed_in_tv);
        googleSignedInTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //no action until signed in
                    }
                });
        //-----End Prep Google Sign-In-----------------------

    }// end onCreate method

    /**
     * Everything that can change while another screen is in front is rebuilt here: sign-in state,
     * music, player level and mode unlocks.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //-----------Google Sign-In to retrieve player's name---------------------------------------------

        signInSilently();

        //-----------Music---------------------------------------------
        optionsSP = getSharedPreferences("options",android.content.Context.MODE_PRIVATE); //reload in case the options were changed
        // musicpercent reads 100 when unset. A positive value starts a loop only when none is
        // running, so music kept alive from the main menu or a game is not restarted. Exactly 0
        // stops playback, and any other value leaves playback as it is.
        if(optionsSP.getInt("musicpercent",100)>0 && !LoopMediaPlayer.isRunning()){
            // Failures are only logged, so a music problem does not stop the rest of onResume from
            // setting up the menu.
            try {
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());
                int randomMusic = random.nextInt(2); //0 or 1, picks one of the two music loops
                // nextInt(2) yields 0 or 1, so each loop is picked about half the time.
                if(randomMusic>0){
                    LoopMediaPlayer.create(ModeMenuClassic.this, R.raw.warpdriftermusicloopone_sixmin, optionsSP.getInt("musicpercent",100));
                } else {
                    LoopMediaPlayer.create(ModeMenuClassic.this, R.raw.warpdriftermusiclooptwoogg, optionsSP.getInt("musicpercent",100));
                }
            } catch (Exception ex1) {
                // exception
                Log.w("Exception", ex1);
            }
        } else if (optionsSP.getInt("musicpercent",100)==0){ //shutdown the media player
            try{
                LoopMediaPlayer.stop();
            } catch (Exception ex4) {
                // exception
                Log.w("Exception", ex4);
            }
        }
        //--------End Music code--------------------------------

        context = this; //declared here as a holder for where this is used in onResume()

        //-------------------------Determine Play Mode Row unlocks and Player level and pop-up for any unlocks-----------------------------------------------------
        //Screen size to determine dialog window width
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //Format with comma separator for large numbers
        final DecimalFormatSymbols custom = DecimalFormatSymbols.getInstance( Locale.US );
        // Locale.US fixes the grouping separator to a comma whatever the device locale. The
        // pattern has no fraction digits, so a level of 12345.0 shows as "12,345".
        DecimalFormat dec = new DecimalFormat( "#,###", custom);
        //Determine and display Player Level
        final Button playerLevelTV=findViewById(R.id.playerlevel_TV);
        // Only element 0 of the returned array is used as the level. The unlock code below casts
        // it to int, which truncates toward zero (6.9 becomes 6).
        final double playerLevel=(new CalculatePlayerExperienceLevel(optionsSP.getLong("totalEXP",0))).calculatePlayerLevel()[0];
        playerLevelTV.setText("Level "+dec.format(playerLevel));
        playerLevelTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowPlayerLevelDialog playerLevelDialog = new ShowPlayerLevelDialog(context, optionsSP.getLong("totalEXP",0) , dm.widthPixels );
                        playerLevelDialog.show();
                    }
                }
        );
        //For popup about Play mode unlocks
        final int unlockLevel=(int)playerLevel;
        // When the key is missing this reads 1, so the popup needs unlockLevel of at least 2 to
        // appear.
        final int latestShownUnlock=optionsSP.getInt("latestShownUnlockDialog",1); //if no value retrieved, then put 1
        boolean newPlayMode=latestShownUnlock<unlockLevel; //need strictly less than. If the latestShown is already equal to unlockLevel, then the unlock popup dialog has already been shown
        if (newPlayMode) {
            TellPlayerAboutNewUnlocks unlockDialog = new TellPlayerAboutNewUnlocks(this,latestShownUnlock, unlockLevel, dm.widthPixels); //context,last shown level (so we can tell which levels have a new play mode)
            unlockDialog.showPopUpDialogIfNewItem();
            // Recorded right after showing, so the popup appears once per level gained. For
            // example, with 3 stored and level 5, the popup is built with 3 and 5, and 5 is
            // stored. The next resume sees 5<5 and shows nothing.
            optionsSP.edit().putInt("latestShownUnlockDialog",unlockLevel).apply();
        }

        //Determine unlocks for each play mode
        final PlayModeUnlockCheck normalModeUnlock=new PlayModeUnlockCheck(PlayModeUnlockCheck.CLASSIC, PlayModeUnlockCheck.NORMAL, unlockLevel);
        // Unlocks are re-evaluated on every resume because a finished game can raise the level.
        // Both branches replace the listener, so the previous one never survives. The locked
        // branch reads the level for its toast from the same PlayModeUnlockCheck, so the message
        // and the check agree.
        if (normalModeUnlock.playModeUnlocked()){
            normal_mode.setTextColor(0xffffffff);
            normal_mode.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // MainActivity.isIgnoreLoadGamePress is a shared guard. The first tap sets it
                    // and starts Game, and further taps are ignored until onCreate or onPause
                    // clears it, so rapid taps launch only one Game. The Fast and Extreme buttons
                    // use the same pattern.
                    if(!MainActivity.isIgnoreLoadGamePress) {
                        MainActivity.isIgnoreLoadGamePress = true;
                        //---Normal game mode-----
                        returningToMainMenuOrLoadingGame=true;
                        Intent normalMode = new Intent().setClass(ModeMenuClassic.this, Game.class);
                        normalMode.putExtra("message", "Normal");
                        normalMode.putExtra("mode", "Classic");
                        ModeMenuClassic.this.startActivity(normalMode);
                    }
                }
            });
        } else {
            normal_mode.setTextColor(0xff777777);
            normal_mode.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    Toast.makeText(context, "Unlocks at Player Level "+normalModeUnlock.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        final PlayModeUnlockCheck fastModeUnlock=new PlayModeUnlockCheck(PlayModeUnlockCheck.CLASSIC, PlayModeUnlockCheck.FAST, unlockLevel);
        if (fastModeUnlock.playModeUnlocked()){
            fast_mode.setTextColor(0xffffffff);
            fast_mode.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    if(!MainActivity.isIgnoreLoadGamePress) {
                        MainActivity.isIgnoreLoadGamePress = true;
                        //---Fast game mode-----
                        returningToMainMenuOrLoadingGame=true;
                        Intent fastMode = new Intent().setClass(ModeMenuClassic.this, Game.class);
                        fastMode.putExtra("message", "Fast");
                        fastMode.putExtra("mode", "Classic");
                        ModeMenuClassic.this.startActivity(fastMode);
                    }
                }
            });
        } else {
            fast_mode.setTextColor(0xff777777);
            fast_mode.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    Toast.makeText(context, "Unlocks at Player Level "+fastModeUnlock.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        final PlayModeUnlockCheck extremeModeUnlock=new PlayModeUnlockCheck(PlayModeUnlockCheck.CLASSIC, PlayModeUnlockCheck.EXTREME, unlockLevel);
        if (extremeModeUnlock.playModeUnlocked()){
            extreme_mode.setTextColor(0xffffffff);
            extreme_mode.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    if(!MainActivity.isIgnoreLoadGamePress) {
                        MainActivity.isIgnoreLoadGamePress = true;
                        //---Extreme game mode-----
                        returningToMainMenuOrLoadingGame=true;
                        Intent extremeMode = new Intent().setClass(ModeMenuClassic.this, Game.class);
                        extremeMode.putExtra("message", "Extreme");
                        extremeMode.putExtra("mode", "Classic");
                        ModeMenuClassic.this.startActivity(extremeMode);
                    }
                }
            });
        } else {
            extreme_mode.setTextColor(0xff777777);
            extreme_mode.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    Toast.makeText(context, "Unlocks at Player Level "+extremeModeUnlock.unlockLevel(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }// end onResume method

    @Override
    public void onBackPressed() {
        // Same as the back button: the pause that follows keeps the music running.
        returningToMainMenuOrLoadingGame=true;
        super.onBackPressed();
    }

    /**
     * Music keeps playing across a move to the main menu or a game only because each of those
     * paths sets returningToMainMenuOrLoadingGame before leaving. Any other pause, such as
     * switching apps, stops the loop. The flag is cleared here, so one setting covers exactly one
     * pause.
     */
    @Override
    protected void onDestroy() {
        // The background animators repeat forever, so they end with the screen.
        for (ValueAnimator animator : backgroundAnimators) animator.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Code for Music, minimized version with media player
        if(!returningToMainMenuOrLoadingGame) { //keep the music playing only when moving to the main menu or a game
            try{
                LoopMediaPlayer.stop();
            } catch(Exception ex2){
                //exception
                Log.w("Exception", ex2);
            }
        } else {
            returningToMainMenuOrLoadingGame=false;//reset so that a later pause stops the music again
        }
        //--------End Music code--------------------------------
        MainActivity.isIgnoreLoadGamePress =false; //un-ignore button presses if returning to menu (pressing the back button during loading of the Game view) happens after pause.

    }

    /** Start the Google sign in activity; the result arrives in onActivityResult. */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Handles the result of the sign in activity started by startSignInIntent.
     *
     * @param requestCode the request code the activity was started with
     * @param resultCode the result code returned by the activity
     * @param intent the Intent created by the sign in UI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the sign-in request is handled; the result of the profile screen started with
        // RC_GAMESETTINGS_UI is ignored. A successful sign-in only stores the account here. The
        // labels are updated by the silent sign-in in onResume, which runs after this callback
        // when the activity returns to the front.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                signedInAccount = result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                // A failed result may carry no status text; the generic string keeps the dialog
                // from being empty.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    /**
     * Try signing in without displaying any user interface.
     */
    private void signInSilently() {
        // Runs on every resume. The listener is tied to this activity, so it is dropped if the
        // activity stops before the task completes. Success updates the views through onConnected
        // and failure through onDisconnected.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                        }
                        else {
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

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        googleSignInButton.setVisibility(View.GONE);
        googleSignedInTV.setVisibility(View.VISIBLE);

        signedInAccount = googleSignInAccount;

        // Bound to the account just signed in and replaced on each successful silent sign-in;
        // onDisconnected sets it back to null.
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);

        //Show Play Games pop-ups over this activity's content view
        GamesClient mGamesClient = Games.getGamesClient(this, googleSignInAccount);
        mGamesClient.setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));

        //Display player name if Google Play Games Sign-In is successful
        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<com.google.android.gms.games.Player>() {
                    @Override
                    public void onComplete(Task<com.google.android.gms.games.Player> task) {
                        // Stays empty on failure, so the label falls back to plain "Signed in"
                        // while the error dialog shows the details.
                        String displayName = "";
                        if (task.isSuccessful()) {
                            displayName = " as\n" + task.getResult().getDisplayName();
                        } else {
                            Exception e = task.getException();
                            handleException(e, getString(R.string.players_exception));
                        }
                        googleSignedInTV.setText("Signed in" + displayName);

                        // The label opens the profile screen only when the player was loaded;
                        // otherwise its existing listener stays in place.
                        if (task.isSuccessful()) {
                            //get the player object for showing game settings when google signed in tv tapped
                            final com.google.android.gms.games.Player player=task.getResult();

                            //Code when click on Google Signed In TV to show Game Settings
                            googleSignedInTV.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showGameSettings(player);
                                        }
                                    });
                        }

                    }
                });
    }

    private void onDisconnected() {
        Log.d(TAG, "onDisconnected()");

        googleSignInButton.setVisibility(View.VISIBLE);
        googleSignedInTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Google signed in tv text when there is a sign-in error has no current functionality when clicked
                    }
                });

        mPlayersClient = null;
        googleSignedInTV.setText("Signed Out");
    }

    /**
     * Handle a given exception.
     * @param e the exception
     * @param details a String giving more details about the error
     */
    private void handleException(Exception e, String details) {
        // Stays 0 when the exception is not an ApiException, including when it is null, since
        // instanceof is false for null.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // The format string receives the details text, the status code and the exception, in that
        // order.
        String message = getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    private void showGameSettings(com.google.android.gms.games.Player player){
        // Uses the last signed-in account rather than mPlayersClient. The screen's result returns
        // to onActivityResult under RC_GAMESETTINGS_UI.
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
     * Scrolls two stacked views downward forever at constant speed, one view height per duration
     * in milliseconds. view_bottom_two is kept exactly one height above view_bottom_one. So the
     * pair always covers the area, and at each restart view_bottom_one takes the place
     * view_bottom_two just left.
     */
    private void animateBottomBackgroundContinuously(final ImageView view_bottom_one, final ImageView view_bottom_two, long duration) {

        final ValueAnimator translationAnimator = ValueAnimator.ofFloat(0f,1f);
        translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.setDuration(duration);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                // Height is read on every frame, so it follows layout changes. Before the first
                // layout it is 0 and both views stay at their start.
                int viewHeight = view_bottom_one.getHeight();
                float scaledHeight = viewHeight*progress;
                view_bottom_one.setTranslationY(scaledHeight);
                // With a height of 800 px and progress 0.25, view one sits 200 px down and view
                // two at -600 px, directly above it.
                view_bottom_two.setTranslationY(scaledHeight - viewHeight);
            }
        });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);

                //flip the images for each loop through the animation to provide smoother transitions for relatively flat images
                if(imageflipperBottom){
                    // Each repeat toggles both views together between mirrored and normal, so the
                    // pair always matches. imageflipperBottom belongs to this animator only,
                    // because the top pair repeats on a different cycle.
                    view_bottom_two.setScaleY(-1f);
                    view_bottom_one.setScaleY(-1f);
                    imageflipperBottom=false;
                } else {
                    view_bottom_two.setScaleY(1f);
                    view_bottom_one.setScaleY(1f);
                    imageflipperBottom=true;
                }

            }
        });
        translationAnimator.start();
        backgroundAnimators.add(translationAnimator);
    }

    /**
     * Same scheme as animateBottomBackgroundContinuously, with its own flip flag imageflipperTop.
     */
    private void animateTopBackgroundContinuously(final ImageView view_top_one, final ImageView view_top_two, long duration) {

        final ValueAnimator translationAnimator = ValueAnimator.ofFloat(0f,1f);
        translationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.setDuration(duration);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float progress = (Float) valueAnimator.getAnimatedValue();
                int viewHeight = view_top_one.getHeight();
                float scaledHeight = viewHeight*progress;
                view_top_one.setTranslationY(scaledHeight);
                view_top_two.setTranslationY(scaledHeight - viewHeight);
            }
        });
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);

                //flip the images for each loop through the animation to provide smoother transitions for relatively flat images
                if(imageflipperTop){
                    view_top_two.setScaleY(-1f);
                    view_top_one.setScaleY(-1f);
                    imageflipperTop=false;
                } else {
                    view_top_two.setScaleY(1f);
                    view_top_one.setScaleY(1f);
                    imageflipperTop=true;
                }

            }
        });
        translationAnimator.start();
        backgroundAnimators.add(translationAnimator);
    }

    /**
     * Reads three preference files, one per mode, with identical keys. It fills the Normal, Fast
     * and Extreme rows, which are the warp5, warp8 and warp10 views. Missing keys read as 0, and
     * drift values are stored as strings and shown with an "x" suffix.
     */
    private void showHighScoresDialogClassicMode() {

        //---get the Normal mode value from the shared preference---
        SharedPreferences prefsNormal = getSharedPreferences("high_scoresNormalClassic", Context.MODE_PRIVATE);
        long high_scoreNormal = prefsNormal.getLong("highscore",0);//0 is the Default score
        long high_distanceNormal = prefsNormal.getLong("highdistance",0);//0 is the Default score
        String high_driftNormal = prefsNormal.getString("highdrift","0")+"x";//0 is the Default drift
        long total_distanceNormal = prefsNormal.getLong("totalDistance",0);//0 is the Default score
        final int total_runsNormal= prefsNormal.getInt("totalRuns",0);//0 is the Default value
        int total_driftsNormal= prefsNormal.getInt("totalDrifts",0); //0 is the Default value
        int most_drifts_in_one_run= prefsNormal.getInt("mostDrifts",0); //0 is the Default value
        long average_scoreNormal = prefsNormal.getLong("averagescore",0); //0 is Default score value if there's no value in the shared prefs
        String average_driftNormal = prefsNormal.getString("averageDrift","0")+"x";//0 is Default
        long average_distanceNormal = 0; //set value later after calculating

        //calculate the average distance for the Normal mode
        if (total_runsNormal>0) {
            // Integer division truncates: 1000 ly over 3 runs shows 333. With no runs the average
            // stays 0 instead of dividing by zero; Fast and Extreme below follow the same rule.
            average_distanceNormal = total_distanceNormal / total_runsNormal;
        }

        //---get the Fast mode value from the shared preference---
        SharedPreferences prefsFast = getSharedPreferences("high_scoresFastClassic", Context.MODE_PRIVATE);
        long high_scoreFast = prefsFast.getLong("highscore",0);//0 is the Default score
        long high_distanceFast = prefsFast.getLong("highdistance",0);//0 is the Default score
        String high_driftFast = prefsFast.getString("highdrift","0")+"x";//0 is the Default drift
        long total_distanceFast = prefsFast.getLong("totalDistance",0);//0 is the Default score
        final int total_runsFast= prefsFast.getInt("totalRuns",0);//0 is the Default value
        int total_driftsFast= prefsFast.getInt("totalDrifts",0); //0 is the Default value
        int most_drifts_in_one_runFast= prefsFast.getInt("mostDrifts",0); //0 is the Default value
        long average_scoreFast = prefsFast.getLong("averagescore",0); //0 is Default score value if there's no value in the shared prefs
        String average_driftFast = prefsFast.getString("averageDrift","0")+"x";//0 is Default
        long average_distanceFast = 0; //set value later after calculating

        //calculate the average distance for Fast mode
        if (total_runsFast>0) {
            average_distanceFast = total_distanceFast / total_runsFast;
        }

        //---get the Extreme mode value from the shared preference---
        SharedPreferences prefsExtreme = getSharedPreferences("high_scoresExtremeClassic", Context.MODE_PRIVATE);
        long high_scoreExtreme = prefsExtreme.getLong("highscore",0);//0 is the Default score
        long high_distanceExtreme = prefsExtreme.getLong("highdistance",0);//0 is the Default score
        String high_driftExtreme = prefsExtreme.getString("highdrift","0")+"x";//0 is the Default drift
        long total_distanceExtreme = prefsExtreme.getLong("totalDistance",0);//0 is the Default score
        final int total_runsExtreme= prefsExtreme.getInt("totalRuns",0);//0 is the Default value
        int total_driftsExtreme= prefsExtreme.getInt("totalDrifts",0); //0 is the Default value
        int most_drifts_in_one_runExtreme= prefsExtreme.getInt("mostDrifts",0); //0 is the Default value
        long average_scoreExtreme = prefsExtreme.getLong("averagescore",0); //0 is Default score value if there's no value in the shared prefs
        String average_driftExtreme = prefsExtreme.getString("averageDrift","0")+"x";//0 is Default
        long average_distanceExtreme = 0; //set value later after calculating

        //calculate the average distance for Extreme mode
        if (total_runsExtreme>0) {
            average_distanceExtreme = total_distanceExtreme / total_runsExtreme;
        }

        //----------------Prep for showing pop up window---------------------
        final Dialog dialog= new Dialog(ModeMenuClassic.this);
        // The title feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //required for custom dialog layout:
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException npe) {
            //the dialog may not have a window yet
        }
        dialog.setContentView(R.layout.scores_popup_all); //uses LinearLayout parent
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's own attributes so that only the width changes.
        lp.copyFrom(dialog.getWindow().getAttributes());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = (int) (dm.widthPixels*0.90f);    // dialog window width is 90% of screen width
        //Header
        final TextView scores_popup_title=dialog.findViewById(R.id.highscores_title);
        scores_popup_title.setText(getString(R.string.classic_mode_sats));
        //Format with comma separator for large numbers
        final DecimalFormatSymbols custom = DecimalFormatSymbols.getInstance( Locale.US );
        DecimalFormat dec = new DecimalFormat( "#,###", custom);
        //Normal mode
        ((TextView)dialog.findViewById(R.id.warp5_best_score_input)).setText(String.valueOf(dec.format(high_scoreNormal)));
        ((TextView)dialog.findViewById(R.id.warp5_best_distance_input)).setText(String.valueOf(dec.format(high_distanceNormal))+" ly");
        ((TextView)dialog.findViewById(R.id.warp5_best_total_drift_input)).setText(String.valueOf(dec.format(most_drifts_in_one_run)));
        ((TextView)dialog.findViewById(R.id.warp5_best_drift_input)).setText(high_driftNormal);
        ((TextView)dialog.findViewById(R.id.warp5_average_score_input)).setText(String.valueOf(dec.format(average_scoreNormal)));
        ((TextView)dialog.findViewById(R.id.warp5_average_distance_input)).setText(String.valueOf(dec.format(average_distanceNormal))+" ly");
        ((TextView)dialog.findViewById(R.id.warp5_average_drift_input)).setText(average_driftNormal);
        ((TextView)dialog.findViewById(R.id.warp5_total_distance_input)).setText(String.valueOf(dec.format(total_distanceNormal))+" ly");
        ((TextView)dialog.findViewById(R.id.warp5_total_drifts_input)).setText(String.valueOf(dec.format(total_driftsNormal)));
        ((TextView)dialog.findViewById(R.id.warp5_total_runs_input)).setText(String.valueOf(dec.format(total_runsNormal)));
        //Fast mode
        ((TextView)dialog.findViewById(R.id.warp8_best_score_input)).setText(String.valueOf(dec.format(high_scoreFast)));
        ((TextView)dialog.findViewById(R.id.warp8_best_distance_input)).setText(String.valueOf(dec.format(high_distanceFast))+" ly");
        ((TextView)dialog.findViewById(R.id.warp8_best_total_drift_input)).setText(String.valueOf(dec.format(most_drifts_in_one_runFast)));
        ((TextView)dialog.findViewById(R.id.warp8_best_drift_input)).setText(high_driftFast);
        ((TextView)dialog.findViewById(R.id.warp8_average_score_input)).setText(String.valueOf(dec.format(average_scoreFast)));
        ((TextView)dialog.findViewById(R.id.warp8_average_distance_input)).setText(String.valueOf(dec.format(average_distanceFast))+" ly");
        ((TextView)dialog.findViewById(R.id.warp8_average_drift_input)).setText(average_driftFast);
        ((TextView)dialog.findViewById(R.id.warp8_total_distance_input)).setText(String.valueOf(dec.format(total_distanceFast))+" ly");
        ((TextView)dialog.findViewById(R.id.warp8_total_drifts_input)).setText(String.valueOf(dec.format(total_driftsFast)));
        ((TextView)dialog.findViewById(R.id.warp8_total_runs_input)).setText(String.valueOf(dec.format(total_runsFast)));
        //Extreme mode
        ((TextView)dialog.findViewById(R.id.warp10_best_score_input)).setText(String.valueOf(dec.format(high_scoreExtreme)));
        ((TextView)dialog.findViewById(R.id.warp10_best_distance_input)).setText(String.valueOf(dec.format(high_distanceExtreme))+" ly");
        ((TextView)dialog.findViewById(R.id.warp10_best_total_drift_input)).setText(String.valueOf(dec.format(most_drifts_in_one_runExtreme)));
        ((TextView)dialog.findViewById(R.id.warp10_best_drift_input)).setText(high_driftExtreme);
        ((TextView)dialog.findViewById(R.id.warp10_average_score_input)).setText(String.valueOf(dec.format(average_scoreExtreme)));
        ((TextView)dialog.findViewById(R.id.warp10_average_distance_input)).setText(String.valueOf(dec.format(average_distanceExtreme))+" ly");
        ((TextView)dialog.findViewById(R.id.warp10_average_drift_input)).setText(average_driftExtreme);
        ((TextView)dialog.findViewById(R.id.warp10_total_distance_input)).setText(String.valueOf(dec.format(total_distanceExtreme))+" ly");
        ((TextView)dialog.findViewById(R.id.warp10_total_drifts_input)).setText(String.valueOf(dec.format(total_driftsExtreme)));
        ((TextView)dialog.findViewById(R.id.warp10_total_runs_input)).setText(String.valueOf(dec.format(total_runsExtreme)));
        //Button
        final Button back=dialog.findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false); //user must press back button to exit the dialog.
        dialog.show();
        // Applied after show(), once the dialog's window is displayed. For example, a 1080 px wide
        // screen gives a 972 px dialog.
        dialog.getWindow().setAttributes(lp);
    }//end showHighScores()

}// ends ModeMenu activity
