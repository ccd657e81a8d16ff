/*
 * Completes an avatar purchase when the confirm dialog's OK is pressed, reading the pack, index
 * and activity from the AvatarClickListener that opened the dialog. It hides the avatar's price
 * panel, marks the avatar unlocked in GameUtils, and saves a per-pack boolean preference. It then
 * deducts the price through GameUtils.addCoins with a negative amount.
 */
package com.midetra.oware;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import app.emoji.GameUtils;

public class UnlockConfirmListener implements DialogInterface.OnClickListener {

    public final AvatarClickListener m_listener;
    public UnlockConfirmListener(final AvatarClickListener listener) {
        m_listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        m_listener.activity.coinLayouts[m_listener.index].setVisibility(View.GONE);
        GameUtils.avatarUnlocked[m_listener.packNumber - 1][m_listener.index] = true;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_listener.activity.getApplicationContext()).edit();

        if (m_listener.activity.pack == UnlockAvatarActivity.AvatarPack.PACK1_PERSON) {
            // Keys join the pack prefix and the 0-based index; for example, pack 2 and index 4
            // give "pack2_4".
            editor.putBoolean("pack1_" + m_listener.index, true);
        } else if (m_listener.activity.pack == UnlockAvatarActivity.AvatarPack.PACK2_FREAKS)
        {
            editor.putBoolean("pack2_" + m_listener.index, true);
        }
        else if (m_listener.activity.pack == UnlockAvatarActivity.AvatarPack.PACK3_OBJECTS)
        {
            editor.putBoolean("pack3_" + m_listener.index, true);
        }

        // commit writes the unlock flag synchronously before the coins are deducted, and the same
        // editor is then passed to addCoins.
        editor.commit();
        GameUtils.addCoins(m_listener.activity, editor, -(GameUtils.avatarPrices[m_listener.packNumber - 1][m_listener.index]));

        MyApplication.logButtonClick("UnlockAvatarActivity", "Desbloqueado! " + String.valueOf(GameUtils.avatarGroups[m_listener.packNumber -1] + m_listener.index));
    }
}
