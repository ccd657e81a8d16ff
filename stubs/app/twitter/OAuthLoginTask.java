// Stand-in for the Twitter OAuth return task (not rebuilt): it never signs in, so the callback
// Uri is dropped and nothing is posted.
package app.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

public class OAuthLoginTask extends AsyncTask<Uri, Void, Void> {

    public enum TweetTarget { TWEET_LEVEL, TWEET_ONLINE }

    public OAuthLoginTask(Activity activity, View rootLayout, Object consumer, Object provider, String msg, TweetTarget target, SharedPreferences prefs) {
    }

    @Override
    protected Void doInBackground(Uri... uris) {
        return null;
    }
}
