/*
 * Shows a grid of 115 avatar images and three entries for unlocking avatar packs. Tapping an
 * avatar stores its number in GameUtils.avatar and closes the screen. Tapping a pack entry starts
 * UnlockAvatarActivity for that pack, and a successful result from it closes this screen through
 * onActivityResult. onPause and onResume keep MyApplication.inForeground in step with whether this
 * screen is showing. Every tap is first reported to MyApplication.logButtonClick with this
 * screen's name and a label for what was tapped.
 */
package com.midetra.oware;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.emoji.GameUtils;

/**
 * Every field is a public view reference that stays null until onCreate fills it from the inflated
 * layout, so no field may be read before onCreate has run.
 */
public class AvatarActivity extends Activity {

    /**
     * Index i holds the view for avatar number i + 1, so index 0 is avatar 1 and index 114 is
     * avatar 115; its length matches the 115 cases of the switch in onCreate.
     */
    public ImageView[] avatarViews;
    public Button closeButton;
    /**
     * The three pack layouts differ only in the pack number their click handlers send to
     * UnlockAvatarActivity, which is 1, 2 or 3.
     */
    public LinearLayout unlockPack1Layout;
    public LinearLayout unlockPack2Layout;
    public LinearLayout unlockPack3Layout;

    @Override
    public void onPause() {
        // The superclass call comes first because the Android framework requires overrides of
        // lifecycle methods to call through to Activity, and throws if they do not.
        super.onPause();
        // Cleared on every pause so that shared application code can see that this screen is no
        // longer in front, including while UnlockAvatarActivity is showing on top of it.
        MyApplication.inForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, which also covers returning from UnlockAvatarActivity, so the
        // flag is true whenever this screen is visible.
        MyApplication.inForeground = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code used by all three pack launchers, so any pack that comes back
        // with RESULT_OK passes this test. A cancelled or failed unlock leaves the screen open so
        // the user can still choose an avatar or try another pack.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Closing here stores nothing in GameUtils.avatar; only the avatar click handlers set
            // that value.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, because those lookups
        // search this content view and would return null without it.
        setContentView(R.layout.activity_avatar);

        // The close button only logs the tap and finishes, leaving GameUtils.avatar as it was.
        closeButton = findViewById(R.id.BotonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label "Salir" is the value passed to the click log for this button; the
                // other handlers pass their own labels.
                MyApplication.logButtonClick("AvatarActivity", "Salir");
                finish();
            }
        });

        // The three pack handlers differ only in the pack extra and the log label; all three share
        // request code 1, so onActivityResult cannot tell which pack was unlocked.
        unlockPack1Layout = findViewById(R.id.unlock_pack1);
        unlockPack1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("AvatarActivity", "UnlockPack1");
                Intent intent = new Intent(AvatarActivity.this, UnlockAvatarActivity.class);
                // UnlockAvatarActivity receives the pack number through the "pack" extra; here it
                // is 1.
                intent.putExtra("pack", 1);
                // Started for a result so that a successful unlock can return here and close this
                // screen through onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        unlockPack2Layout = findViewById(R.id.unlock_pack2);
        unlockPack2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("AvatarActivity", "UnlockPack2");
                Intent intent = new Intent(AvatarActivity.this, UnlockAvatarActivity.class);
                // Same flow as the first pack, with 2 as the pack extra.
                intent.putExtra("pack", 2);
                startActivityForResult(intent, 1);
            }
        });

        unlockPack3Layout = findViewById(R.id.unlock_pack3);
        unlockPack3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("AvatarActivity", "UnlockPack3");
                Intent intent = new Intent(AvatarActivity.this, UnlockAvatarActivity.class);
                // Same flow as the first pack, with 3 as the pack extra.
                intent.putExtra("pack", 3);
                startActivityForResult(intent, 1);
            }
        });

        // The array length and the loop bound are both 115 and must change together with the
        // number of switch cases and ivAvatar ids in the layout.
        avatarViews = new ImageView[115];
        for (int i = 0; i < 115; i++) {
            int resId;
            // Resource ids are generated at build time and are not guaranteed to be consecutive
            // numbers, so each avatar number is mapped to its own named id. For example, i = 0
            // gives case 1 and ivAvatar1, and i = 114 gives case 115 and ivAvatar115.
            switch (i + 1) {
                case 1:
                    resId = R.id.ivAvatar1;
                    break;
                case 2:
                    resId = R.id.ivAvatar2;
                    break;
                case 3:
                    resId = R.id.ivAvatar3;
                    break;
                case 4:
                    resId = R.id.ivAvatar4;
                    break;
                case 5:
                    resId = R.id.ivAvatar5;
                    break;
                case 6:
                    resId = R.id.ivAvatar6;
                    break;
                case 7:
                    resId = R.id.ivAvatar7;
                    break;
                case 8:
                    resId = R.id.ivAvatar8;
                    break;
                case 9:
                    resId = R.id.ivAvatar9;
                    break;
                case 10:
                    resId = R.id.ivAvatar10;
                    break;
                case 11:
                    resId = R.id.ivAvatar11;
                    break;
                case 12:
                    resId = R.id.ivAvatar12;
                    break;
                case 13:
                    resId = R.id.ivAvatar13;
                    break;
                case 14:
                    resId = R.id.ivAvatar14;
                    break;
                case 15:
                    resId = R.id.ivAvatar15;
                    break;
                case 16:
                    resId = R.id.ivAvatar16;
                    break;
                case 17:
                    resId = R.id.ivAvatar17;
                    break;
                case 18:
                    resId = R.id.ivAvatar18;
                    break;
                case 19:
                    resId = R.id.ivAvatar19;
                    break;
                case 20:
                    resId = R.id.ivAvatar20;
                    break;
                case 21:
                    resId = R.id.ivAvatar21;
                    break;
                case 22:
                    resId = R.id.ivAvatar22;
                    break;
                case 23:
                    resId = R.id.ivAvatar23;
                    break;
                case 24:
                    resId = R.id.ivAvatar24;
                    break;
                case 25:
                    resId = R.id.ivAvatar25;
                    break;
                case 26:
                    resId = R.id.ivAvatar26;
                    break;
                case 27:
                    resId = R.id.ivAvatar27;
                    break;
                case 28:
                    resId = R.id.ivAvatar28;
                    break;
                case 29:
                    resId = R.id.ivAvatar29;
                    break;
                case 30:
                    resId = R.id.ivAvatar30;
                    break;
                case 31:
                    resId = R.id.ivAvatar31;
                    break;
                case 32:
                    resId = R.id.ivAvatar32;
                    break;
                case 33:
                    resId = R.id.ivAvatar33;
                    break;
                case 34:
                    resId = R.id.ivAvatar34;
                    break;
                case 35:
                    resId = R.id.ivAvatar35;
                    break;
                case 36:
                    resId = R.id.ivAvatar36;
                    break;
                case 37:
                    resId = R.id.ivAvatar37;
                    break;
                case 38:
                    resId = R.id.ivAvatar38;
                    break;
                case 39:
                    resId = R.id.ivAvatar39;
                    break;
                case 40:
                    resId = R.id.ivAvatar40;
                    break;
                case 41:
                    resId = R.id.ivAvatar41;
                    break;
                case 42:
                    resId = R.id.ivAvatar42;
                    break;
                case 43:
                    resId = R.id.ivAvatar43;
                    break;
                case 44:
                    resId = R.id.ivAvatar44;
                    break;
                case 45:
                    resId = R.id.ivAvatar45;
                    break;
                case 46:
                    resId = R.id.ivAvatar46;
                    break;
                case 47:
                    resId = R.id.ivAvatar47;
                    break;
                case 48:
                    resId = R.id.ivAvatar48;
                    break;
                case 49:
                    resId = R.id.ivAvatar49;
                    break;
                case 50:
                    resId = R.id.ivAvatar50;
                    break;
                case 51:
                    resId = R.id.ivAvatar51;
                    break;
                case 52:
                    resId = R.id.ivAvatar52;
                    break;
                case 53:
                    resId = R.id.ivAvatar53;
                    break;
                case 54:
                    resId = R.id.ivAvatar54;
                    break;
                case 55:
                    resId = R.id.ivAvatar55;
                    break;
                case 56:
                    resId = R.id.ivAvatar56;
                    break;
                case 57:
                    resId = R.id.ivAvatar57;
                    break;
                case 58:
                    resId = R.id.ivAvatar58;
                    break;
                case 59:
                    resId = R.id.ivAvatar59;
                    break;
                case 60:
                    resId = R.id.ivAvatar60;
                    break;
                case 61:
                    resId = R.id.ivAvatar61;
                    break;
                case 62:
                    resId = R.id.ivAvatar62;
                    break;
                case 63:
                    resId = R.id.ivAvatar63;
                    break;
                case 64:
                    resId = R.id.ivAvatar64;
                    break;
                case 65:
                    resId = R.id.ivAvatar65;
                    break;
                case 66:
                    resId = R.id.ivAvatar66;
                    break;
                case 67:
                    resId = R.id.ivAvatar67;
                    break;
                case 68:
                    resId = R.id.ivAvatar68;
                    break;
                case 69:
                    resId = R.id.ivAvatar69;
                    break;
                case 70:
                    resId = R.id.ivAvatar70;
                    break;
                case 71:
                    resId = R.id.ivAvatar71;
                    break;
                case 72:
                    resId = R.id.ivAvatar72;
                    break;
                case 73:
                    resId = R.id.ivAvatar73;
                    break;
                case 74:
                    resId = R.id.ivAvatar74;
                    break;
                case 75:
                    resId = R.id.ivAvatar75;
                    break;
                case 76:
                    resId = R.id.ivAvatar76;
                    break;
                case 77:
                    resId = R.id.ivAvatar77;
                    break;
                case 78:
                    resId = R.id.ivAvatar78;
                    break;
                case 79:
                    resId = R.id.ivAvatar79;
                    break;
                case 80:
                    resId = R.id.ivAvatar80;
                    break;
                case 81:
                    resId = R.id.ivAvatar81;
                    break;
                case 82:
                    resId = R.id.ivAvatar82;
                    break;
                case 83:
                    resId = R.id.ivAvatar83;
                    break;
                case 84:
                    resId = R.id.ivAvatar84;
                    break;
                case 85:
                    resId = R.id.ivAvatar85;
                    break;
                case 86:
                    resId = R.id.ivAvatar86;
                    break;
                case 87:
                    resId = R.id.ivAvatar87;
                    break;
                case 88:
                    resId = R.id.ivAvatar88;
                    break;
                case 89:
                    resId = R.id.ivAvatar89;
                    break;
                case 90:
                    resId = R.id.ivAvatar90;
                    break;
                case 91:
                    resId = R.id.ivAvatar91;
                    break;
                case 92:
                    resId = R.id.ivAvatar92;
                    break;
                case 93:
                    resId = R.id.ivAvatar93;
                    break;
                case 94:
                    resId = R.id.ivAvatar94;
                    break;
                case 95:
                    resId = R.id.ivAvatar95;
                    break;
                case 96:
                    resId = R.id.ivAvatar96;
                    break;
                case 97:
                    resId = R.id.ivAvatar97;
                    break;
                case 98:
                    resId = R.id.ivAvatar98;
                    break;
                case 99:
                    resId = R.id.ivAvatar99;
                    break;
                case 100:
                    resId = R.id.ivAvatar100;
                    break;
                case 101:
                    resId = R.id.ivAvatar101;
                    break;
                case 102:
                    resId = R.id.ivAvatar102;
                    break;
                case 103:
                    resId = R.id.ivAvatar103;
                    break;
                case 104:
                    resId = R.id.ivAvatar104;
                    break;
                case 105:
                    resId = R.id.ivAvatar105;
                    break;
                case 106:
                    resId = R.id.ivAvatar106;
                    break;
                case 107:
                    resId = R.id.ivAvatar107;
                    break;
                case 108:
                    resId = R.id.ivAvatar108;
                    break;
                case 109:
                    resId = R.id.ivAvatar109;
                    break;
                case 110:
                    resId = R.id.ivAvatar110;
                    break;
                case 111:
                    resId = R.id.ivAvatar111;
                    break;
                case 112:
                    resId = R.id.ivAvatar112;
                    break;
                case 113:
                    resId = R.id.ivAvatar113;
                    break;
                case 114:
                    resId = R.id.ivAvatar114;
                    break;
                case 115:
                    resId = R.id.ivAvatar115;
                    break;
                // The loop keeps i + 1 between 1 and 115, so this branch is never taken; it exists
                // because Java requires resId to be definitely assigned before it is used below.
                default:
                    resId = R.id.ivAvatar1;
                    break;
            }
            // The layout must contain all 115 ids; if one were missing, findViewById would return
            // null and the setOnClickListener call on the next line would throw a
            // NullPointerException.
            avatarViews[i] = findViewById(resId);
            // An anonymous class can capture only final or effectively final locals, and the loop
            // variable i changes on every pass, so each handler gets its own copy. For example,
            // the handler for index 9 keeps index = 9.
            final int index = i;
            avatarViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the 1-based avatar number, not the array index, in
                    // GameUtils.avatar. For example, tapping the tenth view (index 9)
                    // stores 10. Selecting an avatar closes the screen at once.
                    GameUtils.avatar = index + 1;
                    // The click log records the same 1-based number that is stored in
                    // GameUtils.avatar, as a string such as "10".
                    MyApplication.logButtonClick("AvatarActivity", String.valueOf(index + 1));
                    // Finishing right after storing the choice returns to the previous screen
                    // without a confirmation step.
                    finish();
                }
            });
        }

        // The orientation is forced to landscape only on versions below Android 8.0 (API 26,
        // Build.VERSION_CODES.O). On 8.0 and later this code leaves the requested orientation
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
