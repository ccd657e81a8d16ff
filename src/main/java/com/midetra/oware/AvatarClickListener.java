/*
 * Handles a tap on one avatar of the unlock screen in one of three ways. An avatar already
 * unlocked becomes the current avatar and the screen closes with RESULT_OK. An affordable one
 * opens a confirm dialog whose OK goes to UnlockConfirmListener. Otherwise a dialog shows the
 * price and its OK goes to MarketClickListener. The listener keeps its activity, pack number and
 * index so the confirm listener can read them back.
 */
package com.midetra.oware;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import app.emoji.GameUtils;
import app.emoji.MarketClickListener;

public class AvatarClickListener implements View.OnClickListener {

    public final UnlockAvatarActivity activity;
    /**
     * packNumber is 1-based and index is 0-based, so every array lookup here uses packNumber - 1
     * as the row.
     */
    public final int packNumber;
    public final int index;

    public AvatarClickListener(final UnlockAvatarActivity activity, int packNumber, int index) {
        this.activity = activity;
        this.packNumber = packNumber;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        int[][] valueCoins = GameUtils.avatarPrices;
        int[] avatarGroups = GameUtils.avatarGroups;

        // Ownership is checked first, so a tap on an owned avatar never spends coins, even when
        // totalCoins would cover the price.
        if (GameUtils.avatarUnlocked[packNumber - 1][index]) {

            MyApplication.logButtonClick("UnlockAvatarActivity", String.valueOf(avatarGroups[packNumber - 1] + index));
            // The result is set before finish so the caller receives it.
            activity.setResult(Activity.RESULT_OK);
            // The global avatar id is the pack's base from avatarGroups plus the index. For
            // example, a base of 10 and index 3 give 13.
            GameUtils.avatar = avatarGroups[packNumber - 1] + index;
            activity.finish();
        } else if (GameUtils.totalCoins >= valueCoins[packNumber - 1][index]) {

            // This branch is reached when totalCoins is at least the price, so an exact balance is
            // enough. The log label differs from the selection log only by a trailing "?".
            MyApplication.logButtonClick("UnlockAvatarActivity", String.valueOf(avatarGroups[packNumber - 1] + index) + "?");
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

            // Cancel only closes the dialog.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_ok), new UnlockConfirmListener(this));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.setMessage(activity.getString(R.string.coins_unlock));
            alertDialog.setTitle(activity.getString(R.string.coins_unlock_title));
            alertDialog.setIcon(R.drawable.coin);
            alertDialog.show();
        } else {

            MyApplication.logButtonClick("UnlockAvatarActivity", "Market " + String.valueOf(avatarGroups[packNumber - 1] + index));

            // The price is passed as the format argument to both the message and the title.
            int precio = valueCoins[packNumber - 1][index];

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(activity.getString(R.string.coins_youneed_dsc, precio));
            dialogBuilder.setTitle(activity.getString(R.string.market_dialog_onlinegame_tit, precio));
            dialogBuilder.setIcon(R.drawable.coin);

            AlertDialog dialog = dialogBuilder.create();
            // The button is added on the created dialog rather than on the builder, and its label
            // is read through the activity's application context.
            dialog.setButton(Dialog.BUTTON_POSITIVE, activity.appContext.getString(R.string.dialog_ok), new MarketClickListener(activity));
            dialog.show();
        }
    }
}
