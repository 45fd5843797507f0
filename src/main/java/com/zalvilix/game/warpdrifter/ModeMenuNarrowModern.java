/*
 * Runs the mode-select screen for the Narrow Modern game type: it greys or enables three mode
 * buttons by player level, launches Game with the chosen mode, and shows stats, instructions and
 * level dialogs. onResume rebuilds everything that depends on stored progress: music, level text,
 * unlock notices and the mode button listeners. onCreate only wires static views and starts two
 * endless scrolling background animations, which onDestroy cancels. The
 * returningToMainMenuOrLoadingGame flag is set by every in-app navigation and read by onPause, so
 * music stops only when the user leaves the app. Google Play Games sign-in is retried silently on
 * each resume, and the result drives the sign-in button and status text.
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
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ModeMenuNarrowModern extends AppCompatActivity {
	/**
	 * Set just before navigating to another screen of the app; onPause reads it to keep the music
	 * playing across that move and then resets it to false, so any other pause stops the music.
	 */
	private boolean returningToMainMenuOrLoadingGame = false;
	/**
	 * Holds this activity for the click listeners and dialogs built in onCreate and onResume.
	 */
	private Context context;
	private Button normal_mode, fast_mode, extreme_mode;
	private SharedPreferences optionsSP;
	private SignInButton googleSignInButton;
	private GoogleSignInClient mGoogleSignInClient;
	private TextView googleSignedInTV;
	private PlayersClient mPlayersClient;
	private String TAG = "GoogleSignIn";
	/**
	 * Request code that onActivityResult matches to pick out the result of the interactive sign-in
	 * screen.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_GAMESETTINGS_UI = 9008;
	/**
	 * Filled either by a successful interactive sign-in or by onConnected after a silent sign-in.
	 */
	private GoogleSignInAccount signedInAccount = null;
	/**
	 * Mirror state for each background layer; each repeat of that layer's animator toggles it, so
	 * the layer's images alternate between upright and flipped on successive cycles.
	 */
	private boolean imageflipperBottom = true, imageflipperTop = true;
	/**
	 * Every animator started by the two background methods is kept here so onDestroy can cancel
	 * it; without that the INFINITE repeat would keep running.
	 */
	private final ArrayList<ValueAnimator> backgroundAnimators = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be inflated before any findViewById call below.
		setContentView(R.layout.mode_menu_narrow_modern);

		optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE);

		//set the scrolling background
		final ImageView bottomBackgroundOne = findViewById(R.id.bottomBackgroundOne);
		final ImageView bottomBackgroundTwo = findViewById(R.id.bottomBackgroundTwo);
		// The bottom layer takes 35 seconds per scroll and the top layer 25 seconds, so the two
		// layers move at different speeds.
		animateBottomBackgroundContinuously(bottomBackgroundOne, bottomBackgroundTwo, 35000);
		final ImageView topBackgroundOne = findViewById(R.id.topBackgroundOne);
		final ImageView topBackgroundTwo = findViewById(R.id.topBackgroundTwo);
		animateTopBackgroundContinuously(topBackgroundOne, topBackgroundTwo, 25000);

		Button back_button = findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Keeps onPause from stopping the music while MainActivity takes over.
				returningToMainMenuOrLoadingGame = true;
				Intent intent = new Intent().setClass(ModeMenuNarrowModern.this, MainActivity.class);
				startActivity(intent);
			}
		});

		// Clears the static double-tap guard so a mode button pressed on this screen can start a
		// game.
		MainActivity.isIgnoreLoadGamePress = false;

		// normal_mode gets its colour and listener only in onResume, once the player level is
		// known.
		normal_mode = findViewById(R.id.normal_mode);
        fast_mode = findViewById(R.id.fast_mode);
		// Fast and Extreme start grey with no-op listeners; onResume replaces both colour and
		// listener from the unlock check.
		fast_mode.setTextColor(0xFF777777); //make text color gray
        fast_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
		extreme_mode = findViewById(R.id.extreme_mode);
		extreme_mode.setTextColor(0xFF777777); //make text color gray
		extreme_mode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		Button scoreButton = findViewById(R.id.high_scores);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHighScoresDialogModernMode();
            }
        });

        DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm2);
		context = this;
		Button instructionsButton = findViewById(R.id.instructions);
		instructionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog receives the screen width in pixels, measured once in onCreate.
				ShowInstructionsDialog instructionsDialog = new ShowInstructionsDialog(context, dm2.widthPixels);//width pixel
				instructionsDialog.show();
			}
		});

		// Create the client used to sign in to Google services.
		mGoogleSignInClient = GoogleSignIn.getClient(this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
		// A tap starts the interactive sign-in flow, whose outcome comes back through
		// onActivityResult.
		googleSignInButton = findViewById(R.id.google_signin_button);
		googleSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startSignInIntent();
			}
		});

		googleSignedInTV = findViewById(R.id.google_signed_in_tv);
		// No-op until onConnected installs a listener that opens the player's profile.
		googleSignedInTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so after the interactive sign-in screen closes this call, not
		// onActivityResult, updates the button and status text; Android delivers onActivityResult
		// before onResume.
		signInSilently();

		// Read again on each resume so a music volume or progress change made on another screen
		// takes effect here.
		optionsSP = getSharedPreferences("options", Context.MODE_PRIVATE);
		// A positive volume starts music only if none is already playing; exactly 0 stops it; any
		// other value leaves playback unchanged.
		if (optionsSP.getInt("musicpercent",100) > 0 && !LoopMediaPlayer.isRunning()) {
			try {
				//start the looping music
				Random rand = new Random();
				rand.setSeed(System.currentTimeMillis());
				// nextInt(2) returns 0 or 1, so each of the two tracks is picked about half the
				// time.
				if (rand.nextInt(2) > 0) {
					LoopMediaPlayer.create(this, R.raw.warpdriftermusicloopone_sixmin, optionsSP.getInt("musicpercent", 100));
				} else {
					LoopMediaPlayer.create(this, R.raw.warpdriftermusiclooptwoogg, optionsSP.getInt("musicpercent", 100));
				}
			} catch (Exception e) {
				android.util.Log.w("Exception",e);
			}
		} else if (optionsSP.getInt("musicpercent",100) == 0) {
			try {
				//stop the looping music
				LoopMediaPlayer.stop();
			} catch (Exception e) {
				android.util.Log.w("Exception",e);
			}
		}

		context = this;
		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm2);
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
		// US symbols keep the grouping separator a comma on every device locale, for example
		// 1234567 shows as 1,234,567.
		final DecimalFormat nf = new DecimalFormat("#,###", dfs);
		final Button playerlevel_TV = findViewById(R.id.playerlevel_TV);
		final long totalEXP = optionsSP.getLong("totalEXP", 0);
		// The level is the first element of the array returned by the level calculator for the
		// stored total experience.
		double playerLevel = new CalculatePlayerExperienceLevel(totalEXP).calculatePlayerLevel()[0];
		playerlevel_TV.setText("Level " + nf.format(playerLevel));
		playerlevel_TV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog reads totalEXP again at click time rather than reusing the value
				// captured at resume.
				ShowPlayerLevelDialog playerLevelDialog = new ShowPlayerLevelDialog(context, optionsSP.getLong("totalEXP", 0), dm2.widthPixels);
				playerLevelDialog.show();
			}
		});

		// Highest level whose unlock notice has already been shown, defaulting to 1.
		int latestShownUnlockDialog = optionsSP.getInt("latestShownUnlockDialog", 1);
		int playerLevelInt = (int) playerLevel;
		// Example: stored 3 and level 5 pass 3 and 5 to the notice, then save 5, so nothing shows
		// again until level 6.
		if (latestShownUnlockDialog < playerLevelInt) {
			TellPlayerAboutNewUnlocks tellPlayerAboutNewUnlocks = new TellPlayerAboutNewUnlocks(context, latestShownUnlockDialog, playerLevelInt, dm2.widthPixels);
			tellPlayerAboutNewUnlocks.showPopUpDialogIfNewItem();
			//save the new value as the latest shown unlock dialog
			optionsSP.edit().putInt("latestShownUnlockDialog", playerLevelInt).apply();
		}

		// Each unlock check is built from this game type, one mode and the truncated player level;
		// the same object supplies the unlock level for the locked-mode toast.
		final PlayModeUnlockCheck playModeUnlockCheck = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWMODERN, PlayModeUnlockCheck.NORMAL, playerLevelInt);
		final boolean normalUnlocked = playModeUnlockCheck.playModeUnlocked();
		if (normalUnlocked) {
			normal_mode.setTextColor(0xFFFFFFFF); //make text color white
			normal_mode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The static flag lets only the first tap start Game; onPause and onCreate
					// clear it again.
					if (!MainActivity.isIgnoreLoadGamePress) {
						MainActivity.isIgnoreLoadGamePress = true;
						returningToMainMenuOrLoadingGame = true;
						Intent intent = new Intent().setClass(ModeMenuNarrowModern.this, Game.class);
						// Game receives the speed as "message" and this game type as "mode".
						intent.putExtra("message", "Normal");
						intent.putExtra("mode", "Narrow Modern");
						startActivity(intent);
					}
				}
			});
		} else {
			normal_mode.setTextColor(0xFF777777); //make text color gray
			normal_mode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The locked button explains itself instead of starting a game.
					Toast.makeText(context, "Unlocks at Player Level " + playModeUnlockCheck.unlockLevel(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		final PlayModeUnlockCheck playModeUnlockCheck2 = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWMODERN, PlayModeUnlockCheck.FAST, playerLevelInt);
		final boolean fastUnlocked = playModeUnlockCheck2.playModeUnlocked();
		if (fastUnlocked) {
			fast_mode.setTextColor(0xFFFFFFFF); //make text color white
			fast_mode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!MainActivity.isIgnoreLoadGamePress) {
						MainActivity.isIgnoreLoadGamePress = true;
						returningToMainMenuOrLoadingGame = true;
						Intent intent = new Intent().setClass(ModeMenuNarrowModern.this, Game.class);
						intent.putExtra("message", "Fast");
						intent.putExtra("mode", "Narrow Modern");
						startActivity(intent);
					}
				}
			});
		} else {
			fast_mode.setTextColor(0xFF777777); //make text color gray
			fast_mode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(context, "Unlocks at Player Level " + playModeUnlockCheck2.unlockLevel(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		final PlayModeUnlockCheck playModeUnlockCheck3 = new PlayModeUnlockCheck(PlayModeUnlockCheck.NARROWMODERN, PlayModeUnlockCheck.EXTREME, playerLevelInt);
		final boolean extremeUnlocked = playModeUnlockCheck3.playModeUnlocked();
		if (extremeUnlocked) {
			extreme_mode.setTextColor(0xFFFFFFFF); //make text color white
			extreme_mode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!MainActivity.isIgnoreLoadGamePress) {
						MainActivity.isIgnoreLoadGamePress = true;
						returningToMainMenuOrLoadingGame = true;
						Intent intent = new Intent().setClass(ModeMenuNarrowModern.this, Game.class);
						intent.putExtra("message", "Extreme");
						intent.putExtra("mode", "Narrow Modern");
						startActivity(intent);
					}
				}
			});
		} else {
			extreme_mode.setTextColor(0xFF777777); //make text color gray
			extreme_mode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(context, "Unlocks at Player Level " + playModeUnlockCheck3.unlockLevel(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Marks the back navigation as in-app so onPause keeps the music.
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
		// A pause without the flag means the user left for something outside this app flow, so the
		// music stops; with the flag it is consumed here so it covers only one transition.
		if (!returningToMainMenuOrLoadingGame) {
			try {
				//stop the looping music
				LoopMediaPlayer.stop();
			} catch (Exception e) {
				android.util.Log.w("Exception",e);
			}
		} else {
			returningToMainMenuOrLoadingGame = false;
		}
		// Reset on every pause so returning to this screen accepts a mode tap again.
		MainActivity.isIgnoreLoadGamePress = false;
	}

	private void startSignInIntent() {
		// Builds a separate client with the default games options to create the sign-in screen
		// intent.
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		Intent intent = signInClient.getSignInIntent();
		startActivityForResult(intent, RC_SIGN_IN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// Only the RC_SIGN_IN request is read; other request codes fall through untouched.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				// The signed in account is stored in the result.
				signedInAccount = result.getSignInAccount();
			} else {
				String message = result.getStatus().getStatusMessage();
				// An empty or missing status message is replaced by a generic string resource
				// before it is shown in the alert.
				if (message == null || message.isEmpty()) {
					message = getString(R.string.signin_other_error);
				}
				new AlertDialog.Builder(this).setMessage(message)
						.setNeutralButton(android.R.string.ok, null).show();
			}
		}
	}

	private void signInSilently() {
		// Listening with this activity as scope means the callback is dropped if the activity
		// stops before the task completes.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					Log.d(TAG, "signInSilently(): success");
					// Success hands the account to onConnected; any failure, including never
					// having signed in, switches the UI to the signed-out state.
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

	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		Log.d(TAG, "onConnected(): connected to Google APIs");
		// The sign-in button is hidden and the status text shown in its place.
		googleSignInButton.setVisibility(View.GONE);
		googleSignedInTV.setVisibility(View.VISIBLE);
		signedInAccount = googleSignInAccount;
		// The players client is kept in a field; onDisconnected clears it back to null.
		mPlayersClient = Games.getPlayersClient(this, googleSignInAccount);
		// Game service pop-ups are attached to the activity's content view so they appear over
		// this screen.
		Games.getGamesClient(this, googleSignInAccount)
				.setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
		mPlayersClient.getCurrentPlayer()
				.addOnCompleteListener(new OnCompleteListener<com.google.android.gms.games.Player>() {
					@Override
					public void onComplete(Task<com.google.android.gms.games.Player> task) {
						String displayName;
						if (task.isSuccessful()) {
							// On success the text becomes "Signed in as" followed by a line break
							// and the player's display name; on failure it is just "Signed in".
							displayName = " as\n" + task.getResult().getDisplayName();
						} else {
							Exception e = task.getException();
							// A failed player lookup is reported in an alert but still leaves the
							// signed-in layout in place.
							handleException(e, getString(R.string.players_exception));
							displayName = "";
						}
						googleSignedInTV.setText("Signed in" + displayName);
						// the player is only available after a successful lookup
						if (task.isSuccessful()) {
							// The player from this lookup is captured so a tap on the status text
							// opens that player's profile.
							final com.google.android.gms.games.Player player = task.getResult();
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
		// Shows the sign-in button again and replaces any profile listener with a no-op, so the
		// status text does nothing when tapped.
		googleSignInButton.setVisibility(View.VISIBLE);
		googleSignedInTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mPlayersClient = null;
		googleSignedInTV.setText("Signed Out");
	}

	private void handleException(Exception exception, String details) {
		// Stays 0 unless the exception is an ApiException that carries a status code.
		int status = 0;
		if (exception instanceof ApiException) {
			ApiException apiException = (ApiException) exception;
			status = apiException.getStatusCode();
		}
		// The string resource is formatted with the details text, the status code and the
		// exception itself, in that order.
		String errorString = getString(R.string.status_exception_error, details, status, exception);
		new AlertDialog.Builder(this).setMessage(errorString)
				.setNeutralButton(android.R.string.ok, null).show();
	}

	private boolean isSignedIn() {
		return GoogleSignIn.getLastSignedInAccount(this) != null;
	}

	private void showGameSettings(com.google.android.gms.games.Player player) {
		// Uses the most recently signed-in account to build a fresh players client for the profile
		// intent.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		Games.getPlayersClient(this, account)
				.getCompareProfileIntent(player)
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// Opens the profile screen only if the intent was obtained; a failed task
						// starts nothing.
						startActivityForResult(intent, RC_GAMESETTINGS_UI);
					}
				});
	}

	private void animateBottomBackgroundContinuously(final ImageView bgImageViewOne, final ImageView bgImageViewTwo, long durationMills) {
		// Animates a fraction from 0 to 1 at constant speed over durationMills and restarts
		// forever.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setDuration(durationMills);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				final float progress = (float) valueAnimator.getAnimatedValue();
				// Height is read on every frame, so before layout it is 0 and the images do not
				// move.
				final float height = bgImageViewOne.getHeight();
				// Image one slides from 0 down to its own height while image two trails exactly
				// one height above, so together they cover the area without a gap; with height 800
				// and progress 0.25, one sits at 200 and two at -600.
				final float translationY = progress * height;
				bgImageViewOne.setTranslationY(translationY);
				bgImageViewTwo.setTranslationY(translationY - height);
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
				if (imageflipperBottom) {
					bgImageViewTwo.setScaleY(-1);
					bgImageViewOne.setScaleY(-1);
					imageflipperBottom = false;
				} else {
					bgImageViewTwo.setScaleY(1);
					bgImageViewOne.setScaleY(1);
					imageflipperBottom = true;
				}
			}
		});
		valueAnimator.start();
		// Registered so onDestroy can cancel it.
		backgroundAnimators.add(valueAnimator);
	}

	/**
	 * Same mechanism as the bottom layer, with its own flip flag so the two layers toggle
	 * independently.
	 */
	private void animateTopBackgroundContinuously(final ImageView bgImageViewOne, final ImageView bgImageViewTwo, long durationMills) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setDuration(durationMills);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				final float progress = (float) valueAnimator.getAnimatedValue();
				final float height = bgImageViewOne.getHeight();
				final float translationY = progress * height;
				bgImageViewOne.setTranslationY(translationY);
				bgImageViewTwo.setTranslationY(translationY - height);
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
				if (imageflipperTop) {
					bgImageViewTwo.setScaleY(-1);
					bgImageViewOne.setScaleY(-1);
					imageflipperTop = false;
				} else {
					bgImageViewTwo.setScaleY(1);
					bgImageViewOne.setScaleY(1);
					imageflipperTop = true;
				}
			}
		});
		valueAnimator.start();
		backgroundAnimators.add(valueAnimator);
	}

	private void showHighScoresDialogModernMode() {
		// Each speed has its own preferences file, named from the speed plus "Narrow Modern";
		// Normal fills the warp5 rows, Fast warp8 and Extreme warp10.
		SharedPreferences highScoresNormal = getSharedPreferences("high_scoresNormalNarrow Modern", Context.MODE_PRIVATE);
		long highscoreNormal = highScoresNormal.getLong("highscore", 0);
		long highdistanceNormal = highScoresNormal.getLong("highdistance",0);
		// Drift values are stored as strings and shown with an "x" suffix; with nothing stored
		// this shows "0x".
		String highdriftNormal = highScoresNormal.getString("highdrift", "0") + "x";
		long totalDistanceNormal = highScoresNormal.getLong("totalDistance", 0);
		int totalRunsNormal = highScoresNormal.getInt("totalRuns", 0);
		int totalDriftsNormal = highScoresNormal.getInt("totalDrifts", 0);
		int mostDriftsNormal = highScoresNormal.getInt("mostDrifts", 0);
		long averagescoreNormal = highScoresNormal.getLong("averagescore", 0);
		String averageDriftNormal = highScoresNormal.getString("averageDrift", "0") + "x";
		long averageDistanceNormal = 0;
		// Guards against dividing by zero runs; integer division truncates, so 10,000 ly over 3
		// runs shows 3,333.
		if (totalRunsNormal > 0) {
			averageDistanceNormal = totalDistanceNormal / totalRunsNormal;
		}

		SharedPreferences highScoresFast = getSharedPreferences("high_scoresFastNarrow Modern", Context.MODE_PRIVATE);
		long highscoreFast = highScoresFast.getLong("highscore", 0);
		long highdistanceFast = highScoresFast.getLong("highdistance",0);
		String highdriftFast = highScoresFast.getString("highdrift", "0") + "x";
		long totalDistanceFast = highScoresFast.getLong("totalDistance", 0);
		int totalRunsFast = highScoresFast.getInt("totalRuns", 0);
		int totalDriftsFast = highScoresFast.getInt("totalDrifts", 0);
		int mostDriftsFast = highScoresFast.getInt("mostDrifts", 0);
		long averagescoreFast = highScoresFast.getLong("averagescore", 0);
		String averageDriftFast = highScoresFast.getString("averageDrift", "0") + "x";
		long averageDistanceFast = 0;
		if (totalRunsFast > 0) {
			averageDistanceFast = totalDistanceFast / totalRunsFast;
		}

		SharedPreferences highScoresExtreme = getSharedPreferences("high_scoresExtremeNarrow Modern", Context.MODE_PRIVATE);
		long highscoreExtreme = highScoresExtreme.getLong("highscore", 0);
		long highdistanceExtreme = highScoresExtreme.getLong("highdistance",0);
		String highdriftExtreme = highScoresExtreme.getString("highdrift", "0") + "x";
		long totalDistanceExtreme = highScoresExtreme.getLong("totalDistance", 0);
		int totalRunsExtreme = highScoresExtreme.getInt("totalRuns", 0);
		int totalDriftsExtreme = highScoresExtreme.getInt("totalDrifts", 0);
		int mostDriftsExtreme = highScoresExtreme.getInt("mostDrifts", 0);
		long averagescoreExtreme = highScoresExtreme.getLong("averagescore", 0);
		String averageDriftExtreme = highScoresExtreme.getString("averageDrift", "0") + "x";
		long averageDistanceExtreme = 0;
		if (totalRunsExtreme > 0) {
			averageDistanceExtreme = totalDistanceExtreme / totalRunsExtreme;
		}


		// onClick() inner class needs access to this variable.
		final Dialog dialog;
		//requesting to turn the title OFF
		dialog = new Dialog(this);
		// Must be requested before setContentView, or the window feature is refused.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			// make the dialog background transparent
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		} catch (NullPointerException ignored) {
		}

		dialog.setContentView(R.layout.scores_popup_all);
		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm2);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Copies the dialog's current window attributes and then overrides only the width, 90% of
		// the screen width.
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = (int) (dm2.widthPixels * 0.90f);

		TextView tv = dialog.findViewById(R.id.highscores_title);
		tv.setText(getString(R.string.narrow_modern_stats));

		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
		final DecimalFormat nf = new DecimalFormat("#,###", dfs);
		tv = dialog.findViewById(R.id.warp5_best_score_input);
		tv.setText(nf.format(highscoreNormal));
		tv = dialog.findViewById(R.id.warp5_best_distance_input);
		// Distances get an "ly" suffix after the comma-grouped number.
		tv.setText(nf.format(highdistanceNormal) + " ly");
		tv = dialog.findViewById(R.id.warp5_best_total_drift_input);
		tv.setText(nf.format(mostDriftsNormal));
		tv = dialog.findViewById(R.id.warp5_best_drift_input);
		tv.setText(highdriftNormal);
		tv = dialog.findViewById(R.id.warp5_average_score_input);
		tv.setText(nf.format(averagescoreNormal));
		tv = dialog.findViewById(R.id.warp5_average_distance_input);
		tv.setText(nf.format(averageDistanceNormal) + " ly");
		tv = dialog.findViewById(R.id.warp5_average_drift_input);
		tv.setText(averageDriftNormal);
		tv = dialog.findViewById(R.id.warp5_total_distance_input);
		tv.setText(nf.format(totalDistanceNormal) + " ly");
		tv = dialog.findViewById(R.id.warp5_total_drifts_input);
		tv.setText(nf.format(totalDriftsNormal));
		tv = dialog.findViewById(R.id.warp5_total_runs_input);
		tv.setText(nf.format(totalRunsNormal));

		tv = dialog.findViewById(R.id.warp8_best_score_input);
		tv.setText(nf.format(highscoreFast));
		tv = dialog.findViewById(R.id.warp8_best_distance_input);
		tv.setText(nf.format(highdistanceFast) + " ly");
		tv = dialog.findViewById(R.id.warp8_best_total_drift_input);
		tv.setText(nf.format(mostDriftsFast));
		tv = dialog.findViewById(R.id.warp8_best_drift_input);
		tv.setText(highdriftFast);
		tv = dialog.findViewById(R.id.warp8_average_score_input);
		tv.setText(nf.format(averagescoreFast));
		tv = dialog.findViewById(R.id.warp8_average_distance_input);
		tv.setText(nf.format(averageDistanceFast) + " ly");
		tv = dialog.findViewById(R.id.warp8_average_drift_input);
		tv.setText(averageDriftFast);
		tv = dialog.findViewById(R.id.warp8_total_distance_input);
		tv.setText(nf.format(totalDistanceFast) + " ly");
		tv = dialog.findViewById(R.id.warp8_total_drifts_input);
		tv.setText(nf.format(totalDriftsFast));
		tv = dialog.findViewById(R.id.warp8_total_runs_input);
		tv.setText(nf.format(totalRunsFast));

		tv = dialog.findViewById(R.id.warp10_best_score_input);
		tv.setText(nf.format(highscoreExtreme));
		tv = dialog.findViewById(R.id.warp10_best_distance_input);
		tv.setText(nf.format(highdistanceExtreme) + " ly");
		tv = dialog.findViewById(R.id.warp10_best_total_drift_input);
		tv.setText(nf.format(mostDriftsExtreme));
		tv = dialog.findViewById(R.id.warp10_best_drift_input);
		tv.setText(highdriftExtreme);
		tv = dialog.findViewById(R.id.warp10_average_score_input);
		tv.setText(nf.format(averagescoreExtreme));
		tv = dialog.findViewById(R.id.warp10_average_distance_input);
		tv.setText(nf.format(averageDistanceExtreme) + " ly");
		tv = dialog.findViewById(R.id.warp10_average_drift_input);
		tv.setText(averageDriftExtreme);
		tv = dialog.findViewById(R.id.warp10_total_distance_input);
		tv.setText(nf.format(totalDistanceExtreme) + " ly");
		tv = dialog.findViewById(R.id.warp10_total_drifts_input);
		tv.setText(nf.format(totalDriftsExtreme));
		tv = dialog.findViewById(R.id.warp10_total_runs_input);
		tv.setText(nf.format(totalRunsExtreme));

		// if button is clicked, close the custom dialog
		Button dialogButton = dialog.findViewById(R.id.back_button);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so the back key and outside taps do nothing and only the dialog's own
		// back button closes it.
		dialog.setCancelable(false);
		dialog.show();
		//set layout in dialog box
		dialog.getWindow().setAttributes(layoutParams);
	}
}
