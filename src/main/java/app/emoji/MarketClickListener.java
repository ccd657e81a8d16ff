/*
 * Dialog click listener that opens MarketActivity from the activity it was built with, for any
 * button it is attached to, since onClick ignores which button was pressed.
 */
package app.emoji;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.midetra.oware.MarketActivity;

public final class MarketClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public MarketClickListener(Activity activityTo) {
        activity = activityTo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, MarketActivity.class);
        activity.startActivity(intent);
    }
}
