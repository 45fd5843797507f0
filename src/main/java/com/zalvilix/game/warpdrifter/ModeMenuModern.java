/*
 * Shows the mode selection screen for the Modern style, with Normal, Fast and Extreme buttons that
 * are enabled or locked by the player level computed from the total experience in the "options"
 * preferences. onCreate binds the fixed views, starts two endless star-background animations and
 * builds the Google Play Games sign-in client. onResume then signs in silently, starts or stops
 * the looping music according to "musicpercent", shows any new-unlock popup and rebinds each mode
 * button either to launch Game or to toast its unlock level. Every path that leaves for another
 * screen of the app sets returningToMainMenuOrLoadingGame so onPause keeps the music playing;
 * onPause then clears that flag and the shared MainActivity.isIgnoreLoadGamePress guard. A stats
 * dialog reads three per-mode preference files and formats their values.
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
 * Activity whose view fields are looked up in onCreate and whose mode buttons are given their real
 * behaviour in onResume, after the current level is known.
 */
public class ModeMenuModern extends AppCompatActivity {
	
	/**
	 * True while a screen change started here is under way; onPause reads it to skip stopping
	 * LoopMediaPlayer, then resets it to false so a later pause, such as the home key, does stop
	 * the music.
	 */
	private boolean returningToMainMenuOrLoadingGame = false;
	/**
	 * Looked up in onCreate but given their colour and click listener in onResume, because whether
	 * each mode is unlocked depends on the level at that moment.
	 */
	private Button normal_mode;
	private Button fast_mode;
	private Button extreme_mode;
	/**
	 * The "options" preferences holding musicpercent, totalEXP and latestShownUnlockDialog;
	 * fetched again at the start of onResume.
	 */
	private SharedPreferences optionsSP;


	/**
	 * Holds this activity so the anonymous listeners can build dialogs and toasts, where "this"
	 * inside them would be the listener.
	 */
	private Context context;

	/**
	 * Built once in onCreate with the default games options; signInSilently uses it, which works
	 * because onResume always follows onCreate.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	private SignInButton googleSignInButton;
	private TextView googleSignedInTV;
	// Request code used to invoke sign in user interactions.
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Request code for the compare-profile screen opened by showGameSettings; onActivityResult
	 * acts only on RC_SIGN_IN, so results under this code get no handling here.
	 */
	private static final int RC_GAMESETTINGS_UI = 9008;

	private String TAG = "GoogleSignIn";
	/**
	 * Set both by a successful interactive sign-in in onActivityResult and by onConnected after a
	 * silent one.
	 */
	private GoogleSignInAccount signedInAccount;
	/**
	 * Assigned in onConnected and set back to null in onDisconnected.
	 */
	private PlayersClient mPlayersClient;

	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.mode_menu_modern);
		
		optionsSP = getSharedPreferences("options",MODE_PRIVATE);

		//Animate the Moving Stars at the top and bottom of the screen
        animateBottomBackgroundContinuously(findViewById(R.id.bottomBackgroundOne), findViewById(R.id.bottomBackgroundTwo), 35000);
		// The durations differ, 35 s at the bottom and 25 s at the top, so the two bands scroll at
		// different speeds; each call adds its animator to backgroundAnimators so onDestroy can
		// cancel it.
		animateTopBackgroundContinuously(findViewById(R.id.topBackgroundOne), findViewById(R.id.topBackgroundTwo), 25000);
		
		Button back = findViewById(R.id.back);
		
		back.setOnClickListener(new View.OnClickListener() {
			
            @Override
			public void onClick(View v) {
				//Set boolean letting the MediaPlayer know not to stop the music since we are returning to the main menu
				returningToMainMenuOrLoadingGame = true;
				// Starts a new MainActivity instead of finishing this one; the flag set just
				// before keeps onPause from stopping the music during the switch.
				Intent intent = new Intent().setClass(ModeMenuModern.this, MainActivity.class);
                startActivity(intent);
				
			}
        });
		
		// Clears the guard shared with MainActivity so a mode button works once this screen opens;
		// the launch listeners set it to true and onPause sets it back to false.
		MainActivity.isIgnoreLoadGamePress = false;
		
		
		normal_mode = findViewById(R.id.normal_mode);
		
		fast_mode = findViewById(R.id.fast_mode);
		// Starts grey with a listener that does nothing; onResume replaces both colour and
		// listener once the unlock state is known.
		fast_mode.setTextColor(Color.rgb(119, 119, 119));
		
		//ON BUTTON CLICK
        fast_mode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		extreme_mode = findViewById(R.id.extreme_mode);
		// Same temporary grey state as Fast until onResume decides whether Extreme is unlocked.
		extreme_mode.setTextColor(Color.rgb(119, 119, 119));
		
		//ON BUTTON CLICK
        extreme_mode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});

		Button highScores = findViewById(R.id.high_scores);
		highScores.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					showHighScoresDialogModernMode();

				}
				});
		
		
		
		final DisplayMetrics dm = new DisplayMetrics();
		// The screen width in pixels is read once here; the final local lets the instructions
		// listener pass it to the dialog on each later click.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Set before any listener can run, since the instructions dialog is built from this field.
		context = this;

		//SHOW POP UP DIALOG MENU OF INSTUCTIONS FOR THE APP
		Button howtoinstructions = findViewById(R.id.instructions);
		howtoinstructions.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new dialog is built on every press, so nothing is kept between openings.
					ShowInstructionsDialog instructions = new ShowInstructionsDialog(context, dm.widthPixels);
					instructions.show();
				}
		});


		// Create the client used to sign in to Google services.
		mGoogleSignInClient = GoogleSignIn.getClient(this,
													 new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

		// Tapping this button starts the interactive sign-in; onConnected hides it and
		// onDisconnected shows it again.
		googleSignInButton = findViewById(R.id.google_signin_button);

		googleSignInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startSignInIntent();
				}
			});

		googleSignedInTV = findViewById(R.id.google_signed_in_tv);

		// Starts as a no-op; onConnected replaces it with a listener that opens the player's
		// compare-profile screen once the player is known.
		googleSignedInTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
    }
	
    /**
     * Runs on every return to this screen, so music, level, unlock popup and mode buttons are all
     * recomputed each time, and fresh listeners replace those set by the previous resume.
     */
    protected void onResume() {

        super.onResume();

		// Retrieve the player with a silent sign-in
		signInSilently();

		
		//Check preferences for music
		optionsSP = getSharedPreferences("options",MODE_PRIVATE);
		
		// Starts a track only when the volume is above 0 and nothing is playing, so coming back
		// from the game or main menu keeps the current song; a volume of exactly 0 stops playback
		// instead, and a positive volume with music already running changes nothing.
		if (optionsSP.getInt("musicpercent", 100) > 0 && !LoopMediaPlayer.isRunning()) {
			try {
				
				//Choose a random song and start playing that soundtrack
				Random musicrandom = new Random();
				musicrandom.setSeed(System.currentTimeMillis());
				// nextInt(2) returns 0 or 1: 1 picks the first loop and 0 the second, so each
				// track is chosen about half the time.
				int musicselection = musicrandom.nextInt(2);
				if (musicselection > 0) {
					LoopMediaPlayer.create(this, R.raw.warpdriftermusicloopone_sixmin, optionsSP.getInt("musicpercent", 100));
				} else {
					LoopMediaPlayer.create(this, R.raw.warpdriftermusiclooptwoogg, optionsSP.getInt("musicpercent", 100));
				}
				
			} catch (Exception e) {
				// Playback failures are only logged, so the menu still works without sound.
				Log.w("Exception", e);
			}
		} else if (optionsSP.getInt("musicpercent", 100) == 0) {
			try {
				LoopMediaPlayer.stop();
			} catch (Exception e) {
				Log.w("Exception", e);
			}
		}
		
		context = this;
		
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		//calculate and diplay the PLAYER LEVEL
		DecimalFormatSymbols otherSymbols2 = DecimalFormatSymbols.getInstance(Locale.US);
		DecimalFormat levelFormat = new DecimalFormat("#,###", otherSymbols2);
		Button playerLevel = findViewById(R.id.playerlevel_TV);
		// The level comes from index 0 of the array calculatePlayerLevel returns for the stored
		// totalEXP, which reads as 0 when nothing has been saved yet.
		CalculatePlayerExperienceLevel playerExperienceLevel = new CalculatePlayerExperienceLevel(optionsSP.getLong("totalEXP", 0));
		// The "#,###" pattern with US symbols always groups with commas whatever the device
		// locale, so a level of 1234 shows as "Level 1,234".
		playerLevel.setText("Level " + levelFormat.format(playerExperienceLevel.calculatePlayerLevel()[0]));
		
		playerLevel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// totalEXP is read again at click time, so the dialog reflects the stored
					// value when it opens.
					ShowPlayerLevelDialog levelDescription = new ShowPlayerLevelDialog(context, optionsSP.getLong("totalEXP", 0), dm.widthPixels);
					levelDescription.show();
				}
				});
		
		
		// The same level as a plain int, used for the unlock popup and the three mode checks
		// below.
		int playerLevelInt = (int)playerExperienceLevel.calculatePlayerLevel()[0];
		
		
		
		// The highest level whose unlock popup has been handled, defaulting to 1. With 3 stored
		// and a current level of 5, TellPlayerAboutNewUnlocks gets 3 and 5 and then 5 is saved, so
		// the check runs once per level gained; at level 3 or below nothing happens.
		int latestShownUnlockDialog = optionsSP.getInt("latestShownUnlockDialog", 1);
		
		if (latestShownUnlockDialog < playerLevelInt) {
			TellPlayerAboutNewUnlocks showNewUnlocksDialog = new TellPlayerAboutNewUnlocks(context, latestShownUnlockDialog, playerLevelInt, dm.widthPixels);
			showNewUnlocksDialog.showPopUpDialogIfNewItem();
			// Saved after the call whether or not showPopUpDialogIfNewItem showed anything, so the
			// same range is never offered twice.
			optionsSP.edit().putInt("latestShownUnlockDialog", playerLevelInt).apply();
		} 
		
		//check if the play mode is unlocked and then the button should be clickable otherwise its text is greyed out
		final PlayModeUnlockCheck normalMode = new PlayModeUnlockCheck(PlayModeUnlockCheck.MODERN, PlayModeUnlockCheck.NORMAL, playerLevelInt);
		
		// Unlocked gives white text and a listener that starts Game; locked keeps the grey text
		// and toasts the level from unlockLevel(). The check object is final so the toast listener
		// can read it.
		if (normalMode.playModeUnlocked()) {
			normal_mode.setTextColor(Color.WHITE);
			
			// ON BUTTON CLICK
			normal_mode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The guard is static on MainActivity, so a quick second tap on this or
						// any other mode button cannot start Game twice before this screen pauses.
						if (!MainActivity.isIgnoreLoadGamePress) {
							MainActivity.isIgnoreLoadGamePress = true;
							//Set boolean letting the MediaPlayer know not to stop the music since we are playing the game
							returningToMainMenuOrLoadingGame = true;
							Intent intent = new Intent();
							intent.setClass(ModeMenuModern.this, Game.class);
							// Game is started with the speed under "message" and the style under
							// "mode"; the other two buttons differ only in the "message" value.
							intent.putExtra("message", "Normal");
							intent.putExtra("mode", "Modern");
							startActivity(intent);
						}
					}
				});
			
		} else {				
			normal_mode.setTextColor(Color.rgb(119, 119, 119));
			
			//Show the unlock level when the locked mode is pressed
			normal_mode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(context, "Unlocks at Player Level " + normalMode.unlockLevel(), Toast.LENGTH_SHORT).show();
					}
				});
		}
		
		
		//check if the play mode is unlocked and then the button should be clickable otherwise its text is greyed out
		final PlayModeUnlockCheck fastMode = new PlayModeUnlockCheck(PlayModeUnlockCheck.MODERN, PlayModeUnlockCheck.FAST, playerLevelInt);
		
		// Same unlock pattern as Normal, using the FAST check.
		if (fastMode.playModeUnlocked()) {
			fast_mode.setTextColor(Color.WHITE);
			
			// ON BUTTON CLICK
			fast_mode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!MainActivity.isIgnoreLoadGamePress) {
							MainActivity.isIgnoreLoadGamePress = true;
							//Set boolean letting the MediaPlayer know not to stop the music since we are playing the game
							returningToMainMenuOrLoadingGame = true;
							Intent intent = new Intent();
							intent.setClass(ModeMenuModern.this, Game.class);
							// "Fast" is the only value that differs from the Normal launch.
							intent.putExtra("message", "Fast");
							intent.putExtra("mode", "Modern");
							startActivity(intent);
						}
					}
				});
			
		} else {				
			fast_mode.setTextColor(Color.rgb(119, 119, 119));
			
			//Show the unlock level when the locked mode is pressed
			fast_mode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(context, "Unlocks at Player Level " + fastMode.unlockLevel(), Toast.LENGTH_SHORT).show();
					}
				});
		}
		
		
		
		
		//check if the play mode is unlocked and then the button should be clickable otherwise its text is greyed out
		final PlayModeUnlockCheck extremeMode = new PlayModeUnlockCheck(PlayModeUnlockCheck.MODERN, PlayModeUnlockCheck.EXTREME, playerLevelInt);
		
		// Same unlock pattern as Normal, using the EXTREME check.
		if (extremeMode.playModeUnlocked()) {
			extreme_mode.setTextColor(Color.WHITE);
			
			// ON BUTTON CLICK
			extreme_mode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!MainActivity.isIgnoreLoadGamePress) {
							MainActivity.isIgnoreLoadGamePress = true;
							//Set boolean letting the MediaPlayer know not to stop the music since we are playing the game
							returningToMainMenuOrLoadingGame = true;
							Intent intent = new Intent();
							intent.setClass(ModeMenuModern.this, Game.class);
							// "Extreme" is the only value that differs from the Normal launch.
							intent.putExtra("message", "Extreme");
							intent.putExtra("mode", "Modern");
							startActivity(intent);
						}
					}
				});
			
		} else {				
			extreme_mode.setTextColor(Color.rgb(119, 119, 119));
			
			//Show the unlock level when the locked mode is pressed
			extreme_mode.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(context, "Unlocks at Player Level " + extremeMode.unlockLevel(), Toast.LENGTH_SHORT).show();
					}
				});
		}
				
    }

    /**
     * System back finishes this screen; setting the flag first keeps the music playing across the
     * change.
     */
    public void onBackPressed() {
		//Set boolean letting the MediaPlayer know not to stop the music since we are returning to the main menu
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
        // Any pause this screen did not start itself, such as the home key or another app, stops
        // the music; a pause it did start only uses up the flag so the next one is judged fresh.
        if (!returningToMainMenuOrLoadingGame) {
			try {
				LoopMediaPlayer.stop();
			} catch (Exception e) {
				Log.w("Exception", e);
			}
        } else {

            returningToMainMenuOrLoadingGame = false;
        }

		// Reset here so the mode buttons respond again the next time the guard is checked.
		MainActivity.isIgnoreLoadGamePress = false;
    }

	//Start the sign in intent on sign in button click event
	private void startSignInIntent() {
		// Uses a client built here with the default games options; the chosen account comes back
		// through onActivityResult under RC_SIGN_IN.
		startActivityForResult(GoogleSignIn.getClient(this,
													  GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// Success only stores the account; switching the sign-in button and label is left to
			// onConnected, which runs through signInSilently when onResume follows this result.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				// The signed in account is stored in the result.
				signedInAccount = result.getSignInAccount();
			} else {
				String message = result.getStatus().getStatusMessage();
				// Falls back to the app's generic sign-in error string when the status carries no
				// message, so the dialog never shows empty.
				if (message == null || message.isEmpty()) {
					message = getString(R.string.signin_other_error);
				}
				new AlertDialog.Builder(this).setMessage(message)
					.setNeutralButton(android.R.string.ok, null).show();
			}
		}
	}


	/**
	 * Asks Play services for an already authorised account with no UI. The listener is tied to
	 * this activity, so Tasks drops it if the activity stops first; success leads to onConnected
	 * and any failure to onDisconnected.
	 */
	private void signInSilently() {
		// Try to get a signed-in account without user interaction
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
																 new OnCompleteListener<GoogleSignInAccount>() {
																	 @Override
																	 public void onComplete(Task<GoogleSignInAccount> task) {
																		 if (task.isSuccessful()) {
																			 Log.d(TAG, "signInSilently(): success");
																			 // The signed in account is stored in the task's result.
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
																	// at this point, the user is signed out.
																}
															});
	}


	// Called when a user successfully signs in using Google Play Games.
	private void onConnected(GoogleSignInAccount account) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		// The sign-in button is hidden and the status label shown in its place.
		googleSignInButton.setVisibility(View.GONE);
		googleSignedInTV.setVisibility(View.VISIBLE);
		signedInAccount = account;


		mPlayersClient = Games.getPlayersClient(this, account);

		// Games popups are attached to this screen's content view so they appear over the menu.
		Games.getGamesClient(this, account).setViewForPopups(
															 getWindow().getDecorView().findViewById(android.R.id.content));

		// Set the signed in text with the player's name
		Task<Player> playerTask = mPlayersClient.getCurrentPlayer();


		playerTask.addOnCompleteListener(new OnCompleteListener<Player>() {
				@Override
				public void onComplete(Task<Player> task) {
					// Stays empty on failure, so the label reads just "Signed in"; on success it
					// reads "Signed in as" with the name on a second line.
					String displayName = "";
					if (task.isSuccessful()) {
						displayName += " as\n" + task.getResult().getDisplayName();
					} else {
						Exception e = task.getException();
						// A failed player lookup shows an error dialog built by handleException
						// with the players error text.
						handleException(e, getString(R.string.players_exception));
					}

					googleSignedInTV.setText("Signed in" + displayName);
					// A failed lookup has no player, so the label's listener is left as it was.
					if (task.isSuccessful()) {
						final Player player = task.getResult();
						googleSignedInTV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									showGameSettings(player);
								}
							});
					}
				}
			});
	}

	/**
	 * Shows the sign-in button again, turns the label's tap into a no-op and sets its text to
	 * "Signed Out"; the label's visibility is left as it was.
	 */
	private void onDisconnected() {
		Log.d(TAG, "onDisconnected()");

		googleSignInButton.setVisibility(View.VISIBLE);
		googleSignedInTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

		mPlayersClient = null;
		googleSignedInTV.setText("Signed Out");
	}


	private void handleException(Exception e, String details) {
		// Stays 0 unless the exception is an ApiException, so the message shows a status of 0 for
		// any other exception type.
		int status = 0;

		if (e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			status = apiException.getStatusCode();
		}

		// The format string receives the details text, the status code and the exception in that
		// order.
		String message = getString(R.string.status_exception_error, details, status, e);

		new AlertDialog.Builder(this)
			.setMessage(message)
			.setNeutralButton(android.R.string.ok, null)
			.show();
	}


	/** Check if user is signed into Google Play Games. */
	private boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	// Open the compare profile screen for the signed in player
	private void showGameSettings(Player player) {
		// Builds a players client for the last signed-in account and asks for a compare-profile
		// intent for the given player; only success is handled, so a failed request opens nothing.
		Games.getPlayersClient(this, GoogleSignIn.getLastSignedInAccount(this))
			.getCompareProfileIntent(player)
			.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						startActivityForResult(intent, RC_GAMESETTINGS_UI);
					}
				});
	}
	//ANIMATE STARS IN THE BACKGROUND
    private boolean imageflipperBottom = true;
    /**
     * Runs a value from 0 to 1 forever at constant speed. Image two sits one image height above
     * image one and both move down by one full height per cycle, so the pair scrolls seamlessly;
     * each repeat toggles the vertical flip of both images.
     */
    private void animateBottomBackgroundContinuously(final ImageView bgImageOne,
													 final ImageView bgImageTwo,
													 long duration) {
        ValueAnimator translateAnim = ValueAnimator.ofFloat(0f, 1f);
        translateAnim.setRepeatCount(ValueAnimator.INFINITE);
        translateAnim.setInterpolator(new LinearInterpolator());
        translateAnim.setDuration(duration);

        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float progress = (float) animation.getAnimatedValue();
					float height = bgImageOne.getHeight();
					// With a height of 400 px and progress 0.25, image one sits at 100 and image
					// two at -300. Before layout the height is 0, so both stay at 0.
					float translationY = height * progress;

					bgImageOne.setTranslationY(translationY);
					bgImageTwo.setTranslationY(translationY - height);

				}
			});

        translateAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationRepeat(Animator animation) {
					super.onAnimationRepeat(animation);

					// scaleY turns each image upside down around its pivot, which is the centre by
					// default, so its position is unchanged; successive cycles alternate between
					// upright and mirrored art.
					if (imageflipperBottom) {
						//flip vertically
						bgImageTwo.setScaleY(-1f);
						bgImageOne.setScaleY(-1f);
						//change flipped to false for next animation repeat
						imageflipperBottom = false;
					} else {
						//flip back to normal
						bgImageTwo.setScaleY(1f);
						bgImageOne.setScaleY(1f);
						//change flipped to true for next animation repeat
						imageflipperBottom = true;
					}

				}
			});
        translateAnim.start();
        // Registered so onDestroy can cancel it, since an animator with INFINITE repeats keeps
        // running and keeps updating the views.
        backgroundAnimators.add(translateAnim);

    }

    /**
     * A separate flag from the bottom band, so each band alternates its flip on its own repeat
     * schedule.
     */
    private boolean imageflipperTop = true;
    /**
     * Created with the activity, before onCreate adds to it, so it is never null when onDestroy
     * loops over it.
     */
    private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();

    /**
     * Same scrolling and flipping as the bottom band, using the top band's own flag and duration.
     */
    private void animateTopBackgroundContinuously(final ImageView bgImageOne,
												  final ImageView bgImageTwo,
												  long duration) {
        ValueAnimator translateAnim = ValueAnimator.ofFloat(0f, 1f);
        translateAnim.setRepeatCount(ValueAnimator.INFINITE);
        translateAnim.setInterpolator(new LinearInterpolator());
        translateAnim.setDuration(duration);

        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float progress = (float) animation.getAnimatedValue();
					float height = bgImageOne.getHeight();
					float translationY = height * progress;

					bgImageOne.setTranslationY(translationY);
					bgImageTwo.setTranslationY(translationY - height);

				}
			});

        translateAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationRepeat(Animator animation) {
					super.onAnimationRepeat(animation);

					if (imageflipperTop) {
						//flip vertically
						bgImageTwo.setScaleY(-1f);
						bgImageOne.setScaleY(-1f);
						//change flipped to false for next animation repeat
						imageflipperTop = false;
					} else {
						//flip back to normal
						bgImageTwo.setScaleY(1f);
						bgImageOne.setScaleY(1f);
						//change flipped to true for next animation repeat
						imageflipperTop = true;
					}

				}
			});
        translateAnim.start();
        backgroundAnimators.add(translateAnim);
    }

	
	/**
	 * Reads three preference files named "high_scores" plus NormalModern, FastModern or
	 * ExtremeModern, all using the same keys, and fills the warp5, warp8 and warp10 rows of one
	 * dialog; missing keys show as 0, or "0x" for the drift strings.
	 */
	private void showHighScoresDialogModernMode() {
		//Normal Mode SharedPreferences
        SharedPreferences sPrefs = getSharedPreferences("high_scores" + "NormalModern", MODE_PRIVATE);
		
        //Best Score & Total Preferences
        long exHighestScore = sPrefs.getLong("highscore", 0);
        long exHighestDistance = sPrefs.getLong("highdistance", 0);
        // Drift values are stored as strings and shown unformatted with an "x" suffix.
        String exHighestDrift = sPrefs.getString("highdrift", "0") + "x";
        long exTotalDistance = sPrefs.getLong("totalDistance", 0);
        int exTotalRuns = sPrefs.getInt("totalRuns", 0);
        int exTotalDrifts = sPrefs.getInt("totalDrifts", 0);
		int exMostDrifts = sPrefs.getInt("mostDrifts", 0);

        //Average Preferences
        long exAverageScore = sPrefs.getLong("averagescore", 0);
        String exAverageDrift = sPrefs.getString("averageDrift", "0") + "x";
        long exAverageDistance = 0;
        if (exTotalRuns > 0) {
            // Integer division truncates, so 1000 ly over 3 runs shows 333 ly; the runs check
            // avoids dividing by zero for a mode never played.
            exAverageDistance = exTotalDistance / exTotalRuns;
        }
		
		//Fast Mode SharedPreferences
        SharedPreferences s8Prefs = getSharedPreferences("high_scores" + "FastModern", MODE_PRIVATE);
		
        //Best Score & Total Preferences
        long exHighestScore8 = s8Prefs.getLong("highscore", 0);
        long exHighestDistance8 = s8Prefs.getLong("highdistance", 0);
        String exHighestDrift8 = s8Prefs.getString("highdrift", "0") + "x";
        long exTotalDistance8 = s8Prefs.getLong("totalDistance", 0);
        int exTotalRuns8 = s8Prefs.getInt("totalRuns", 0);
        int exTotalDrifts8 = s8Prefs.getInt("totalDrifts", 0);
		int exMostDrifts8 = s8Prefs.getInt("mostDrifts", 0);

        //Average Preferences
        long exAverageScore8 = s8Prefs.getLong("averagescore", 0);
        String exAverageDrift8 = s8Prefs.getString("averageDrift", "0") + "x";
        long exAverageDistance8 = 0;
        if (exTotalRuns8 > 0) {
            // Same truncating average as Normal, guarded against zero runs.
            exAverageDistance8 = exTotalDistance8 / exTotalRuns8;
        }
		
		//Extreme Mode SharedPreferences
        SharedPreferences s10Prefs = getSharedPreferences("high_scores" + "ExtremeModern", MODE_PRIVATE);
		
        //Best Score & Total Preferences
        long exHighestScore10 = s10Prefs.getLong("highscore", 0);
        long exHighestDistance10 = s10Prefs.getLong("highdistance", 0);
        String exHighestDrift10 = s10Prefs.getString("highdrift", "0") + "x";
        long exTotalDistance10 = s10Prefs.getLong("totalDistance", 0);
        int exTotalRuns10 = s10Prefs.getInt("totalRuns", 0);
        int exTotalDrifts10 = s10Prefs.getInt("totalDrifts", 0);
		int exMostDrifts10 = s10Prefs.getInt("mostDrifts", 0);

        //Average Preferences
        long exAverageScore10 = s10Prefs.getLong("averagescore", 0);
        String exAverageDrift10 = s10Prefs.getString("averageDrift", "0") + "x";
        long exAverageDistance10 = 0;
        if (exTotalRuns10 > 0) {
            // Same truncating average as Normal, guarded against zero runs.
            exAverageDistance10 = exTotalDistance10 / exTotalRuns10;
        }
		
		final Dialog highScoresAll = new Dialog(this);
		highScoresAll.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			// A transparent window lets the layout's own background shape show; a
			// NullPointerException here is ignored and the dialog keeps its default background.
			highScoresAll.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		} catch (NullPointerException npe) {}
		
		highScoresAll.setContentView(R.layout.scores_popup_all);
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(highScoresAll.getWindow().getAttributes());
        // Dialog width is 90% of the screen, so a 1080 px wide display gives 972 px; the height
        // keeps the copied value.
        lp.width = (int)(dm.widthPixels * 0.90f);
		
		
        //SET TITLE
        TextView TV = highScoresAll.findViewById(R.id.highscores_title);
        TV.setText(getString(R.string.modern_stats));
		
		
		//Format ints and longs to #,### with thousand commas	
		DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
		// Grouping uses US symbols, so 1234567 shows as "1,234,567" on every device.
		DecimalFormat df = new DecimalFormat("#,###", otherSymbols);

        //Normal Modern Mode Score Section
        TV = highScoresAll.findViewById(R.id.warp5_best_score_input);	
		TV.setText(df.format(exHighestScore));
		
		TV = highScoresAll.findViewById(R.id.warp5_best_distance_input);	
		// Distances get " ly" after grouping, so 12345 becomes "12,345 ly".
		TV.setText(df.format(exHighestDistance) + " ly");

		TV = highScoresAll.findViewById(R.id.warp5_best_total_drift_input);	
		TV.setText(df.format(exMostDrifts));	
		
		TV = highScoresAll.findViewById(R.id.warp5_best_drift_input);	
		TV.setText(exHighestDrift);
		
		TV = highScoresAll.findViewById(R.id.warp5_average_score_input);	
		TV.setText(df.format(exAverageScore));
		
		TV = highScoresAll.findViewById(R.id.warp5_average_distance_input);	
		TV.setText(df.format(exAverageDistance) + " ly");
		
		TV = highScoresAll.findViewById(R.id.warp5_average_drift_input);
		TV.setText(exAverageDrift);
		
		TV = highScoresAll.findViewById(R.id.warp5_total_distance_input);	
		TV.setText(df.format(exTotalDistance) + " ly");
		
		TV = highScoresAll.findViewById(R.id.warp5_total_drifts_input);	
		TV.setText(df.format(exTotalDrifts));
		
		TV = highScoresAll.findViewById(R.id.warp5_total_runs_input);	
		TV.setText(df.format(exTotalRuns));


		//Fast Modern Mode Score Section
        TV = highScoresAll.findViewById(R.id.warp8_best_score_input);	
		TV.setText(df.format(exHighestScore8));
		
		TV = highScoresAll.findViewById(R.id.warp8_best_distance_input);	
		TV.setText(df.format(exHighestDistance8) + " ly");

		TV = highScoresAll.findViewById(R.id.warp8_best_total_drift_input);	
		TV.setText(df.format(exMostDrifts8));
		
		TV = highScoresAll.findViewById(R.id.warp8_best_drift_input);	
		TV.setText(exHighestDrift8);
		
		TV = highScoresAll.findViewById(R.id.warp8_average_score_input);	
		TV.setText(df.format(exAverageScore8));
		
		TV = highScoresAll.findViewById(R.id.warp8_average_distance_input);	
		TV.setText(df.format(exAverageDistance8) + " ly");
		
		TV = highScoresAll.findViewById(R.id.warp8_average_drift_input);	
		TV.setText(exAverageDrift8);	
		
		TV = highScoresAll.findViewById(R.id.warp8_total_distance_input);	
		TV.setText(df.format(exTotalDistance8) + " ly");
		
		TV = highScoresAll.findViewById(R.id.warp8_total_drifts_input);	
		TV.setText(df.format(exTotalDrifts8));
		
		TV = highScoresAll.findViewById(R.id.warp8_total_runs_input);	
		TV.setText(df.format(exTotalRuns8));

		//Extreme Modern Mode Score Section
        TV = highScoresAll.findViewById(R.id.warp10_best_score_input);	
		TV.setText(df.format(exHighestScore10));
		
		TV = highScoresAll.findViewById(R.id.warp10_best_distance_input);	
		TV.setText(df.format(exHighestDistance10) + " ly");

		TV = highScoresAll.findViewById(R.id.warp10_best_total_drift_input);	
		TV.setText(df.format(exMostDrifts10));
		
		TV = highScoresAll.findViewById(R.id.warp10_best_drift_input);	
		TV.setText(exHighestDrift10);
		
		TV = highScoresAll.findViewById(R.id.warp10_average_score_input);	
		TV.setText(df.format(exAverageScore10));
		
		TV = highScoresAll.findViewById(R.id.warp10_average_distance_input);	
		TV.setText(df.format(exAverageDistance10) + " ly");
		
		TV = highScoresAll.findViewById(R.id.warp10_average_drift_input);	
		TV.setText(exAverageDrift10);
		
		TV = highScoresAll.findViewById(R.id.warp10_total_distance_input);	
		TV.setText(df.format(exTotalDistance10) + " ly");
		
		TV = highScoresAll.findViewById(R.id.warp10_total_drifts_input);	
		TV.setText(df.format(exTotalDrifts10));
		
		TV = highScoresAll.findViewById(R.id.warp10_total_runs_input);	
		TV.setText(df.format(exTotalRuns10));


		//back button
		Button resumeButton = highScoresAll.findViewById(R.id.back_button);

		//ON BUTTON CLICK
        resumeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					highScoresAll.dismiss();
				}
			});

		
		
		// Back and taps outside do nothing, so the dialog's own back button is the only way to
		// dismiss it.
		highScoresAll.setCancelable(false);
		highScoresAll.show();
		// The 90% width is applied only after show(), once the dialog window is on screen.
		highScoresAll.getWindow().setAttributes(lp);
	}
	
}
