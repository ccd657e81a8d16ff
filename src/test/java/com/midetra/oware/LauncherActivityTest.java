/*
 * Robolectric tests that the app's launch intent resolves to LauncherActivity and that it routes
 * on by the "primerArranque" preference. With no stored flag it opens PrimerArranqueActivity and
 * finishes itself. With the flag false it opens MainActivity, and every main-menu button is
 * visible there.
 */
package com.midetra.oware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks the manifest's launcher entry before anything is started, so a wrong launcher
        // fails here rather than in a later assertion.
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        return StartApp.open(intent);
    }

    @Test
    public void firstRunOpensTheNameAndAvatarScreen() {
        Activity launcher = launch();
        Activity next = StartApp.follow(launcher);
        assertTrue(next instanceof PrimerArranqueActivity);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void laterRunsOpenTheMainMenuWithItsButtons() {
        // commit writes synchronously, so the flag is stored before the launcher reads it; the
        // first-run test leaves the key unset.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("primerArranque", false).commit();
        Activity next = StartApp.follow(launch());
        assertTrue(next instanceof MainActivity);
        // Each id is looked up on the opened activity, so a button missing from the layout fails
        // with a null pointer rather than an assertion.
        for (int id : new int[] {R.id.txtNuevaPartida, R.id.txtNuevaPartida2, R.id.txtOnline, R.id.BotonPlayer,
                R.id.BotonAwards, R.id.BotonHelp, R.id.BotonCoin, R.id.BotonSound}) {
            assertEquals(View.VISIBLE, next.findViewById(id).getVisibility());
        }
    }
}
