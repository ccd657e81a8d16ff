// Stand-in for the Twitter sign-in and posting helper (not rebuilt): it never signs in; postTweet
// only keeps the text in lastTweet, where a run can read it.
package app.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class TwitterHelper {
    public static String lastTweet;

    public static Object getConsumer() {
        return null;
    }

    public static Object getOAuthProvider() {
        return null;
    }

    public static void saveScreenshot(Context context, View rootLayout) {
    }

    public static void postTweet(Activity activity, View rootLayout, String msg, SharedPreferences prefs, String callbackUrl) {
        lastTweet = msg;
    }
}
