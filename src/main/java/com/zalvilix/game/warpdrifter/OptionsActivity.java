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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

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
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * This activity allows the player to control sound and music volume,
 * pick a ship, background and side wall color, sign in to
 * Google Play Games, and share and rate the app.
 *
 */
public class OptionsActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private LeaderboardsClient mLeaderboardsClient;
    private PlayersClient mPlayersClient;
    private static int width;
    private static int height;
    /**
     * When true, onPause keeps the music running. onPause resets it to false after use.
     */
    private boolean returningToMainMenu = false;
    private int wallColorVPPosition = 0;
    private int shipVPPosition = 0;
    private int backgroundVPPosition = 0;
    private SignInButton googleSignInButton;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView googleSignedInTV;
    /**
     * This is the request code matched in onActivityResult for the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private String TAG = "GoogleSignIn";
    private static final int RC_GAMESETTINGS_UI = 9008;
    private static final int RC_UNUSED = 5001;
    private GoogleSignInAccount signedInAccount;
    private Context context;
    private SharedPreferences options;
    private SoundPool sp;
    /**
     * soundIds[0] holds the thrust sound and soundIds[1] the save chime.
     */
    private int[] soundIds = new int[2];
    private int soundPoolStreamID = -11235813;
    /**
     * The handling value is kept within 1..maxShipHandlingAttribute for the ship on the current
     * page.
     */
    private int shipHandlingAttribute = 1;
    private int maxShipHandlingAttribute = 1;
    /**
     * These are shared by all wall-color dialog listeners. color holds a packed ARGB int, and the
     * others hold single 0..255 channels.
     */
    private int color = 1;
    private int alpha = 1;
    private int red = 1;
    private int green = 1;
    private int blue = 1;
    private DecimalFormat formatter;
    private Button rateButton;
    private Button shareButton;
    private Button chooseShipButton;
    private Button chooseBackgroundButton;
    private Button chooseSideWallColorButton;
    private Button privPolicyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //turn off title and go to full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setContentView comes after requestWindowFeature, which throws if content has already
        // been set. The same order is used in each dialog below.
        setContentView(R.layout.options);
        context = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These are static, so every instance shares the last screen size measured here. The
        // dialog sizing below reads them.
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        //make sure we get US number format
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(Locale.US);
        // Locale.US fixes the grouping separator to a comma whatever the device locale, for
        // example 12345 → "12,345".
        formatter = new DecimalFormat("#,###", sym);

        //get Settings
        options = getSharedPreferences("options", Context.MODE_PRIVATE);

        //scroll bottom background image
        ImageView bottomBackgroundOne = findViewById(R.id.bottomBackgroundOneOpts);
        ImageView bottomBackgroundTwo = findViewById(R.id.bottomBackgroundTwoOpts);
        // The durations are in milliseconds. The bottom layer takes 35 s per pass and the top 25
        // s, so the two layers drift at different speeds.
        animateBottomBackgroundContinuously(bottomBackgroundOne, bottomBackgroundTwo, 35000); //slower

        //scroll top background image
        ImageView topBackgroundOne = findViewById(R.id.topBackgroundOneOpts);
        ImageView topBackgroundTwo = findViewById(R.id.topBackgroundTwoOpts);
        animateTopBackgroundContinuously(topBackgroundOne, topBackgroundTwo, 25000);

        /*
         Start Google Button member initialization
         */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        googleSignInButton = findViewById(R.id.google_signin_button);
        /*
         Start google signin button member
         */
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignInIntent();

            }
        });

        googleSignedInTV = findViewById(R.id.google_signed_in_tv);
        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //**google signinbutton

        rateButton = findViewById(R.id.rate_options_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // load the play store web page
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_store_link))));
                // Opening the store page sets showRateDialog to false in the shared options.
                SharedPreferences options = getSharedPreferences("options", Context.MODE_PRIVATE);
                options.edit().putBoolean("showRateDialog", false).apply();
            }
        });

        shareButton = findViewById(R.id.share_options_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // share the game link
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.play_store_link));
                sendIntent.setType("text/plain");

                // A null title still shows the system chooser every time.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });

        //**privacy policy
        privPolicyButton = findViewById(R.id.priv_policy);
        privPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicyDialog();
            }
        });
        //**privacy policy

        //**pick drifter Start
        chooseShipButton = findViewById(R.id.choose_drifter);
        chooseShipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View argView) {
                final Dialog dialog = new Dialog(context);
                // The title is removed and the background made transparent so that only the
                // layout's own frame shows.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.ship_picker_dialog);

                //get ship player picked
                shipVPPosition = options.getInt("shipVPPosition", 0);
                // This loadout is built from the saved position and captured by the first save
                // listener. Once the player changes page, onPageSelected installs listeners that
                // capture their own loadout instead.
                final ShipLoadout shipLoadout = new ShipLoadout(shipVPPosition);

                final TextView shipNameTextView = dialog.findViewById(R.id.locationTextView);
                shipNameTextView.setText(new ShipLoadout(options.getInt("shipVPPosition", 0)).getName());

                //get handling ability of this ship
                maxShipHandlingAttribute = new ShipLoadout(options.getInt("shipVPPosition", 0)).getHandlingAttribute();
                // Handling is stored per ship SKU. With no saved value it defaults to the ship's
                // maximum.
                shipHandlingAttribute = options.getInt("shipHandling" + shipLoadout.getPlayStoreSKU(), maxShipHandlingAttribute);

                final SeekBar handlingSeekbar = dialog.findViewById(R.id.handling_seekbar);
                handlingSeekbar.setMax(7);
                handlingSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 1;
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean hasBeenUserTouched) {
                        progress = i;
                    }
                    //only save progress when user stops touching seek bar
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // This keeps the saved handling within 1..maxShipHandlingAttribute even
                        // though the bar goes up to 7. For example, with a maximum of 4, releasing
                        // at 6 snaps back to 4, and releasing at 0 snaps to 1. The field progress
                        // only changes in onProgressChanged, so a release without movement reuses
                        // the last value.
                        if(progress > maxShipHandlingAttribute) {
                            handlingSeekbar.setProgress(maxShipHandlingAttribute);
                            shipHandlingAttribute = maxShipHandlingAttribute;
                        } else if (progress == 0) {
                            handlingSeekbar.setProgress(1);
                            shipHandlingAttribute = 1;
                        } else {
                            shipHandlingAttribute = progress;
                        }
                    }
                });
                //show the correct value. don't let user over-ride locked maximum. don't allow below 1.
                if(shipHandlingAttribute > maxShipHandlingAttribute) {
                    handlingSeekbar.setProgress(maxShipHandlingAttribute);
                } else if (shipHandlingAttribute < 1) {
                    handlingSeekbar.setProgress(1);
                    options.edit().putInt("shipHandling" + shipLoadout.getPlayStoreSKU(), 1).apply();
                } else {
                    handlingSeekbar.setProgress(shipHandlingAttribute);
                }

                final SeekBar driftRateSeekbar = dialog.findViewById(R.id.drift_bar_seekbar);
                driftRateSeekbar.setMax(7);
                // The drift bar only displays the ship's fill rate on the same 0..7 scale.
                driftRateSeekbar.setProgress(new ShipLoadout(options.getInt("shipVPPosition", 0)).getDriftBarFillRate());
                //prevent user from changing drift seekbar position by setting OnTouchListener to true
                driftRateSeekbar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                final Button saveButton = dialog.findViewById(R.id.buttonSave);

                long experience = options.getLong("totalEXP", 0);
                CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                // Index 0 of calculatePlayerLevel() is used as the player level. Position 0 is
                // always saveable, whatever its unlock level.
                boolean playerLevelUnlockedShip = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= shipLoadout.getUnlockAtPlayerLevel()) ? true : false;
                //first time this dialog is shown set save button to save user ship
                //pick, then if user scrolls to a ship that doesn't unlock yet change save
                //button functionality to let user know they have to play longer to unlock
                if(playerLevelUnlockedShip || shipVPPosition == 0) {
                    //player level has unlocked ship, so normal button functionality
                    saveButton.setText(R.string.save_ship);
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //save ship user picked
                            options.edit().putInt("shipVPPosition", shipVPPosition).apply();
                            //save the ship's handling attribute
                            options.edit().putInt("shipHandling" + shipLoadout.getPlayStoreSKU(), shipHandlingAttribute).apply();
                            //play sound to indicate ship picked and saved
                            float streamVolume = options.getInt("soundfxpercent", 70) / 100.0f;
                            sp.play(soundIds[1], streamVolume, streamVolume, 1, 0, 1.0f);
                            dialog.dismiss();
                            //picking certain ships unlocks an achievement
                            try {
                                if(new ShipLoadout(shipVPPosition).getPlayStoreSKU().equals("ship17sku")) {
                                    // getLastSignedInAccount is null when no one is signed in. Any
                                    // exception from this call ends in the catch below.
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlock(context.getString(R.string.my_achievement_id_35));
                                } else if(new ShipLoadout(shipVPPosition).getPlayStoreSKU().equals("ship18sku")) {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlock(context.getString(R.string.my_achievement_id_36));
                                } else if(new ShipLoadout(shipVPPosition).getPlayStoreSKU().equals("ship19sku")) {
                                    Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlock(context.getString(R.string.my_achievement_id_37));
                                }
                            } catch (Exception e) {
                                Log.w("Exception", e);
                            }
                        }
                    });
                } else {
                    //player level has no unlocked this ship, so set save button text accordingly
                    //save button functionality notifies user this is a locked ship and what
                    //level they have to achieve to unlock it
                    saveButton.setText(getString(R.string.lvl_short) + " " + Integer.toString(shipLoadout.getUnlockAtPlayerLevel()));
                    // A locked pick never writes preferences. The level is checked again on each
                    // click, so the toast only shows while the player is still below the unlock
                    // level.
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //check if user has surpased needed level to unlock this ship
                            //give them warning if they have not
                            long experience = options.getLong("totalEXP", 0);
                            CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                            boolean playerLevelUnlockedShip = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= shipLoadout.getUnlockAtPlayerLevel()) ? true : false;
                            if(!playerLevelUnlockedShip) {
                                Toast.makeText(context, getString(R.string.unlocks_at_level) + " " + Integer.toString(shipLoadout.getUnlockAtPlayerLevel()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                ViewPager shipViewPager = dialog.findViewById(R.id.location_view_pager);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (height*0.36));
                shipViewPager.setLayoutParams(params);
                shipViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        shipVPPosition = position;
                        final ShipLoadout shipLoadout = new ShipLoadout(shipVPPosition);
                        //get ship handling attribute
                        maxShipHandlingAttribute = shipLoadout.getHandlingAttribute();
                        shipHandlingAttribute = options.getInt("shipHandling" + shipLoadout.getPlayStoreSKU(), maxShipHandlingAttribute);
                        //show the correct value. don't let user over-ride locked maximum. don't allow below 1.
                        if(shipHandlingAttribute > maxShipHandlingAttribute) {
                            handlingSeekbar.setProgress(maxShipHandlingAttribute);
                        } else if (shipHandlingAttribute < 1) {
                            handlingSeekbar.setProgress(1);
                            options.edit().putInt("shipHandling" + shipLoadout.getPlayStoreSKU(), 1).apply();
                        } else {
                            handlingSeekbar.setProgress(shipHandlingAttribute);
                        }
                        driftRateSeekbar.setProgress(shipLoadout.getDriftBarFillRate());

                        shipNameTextView.setText(shipLoadout.getName());

                        long experience = options.getLong("totalEXP", 0);
                        CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                        boolean playerLevelUnlockedShip = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= shipLoadout.getUnlockAtPlayerLevel()) ? true : false;
                        //if user scrolls to a ship that doesn't unlock yet change save
                        //button functionality to let user know they have to play longer to unlock
                        if(playerLevelUnlockedShip || shipVPPosition == 0) {
                            //player level has unlocked ship, so normal button functionality
                            saveButton.setText(R.string.save_ship);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //save ship user picked
                                    options.edit().putInt("shipVPPosition", shipVPPosition).apply();
                                    //save the ship's handling attribute
                                    options.edit().putInt("shipHandling" + shipLoadout.getPlayStoreSKU(), shipHandlingAttribute).apply();
                                    //play sound to indicate ship picked and saved
                                    float streamVolume = options.getInt("soundfxpercent", 70) / 100.0f;
                                    sp.play(soundIds[1], streamVolume, streamVolume, 1, 0, 1.0f);
                                    dialog.dismiss();
                                    //picking certain ships unlocks an achievement
                                    try {
                                        if(shipLoadout.getPlayStoreSKU().equals("ship17sku")) {
                                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                                    .unlock(context.getString(R.string.my_achievement_id_35));
                                        } else if(shipLoadout.getPlayStoreSKU().equals("ship18sku")) {
                                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                                    .unlock(context.getString(R.string.my_achievement_id_36));
                                        } else if(shipLoadout.getPlayStoreSKU().equals("ship19sku")) {
                                            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                                    .unlock(context.getString(R.string.my_achievement_id_37));
                                        }
                                    } catch (Exception e) {
                                        Log.w("Exception", e);
                                    }
                                }
                            });
                        } else {
                            //player level has no unlocked this ship, so set save button text accordingly
                            //save button functionality notifies user this is a locked ship and what
                            //level they have to achieve to unlock it
                            saveButton.setText(getString(R.string.lvl_short) + " " + Integer.toString(shipLoadout.getUnlockAtPlayerLevel()));
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //check if user has surpased needed level to unlock this ship
                                    //give them warning if they have not
                                    long experience = options.getLong("totalEXP", 0);
                                    CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                                    boolean playerLevelUnlockedShip = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= shipLoadout.getUnlockAtPlayerLevel()) ? true : false;
                                    if(!playerLevelUnlockedShip) {
                                        Toast.makeText(context, getString(R.string.unlocks_at_level) + " " + Integer.toString(shipLoadout.getUnlockAtPlayerLevel()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                shipViewPager.setAdapter(new ShipImageAdapter(context));
                // For a saved position other than 0 this runs onPageSelected, which replaces the
                // save listener set up above. For position 0 it does not, so the listeners set
                // before this stay in use.
                shipViewPager.setCurrentItem(shipVPPosition);

                final Button noButton = dialog.findViewById(R.id.buttonNo);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
                //find out if current device screen is considered "large"
                float widthDp = OptionsActivity.width / getResources().getDisplayMetrics().density;
                // The dialog's current attributes are copied first so that only the width changes.
                params2.copyFrom(dialog.getWindow().getAttributes());
                //if device is considered "large", set dialog width to 65% of screen width,
                //otherwise set dialog width so it fills screen horizontally
                if(widthDp <= 560) {
                    params2.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(params2);
                } else {
                    params2.width = (int) ((width)*0.65);
                    dialog.getWindow().setAttributes(params2);
                }

                dialog.show();
            }
        });
        //**pick drifter End

        //**choose background Start
        chooseBackgroundButton = findViewById(R.id.background);
        chooseBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.background_picker_dialog);

                //get background player picked
                backgroundVPPosition = options.getInt("backgroundVPPosition", 0);
                final BackgroundLoadout backgroundLoadout = new BackgroundLoadout(backgroundVPPosition);

                final TextView backgroundNameTextView = dialog.findViewById(R.id.locationTextView);
                backgroundNameTextView.setText(backgroundLoadout.getName());

                final Button saveButton = dialog.findViewById(R.id.buttonSave);
                long experience = options.getLong("totalEXP", 0);
                CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                boolean playerLevelUnlockedBackground = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= backgroundLoadout.getUnlockAtPlayerLevel()) ? true : false;
                //first time this dialog is shown set save button to save user background
                //pick, then if user scrolls to a background that doesn't unlock yet change save
                //button functionality to let user know they have to play longer to unlock
                if(playerLevelUnlockedBackground || backgroundVPPosition == 0) {
                    //player level has unlocked background, so normal button functionality
                    saveButton.setText(R.string.load_location);
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //save background user picked
                            options.edit().putInt("backgroundVPPosition", backgroundVPPosition).apply();
                            //play sound to indicate background picked and saved
                            float streamVolume = options.getInt("soundfxpercent", 70) / 100.0f;
                            sp.play(soundIds[1], streamVolume, streamVolume, 1, 0, 1.0f);
                            dialog.dismiss();
                        }
                    });
                } else {
                    //player level has no unlocked this background, so set save button text accordingly
                    //save button functionality notifies user this is a locked background and what
                    //level they have to achieve to unlock it
                    saveButton.setText(getString(R.string.lvl_short) + " " + Integer.toString(backgroundLoadout.getUnlockAtPlayerLevel()));
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //check if user has surpased needed level to unlock this background
                            //give them warning if they have not
                            long experience = options.getLong("totalEXP", 0);
                            CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                            boolean playerLevelUnlockedBackground = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= backgroundLoadout.getUnlockAtPlayerLevel()) ? true : false;
                            if(!playerLevelUnlockedBackground) {
                                Toast.makeText(context, getString(R.string.unlocks_at_level) + " " + Integer.toString(backgroundLoadout.getUnlockAtPlayerLevel()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                ViewPager backgroundViewPager = dialog.findViewById(R.id.location_view_pager);
                LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (height*0.58));
                backgroundViewPager.setLayoutParams(llparams);
                backgroundViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // This keeps the field in step with the visible page, because the save
                        // listener reads the field when clicked.
                        backgroundVPPosition = position;
                        final BackgroundLoadout backgroundLoadout = new BackgroundLoadout(backgroundVPPosition);
                        backgroundNameTextView.setText(backgroundLoadout.getName());

                        long experience = options.getLong("totalEXP", 0);
                        CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                        boolean playerLevelUnlockedBackground = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= backgroundLoadout.getUnlockAtPlayerLevel()) ? true : false;
                        //if user scrolls to a background that doesn't unlock yet change save
                        //button functionality to let user know they have to play longer to unlock
                        if(playerLevelUnlockedBackground || backgroundVPPosition == 0) {
                            //player level has unlocked background, so normal button functionality
                            saveButton.setText(R.string.load_location);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //save background user picked
                                    options.edit().putInt("backgroundVPPosition", backgroundVPPosition).apply();
                                    //play sound to indicate background picked and saved
                                    float streamVolume = options.getInt("soundfxpercent", 70) / 100.0f;
                                    sp.play(soundIds[1], streamVolume, streamVolume, 1, 0, 1.0f);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            //player level has no unlocked this backgound, so set save button text accordingly
                            //save button functionality notifies user this is a locked backgound and what
                            //level they have to achieve to unlock it
                            saveButton.setText(getString(R.string.lvl_short) + " " + Integer.toString(backgroundLoadout.getUnlockAtPlayerLevel()));
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //check if user has surpased needed level to unlock this background
                                    //give them warning if they have not
                                    long experience = options.getLong("totalEXP", 0);
                                    CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                                    boolean playerLevelUnlockedBackground = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= backgroundLoadout.getUnlockAtPlayerLevel()) ? true : false;
                                    if(!playerLevelUnlockedBackground) {
                                        Toast.makeText(context, getString(R.string.unlocks_at_level) + " " + Integer.toString(backgroundLoadout.getUnlockAtPlayerLevel()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                backgroundViewPager.setAdapter(new BackgroundImageAdapter(context));
                backgroundViewPager.setCurrentItem(backgroundVPPosition);

                final Button noButton = dialog.findViewById(R.id.buttonNo);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        //**choose background End

        //**choose color of side walls Start
        chooseSideWallColorButton = findViewById(R.id.side_walls);
        chooseSideWallColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.wallcolor_picker_dialog);

                //shows name of player picked wall color
                final TextView wallColorNameTextView = dialog.findViewById(R.id.locationTextView);
                wallColorNameTextView.setText(new WarpConduitColorLoadout(options.getInt("wallColorVPPosition", 0)).getName());

                //ViewPager and WarpConduitColorImageAdapter will show the color picker gallery
                final ViewPager wallColorViewPager = dialog.findViewById(R.id.location_view_pager);
                // The adapter gets the screen size in pixels and is told about brightness changes
                // through setColorsGallery followed by notifyDataSetChanged.
                final WarpConduitColorImageAdapter warpConduitColorImageAdapter = new WarpConduitColorImageAdapter(context, width, height);
                wallColorViewPager.setAdapter(warpConduitColorImageAdapter);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (height*0.45));
                // The same 17dp margin is applied on both sides of the wall-color pager.
                lparams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.seventeen_dp);
                lparams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.seventeen_dp);
                wallColorViewPager.setLayoutParams(lparams);

                //get wall color player picked
                wallColorVPPosition = options.getInt("wallColorVPPosition", 0);
                //choose brightness of color
                final SeekBar brightnessSeekbar = dialog.findViewById(R.id.brightness_seekbar);
                // A max of 255 matches the 0..255 range of one color byte, so the progress can be
                // used directly as alpha.
                brightnessSeekbar.setMax(255); //set max

                brightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                        //change alpha
                        alpha = i;

                        //change color being displayed in warp conduit color gallery
                        red = ((color >> 16) & 0x000000FF)*i/255;
                        green = ((color >> 8) & 0x000000FF)*i/255;
                        blue = ((color) & 0x000000FF)*i/255;

                        //update with new alpha
                        warpConduitColorImageAdapter.setColorsGallery(wallColorVPPosition, Color.argb(255, red, green, blue));
                        warpConduitColorImageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        //when brightness seekbar is touched by user capture the original
                        //color and alpha values of color being displayed in gallery
                        WarpConduitColorLoadout warpConduitColorLoadout = new WarpConduitColorLoadout(wallColorVPPosition);
                        color = warpConduitColorLoadout.getColor(false); //get alpha and color
                        // The mask is needed because >> on an int keeps the sign. A color such as
                        // 0xFF336699 is negative, so shifting it by 24 gives -1, and & 0xFF turns
                        // that into 255.
                        alpha = (color >> 24) & 0x000000FF;
                        red = (color >> 16) & 0x000000FF;
                        green = (color >> 8) & 0x000000FF;
                        blue = color & 0x000000FF;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                //the save button checks if the player has unlocked the wall color they are
                //trying to save. If they haven't unlocked it, the save button functionality
                //will let them know what level unlocks that color
                final Button saveButton = dialog.findViewById(R.id.buttonSave);
                long experience = options.getLong("totalEXP", 0);
                CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                boolean playerLevelUnlockedWallColor = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()) ? true : false;
                //first time this dialog is shown set save button to save user wall color
                //pick, then if user scrolls to a color that doesn't unlock yet change save
                //button functionality to let user know they have to play longer to unlock
                if(playerLevelUnlockedWallColor || wallColorVPPosition == 0) {
                    //player level has unlocked wall color, so normal button functionality
                    saveButton.setText(R.string.load_wc);
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            //save wall color user picked
                            options.edit().putInt("wallColorVPPosition", wallColorVPPosition).apply();
                            //save the user's chosen alpha and color options
                            options.edit().putInt("WCColor" + new WarpConduitColorLoadout(wallColorVPPosition).getPlayStoreSKU(),
                                    Color.argb(alpha, red, green, blue)).apply();
                            //play sound to indicate wall color picked and saved
                            float streamVolume = options.getInt("soundfxpercent", 70) / 100.0f;
                            sp.play(soundIds[1], streamVolume, streamVolume, 1, 0, 1.0f);
                            dialog.dismiss();
                        }
                    });
                } else {
                    //player level has no unlocked this wall color, so set save button text accordingly
                    //save button functionality notifies user this is a locked wall color and what
                    //level they have to achieve to unlock it
                    saveButton.setText(getString(R.string.lvl_short) + " " + Integer.toString(new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()));
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //check if user has surpased needed level to unlock this warp conduit color
                            //give them warning if they have not
                            long experience = options.getLong("totalEXP", 0);
                            CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                            boolean playerLevelUnlockedWallColor = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()) ? true : false;
                            if(!playerLevelUnlockedWallColor) {
                                Toast.makeText(context, getString(R.string.unlocks_at_level) + " " + Integer.toString(new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                wallColorViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        wallColorVPPosition = position;
                        wallColorNameTextView.setText(new WarpConduitColorLoadout(wallColorVPPosition).getName());
                        //get previously saved alpha for the selected wall color
                        //if no values saved use default alpha that game has loaded
                        color = options.getInt("WCColor" + new WarpConduitColorLoadout(wallColorVPPosition).getPlayStoreSKU(), new WarpConduitColorLoadout(wallColorVPPosition).getColor(false));
                        alpha = (color >> 24) & 0x000000FF;
                        color = new WarpConduitColorLoadout(wallColorVPPosition).getColor(false);
                        red = (color >> 16) & 0x000000FF;
                        green = (color >> 8) & 0x000000FF;
                        blue = color & 0x000000FF;
                        //set seekbar to this new position
                        if(brightnessSeekbar.getProgress() == alpha && alpha < 255) {
                            brightnessSeekbar.setProgress(alpha+1);
                        } else if(brightnessSeekbar.getProgress() == alpha && alpha > 0) {
                            brightnessSeekbar.setProgress(alpha-1);
                        } else {
                            brightnessSeekbar.setProgress(alpha);
                        }

                        //get player experience
                        long experience = options.getLong("totalEXP", 0);
                        //get player level
                        CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                        //figure out if player level unlocked this wall color
                        boolean playerLevelUnlockedWallColor = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()) ? true : false;
                        // The rule matches the other pickers. Position 0 is always saveable, and
                        // other colors need the player level to reach their unlock level.
                        if(playerLevelUnlockedWallColor || wallColorVPPosition == 0) {
                            //yes player level unlocked this wall color so set on click listener normally
                            //on click listener will save selected values
                            saveButton.setText(R.string.load_wc);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    //save wall color user picked
                                    options.edit().putInt("wallColorVPPosition", wallColorVPPosition).apply();
                                    //save the user's chosen alpha and color options
                                    options.edit().putInt("WCColor" + new WarpConduitColorLoadout(wallColorVPPosition).getPlayStoreSKU(), Color.argb(alpha, red, green, blue)).apply();
                                    //play sound to indicate wall color picked and saved
                                    float streamVolume = options.getInt("soundfxpercent", 70) / 100.0f;
                                    sp.play(soundIds[1], streamVolume, streamVolume, 1, 0, 1.0f);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            //no player level has not unlocked this wall color so set on click listener
                            //to show toast notification for how far user needs to get in game to
                            //unlock this wall color.
                            saveButton.setText(getString(R.string.lvl_short) + " " + Integer.toString(new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()));
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //check if user has surpased needed level to unlock this warp conduit color
                                    //give them warning if they have not
                                    long experience = options.getLong("totalEXP", 0);
                                    CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
                                    boolean playerLevelUnlockedWallColor = ((int) oCalcPlayerExperienceLevel.calculatePlayerLevel()[0] >= new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()) ? true : false;
                                    if(!playerLevelUnlockedWallColor) {
                                        Toast.makeText(context, getString(R.string.unlocks_at_level) + " " + Integer.toString(new WarpConduitColorLoadout(wallColorVPPosition).getUnlockAtPlayerLevel()), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                });

                // The page-change listener is attached before this call, so a saved position other
                // than 0 runs onPageSelected. For position 0 the pager is already on that page and
                // does not call it, which is why the save button and the values below are set up
                // by hand.
                wallColorViewPager.setCurrentItem(wallColorVPPosition);

                //get previously saved alpha for the last used wall color
                //if no values saved use default alpha that game has loaded
                color = options.getInt("WCColor" + new WarpConduitColorLoadout(wallColorVPPosition).getPlayStoreSKU(), new WarpConduitColorLoadout(wallColorVPPosition).getColor(false));
                alpha = (color >> 24) & 0x000000FF;
                color = new WarpConduitColorLoadout(wallColorVPPosition).getColor(false);
                // Scaled as onProgressChanged does: when onPageSelected has already moved the bar
                // to alpha, setProgress below does not call it again.
                red = ((color >> 16) & 0x000000FF)*alpha/255;
                green = ((color >> 8) & 0x000000FF)*alpha/255;
                blue = (color & 0x000000FF)*alpha/255;
                //set seekbar to the column's previously saved or default brightness
                brightnessSeekbar.setProgress(alpha);

                final Button noButton = dialog.findViewById(R.id.buttonNo);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        //**choose color of side walls End

        Button backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before startActivity, so onPause sees it when the main menu
                // covers this activity.
                returningToMainMenu = true;
                Intent intent = new Intent().setClass(OptionsActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });


        //initialize jukebox and soundPool variables so that music volume can be set
        final SeekBar musicSeekbar = findViewById(R.id.music_seekbar);
        musicSeekbar.setProgress(options.getInt("musicpercent", 100));
        musicSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int tmpVolume = musicSeekbar.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try{
                    // Playback only starts when nothing is looping and the new volume is above 0.
                    // This way, dragging up from 0 starts music again, and dragging at other
                    // levels only changes the volume.
                    if(!LoopMediaPlayer.isRunning() && progress > 0) {
                        Random rand = new Random();
                        rand.setSeed(System.currentTimeMillis());
                        // nextInt(2) returns 0 or 1, so each start picks one of the two loops with
                        // about equal chance.
                        int randomInt = rand.nextInt(2);
                        if (randomInt > 0) {
                            LoopMediaPlayer.create(context,R.raw.warpdriftermusicloopone_sixmin,progress);
                        } else {
                            LoopMediaPlayer.create(context,R.raw.warpdriftermusiclooptwoogg,progress);
                        }
                    }
                } catch (Exception e) {
                    Log.w("Exception",e);
                }
                // The volume is applied even if starting playback failed. Both steps only log on
                // failure, so moving the bar never throws.
                try {
                    LoopMediaPlayer.setVolume(progress);
                } catch (Exception e) {
                    Log.w("Exception",e);
                }
                tmpVolume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The percentage is written only on release, not on every progress step.
                options.edit().putInt("musicpercent", tmpVolume).apply();
            }
        });
        //SoundPoolMaxSound sets the number of soundFX player can hear through soundPool
        int SoundPoolMaxSound = 2;
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // The pool allows two streams at once, matching the two loaded sounds.
        sp = new SoundPool.Builder()
                .setMaxStreams(SoundPoolMaxSound)
                .setAudioAttributes(audioAttributes)
                .build();
        //preload sound pool soundFX files:
        //sp.load returns Int of loaded file, int last parameter = priority
        //priority currently not implemented but set to 1 to be safe
        soundIds[0] = sp.load(this, R.raw.drifterthrust, 1);
        soundIds[1] = sp.load(this, R.raw.timewarp_sound, 1);
        //set volume for sound pool
        sp.setVolume(soundPoolStreamID, options.getInt("soundfxpercent", 100) / 100.0f, options.getInt("soundfxpercent", 100) / 100.0f);
        //initialize sound fx seekbar
        final SeekBar soundfxSeekbar = findViewById(R.id.soundfx_seekbar);
        soundfxSeekbar.setProgress(options.getInt("soundfxpercent", 100));
        soundfxSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int tmpVolume = soundfxSeekbar.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tmpVolume = progress;
                // This sets a 0..100 percentage as 0..1 volume on both channels, for example 45 →
                // 0.45f, on the thrust stream started by this drag.
                sp.setVolume(soundPoolStreamID, progress/100.0f, progress/100.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //once user touches seek bar, play sound to indicate volume level adjustment
                soundPoolStreamID = sp.play(soundIds[0],1.0f,1.0f,1,5,1.0f);
            }
            //once user stops sliding seekbar stop playing the thrust sound
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sp.stop(soundPoolStreamID);
                // The thrust sound is stopped before the level is saved.
                options.edit().putInt("soundfxpercent", tmpVolume).apply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the sign-in screen or another app refreshes
        // the signed-in label and button.
        signInSilently();
        options = getSharedPreferences("options", Context.MODE_PRIVATE);
        // Music starts when its saved level is above 0 and nothing is looping, and stops when the
        // level is 0. At any other level, music that is already playing is left alone.
        if(options.getInt("musicpercent", 100) > 0 && !LoopMediaPlayer.isRunning()) {
            //load jukebox and randomly play 1 of 2 songs
            try{
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                int randomInt = rand.nextInt(2);
                if(randomInt > 0) {
                    LoopMediaPlayer.create(this,
                            R.raw.warpdriftermusicloopone_sixmin, options.getInt("musicpercent", 100));
                } else {
                    LoopMediaPlayer.create(this,
                            R.raw.warpdriftermusiclooptwoogg, options.getInt("musicpercent", 100));
                }

            } catch (Exception e) {
                Log.w("Exception",e);
            }
        } else if (options.getInt("musicpercent",100) == 0) {
            try {
                LoopMediaPlayer.stop();
            } catch (Exception e) {
                Log.w("Exception",e);
            }
        }

        // dm is read here and captured by the click listener, so the level dialog uses the width
        // from the last resume.
        context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Button playerlevelTV = findViewById(R.id.playerlevel_TV);
        long experience = options.getLong("totalEXP", 0);
        CalculatePlayerExperienceLevel oCalcPlayerExperienceLevel = new CalculatePlayerExperienceLevel(experience);
        // The level goes through the US-grouped formatter, for example 1234 → "1,234".
        String sPlayerLevel = formatter.format(oCalcPlayerExperienceLevel.calculatePlayerLevel()[0]);
        playerlevelTV.setText("Level " + sPlayerLevel);
        playerlevelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPlayerLevelDialog showPlayerLevelDialog = new ShowPlayerLevelDialog(context, options.getLong("totalEXP", 0), dm.widthPixels);
                showPlayerLevelDialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //mark that the user is returning to the main menu so
        //onPause() keeps the music playing
        returningToMainMenu = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The background animators repeat forever and the sound pool holds native players, so
        // both end with the screen.
        for (ValueAnimator animator : backgroundAnimators) animator.cancel();
        sp.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        //keep music playing when returning to the main menu,
        //otherwise stop the jukebox
        super.onPause();
        // Only a pause caused by the back button or back press keeps the music playing. Any other
        // pause stops it, including opening the sign-in, share, rate or profile screens, and
        // onResume starts a new random loop on return.
        if(!returningToMainMenu) {
            try {
                LoopMediaPlayer.stop();
            } catch (Exception e) {
                Log.w("Exception",e);
            }

        } else {
            // The flag is cleared so that a later pause, such as the home button, stops the music
            // again.
            returningToMainMenu = false;
        }
    }

    private void startSignInIntent() {
        // This client uses the same DEFAULT_GAMES_SIGN_IN options as mGoogleSignInClient.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled. Results for RC_GAMESETTINGS_UI return here and are
        // ignored.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                signedInAccount = result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                // If the failure status has no message, a generic string is shown instead.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    private void signInSilently() {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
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
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        // Once connected, the sign-in button is hidden and the label takes its place.
        googleSignInButton.setVisibility(View.GONE);
        googleSignedInTV.setVisibility(View.VISIBLE);
        signedInAccount = googleSignInAccount;

        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
        // show Google Play Games popups over this activity's content
        Games.getGamesClient(this, googleSignInAccount)
                .setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));

        // Set the signed in text appropriately
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                String playerWelcomeMessage;
                if (task.isSuccessful()) {
                    // The display name goes on a second line, giving "Signed in as\n<name>". If
                    // the player lookup fails, the label reads just "Signed in".
                    playerWelcomeMessage = " as\n" + task.getResult().getDisplayName();
                } else {
                    Exception e = task.getException();
                    handleException(e, getString(R.string.players_exception));
                    playerWelcomeMessage = "";
                }
                googleSignedInTV.setText("Signed in" + playerWelcomeMessage);
                // A profile click is only wired when the player lookup succeeds, because
                // showGameSettings needs the Player.
                if (task.isSuccessful()) {
                    final Player player = task.getResult();
                    googleSignedInTV.setOnClickListener(new View.OnClickListener() {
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
        // The click is replaced with a no-op so a tap cannot open the profile of a player from an
        // earlier connection.
        googleSignedInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        googleSignedInTV.setText("Signed Out");
    }

    private void handleException(Exception e, String details) {
        // The status stays 0 for exceptions that are not ApiException. The format string receives
        // the details, the status and the exception.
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

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    private void showGameSettings(Player player) {
        PlayersClient playersClient = Games.getPlayersClient(this, GoogleSignIn.getLastSignedInAccount(this));

        // Only success is handled, so a failed profile lookup does nothing visible.
        playersClient.getCompareProfileIntent(player).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, RC_GAMESETTINGS_UI);
            }

        });

    }

    private void showPrivacyPolicyDialog() {
        //show privacy policy options

        final Dialog dialog = new Dialog(this);
        //remove title from dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make background transparent
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException e) {
            Log.w("Exception",e);
        }
        //tell dialog what view to use
        dialog.setContentView(R.layout.privacy_policy);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Button backButton = dialog.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
        params2.copyFrom(dialog.getWindow().getAttributes());
        // Width is 96% of the screen width, for example 1080 px → 1036 px, and is applied after
        // show().
        params2.width = (int) ((metrics.widthPixels)*.96f);
        dialog.getWindow().setAttributes(params2);
    }

    private void animateBottomBackgroundContinuously(final ImageView bg1,
                                                     final ImageView bg2, final long duration){
        ValueAnimator animator = ValueAnimator.ofFloat(0f,1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // millisec
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((float)(animation.getAnimatedValue()));
                // getHeight() is 0 until layout, so both images stay in place until the view has
                // been measured.
                float bgHeight = bg1.getHeight();
                // bg2 sits one image height above bg1, and both move down together so the pair
                // tiles without a gap. For example, with a height of 800 and value 0.25, bg1 is at
                // 200 and bg2 at -600.
                float tY = bgHeight * value;
                bg1.setTranslationY(tY);
                bg2.setTranslationY(tY - bgHeight);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Each repeat flips both images vertically, alternating between mirrored and
                // normal on every pass.
                if(imageflipperBottom) {
                    bg2.setScaleY(-1);
                    bg1.setScaleY(-1);
                    imageflipperBottom = false;
                } else {
                    bg2.setScaleY(1);
                    bg1.setScaleY(1);
                    imageflipperBottom = true;
                }
            }
        });

        animator.start();
        backgroundAnimators.add(animator);
    }

    /**
     * Field initializers run when the object is built, before onCreate starts the animator, so
     * this is true by the first repeat even though it is declared below the method.
     */
    private boolean imageflipperBottom = true;

    private void animateTopBackgroundContinuously(final ImageView bg1,
                                                  final ImageView bg2, final long duration){


        ValueAnimator animator = ValueAnimator.ofFloat(0f,1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // millisec
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((float)(animation.getAnimatedValue()));
                float bgHeight = bg1.getHeight();
                float tY = bgHeight * value;
                bg1.setTranslationY(tY);
                bg2.setTranslationY(tY - bgHeight);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if(imageflipperTop) {
                    bg2.setScaleY(-1);
                    bg1.setScaleY(-1);
                    imageflipperTop = false;
                } else {
                    bg2.setScaleY(1);
                    bg1.setScaleY(1);
                    imageflipperTop = true;
                }
            }
        });

        animator.start();
        backgroundAnimators.add(animator);
    }

    /**
     * This has its own flag so the top layer flips on its own 25 s cycle, independent of the
     * bottom layer's.
     */
    private boolean imageflipperTop = true;
    private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();

}
