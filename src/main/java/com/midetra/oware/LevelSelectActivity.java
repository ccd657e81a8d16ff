/*
 * Shows ten level buttons for one difficulty, each with up to five stars read from a shared star
 * string, and opens the one-player game for the level picked. onCreate binds every view into
 * arrays indexed by level minus one and gives each button a locked-level toast. It then calls
 * updateLevels, which reads the unlock count and star digits from static fields of MainActivity
 * and rewires the unlocked buttons. When the game returns, onActivityResult copies its result
 * extras into the animation fields and calls updateLevels again, which plays star, lock or prize
 * animations once and then clears those fields and the stored flag. A difficulty-complete result
 * also offers to post a tweet; a browser login comes back through onNewIntent, which hands the
 * callback URI to an OAuthLoginTask with the same message.
 */
package com.midetra.oware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.emoji.GameUtils;
import app.twitter.OAuthLoginTask;
import app.twitter.TwitterHelper;

/**
 * Pantalla que permite al jugador seleccionar el nivel (de 1 a 10) al jugar
 * en modo de un jugador.
 *
 * <p>Muestra los botones de cada nivel, cada uno con cinco iconos de estrella
 * que se "encienden" según las estrellas conseguidas en ese nivel. Los niveles
 * aún no disponibles muestran un candado.
 *
 * <p>Al volver de un nivel en el que se han ganado nuevas estrellas, se animan
 * las estrellas nuevas.
 *
 * <p>Además, al completar una dificultad se puede publicar el logro mediante
 * el servicio de Twitter. Más info en {@link OAuthLoginTask}
 *
 */
public class LevelSelectActivity extends Activity {

    /**
     * Application context, used by updateLevels when saving the screenshot for the tweet.
     */
    public Context appContext;

    /**
     * These arrays hold ten entries each, and entry i belongs to level i + 1.
     */
    public TextView[] levelTitles;
    public ImageView[] levelButtons;
    public Button closeButton;
    public ImageView[] lockIcons;
    /**
     * Indexed as [level - 1][star], with five stars per level; updateLevels lights the first n
     * stars of a row for a level with n stars.
     */
    public ImageView[][] starIcons;
    /**
     * Difficulty whose levels are shown; its value selects the ten-character block of the star
     * string and is passed on to the game.
     */
    public DificultadActivity.Level difficulty;
    public Typeface titleTypeface;
    public LinearLayout messageLayout;
    public TextView messageView;
    public ImageView prizeView;
    public RelativeLayout rootLayout;
    public int animateFlag; // 0==>No animar, 4==>Candado, 5==>Dificultad completada
    public int previousStars; // Estrellas ganadas anteriormente
    public int newStars; // Estrellas ganadas ahora
    /**
     * One-based number of the level the player has just come back from, or -1 when no game result
     * has arrived yet.
     */
    public int enteredLevel;

    /**
     * Keeps MyApplication.inForeground true only while this screen is resumed; onPause clears it
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.inForeground = false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the runtime for a collection, which it is free to ignore.
        System.gc();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reached when the activity is brought back by an intent, such as the browser redirect at
        // the end of the Twitter login started from the tweet dialog.
        Uri uri = intent.getData();
        SharedPreferences settings = getSharedPreferences("TwitterPrefs", 0);

        // A substring match against the same callback host that the dialog passes to
        // TwitterHelper.postTweet, so only that redirect starts a login task.
        if (uri != null && uri.toString().indexOf("http://www.callback-host.example") != -1) {
            String msg = getString(R.string.partidas_tweet_msg2);

            // The task receives the callback URI and posts the same message text as the dialog,
            // aimed at the level-completion tweet.
            OAuthLoginTask oAuthLoginTask = new OAuthLoginTask(this, rootLayout, TwitterHelper.getConsumer(), TwitterHelper.getOAuthProvider(), msg, OAuthLoginTask.TweetTarget.TWEET_LEVEL, settings);
            oAuthLoginTask.execute(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        appContext = getApplicationContext();
        rootLayout = (RelativeLayout) findViewById(R.id.rootSelect);

        Intent intentIn = getIntent();
        // A missing extra falls back to 0, the value that selects the first ten characters of the
        // star string.
        difficulty = DificultadActivity.Level.fromValue(intentIn.getIntExtra("nivelDificultadEntra", 0));

        messageView = (TextView) findViewById(R.id.ivMensajes);
        // Loaded from the assets folder at startup; a missing font file would throw here before
        // any level button is shown.
        titleTypeface = Typeface.createFromAsset(getAssets(), "Wide Latin.ttf");
        messageView.setTypeface(titleTypeface);
        messageLayout = (LinearLayout) findViewById(R.id.llMensajes);
        // Hidden until a difficulty-complete result makes updateLevels show the award message.
        messageLayout.setVisibility(View.INVISIBLE);
        prizeView = (ImageView) findViewById(R.id.ivPremio);

        // Botón de cerrar
        closeButton = (Button) findViewById(R.id.BotonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApplication.logButtonClick("LevelSelectActivity", "Salir");
                finish();
            }
        });

        // All arrays must be filled before updateLevels runs at the end of onCreate, because it
        // indexes every level and every star.
        levelTitles = new TextView[10];
        levelButtons = new ImageView[10];
        lockIcons = new ImageView[10];
        starIcons = new ImageView[10][5];
        // Inicializo la estructura de datos con titulos, botones y estrellas
        levelTitles[0] = (TextView) findViewById(R.id.tvTitulo1);
        levelTitles[1] = (TextView) findViewById(R.id.tvTitulo2);
        levelTitles[2] = (TextView) findViewById(R.id.tvTitulo3);
        levelTitles[3] = (TextView) findViewById(R.id.tvTitulo4);
        levelTitles[4] = (TextView) findViewById(R.id.tvTitulo5);
        levelTitles[5] = (TextView) findViewById(R.id.tvTitulo6);
        levelTitles[6] = (TextView) findViewById(R.id.tvTitulo7);
        levelTitles[7] = (TextView) findViewById(R.id.tvTitulo8);
        levelTitles[8] = (TextView) findViewById(R.id.tvTitulo9);
        levelTitles[9] = (TextView) findViewById(R.id.tvTitulo10);

        levelButtons[0] = (ImageView) findViewById(R.id.ivNivel1);
        levelButtons[1] = (ImageView) findViewById(R.id.ivNivel2);
        levelButtons[2] = (ImageView) findViewById(R.id.ivNivel3);
        levelButtons[3] = (ImageView) findViewById(R.id.ivNivel4);
        levelButtons[4] = (ImageView) findViewById(R.id.ivNivel5);
        levelButtons[5] = (ImageView) findViewById(R.id.ivNivel6);
        levelButtons[6] = (ImageView) findViewById(R.id.ivNivel7);
        levelButtons[7] = (ImageView) findViewById(R.id.ivNivel8);
        levelButtons[8] = (ImageView) findViewById(R.id.ivNivel9);
        levelButtons[9] = (ImageView) findViewById(R.id.ivNivel10);

        lockIcons[0] = (ImageView) findViewById(R.id.ivNivel1Lock);
        lockIcons[1] = (ImageView) findViewById(R.id.ivNivel2Lock);
        lockIcons[2] = (ImageView) findViewById(R.id.ivNivel3Lock);
        lockIcons[3] = (ImageView) findViewById(R.id.ivNivel4Lock);
        lockIcons[4] = (ImageView) findViewById(R.id.ivNivel5Lock);
        lockIcons[5] = (ImageView) findViewById(R.id.ivNivel6Lock);
        lockIcons[6] = (ImageView) findViewById(R.id.ivNivel7Lock);
        lockIcons[7] = (ImageView) findViewById(R.id.ivNivel8Lock);
        lockIcons[8] = (ImageView) findViewById(R.id.ivNivel9Lock);
        lockIcons[9] = (ImageView) findViewById(R.id.ivNivel10Lock);


        // Por defecto todos los niveles avisan de que están bloqueados
        for (int i = 0; i < 10; i++) {
            // Placeholder listener: updateLevels replaces it on unlocked levels, so only locked
            // levels keep showing the toast.
            levelButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Toast.makeText(LevelSelectActivity.this, getString(R.string.level_locked), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Estrellas nivel 1
        starIcons[0][0] = (ImageView) findViewById(R.id.ivStar1_1);
        starIcons[0][1] = (ImageView) findViewById(R.id.ivStar1_2);
        starIcons[0][2] = (ImageView) findViewById(R.id.ivStar1_3);
        starIcons[0][3] = (ImageView) findViewById(R.id.ivStar1_4);
        starIcons[0][4] = (ImageView) findViewById(R.id.ivStar1_5);
        // Estrellas nivel 2
        starIcons[1][0] = (ImageView) findViewById(R.id.ivStar2_1);
        starIcons[1][1] = (ImageView) findViewById(R.id.ivStar2_2);
        starIcons[1][2] = (ImageView) findViewById(R.id.ivStar2_3);
        starIcons[1][3] = (ImageView) findViewById(R.id.ivStar2_4);
        starIcons[1][4] = (ImageView) findViewById(R.id.ivStar2_5);

        // Estrellas nivel 3
        starIcons[2][0] = (ImageView) findViewById(R.id.ivStar3_1);
        starIcons[2][1] = (ImageView) findViewById(R.id.ivStar3_2);
        starIcons[2][2] = (ImageView) findViewById(R.id.ivStar3_3);
        starIcons[2][3] = (ImageView) findViewById(R.id.ivStar3_4);
        starIcons[2][4] = (ImageView) findViewById(R.id.ivStar3_5);
        // Estrellas nivel 4
        starIcons[3][0] = (ImageView) findViewById(R.id.ivStar4_1);
        starIcons[3][1] = (ImageView) findViewById(R.id.ivStar4_2);
        starIcons[3][2] = (ImageView) findViewById(R.id.ivStar4_3);
        starIcons[3][3] = (ImageView) findViewById(R.id.ivStar4_4);
        starIcons[3][4] = (ImageView) findViewById(R.id.ivStar4_5);
        // Estrellas nivel 5
        starIcons[4][0] = (ImageView) findViewById(R.id.ivStar5_1);
        starIcons[4][1] = (ImageView) findViewById(R.id.ivStar5_2);
        starIcons[4][2] = (ImageView) findViewById(R.id.ivStar5_3);
        starIcons[4][3] = (ImageView) findViewById(R.id.ivStar5_4);
        starIcons[4][4] = (ImageView) findViewById(R.id.ivStar5_5);
        // Estrellas nivel 6
        starIcons[5][0] = (ImageView) findViewById(R.id.ivStar6_1);
        starIcons[5][1] = (ImageView) findViewById(R.id.ivStar6_2);
        starIcons[5][2] = (ImageView) findViewById(R.id.ivStar6_3);
        starIcons[5][3] = (ImageView) findViewById(R.id.ivStar6_4);
        starIcons[5][4] = (ImageView) findViewById(R.id.ivStar6_5);
        // Estrellas nivel 7
        starIcons[6][0] = (ImageView) findViewById(R.id.ivStar7_1);
        starIcons[6][1] = (ImageView) findViewById(R.id.ivStar7_2);
        starIcons[6][2] = (ImageView) findViewById(R.id.ivStar7_3);
        starIcons[6][3] = (ImageView) findViewById(R.id.ivStar7_4);
        starIcons[6][4] = (ImageView) findViewById(R.id.ivStar7_5);
        // Estrellas nivel 8
        starIcons[7][0] = (ImageView) findViewById(R.id.ivStar8_1);
        starIcons[7][1] = (ImageView) findViewById(R.id.ivStar8_2);
        starIcons[7][2] = (ImageView) findViewById(R.id.ivStar8_3);
        starIcons[7][3] = (ImageView) findViewById(R.id.ivStar8_4);
        starIcons[7][4] = (ImageView) findViewById(R.id.ivStar8_5);
        // Estrellas nivel 9
        starIcons[8][0] = (ImageView) findViewById(R.id.ivStar9_1);
        starIcons[8][1] = (ImageView) findViewById(R.id.ivStar9_2);
        starIcons[8][2] = (ImageView) findViewById(R.id.ivStar9_3);
        starIcons[8][3] = (ImageView) findViewById(R.id.ivStar9_4);
        starIcons[8][4] = (ImageView) findViewById(R.id.ivStar9_5);
        // Estrellas nivel 10
        starIcons[9][0] = (ImageView) findViewById(R.id.ivStar10_1);
        starIcons[9][1] = (ImageView) findViewById(R.id.ivStar10_2);
        starIcons[9][2] = (ImageView) findViewById(R.id.ivStar10_3);
        starIcons[9][3] = (ImageView) findViewById(R.id.ivStar10_4);
        starIcons[9][4] = (ImageView) findViewById(R.id.ivStar10_5);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Clears any stored animation flag from an earlier visit, so opening the screen never
        // replays a lock or award animation.
        editor.putInt("animar", 0); // Inicializa las varibles de control de animaciones, 0==>No visualizar
        editor.commit();
        animateFlag = 0;

        previousStars = 0;
        newStars = 0;
        // No level has been played yet, so updateLevels animates no stars on this first pass.
        enteredLevel = -1;
        updateLevels();

        // Orientation is forced to landscape only below Android O (API 26); on newer versions the
        // request is not made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // "Bloquea" el dispositivo en orientación horizontal
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Actualiza todos los niveles, ya sea al mostrar la
     * pantalla como al volver de un nivel concreto.
     *
     * <p> Se refrescan todos los botones y todas las estrellas
     * que tenemos en el "record" para cada nivel.
     *
     * <p> Luego, si se diera el caso de que hemos subido
     * nuestro record de estrellas, se llama a las animaciones.
     *
     */
    public void updateLevels() {

        // Rebuilds every level from the static progress in MainActivity, so it can be run again
        // after each game; the message layout is hidden first and shown again only for a completed
        // difficulty.
        messageLayout.setVisibility(View.INVISIBLE);

        // Number of unlocked levels; it must lie between 0 and 10, since the loops below index the
        // ten-element arrays with it.
        int unlockedLevels = MainActivity.gameLevel;
        // Categoría para esta dificultad estaba ya completa y el jugador ha seleccionado dificultad mas baja
        if (difficulty.value < MainActivity.difficulty.value) {
            // A difficulty lower than the one the player has reached is already finished, so all
            // ten of its levels open.
            unlockedLevels = 10;
        }

        // The star string stores one digit per level, ten per difficulty; with difficulty value 1,
        // characters 10 to 19 give levels 1 to 10.
        String levelStars = MainActivity.starsString.substring((difficulty.value * 10), (difficulty.value * 10) + 10);

        // Inicializo candados
        for (int i = 0; i < 10; i++) {
            // All locks start hidden; the locked-level loop at the end shows them again from
            // unlockedLevels upward.
            lockIcons[i].setVisibility(View.INVISIBLE);
        }

        // En este punto tengo la cadena de estrellas correcta
        // Preparo los botones de niveles activos
        for (int i = 0; i < unlockedLevels; i++) {

            // Último nivel desbloqueado: animación del candado
            if ((animateFlag == 4) && (i == (unlockedLevels - 1))) {
                // Lock animation for a freshly unlocked level: the lock of the highest unlocked
                // level fades out when the game reported an unlock.
                Animation anim = AnimationUtils.loadAnimation(LevelSelectActivity.this, R.anim.fade_out);
                lockIcons[i].setAnimation(anim);
                // The flag is cleared and saved at once, so the lock animation plays once only,
                // even if updateLevels runs again.
                animateFlag = 0;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("animar", animateFlag);
                editor.commit();
            } else {
                lockIcons[i].setVisibility(View.INVISIBLE);
            }
            levelTitles[i].setTextColor(getResources().getColor(R.color.colorblanco));
            // Drops the locked-level toast set in onCreate before the listener that starts the
            // game is attached.
            levelButtons[i].setOnClickListener(null);
            // Copied into a final local so the click listener can capture this level's index.
            final int levelIndex = i;
            levelButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // When the throttle check returns true the tap is ignored, and no game is
                    // started.
                    if (GameUtils.isClickThrottled()) {
                        return;
                    }
                    MyApplication.logButtonClick("LevelSelectActivity", "Nivel " + String.valueOf(levelIndex));
                    Intent myIntent = new Intent(LevelSelectActivity.this, OnePlayerActivity.class);
                    myIntent.putExtra("nivel", levelIndex + 1); // Guardamos nivel como 1,2,3,...
                    myIntent.putExtra("nivelDificultadEntra", difficulty.value);
                    // Request code 1 is the only code handled in onActivityResult, which reads the
                    // game's result from it.
                    startActivityForResult(myIntent, 1);
                }
            });

            // Estrellas conseguidas en este nivel
            for (int e = 0; e < Character.getNumericValue(levelStars.charAt(i)); e++) {
                // Each digit must be 0 to 5, since a row holds five stars; a '3' lights indexes 0,
                // 1 and 2.
                starIcons[i][e].setImageResource(android.R.drawable.star_big_on);
            }

            // Nivel del que se acaba de volver
            if ((i + 1) == enteredLevel) {
                // For the level just played, all five stars are redrawn so the stars above the
                // stored count are switched off.
                for (int e = 0; e < 5; e++) {
                    // Encender las que ya estaban activas
                    if (e < Character.getNumericValue(levelStars.charAt(i))) {
                        starIcons[i][e].setImageResource(android.R.drawable.star_big_on);
                        // Ganado nuevas estrellas: animo las que sean nuevas
                        if (newStars > 0 && e >= previousStars) {
                            Animation animacion = AnimationUtils.loadAnimation(LevelSelectActivity.this, R.anim.fade_in_star);
                            // The view is switched to a software layer before its fade-in
                            // animation is set.
                            starIcons[i][e].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            starIcons[i][e].setAnimation(animacion);
                        }
                    } else {
                        // Desactivo las estrellas que no estaban activas
                        starIcons[i][e].setImageResource(android.R.drawable.star_big_off);
                    }
                }
                // Both counts are cleared after use, so a later call that still sees the same
                // enteredLevel turns the stars on without animating them.
                previousStars = 0;
                newStars = 0;
            }
        }
        // Niveles bloqueados
        for (int i = unlockedLevels; i < 10; i++) {
            // Levels from unlockedLevels upward show a lock, a grey title and five unlit stars,
            // and keep the locked-level toast.
            lockIcons[i].setVisibility(View.VISIBLE);
            levelTitles[i].setTextColor(getResources().getColor(R.color.colorgris));
            for (int e = 0; e < 5; e++) {
                starIcons[i][e].setImageResource(android.R.drawable.star_big_off);
            }
        }

        // Ya se ha completado una dificultad: animación
        if (animateFlag == 5) {
            // Runs when the game returned flag 5: the award message is shown with an image chosen
            // by the reached difficulty.
            messageLayout.setVisibility(View.VISIBLE);
            // Only ordinals 1, 2 and 3 set an award image; any other ordinal leaves the prize
            // view's background as it was.
            switch (MainActivity.difficulty.ordinal()) {
                case 1:
                    prizeView.setBackgroundResource(R.drawable.awards_facil);
                    break;
                case 2:
                    prizeView.setBackgroundResource(R.drawable.awards_normal);
                    break;
                case 3:
                    prizeView.setBackgroundResource(R.drawable.awards_dificil);
                    break;
            }

            // Called with the root layout before the tweet dialog is created and shown.
            TwitterHelper.saveScreenshot(appContext, rootLayout);
            // COnstuyo el dialog
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            // Botones dialog
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("LevelSelectActivity", "Tweet SI");
                    // Twitter settings are loaded from their own preference file, the same one
                    // onNewIntent passes to the login task.
                    SharedPreferences settings = getSharedPreferences("TwitterPrefs", 0);

                    String msg = getString(R.string.partidas_tweet_msg2);
                    // The callback host given here is the one onNewIntent looks for in the
                    // returning intent.
                    TwitterHelper.postTweet(LevelSelectActivity.this, rootLayout, msg, settings, "http://www.callback-host.example");
                    Toast.makeText(LevelSelectActivity.this, getString(R.string.partidas_tweet_toast_twitteando), Toast.LENGTH_SHORT).show();
                }
            });

            // Declining only logs the click; the award animation goes ahead either way.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("LevelSelectActivity", "Tweet NO");
                }
            });

            String msg = getString(R.string.partidas_tweet_dsc_level);
            alertDialog.setMessage(msg);
            alertDialog.setTitle(getString(R.string.partidas_tweet_tit));
            alertDialog.setIcon(R.drawable.twitter);
            // The dialog is shown before the prize animation is set, so both appear at the same
            // time.
            alertDialog.show();

            Animation animacion = AnimationUtils.loadAnimation(LevelSelectActivity.this, R.anim.fade_in_star);
            prizeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


            // The two animations are chained: once the prize fade-in ends, the whole message
            // layout gets a fade-out.
            animacion.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    Animation myFadeOutAnimation = AnimationUtils.loadAnimation(LevelSelectActivity.this, R.anim.fade_out);
                    messageLayout.setAnimation(myFadeOutAnimation);
                }
            }); // animacion.setAnimationListener

            // Setting the animation here starts it; the listener must already be attached, or the
            // fade-out would never run.
            prizeView.setAnimation(animacion);
        }

        // Each pass ends with the flag cleared in memory and in preferences, so no animation is
        // replayed on the next refresh.
        animateFlag = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("animar", animateFlag);
        editor.commit();
        animateFlag = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the one used when a level is started, is handled; any other result
        // is ignored.
        switch (requestCode) {
            case 1:
                // The result extras are read only for RESULT_OK; a game that ends another way
                // leaves the screen as it was.
                if (resultCode == RESULT_OK) {
                    // Missing extras fall back to no animation, zero stars and no level, so
                    // updateLevels animates nothing.
                    animateFlag = data.getIntExtra("animar", 0);
                    newStars = data.getIntExtra("totalEstrellas", 0);
                    previousStars = data.getIntExtra("totalEstrellasPre", 0);
                    enteredLevel = data.getIntExtra("nivelEntra", -1);

                    // Redraws the levels with the new progress; the animation fields set above are
                    // used once and cleared there.
                    updateLevels();
                }
                break;
        }
    }
}
