/*
 * Drives the game's main menu. On creation it loads settings, online stats, unlocked avatar packs
 * and coins from the default shared preferences into static fields, turns any pending saved game
 * state into star progress and awards, and wires each menu control to another screen or to a
 * preference toggle. One interstitial ad is loaded into a static slot and can be shown from
 * several points: its own load callback, launch, return from the two-player or online screens,
 * back press and the gift button. Every one of those shows is skipped while GameUtils.paused is
 * true. Daily coins are detected in onCreate and credited in onResume, and onResume also acts on
 * the launch extras and then clears them. A preference listener and a local broadcast receiver,
 * registered in onCreate and removed in onDestroy, keep the toggles, progress fields and coin
 * counter in step with changes made elsewhere.
 */
package com.midetra.oware;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midetra.oware.clases.GTextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import app.AdContentCallback;
import app.store.GameEntity;
import app.emoji.PushRegistrar;
import app.emoji.GameUtils;

import java.util.Calendar;

public class MainActivity extends Activity implements OnSharedPreferenceChangeListener {

    /**
     * Filled from the musicaON and sonidoON preferences, which default to true, by
     * updateMusicButton and updateSoundButton. The two toggle buttons flip them.
     */
    public static boolean musicOn, soundOn;

    /**
     * Saved game state whose first '#'-separated field is a level number. "1#0" means nothing is
     * waiting to be converted in onCreate.
     */
    public static String gameState;
    public static int gameLevel;
    /**
     * Thirty characters of '1' and '0', with ten positions per difficulty tier in the order easy,
     * normal, hard. totalStars holds the star count stored alongside it.
     */
    public static String starsString;
    public static int totalStars;

    /**
     * Loaded from nivelDificultad. It picks the star tier in onCreate and the screen the
     * one-player button opens.
     */
    public static DificultadActivity.Level difficulty;

    public Context context;
    /**
     * Taken from the launch intent. onResume routes on selectOnline, gameId and chatMode and then
     * clears them. showAds is read only by the launch ad decision in onCreate.
     */
    public boolean firstGame, selectOnline, selectFriend, chatMode, showAds;
    public String regId;
    /**
     * Stays -1 when the launch intent carries no IDPartida. Any value of zero or more sends
     * onResume to the online game screens.
     */
    public long gameId;

    public Button soundButton, musicButton, playerButton, shareButton, helpButton, twitterButton, facebookButton,
            coinButton, ninjaRopeButton, awardsButton, giftButton;
    public Animation giftAnimation;

    public GTextView newGameText, newGameText2, onlineText;
    public RelativeLayout mainLayout;

    /**
     * Static, so a loaded ad outlives this activity instance. loadInterstitialAd does not load
     * while it is non-null, and setting it to null is how the code drops the cached ad.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Set in onCreate when this launch should not show an ad, so a load that finishes later does
     * not display one.
     */
    public boolean adsSkipped = false;

    /**
     * Non-null only while the launch loading dialog is up. onAdLoaded shows the ad only if it
     * still finds this set. Dismissing the dialog (timeout, onPause or failed load) therefore
     * closes the window for an automatic show.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Set in onDestroy. coinsReceiver checks it so it ignores broadcasts that arrive after the
     * activity is gone.
     */
    public boolean isDestroyed = false;

    public SharedPreferences prefs = null;

    /**
     * Starts one asynchronous interstitial load unless an ad is already cached. The callbacks run
     * later, so the outcome comes back through the static interstitialAd and the progressDialog
     * field rather than as a return value.
     */
    public void loadInterstitialAd(final Context context) {
        if (interstitialAd != null)
            return;

        AdRequest adRequest =
                new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAd = null;

                        // A failed load ends the wait at once instead of leaving the loading
                        // dialog up until its timeout.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Stored before the show checks, so even when nothing is shown now, later
                        // show points such as back press, the gift button or returning from a game
                        // can use it.
                        MainActivity.interstitialAd = interstitialAd;
                        MainActivity.interstitialAd.setFullScreenContentCallback(new AdContentCallback(this));

                        // Only a load that finishes while the launch loading dialog is still up
                        // triggers an automatic show. After the dialog is dismissed, the ad just
                        // stays cached.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;

                            if (!adsSkipped && !GameUtils.paused) {
                                MainActivity.interstitialAd.show(MainActivity.this);
                            }

                        }
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isDestroyed = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, each time the menu is created.
        notificationManager.cancelAll();

        // Started before the preferences are read, so the load overlaps the rest of onCreate. The
        // show decision at the end of onCreate depends on whether it has finished by then.
        loadInterstitialAd(this);

        // Reset before the date check below decides it. onResume credits the coins and clears it.
        dailyCoinsPending = false;
        GameUtils.lastClickTime = 0;

        mainLayout = findViewById(R.id.bgMain);
        mainLayout.setBackgroundResource(R.drawable.bg1);

        context = getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        difficulty = DificultadActivity.Level.fromValue(prefs.getInt("nivelDificultad", 0));
        GameUtils.avatar = prefs.getInt("avatar", 0);
        GameUtils.timeLimit = GameEntity.TimeLimit.fromValue(prefs.getInt("limiteTiempo", 0));

        // GameUtils.paused comes from the isPremium preference. Every interstitial show in this
        // class is skipped while it is true.
        GameUtils.paused = prefs.getBoolean("isPremium", false);

        GameUtils.elo = prefs.getInt("ELO_online", 0);
        GameUtils.wins = prefs.getInt("ganadas_online", 0);
        GameUtils.losses = prefs.getInt("perdidas_online", 0);
        GameUtils.draws = prefs.getInt("empatadas_online", 0);

        GameUtils.ratePromptGames = prefs.getInt("numpartidas_votarmarket", 0);
        GameUtils.totalCoins = prefs.getInt("total_coins", 0);

        // Each of the three avatar packs is restored entry by entry from keys pack1_i, pack2_i and
        // pack3_i. The array lengths in GameUtils decide how many keys are read.
        for (int i = 0; i < GameUtils.avatarUnlocked[0].length; i++) {
            GameUtils.avatarUnlocked[0][i] = prefs.getBoolean("pack1_" + i, false);
        }
        for (int i = 0; i < GameUtils.avatarUnlocked[1].length; i++) {
            GameUtils.avatarUnlocked[1][i] = prefs.getBoolean("pack2_" + i, false);
        }
        for (int i = 0; i < GameUtils.avatarUnlocked[2].length; i++) {
            GameUtils.avatarUnlocked[2][i] = prefs.getBoolean("pack3_" + i, false);
        }

        Calendar calendar = Calendar.getInstance();
        // Day of year and year joined by '_'. Two launches on the same calendar day build the same
        // string, so only the first launch of a day differs from the stored value.
        String dateCalendar = String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)) + "_" + String.valueOf(calendar.get(Calendar.YEAR));

        // The fallback never matches a string built from the current calendar, so a first launch
        // also counts as a new day.
        GameUtils.lastCoinsDate = prefs.getString("last_date_coins", "1_1900");
        Editor editor = prefs.edit();
        // The new date is committed at once, so relaunching later the same day finds the strings
        // equal and leaves nothing pending.
        if (!dateCalendar.equals(GameUtils.lastCoinsDate)) {
            dailyCoinsPending = true;

            GameUtils.lastCoinsDate = dateCalendar;
            editor.putString("last_date_coins", GameUtils.lastCoinsDate);
            editor.commit();
        }
        GameUtils.updateUser = prefs.getBoolean("updateUser", false);


        gameState = prefs.getString("estadoJuego", "1#0");
        gameLevel = prefs.getInt("nivelJuego", 1);

        // With a saved state present, its level rebuilds the star string from scratch. Example:
        // state "4#..." on normal difficulty. Levels 1–3 give "111" and levels 4–10 add seven '0'.
        // The block is then wrapped in ten '1' and ten '0' to reach 30 characters, and totalStars
        // is 3 + 10 = 13.
        if (!gameState.equals("1#0")) {
            gameLevel = Integer.valueOf(gameState.split("#")[0]);

            String newStars = "";
            totalStars = 0;
            for (int i = 1; i < gameLevel; i++) {
                newStars += "1";
                totalStars++;
            }
            for (int i = gameLevel; i <= 10; i++) {
                newStars += "0";
            }

            // Easy fills the first ten positions. Normal marks all of easy as starred and fills
            // the middle ten. Any other level marks easy and normal as starred and fills the last
            // ten.
            if (difficulty == DificultadActivity.Level.NIVEL_FACIL) {
                newStars += "00000000000000000000";

            } else if (difficulty == DificultadActivity.Level.NIVEL_NORMAL) {
                totalStars += 10;

                newStars = "1111111111" + newStars + "0000000000";
            } else {
                totalStars += 20;

                newStars = "11111111111111111111" + newStars;
            }

            editor.putString("numeroEstrellas", newStars);
            editor.putInt("totalStars", totalStars);
            // Each award in this chain is granted when totalStars reaches its threshold and its
            // flag is not yet set. Crossing several thresholds at once unlocks each with its own
            // toast, and the flag check keeps a later recomputation from unlocking one twice.
            if (totalStars >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_5_STARS)
                    && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_5_STARS), false)) {
                editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_5_STARS), true);

                Toast.makeText(MainActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_5star_titulo)), Toast.LENGTH_SHORT).show();
            }
            if (totalStars >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_25_STARS)
                    && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_25_STARS), false)) {
                editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_25_STARS), true);

                Toast.makeText(MainActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_25star_titulo)), Toast.LENGTH_SHORT).show();
            }
            if (totalStars >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_50_STARS)
                    && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_50_STARS), false)) {
                editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_50_STARS), true);

                Toast.makeText(MainActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_50star_titulo)), Toast.LENGTH_SHORT).show();
            }
            if (totalStars >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_75_STARS)
                    && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_75_STARS), false)) {
                editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_75_STARS), true);

                Toast.makeText(MainActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_75star_titulo)), Toast.LENGTH_SHORT).show();
            }
            if (totalStars >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_100_STARS)
                    && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_100_STARS), false)) {
                editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_100_STARS), true);

                Toast.makeText(MainActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_100star_titulo)), Toast.LENGTH_SHORT).show();
            }
            if (totalStars >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_150_STARS)
                    && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_150_STARS), false)) {
                editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_150_STARS), true);

                Toast.makeText(MainActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_150star_titulo)), Toast.LENGTH_SHORT).show();
            }


            // Resetting estadoJuego to "1#0" in the same commit makes the conversion above run
            // once per saved state. The listener is already registered, so this commit also fires
            // onSharedPreferenceChanged, which refreshes the static fields.
            editor.putInt("nivelJuego", gameLevel);
            editor.putString("estadoJuego", "1#0");
            editor.commit();
        }

        // Read back after any conversion, so both paths end with the stored values. With nothing
        // stored, the result is thirty '0' and zero stars.
        starsString = prefs.getString("numeroEstrellas", "000000000000000000000000000000");
        totalStars = prefs.getInt("totalStars", 0);

        // The fallback argument is evaluated on every launch, but its result is used only when no
        // usuario value is stored, and it is not saved here.
        GameUtils.userName = prefs.getString("usuario", GameUtils.generateRandomString(this.context));

        firstGame = prefs.getBoolean("primera_partida", true);

        // These extras decide what onResume opens once the menu appears. A missing regIdUsuario
        // becomes an empty string, so regId is never null.
        Intent i = getIntent();
        selectOnline = i.getBooleanExtra("mSelectOnline", false);
        selectFriend = i.getBooleanExtra("mSelectFriend", false);
        chatMode = i.getBooleanExtra("chat", false);
        showAds = i.getBooleanExtra("ads", true);
        gameId = i.getLongExtra("IDPartida", -1);
        regId = i.getStringExtra("regIdUsuario");
        if (regId == null) regId = "";

        newGameText = findViewById(R.id.txtNuevaPartida);
        newGameText2 = findViewById(R.id.txtNuevaPartida2);
        onlineText = findViewById(R.id.txtOnline);
        playerButton = findViewById(R.id.BotonPlayer);
        soundButton = findViewById(R.id.BotonSound);
        musicButton = findViewById(R.id.BotonMusic);
        musicButton.setVisibility(View.GONE);
        giftButton = findViewById(R.id.BotonGift);
        giftButton.setVisibility(View.GONE);
        coinButton = findViewById(R.id.BotonCoin);

        coinButton.setText(String.valueOf(GameUtils.totalCoins));
        coinButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("MainActivity", "OpenMarket");

                Intent intent = new Intent(MainActivity.this, MarketActivity.class);
                startActivity(intent);
            }
        });

        giftAnimation = AnimationUtils.loadAnimation(this, R.anim.gift);
        // Each time the animation ends, the listener loads a fresh copy, attaches itself again and
        // restarts it. The gift button therefore animates in an endless loop.
        giftAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.gift);
                anim.setAnimationListener(this);
                giftButton.startAnimation(anim);
            }
        });
        giftButton.startAnimation(giftAnimation);

        facebookButton = findViewById(R.id.BotonFacebook);
        facebookButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("MainActivity", "Facebook");

                // This button and the two like it hand a fixed web address to the system with
                // ACTION_VIEW, and the system picks the app that opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/examplegames"));
                startActivity(intent);
            }
        });

        twitterButton = findViewById(R.id.BotonTwitter);
        twitterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("MainActivity", "Twitter");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/examplegames"));
                startActivity(intent);
            }
        });

        ninjaRopeButton = findViewById(R.id.BotonNinjaRope);
        ninjaRopeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("MainActivity", "NinjaRope");

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.roperunner"));
                startActivity(intent);
            }
        });

        awardsButton = findViewById(R.id.BotonAwards);

        shareButton = findViewById(R.id.BotonShare);
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("MainActivity", "Share");

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_msg_title));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_content));

                // createChooser makes the system show its app picker every time, even when a
                // default app for sharing plain text is set.
                startActivity(Intent.createChooser(i, getString(R.string.share_title)));
            }
        });

        helpButton = findViewById(R.id.BotonHelp);

        // Called before the listeners are attached, so the toggles show the stored state on first
        // draw. onResume calls them again.
        updateMusicButton();
        updateSoundButton();

        newGameText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns without acting when GameUtils.isClickThrottled reports true. The play,
                // online, profile, awards and help buttons share this guard; the sound, music,
                // gift, coin, share and link buttons do not.
                if (GameUtils.isClickThrottled()) return;

                MyApplication.logButtonClick("MainActivity", "1Player");

                Intent intent;

                // Easy players go straight to level selection with difficulty 0. Any other stored
                // difficulty first opens the difficulty screen.
                if (difficulty == DificultadActivity.Level.NIVEL_FACIL) {
                    intent = new Intent(MainActivity.this, LevelSelectActivity.class);
                    intent.putExtra("nivelDificultadEntra", 0);
                } else {
                    intent = new Intent(MainActivity.this, DificultadActivity.class);
                }
                startActivity(intent);
            }

        });
        newGameText2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GameUtils.isClickThrottled()) return;

                MyApplication.logButtonClick("MainActivity", "2Player");

                Intent intent = new Intent(MainActivity.this, TwoPlayerActivity.class);
                // Request codes 1 (two-player) and 2 (online) are the only ones onActivityResult
                // answers with an interstitial.
                startActivityForResult(intent, 1);
            }

        });

        onlineText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GameUtils.isClickThrottled()) return;

                MyApplication.logButtonClick("MainActivity", "Online");

                // An empty registrationId makes registration mandatory. If ensureRegistered fails, the
                // user stays here with a toast.
                if (GameUtils.registrationId.equals("") && !new PushRegistrar().ensureRegistered(context)) {
                    Toast.makeText(MainActivity.this.context, getString(R.string.activity_main_online_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(MainActivity.this, SelectOnlineActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        playerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GameUtils.isClickThrottled()) return;

                MyApplication.logButtonClick("MainActivity", "Perfil");

                Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                startActivity(intent);
            }
        });

        musicButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("MainActivity", "Musica");

                // Only the preference is written here. The commit fires onSharedPreferenceChanged,
                // which redraws this button through updateMusicButton.
                musicOn = !musicOn;
                Editor editor = prefs.edit();
                editor.putBoolean("musicaON", musicOn);
                editor.commit();
            }
        });

        awardsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GameUtils.isClickThrottled()) return;

                MyApplication.logButtonClick("MainActivity", "Awards");

                Intent intent = new Intent(MainActivity.this, LogrosActivity.class);
                startActivity(intent);
            }
        });

        soundButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("MainActivity", "Sonido");

                soundOn = !soundOn;
                Editor editor = prefs.edit();
                editor.putBoolean("sonidoON", soundOn);
                editor.commit();
                // The button is redrawn directly here. The listener also redraws it when the
                // commit reports sonidoON.
                soundButton.setBackgroundResource(soundOn ? R.drawable.botonmenu_sonido_on : R.drawable.botonmenu_sonido_off);
            }
        });

        giftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.logButtonClick("MainActivity", "Gift");

                // Shows the cached ad if one is loaded. Otherwise the tap is only logged.
                if (MainActivity.interstitialAd != null && !GameUtils.paused)
                    MainActivity.interstitialAd.show(MainActivity.this);
            }
        });

        helpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GameUtils.isClickThrottled()) return;

                MyApplication.logButtonClick("MainActivity", "Help");

                Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        // Lets at most one of the first-launch and rating dialogs open per launch. It also tells
        // the daily-coins step below to fall back to a toast.
        boolean dialogShown = false;

        // calculate if first time the game starts
        if (firstGame) {
            dialogShown = true;

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("MainPrimeraEntrada", "Si");

                    Editor editor = prefs.edit();
                    // Only Yes clears primera_partida. Answering No or dismissing the dialog
                    // leaves it true, so the dialog appears again on the next launch.
                    firstGame = false;
                    editor.putBoolean("primera_partida", false);
                    editor.commit();
                }

            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("MainPrimeraEntrada", "No");

                    // Drops the cached interstitial. A load still in progress can set it again
                    // through onAdLoaded.
                    interstitialAd = null;
                }
            });
            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.dialog_primera_app_dsc));
            alertDialog.setTitle(getString(R.string.dialog_primera_app_tit));
            alertDialog.setIcon(R.drawable.icon);
            alertDialog.show();
        }

        // The rating prompt appears once the stored game count reaches 7 and no first-launch
        // dialog is up. Later keeps the count, so the prompt returns on the next launch. No thanks
        // resets it to 0 and counting starts over.
        if (!dialogShown && GameUtils.ratePromptGames >= 7) {
            dialogShown = true;

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("MainRate", "Later");
                }

            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ratenow), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("MainRate", "RateNow");
                    // A negative count is never raised again, so the prompt does not return.
                    Editor editor = prefs.edit();
                    editor.putInt("numpartidas_votarmarket", -1);
                    editor.commit();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }

                }

            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no_thanks), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("MainRate", "NoThanks");

                    Editor editor = prefs.edit();
                    editor.putInt("numpartidas_votarmarket", 0);
                    editor.commit();

                }
            });
            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.dialog_rate_dsc));
            alertDialog.setTitle(getString(R.string.dialog_rate_tit));
            alertDialog.setIcon(R.drawable.icon_poster);
            alertDialog.show();
        }


        // with another dialog on screen the daily coins are only announced by a toast
        if (!dialogShown) {
            if (dailyCoinsPending) {
                showCoinsDialog(true);
            }
        } else if (dailyCoinsPending) {
            showCoinsDialog(false);
        }

        Context mContext = this.context;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        boolean errorDialogShown = false;

        // Checks for a compatible Google Play services installation. A result other than SUCCESS
        // is acted on only when the user can resolve it.
        int resultCode = googleAPI.isGooglePlayServicesAvailable(mContext, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        if (resultCode != ConnectionResult.SUCCESS)
        {
            // When the error is one the user can resolve, its dialog is shown with request code 9000.
            // errorDialogShown then keeps the ad loading dialog from opening on top of it.
            if ( googleAPI.isUserResolvableError( resultCode )) {
                googleAPI.getErrorDialog( this,
                        resultCode, 9000, null ).show();

                errorDialogShown = true;

            }
        }

        adsSkipped = false;
            // Three cases. A cached ad is shown at once. A plain launch shows the loading dialog
            // and lets the load callback show the ad. Launches without ads, for online play, a game
            // id, or over a services error dialog set adsSkipped, so a late load shows nothing.
            if (interstitialAd != null && showAds && !GameUtils.paused) {
                interstitialAd.show(this);
            } else if (showAds && !selectOnline && gameId < 0 && !errorDialogShown) {
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.chat_loading), true);

                // Dismisses the loading dialog after 5000 ms if the load has not already done so.
                // An ad that arrives after that stays cached, because onAdLoaded then finds
                // progressDialog null.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (progressDialog == null) return;

                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }, 5000);
            } else {
                adsSkipped = true;
            }

        // Nothing after this point in the class reads showAds.
        showAds = true;

        // Other code can send the UpdateCoins local broadcast to make the coin counter animate.
        // The receiver is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(coinsReceiver,
                new IntentFilter("UpdateCoins"));

    }

    @Override
    public void onPause() {
        // With the dialog gone, an ad that finishes loading while the menu is paused is kept in
        // the cache rather than shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onPause();
        MyApplication.inForeground = false;
    }

    public boolean dailyCoinsPending = false;

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;

        // The reward flagged in onCreate is credited on the first resume only. Clearing the flag
        // stops later resumes from adding 50 again, so two launches on the same day credit once.
        if (dailyCoinsPending) {
            GameUtils.addCoins(this, prefs.edit(), 50);
            dailyCoinsPending = false;
        }

        GameUtils.lastClickTime = 0;

        updateMusicButton();
        updateSoundButton();

        if(GameUtils.updateUser){
            // Started on every resume for as long as GameUtils.updateUser stays true.
            PerfilActivity.RenameUserTask renameUserTask = new PerfilActivity.RenameUserTask();
            renameUserTask.appContext = this.context;
            renameUserTask.execute("");
        }

        Intent intent;
        // Online selection takes precedence over a game id. Either branch starts its screen on top
        // of the menu.
        if (selectOnline) {
            intent = new Intent(this, SelectOnlineActivity.class);
            intent.putExtra("mSelectFriend", selectFriend);
            startActivity(intent);
        } else if (gameId >= 0) {

            Context context = this.context;
            // Cleared first, so it ends up set only when a stored id passes the version check
            // below.
            GameUtils.registrationId = "";

            // Reads a separate private preferences file named after this class, not the default
            // preferences used elsewhere here.
            final SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
            String registrationId = prefs.getString("registration_id", "");

            if (registrationId.length() == 0) {
            } else {

                // A stored id is reused only when it was saved under the current versionCode. The
                // default Integer.MIN_VALUE never matches, so registrationId stays empty. The online
                // button then has to register again.
                int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
                int currentVersion;

                try {
                    PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                    currentVersion = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException("Error al obtener version: " + e);
                }

                if (registeredVersion != currentVersion) {

                } else {
                    GameUtils.registrationId = registrationId;
                }
            }

            // In chat mode, the game id and user id are forwarded to online selection. Otherwise
            // the game id opens the online game screen directly.
            if (chatMode) {
                intent = new Intent(this, SelectOnlineActivity.class);
                intent.putExtra("IDPartida", gameId);
                intent.putExtra("chat", true);
                intent.putExtra("regIdUsuario", regId);
                startActivity(intent);
            } else {
                intent = new Intent(this, OnlinePlayerActivity.class);
                intent.putExtra("IDPartida", gameId);
                startActivity(intent);
            }
        }
        // Cleared after routing, so coming back to the menu later does not reopen the same screen.
        chatMode = false;
        selectOnline = false;
        selectFriend = false;
        gameId = -1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether focus is gained or lost, and always re-enables
        // newGameText.
        newGameText.enabled = true;
    }

    public BroadcastReceiver coinsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isDestroyed) return;

            // Missing extras default to the current total, so the two values match and nothing is
            // animated.
            int coinsBefore = intent.getIntExtra("coinsBefore", GameUtils.totalCoins);
            int coinsAfter = intent.getIntExtra("coinsAfter", GameUtils.totalCoins);
            if (coinsBefore != coinsAfter) {
                final Button coinsTextView = coinButton;

                // Example: coinsBefore 100 and coinsAfter 150 count the label up from 100 to 150
                // over 1.5 seconds, slowing near the end.
                ValueAnimator animator = ValueAnimator.ofInt(coinsBefore, coinsAfter);
                animator.setDuration(1500);
                animator.setInterpolator(new DecelerateInterpolator(0.8f));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        int coinsUpdate = (Integer) animation.getAnimatedValue();
                        coinsTextView.setText(String.valueOf(coinsUpdate));
                    }
                });

                animator.start();
            }
        }
    };

    /**
     * asDialog picks a dialog when true and a toast when false. Both show the same amount, which
     * is not the amount actually added.
     */
    public void showCoinsDialog(boolean asDialog){
        // Only the form of the message differs between the two modes. No coins are added here.
        Integer numCoins = 50;

            if (asDialog) {

                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Setting Dialog Message
                alertDialog.setMessage(getString(R.string.market_dialog_getcoins_dsc, numCoins));
                alertDialog.setTitle(getString(R.string.market_dialog_getcoins_tit));
                alertDialog.setIcon(R.drawable.coin);
                alertDialog.show();
            } else {
                Toast.makeText(this, getString(R.string.market_dialog_getcoins_dsc, numCoins), Toast.LENGTH_SHORT).show();
            }
    }

    public void updateMusicButton(){
        // The assignment inside the condition refreshes the static flag from preferences before
        // choosing the drawable, and a missing key counts as on.
        musicButton.setBackgroundResource((musicOn = prefs.getBoolean("musicaON", true)) ? R.drawable.botonmenu_musica_on : R.drawable.botonmenu_musica_off);
    }

    public void updateSoundButton(){
        soundButton.setBackgroundResource((soundOn = prefs.getBoolean("sonidoON", true)) ? R.drawable.botonmenu_sonido_on : R.drawable.botonmenu_sonido_off);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 || requestCode == 2) {
            // Any result from the two-player or online screen, including a cancel, shows a cached
            // ad.
            if (interstitialAd != null && !GameUtils.paused)
                interstitialAd.show(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Shown before super.onBackPressed, so the ad opens while the menu finishes.
        if (interstitialAd != null && !GameUtils.paused)
            interstitialAd.show(this);

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before the receiver is removed, so a broadcast still in delivery is ignored. Both
        // listeners registered in onCreate are removed here.
        isDestroyed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(coinsReceiver);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Mirrors each changed key into its static field, so values written by other screens reach
        // this menu. Keys not listed are ignored.
        if (key.equals("musicaON"))
            updateMusicButton();
        else if (key.equals("sonidoON"))
            updateSoundButton();
        else if (key.equals("dificultadIA"))
            sharedPreferences.getString("dificultadIA", "0");
        else if (key.equals("estadoJuego"))
            gameState = sharedPreferences.getString("estadoJuego", "1#0");
        else if (key.equals("nivelJuego"))
            gameLevel = sharedPreferences.getInt("nivelJuego", 1);
        else if (key.equals("numeroEstrellas"))
            starsString = sharedPreferences.getString("numeroEstrellas", "000000000000000000000000000000");
        else if(key.equals("totalStars"))
            totalStars = sharedPreferences.getInt("totalStars", 0);
        else if(key.equals("estadousuario"))
            GameUtils.userName = sharedPreferences.getString("usuario", GameUtils.generateRandomString(context));

    }

}
