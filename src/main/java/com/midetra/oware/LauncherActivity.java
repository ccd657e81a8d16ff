package com.midetra.oware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import d.b.b.b.a.x.b_2;
import d.b.b.b.a.x.c_2;
import d.b.b.b.c.a;
import d.b.b.b.h.a.a3;
import d.b.b.b.h.a.cm;
import d.b.b.b.h.a.m1;
import d.b.b.b.h.a.n1;
import d.b.b.b.h.a.o1;
import d.b.b.b.h.a.p1;
import d.b.b.b.h.a.qc;
import d.b.b.b.h.a.s2;
import d.b.b.b.h.a.uc;
import d.b.d.g_2;
import app.emoji.EmojiMap;
import app.emoji.GameUtils;
import app.emoji.PushRegistrar;

public class LauncherActivity extends Activity {

    public Context appContext;
    public PushRegistrar startupHelper;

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
        g_2.e(appContext);

        // Mobile Ads SDK initialization
        c_2 initListener = new c_2() {

            @Override
            public void a(b_2 initializationStatus) {
                initializationStatus.toString();
            }
        };
        p1 adsManager = p1.a();
        // Under this lock, only the call that finds both flags false sets d_3 and runs the setup.
        // Calls made while d_3 is set only queue their listener.
        synchronized (adsManager.b) {
            if (adsManager.d_3) {
                p1.a().a_3.add(initListener);
            } else if (adsManager.e) {
                initListener.a(adsManager.c());
            } else {
                adsManager.d_3 = true;
                p1.a().a_3.add(initListener);
                try {
                    if (qc.b == null) {
                        qc.b = new qc();
                    }
                    qc.b.a(this, null);
                    adsManager.d(this);
                    adsManager.c.k1(new o1(adsManager));
                    adsManager.c.X0(new uc());
                    adsManager.c.b();
                    adsManager.c.g2(null, new d.b.b.b.f.b_2<>(null));
                    a3.a(this);
                    s2<Boolean> initFlag = a3.c3;
                    if (!d.b.b.b.h.a.b_2.d.c.a(initFlag).booleanValue() && !adsManager.b().endsWith("0")) {
                        a.v3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        adsManager.g = new n1(adsManager);
                        cm.b.post(new m1(adsManager, initListener));
                    }
                } catch (RemoteException e) {
                    a.T3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        GameUtils.userName = GameUtils.generateRandomString(appContext);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        GameUtils.baseUrl = "https://games.example/wala/";
        // A missing "primerArranque" key, as on a first run, reads as true.
        GameUtils.firstRun = pref.getBoolean("primerArranque", true);
        EmojiMap.getInstance();

        // The Handler is bound to the main thread's looper. After 3000 ms it opens MainActivity
        // (PrimerArranqueActivity on a first run) and finishes this screen, so Back cannot return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back pressed meanwhile has closed the app: nothing opens.
                if (isFinishing()) return;
                Intent mainActivityIntent = new Intent(LauncherActivity.this, GameUtils.firstRun ? PrimerArranqueActivity.class : MainActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        }, 3000);

        startupHelper = new PushRegistrar();
        startupHelper.ensureRegistered(appContext);
    }
}
