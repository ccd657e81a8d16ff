/*
 * Shows one of three avatar packs, chosen by the "pack" intent extra, and wires each avatar to an
 * AvatarClickListener. For each avatar it finds three views by id. It hides the price panel of
 * unlocked avatars and shows the price from avatarPrices on the rest. The listeners read the
 * public view arrays and pack field back from this activity, and the confirm listener hides a
 * price panel after a purchase. The foreground flag in MyApplication follows onResume and onPause.
 */
package com.midetra.oware;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.emoji.GameUtils;

public class UnlockAvatarActivity extends Activity {

    /**
     * The enum's packNumber matches the 1-based value of the pack extra and is set by the
     * constructor.
     */
    public enum AvatarPack {
        PACK1_PERSON(1),
        PACK2_FREAKS(2),
        PACK3_OBJECTS(3);

        AvatarPack(int num) {
            packNumber = num;
        }

        public int packNumber;
    }

    /**
     * These three arrays are indexed alike by 0-based avatar position and are sized in onCreate
     * from the pack's avatarUnlocked row.
     */
    public LinearLayout[] avatarLayouts;
    public LinearLayout[] coinLayouts;
    public TextView[] coinTexts;
    public Button closeButton;
    /**
     * Application context, which AvatarClickListener uses for one button label.
     */
    public Context appContext;
    /**
     * UnlockConfirmListener checks this to pick the preference key prefix.
     */
    public AvatarPack pack;

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared on pause and set on resume, so it is true only between onResume and
        // onPause.
        MyApplication.inForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        int layout;

        // A missing extra defaults to 1. Any value other than 1 or 2 selects PACK3_OBJECTS and its
        // layout.
        int packNumber = getIntent().getIntExtra("pack", 1);
        if (packNumber == 1) {
            pack = AvatarPack.PACK1_PERSON;
            layout = R.layout.activity_avatar_pack1;
        } else if (packNumber == 2) {
            pack = AvatarPack.PACK2_FREAKS;
            layout = R.layout.activity_avatar_pack2;
        } else {
            pack = AvatarPack.PACK3_OBJECTS;
            layout = R.layout.activity_avatar_pack3;
        }

        setContentView(layout);

        // setContentView has to run first, because findViewById searches the layout it inflated.
        closeButton = (Button) findViewById(R.id.BotonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.logButtonClick("UnlockAvatarActivity", "Salir");
                finish();
            }
        });

        // The avatar count comes from the avatarUnlocked row. The chosen layout must contain llAvatar1
        // to llAvatarN for that count.
        int totalAvatars = GameUtils.avatarUnlocked[packNumber - 1].length;
        avatarLayouts = new LinearLayout[totalAvatars];
        coinLayouts = new LinearLayout[totalAvatars];
        coinTexts = new TextView[totalAvatars];

        int packNumberIdx = packNumber - 1;
        // i is declared outside the loops so both loops reuse it.
        int i = 0;
        for (i = 0; i < totalAvatars; i++) {

            // The defaults are the first avatar's ids, so position 0 (case 1) needs no case of its
            // own. Positions past 27 have no case and keep these ids.
            int avatarId = R.id.llAvatar1;
            int coinLayoutId = R.id.llAvatar1Coins;
            int coinTextId = R.id.valAvatar1Coins;

            // The switch is on i + 1 so each case matches the 1-based suffix in the id names; for
            // example, i = 4 picks llAvatar5, llAvatar5Coins and valAvatar5Coins.
            switch (i + 1) {
                case 2:
                    avatarId = R.id.llAvatar2;
                    coinLayoutId = R.id.llAvatar2Coins;
                    coinTextId = R.id.valAvatar2Coins;
                    break;
                case 3:
                    avatarId = R.id.llAvatar3;
                    coinLayoutId = R.id.llAvatar3Coins;
                    coinTextId = R.id.valAvatar3Coins;
                    break;
                case 4:
                    avatarId = R.id.llAvatar4;
                    coinLayoutId = R.id.llAvatar4Coins;
                    coinTextId = R.id.valAvatar4Coins;
                    break;
                case 5:
                    avatarId = R.id.llAvatar5;
                    coinLayoutId = R.id.llAvatar5Coins;
                    coinTextId = R.id.valAvatar5Coins;
                    break;
                case 6:
                    avatarId = R.id.llAvatar6;
                    coinLayoutId = R.id.llAvatar6Coins;
                    coinTextId = R.id.valAvatar6Coins;
                    break;
                case 7:
                    avatarId = R.id.llAvatar7;
                    coinLayoutId = R.id.llAvatar7Coins;
                    coinTextId = R.id.valAvatar7Coins;
                    break;
                case 8:
                    avatarId = R.id.llAvatar8;
                    coinLayoutId = R.id.llAvatar8Coins;
                    coinTextId = R.id.valAvatar8Coins;
                    break;
                case 9:
                    avatarId = R.id.llAvatar9;
                    coinLayoutId = R.id.llAvatar9Coins;
                    coinTextId = R.id.valAvatar9Coins;
                    break;
                case 10:
                    avatarId = R.id.llAvatar10;
                    coinLayoutId = R.id.llAvatar10Coins;
                    coinTextId = R.id.valAvatar10Coins;
                    break;
                case 11:
                    avatarId = R.id.llAvatar11;
                    coinLayoutId = R.id.llAvatar11Coins;
                    coinTextId = R.id.valAvatar11Coins;
                    break;
                case 12:
                    avatarId = R.id.llAvatar12;
                    coinLayoutId = R.id.llAvatar12Coins;
                    coinTextId = R.id.valAvatar12Coins;
                    break;
                case 13:
                    avatarId = R.id.llAvatar13;
                    coinLayoutId = R.id.llAvatar13Coins;
                    coinTextId = R.id.valAvatar13Coins;
                    break;
                case 14:
                    avatarId = R.id.llAvatar14;
                    coinLayoutId = R.id.llAvatar14Coins;
                    coinTextId = R.id.valAvatar14Coins;
                    break;
                case 15:
                    avatarId = R.id.llAvatar15;
                    coinLayoutId = R.id.llAvatar15Coins;
                    coinTextId = R.id.valAvatar15Coins;
                    break;
                case 16:
                    avatarId = R.id.llAvatar16;
                    coinLayoutId = R.id.llAvatar16Coins;
                    coinTextId = R.id.valAvatar16Coins;
                    break;
                case 17:
                    avatarId = R.id.llAvatar17;
                    coinLayoutId = R.id.llAvatar17Coins;
                    coinTextId = R.id.valAvatar17Coins;
                    break;
                case 18:
                    avatarId = R.id.llAvatar18;
                    coinLayoutId = R.id.llAvatar18Coins;
                    coinTextId = R.id.valAvatar18Coins;
                    break;
                case 19:
                    avatarId = R.id.llAvatar19;
                    coinLayoutId = R.id.llAvatar19Coins;
                    coinTextId = R.id.valAvatar19Coins;
                    break;
                case 20:
                    avatarId = R.id.llAvatar20;
                    coinLayoutId = R.id.llAvatar20Coins;
                    coinTextId = R.id.valAvatar20Coins;
                    break;
                case 21:
                    avatarId = R.id.llAvatar21;
                    coinLayoutId = R.id.llAvatar21Coins;
                    coinTextId = R.id.valAvatar21Coins;
                    break;
                case 22:
                    avatarId = R.id.llAvatar22;
                    coinLayoutId = R.id.llAvatar22Coins;
                    coinTextId = R.id.valAvatar22Coins;
                    break;
                case 23:
                    avatarId = R.id.llAvatar23;
                    coinLayoutId = R.id.llAvatar23Coins;
                    coinTextId = R.id.valAvatar23Coins;
                    break;
                case 24:
                    avatarId = R.id.llAvatar24;
                    coinLayoutId = R.id.llAvatar24Coins;
                    coinTextId = R.id.valAvatar24Coins;
                    break;
                case 25:
                    avatarId = R.id.llAvatar25;
                    coinLayoutId = R.id.llAvatar25Coins;
                    coinTextId = R.id.valAvatar25Coins;
                    break;
                case 26:
                    avatarId = R.id.llAvatar26;
                    coinLayoutId = R.id.llAvatar26Coins;
                    coinTextId = R.id.valAvatar26Coins;
                    break;
                case 27:
                    avatarId = R.id.llAvatar27;
                    coinLayoutId = R.id.llAvatar27Coins;
                    coinTextId = R.id.valAvatar27Coins;
                    break;
            }

            // The casts assume these ids are a LinearLayout, a LinearLayout and a TextView in each
            // pack layout.
            avatarLayouts[i] = (LinearLayout) findViewById(avatarId);
            coinLayouts[i] = (LinearLayout) findViewById(coinLayoutId);
            coinTexts[i] = (TextView) findViewById(coinTextId);
        }

        // This loop runs only after every view is found, so all three arrays are filled before any
        // is read.
        for (i = 0; i < totalAvatars; i++) {
            // Unlocked avatars hide the price panel with GONE, which also frees its space; locked
            // ones show it.
            coinLayouts[i].setVisibility(GameUtils.avatarUnlocked[packNumberIdx][i] ? View.GONE : View.VISIBLE);
            // The price comes from avatarPrices, at the same pack and index as avatarUnlocked.
            coinTexts[i].setText(String.valueOf(GameUtils.avatarPrices[packNumberIdx][i]));
            // Each position gets its own listener holding the 1-based packNumber and the 0-based
            // i, matching how AvatarClickListener indexes the arrays.
            avatarLayouts[i].setOnClickListener(new AvatarClickListener(this, packNumber, i));
        }

        // Landscape is forced only below API 26 (Android 8.0); from O on, no orientation is
        // requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
