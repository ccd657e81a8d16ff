/*
 * Launches the app from its manifest launcher under Robolectric against a local GameServer, prints
 * each screen's visible texts, then prints every request the server logged. The other tests share
 * open(), follow() and until(). open() builds and resumes an activity from an intent, follow()
 * moves the clock on and opens whatever the previous screen started, and until() polls a
 * condition. Output goes to standard out as "== ScreenName" headers, each followed by one "[id]
 * text" line per visible text view.
 */
package com.midetra.oware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.emoji.GameUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import gameserver.GameServer;

/**
 * The README's start command: runs the app as Android would launch it, under Robolectric. The launcher
 * activity of the manifest starts, the game-server stand-in answers on loopback, and the screen that
 * follows the splash is printed. On a first run that is the name and avatar screen: the start sends the
 * suggested name, picks the first avatar and prints the main menu that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Frames run only as the clock moves on, so the menu's endless gift animation lets the looper idle.
        ShadowChoreographer.setPaused(true);
        // Port 0 is passed, and the app later reaches the server through server.url().
        GameServer server = GameServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // Uses the intent Android would use to start the app, so the manifest decides the first
        // screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = open(launch);
        GameUtils.baseUrl = server.url();
        // The push service hands the app its new token, which registers the player with the server.
        Robolectric.buildService(GCMIntentService.class).create().get()
                .onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
        print(launcher);
        // Opens whatever the launcher started once its delay has passed.
        Activity next = follow(launcher);
        print(next);
        // The name screen appears only on a first run; otherwise this branch is skipped and only
        // the launcher's next screen is printed.
        if (next instanceof PrimerArranqueActivity) {
            next.findViewById(R.id.bSend).performClick();
            // The send button starts the avatar picker for a result, and the picker is built from
            // that intent.
            ShadowActivity.IntentForResult avatar = shadowOf(next).getNextStartedActivityForResult();
            Activity avatars = Robolectric.buildActivity(AvatarActivity.class, avatar.intent).setup().get();
            print(avatars);
            avatars.findViewById(R.id.ivAvatar1).performClick();
            // The name screen receives RESULT_CANCELED with no data, after which it starts the
            // screen that follow() prints.
            shadowOf(next).receiveResult(avatar.intent, Activity.RESULT_CANCELED, null);
            print(follow(next));
        }
        // Two more seconds of looper time let pending replies arrive before the log is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== server received");
        for (String request : server.requests) System.out.println("  " + request);
        server.stop();
    }

    static Activity follow(Activity from) {
        // Four seconds let a screen that starts the next one after a delay do so; without a
        // started intent, open() would fail on null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Starts the activity the intent names, as Android would, and lets its posted work run. */
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs what the new screen posted to the main looper without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background tasks run and the main looper hand their results on until the condition holds. */
    static void until(BooleanSupplier condition) {
        // Runs at most 1000 rounds, each moving looper time 100 ms and sleeping 20 ms of real time
        // so other threads can progress; that is about 20 seconds of real time before the final
        // assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity, activity.getWindow().getDecorView());
    }

    static void print(Activity activity, View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id print an empty bracket.
            String id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("  [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(activity, ((ViewGroup) view).getChildAt(i));
        }
    }
}
