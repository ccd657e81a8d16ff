/*
 * Splash screen that prepares shared app state and then, after a delay, opens the first real
 * screen. It initializes Firebase and the Mobile Ads SDK, fills GameUtils fields and loads the
 * EmojiMap instance. Which screen opens depends on GameUtils.firstRun, which is read from
 * preferences here before the delayed runnable uses it. Push registration starts last, in the same
 * onCreate.
 */
package com.midetra.oware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import app.emoji.EmojiMap;
import app.emoji.GameUtils;
import app.emoji.PushRegistrar;

public class LauncherActivity extends Activity {

    public Context appContext;
    public PushRegistrar pushRegistrar;

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.inForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_launcher);
        appContext = getApplicationContext();
        FirebaseApp.initializeApp(appContext);

        // Mobile Ads SDK initialization
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initializationStatus.toString();
            }
        });

        // GameUtils.userName is assigned afresh on every launch from generateRandomString.
        GameUtils.userName = GameUtils.generateRandomString(appContext);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        GameUtils.baseUrl = "https://games.example/wala/";
        // A missing "primerArranque" key reads as true, so a fresh install counts as a first run;
        // nothing in this screen writes the key.
        GameUtils.firstRun = pref.getBoolean("primerArranque", true);
        EmojiMap.getInstance();

        // The Handler is bound to the main thread's looper. After 3000 ms it opens MainActivity
        // (PrimerArranqueActivity on a first run) and finishes this screen, so Back cannot return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back pressed meanwhile has closed the app: nothing opens.
                if (isFinishing()) return;
                // For example, on a fresh install firstRun is true and PrimerArranqueActivity
                // opens; once the key holds false, MainActivity opens.
                Intent mainActivityIntent = new Intent(LauncherActivity.this, GameUtils.firstRun ? PrimerArranqueActivity.class : MainActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        }, 3000);

        pushRegistrar = new PushRegistrar();
        // Registration starts after the delayed navigation is scheduled, so the countdown is
        // already running when it begins.
        pushRegistrar.ensureRegistered(appContext);
    }
}
