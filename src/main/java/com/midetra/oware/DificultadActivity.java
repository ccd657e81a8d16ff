/*
 * Shows the difficulty picker and opens LevelSelectActivity with the chosen level as the int extra
 * "nivelDificultadEntra", closing itself on the way. The easy row is always offered. The normal
 * and hard rows appear only once MainActivity.difficulty has reached their level; otherwise their
 * layouts are GONE and get no listener. The Level enum supplies the ints that are compared and
 * sent, and onPause and onResume keep the shared MyApplication.inForeground flag current.
 */
package com.midetra.oware;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.midetra.oware.clases.GTextView;

import app.emoji.GameUtils;

public class DificultadActivity extends Activity {

    public GTextView dificilText, normalText, facilText;
    public RelativeLayout dificilLayout, normalLayout;
    public Button closeButton;

    /**
     * Levels are ordered by value, so the unlock checks below compare ints. NIVEL_SUPERADO (3)
     * ranks above NIVEL_DIFICIL and so unlocks every row.
     */
    public enum Level {
        NIVEL_FACIL(0),
        NIVEL_NORMAL(1),
        NIVEL_DIFICIL(2),
        NIVEL_SUPERADO(3);

        public int value;

        private Level(int value) {
            this.value = value;
        }

        /**
         * Maps a stored int back to a level. Any value outside 0 to 3, such as -1 or 7, falls back
         * to NIVEL_FACIL instead of failing.
         */
        public static Level fromValue(int value) {
            if (value == 0) return Level.NIVEL_FACIL;
            if (value == 1) return Level.NIVEL_NORMAL;
            if (value == 2) return Level.NIVEL_DIFICIL;
            if (value == 3) return Level.NIVEL_SUPERADO;
            return Level.NIVEL_FACIL;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level);

        getApplicationContext();

        closeButton = findViewById(R.id.BotonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.logButtonClick("DificultadActivity","Salir");
                finish();
            }
        });

        normalLayout = findViewById(R.id.rlNormal);
        dificilLayout = findViewById(R.id.rlDificil);


        facilText = findViewById(R.id.txtFacil);
        facilText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The throttle check comes first, so a quick double tap cannot log twice or start
                // two LevelSelectActivity instances.
                if (GameUtils.isClickThrottled()) return;
                MyApplication.logButtonClick("DificultadActivity","Facil");
                // finish only schedules this screen to close, so the intent below still starts,
                // and Back from level selection skips this picker.
                finish();
                Intent levelIntent = new Intent(DificultadActivity.this, LevelSelectActivity.class);
                levelIntent.putExtra("nivelDificultadEntra", Level.NIVEL_FACIL.value);
                startActivity(levelIntent);
            }
        });

        normalText = findViewById(R.id.txtNormal);
        // For example, with difficulty NIVEL_NORMAL (1), the check 1 >= 1 shows this row, while
        // the hard check below, 1 >= 2, hides its row.
        if (MainActivity.difficulty.value >= Level.NIVEL_NORMAL.value) {
            normalLayout.setVisibility(View.VISIBLE);
            normalText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (GameUtils.isClickThrottled()) return;
                    MyApplication.logButtonClick("DificultadActivity", "Normal");
                    finish();
                    Intent levelIntent = new Intent(DificultadActivity.this, LevelSelectActivity.class);
                    levelIntent.putExtra("nivelDificultadEntra", Level.NIVEL_NORMAL.value);
                    startActivity(levelIntent);
                }
            });
        } else normalLayout.setVisibility(View.GONE);

        dificilText = findViewById(R.id.txtDificil);
        if (MainActivity.difficulty.value >= Level.NIVEL_DIFICIL.value) {
            dificilLayout.setVisibility(View.VISIBLE);
            dificilText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (GameUtils.isClickThrottled()) return;
                    MyApplication.logButtonClick("DificultadActivity", "Dificil");
                    finish();
                    Intent levelIntent = new Intent(DificultadActivity.this, LevelSelectActivity.class);
                    levelIntent.putExtra("nivelDificultadEntra", Level.NIVEL_DIFICIL.value);
                    startActivity(levelIntent);
                }
            });
        } else dificilLayout.setVisibility(View.GONE);

        // Below Android O (API 26) the screen is forced to landscape; on O and later no
        // orientation is requested here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again by whichever activity resumes next. That activity's onResume
        // runs after this onPause, so the flag ends true while the app stays visible.
        MyApplication.inForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
