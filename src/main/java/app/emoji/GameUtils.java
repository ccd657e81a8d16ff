/*
 * Keeps the player's profile, match record, coin balance and avatar shop tables in public static
 * fields that screens read and write directly. These values are shared across the whole process
 * and start from the defaults below each time the process starts. Alongside that state sit small
 * helpers: a random token maker, two dialogs, a tap throttle, a lookup from avatar code to
 * drawable, and a coin updater. addCoins is the one method that both changes shared state and
 * persists it: it writes the new balance through the caller's SharedPreferences editor and
 * announces the change by local broadcast. The avatar tables, avatarGroups and the code ranges in
 * setAvatarImage are sized to match one another.
 */
package app.emoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.store.GameEntity;
import com.midetra.oware.MarketActivity;
import com.midetra.oware.R;

public class GameUtils {

    /**
     * Games played offline, counted for the rating prompt (pref "numpartidas_votarmarket").
     */
    public static int ratePromptGames = 0;
    public static String registrationId = "";
    public static String userName = "";

    /**
     * Holds an avatar code in the form setAvatarImage accepts, so the default 0 shows the
     * menu_player image.
     */
    public static int avatar = 0;

    /**
     * Rating value, 1000 until something assigns another.
     */
    public static int elo = 1000;

    /**
     * totalCoins is the balance that addCoins adjusts and saves under the "total_coins" key; the
     * three result counters start at zero.
     */
    public static int wins = 0, losses = 0, draws = 0, totalCoins = 0;

    /**
     * All three start false, and timeLimit starts null until something assigns it.
     */
    public static boolean firstRun, updateUser, paused;
    public static GameEntity.TimeLimit timeLimit;

    public static String lastCoinsDate;

    /**
     * Three rows of 27, 7 and 20 flags, all starting false. avatarPrices has rows of exactly the
     * same lengths, so an index valid in one table is valid in the other; resizing a row here
     * means resizing the matching row there.
     */
    public static boolean[][] avatarUnlocked = new boolean [][] {
            new boolean [] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false },
            new boolean [] { false, false, false, false, false, false, false, },
            new boolean [] { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, }};

    /**
     * Same shape as avatarUnlocked, with every slot starting at 250.
     */
    public static int[][] avatarPrices = new int [][] {
            new int [] { 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250 },
            new int [] { 250, 250, 250, 250, 250, 250, 250 },
            new int [] { 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250, 250 }};

    /**
     * Builds the result from a fresh RandomLetters. Every slot of its token array is overwritten
     * with a character from RandomLetters.ALPHABET, chosen through that instance's random source.
     * The returned string is therefore exactly token.length characters long and holds only
     * alphabet characters.
     */
    public static String generateRandomString(Context context) {

        context.getString(R.string.activity_primerarranque_user);

        RandomLetters rl = new RandomLetters();
        for (int i = 0; i < rl.token.length; i++) {
            rl.token[i] = RandomLetters.ALPHABET[rl.random.nextInt(RandomLetters.ALPHABET.length)];
        }
        return new String(rl.token);
    }

    /**
     * The parameter is typed as Context, but AlertDialog needs one that can host a window, such as
     * an Activity, for show() to succeed.
     */
    public static void showConnectionError(Context activity) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        // Cancelable, so the back key closes it as well as the OK button.
        alertDialog.setCancelable(true);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() sends the close through the cancel path,
                        // the same path the back key takes, so any cancel handling sees both
                        // routes alike.
                        dialog.cancel();
                    }
                }
        );

        alertDialog.setMessage(activity.getString(R.string.chat_errorconexion));
        alertDialog.setTitle(activity.getString(R.string.chat_error));
        alertDialog.setIcon(R.drawable.exclamrojo);
        alertDialog.show();
    }

    /**
     * Shows a dialog with only a positive button, and that button launches MarketActivity on top
     * of activity. activity supplies the strings and the launch, while context only supplies the
     * button label.
     */
    public static void showMarketPrompt(final Activity activity, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Both the message and the title resources are formatted with -70 as their argument; a
        // resource without a matching format placeholder simply ignores it.
        builder.setMessage(activity.getString(R.string.market_dialog_onlinegame_dsc2, -70));
        builder.setTitle(activity.getString(R.string.market_dialog_onlinegame_tit, -70));
        builder.setIcon(R.drawable.coin);

        AlertDialog dialog = builder.create();
        // The button is added to the already created dialog rather than to the builder, which
        // works because it happens before show().
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same launch as MarketClickListener.onClick, so a change to how the market opens
                // has to be made in both places.
                Intent intent = new Intent(activity, MarketActivity.class);
                activity.startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Stores SystemClock.uptimeMillis() / 100 from the last accepted call, so it counts tenths of
     * a second, not milliseconds. Assigning a raw millisecond value here would break the
     * comparison in isClickThrottled.
     */
    public static long lastClickTime = 0;

    // Returns true when called again within about 300 ms of the last accepted call.
    public static boolean isClickThrottled() {

        // Integer division truncates to tenths. Example: an accepted call at 1000 ms stores 10; a
        // call at 1399 ms gives 13, a difference of 3, and is throttled; a call at 1400 ms gives
        // 14 and passes. Because of truncation, calls are blocked for somewhere between about 300
        // and 400 ms after an accepted one, depending on where in its tenth that call fell.
        long time = SystemClock.uptimeMillis() / 100;
        // Throttled calls return before the store, so a burst of rapid taps is timed from the last
        // accepted tap, not from the previous tap. With lastClickTime still 0, only an uptime
        // under 400 ms would throttle the first call.
        if (time - lastClickTime <= 3) return true;
        lastClickTime = time;
        return false;
    }

    /**
     * Ends in a slash, so paths appended to it should not start with one.
     */
    public static String baseUrl = "https://www.studio.example/wala/";

    /**
     * Codes form four groups, 1–115, 200–226, 300–306 and 400–419. The value 0, and every code
     * outside those groups, falls to menu_player. Example: 205 gives avatar_p06 and 306 gives
     * avatar_f07, while 116, 227 or -1 give menu_player.
     */
    public static void setAvatarImage(ImageView target, int avatarValue) {
        // The initial 0 never reaches setImageResource, because every path through the switch,
        // default included, assigns a drawable.
        int AVATAR_IMAGE = 0;

        // The group sizes 27, 7 and 20 equal the row lengths of avatarUnlocked and avatarPrices,
        // and the group starts equal avatarGroups. So avatarGroups[r] + i is a code handled here
        // for every valid index i of row r. Adding an avatar to a group needs a new case here plus
        // a longer row in both tables.
        switch (avatarValue) {
            case 0:
                AVATAR_IMAGE = R.drawable.menu_player;
                break;
            case 1:
                AVATAR_IMAGE = R.drawable.avatar001;break;
            case 2:
                AVATAR_IMAGE = R.drawable.avatar002;break;
            case 3:
                AVATAR_IMAGE = R.drawable.avatar003;break;
            case 4:
                AVATAR_IMAGE = R.drawable.avatar004;break;
            case 5:
                AVATAR_IMAGE = R.drawable.avatar005;break;
            case 6:
                AVATAR_IMAGE = R.drawable.avatar006;break;
            case 7:
                AVATAR_IMAGE = R.drawable.avatar007;break;
            case 8:
                AVATAR_IMAGE = R.drawable.avatar008;break;
            case 9:
                AVATAR_IMAGE = R.drawable.avatar009;break;
            case 10:
                AVATAR_IMAGE = R.drawable.avatar010;break;
            case 11:
                AVATAR_IMAGE = R.drawable.avatar011;break;
            case 12:
                AVATAR_IMAGE = R.drawable.avatar012;break;
            case 13:
                AVATAR_IMAGE = R.drawable.avatar013;break;
            case 14:
                AVATAR_IMAGE = R.drawable.avatar014;break;
            case 15:
                AVATAR_IMAGE = R.drawable.avatar015;break;
            case 16:
                AVATAR_IMAGE = R.drawable.avatar016;break;
            case 17:
                AVATAR_IMAGE = R.drawable.avatar017;break;
            case 18:
                AVATAR_IMAGE = R.drawable.avatar018;break;
            case 19:
                AVATAR_IMAGE = R.drawable.avatar019;break;
            case 20:
                AVATAR_IMAGE = R.drawable.avatar020;break;
            case 21:
                AVATAR_IMAGE = R.drawable.avatar021;break;
            case 22:
                AVATAR_IMAGE = R.drawable.avatar022;break;
            case 23:
                AVATAR_IMAGE = R.drawable.avatar023;break;
            case 24:
                AVATAR_IMAGE = R.drawable.avatar024;break;
            case 25:
                AVATAR_IMAGE = R.drawable.avatar025;break;
            case 26:
                AVATAR_IMAGE = R.drawable.avatar026;break;
            case 27:
                AVATAR_IMAGE = R.drawable.avatar027;break;
            case 28:
                AVATAR_IMAGE = R.drawable.avatar028;break;
            case 29:
                AVATAR_IMAGE = R.drawable.avatar029;break;
            case 30:
                AVATAR_IMAGE = R.drawable.avatar030;break;
            case 31:
                AVATAR_IMAGE = R.drawable.avatar031;break;
            case 32:
                AVATAR_IMAGE = R.drawable.avatar032;break;
            case 33:
                AVATAR_IMAGE = R.drawable.avatar033;break;
            case 34:
                AVATAR_IMAGE = R.drawable.avatar034;break;
            case 35:
                AVATAR_IMAGE = R.drawable.avatar035;break;
            case 36:
                AVATAR_IMAGE = R.drawable.avatar036;break;
            case 37:
                AVATAR_IMAGE = R.drawable.avatar037;break;
            case 38:
                AVATAR_IMAGE = R.drawable.avatar038;break;
            case 39:
                AVATAR_IMAGE = R.drawable.avatar039;break;
            case 40:
                AVATAR_IMAGE = R.drawable.avatar040;break;
            case 41:
                AVATAR_IMAGE = R.drawable.avatar041;break;
            case 42:
                AVATAR_IMAGE = R.drawable.avatar042;break;
            case 43:
                AVATAR_IMAGE = R.drawable.avatar043;break;
            case 44:
                AVATAR_IMAGE = R.drawable.avatar044;break;
            case 45:
                AVATAR_IMAGE = R.drawable.avatar045;break;
            case 46:
                AVATAR_IMAGE = R.drawable.avatar046;break;
            case 47:
                AVATAR_IMAGE = R.drawable.avatar047;break;
            case 48:
                AVATAR_IMAGE = R.drawable.avatar048;break;
            case 49:
                AVATAR_IMAGE = R.drawable.avatar049;break;
            case 50:
                AVATAR_IMAGE = R.drawable.avatar050;break;
            case 51:
                AVATAR_IMAGE = R.drawable.avatar051;break;
            case 52:
                AVATAR_IMAGE = R.drawable.avatar052;break;
            case 53:
                AVATAR_IMAGE = R.drawable.avatar053;break;
            case 54:
                AVATAR_IMAGE = R.drawable.avatar054;break;
            case 55:
                AVATAR_IMAGE = R.drawable.avatar055;break;
            case 56:
                AVATAR_IMAGE = R.drawable.avatar056;break;
            case 57:
                AVATAR_IMAGE = R.drawable.avatar057;break;
            case 58:
                AVATAR_IMAGE = R.drawable.avatar058;break;
            case 59:
                AVATAR_IMAGE = R.drawable.avatar059;break;
            case 60:
                AVATAR_IMAGE = R.drawable.avatar060;break;
            case 61:
                AVATAR_IMAGE = R.drawable.avatar061;break;
            case 62:
                AVATAR_IMAGE = R.drawable.avatar062;break;
            case 63:
                AVATAR_IMAGE = R.drawable.avatar063;break;
            case 64:
                AVATAR_IMAGE = R.drawable.avatar064;break;
            case 65:
                AVATAR_IMAGE = R.drawable.avatar065;break;
            case 66:
                AVATAR_IMAGE = R.drawable.avatar066;break;
            case 67:
                AVATAR_IMAGE = R.drawable.avatar067;break;
            case 68:
                AVATAR_IMAGE = R.drawable.avatar068;break;
            case 69:
                AVATAR_IMAGE = R.drawable.avatar069;break;
            case 70:
                AVATAR_IMAGE = R.drawable.avatar070;break;
            case 71:
                AVATAR_IMAGE = R.drawable.avatar071;break;
            case 72:
                AVATAR_IMAGE = R.drawable.avatar072;break;
            case 73:
                AVATAR_IMAGE = R.drawable.avatar073;break;
            case 74:
                AVATAR_IMAGE = R.drawable.avatar074;break;
            case 75:
                AVATAR_IMAGE = R.drawable.avatar075;break;
            case 76:
                AVATAR_IMAGE = R.drawable.avatar076;break;
            case 77:
                AVATAR_IMAGE = R.drawable.avatar077;break;
            case 78:
                AVATAR_IMAGE = R.drawable.avatar078;break;
            case 79:
                AVATAR_IMAGE = R.drawable.avatar079;break;
            case 80:
                AVATAR_IMAGE = R.drawable.avatar080;break;
            case 81:
                AVATAR_IMAGE = R.drawable.avatar081;break;
            case 82:
                AVATAR_IMAGE = R.drawable.avatar082;break;
            case 83:
                AVATAR_IMAGE = R.drawable.avatar083;break;
            case 84:
                AVATAR_IMAGE = R.drawable.avatar084;break;
            case 85:
                AVATAR_IMAGE = R.drawable.avatar085;break;
            case 86:
                AVATAR_IMAGE = R.drawable.avatar086;break;
            case 87:
                AVATAR_IMAGE = R.drawable.avatar087;break;
            case 88:
                AVATAR_IMAGE = R.drawable.avatar088;break;
            case 89:
                AVATAR_IMAGE = R.drawable.avatar089;break;
            case 90:
                AVATAR_IMAGE = R.drawable.avatar090;break;
            case 91:
                AVATAR_IMAGE = R.drawable.avatar091;break;
            case 92:
                AVATAR_IMAGE = R.drawable.avatar092;break;
            case 93:
                AVATAR_IMAGE = R.drawable.avatar093;break;
            case 94:
                AVATAR_IMAGE = R.drawable.avatar094;break;
            case 95:
                AVATAR_IMAGE = R.drawable.avatar095;break;
            case 96:
                AVATAR_IMAGE = R.drawable.avatar096;break;
            case 97:
                AVATAR_IMAGE = R.drawable.avatar097;break;
            case 98:
                AVATAR_IMAGE = R.drawable.avatar098;break;
            case 99:
                AVATAR_IMAGE = R.drawable.avatar099;break;
            case 100:
                AVATAR_IMAGE = R.drawable.avatar100;break;
            case 101:
                AVATAR_IMAGE = R.drawable.avatar101;break;
            case 102:
                AVATAR_IMAGE = R.drawable.avatar102;break;
            case 103:
                AVATAR_IMAGE = R.drawable.avatar103;break;
            case 104:
                AVATAR_IMAGE = R.drawable.avatar104;break;
            case 105:
                AVATAR_IMAGE = R.drawable.avatar105;break;
            case 106:
                AVATAR_IMAGE = R.drawable.avatar106;break;
            case 107:
                AVATAR_IMAGE = R.drawable.avatar107;break;
            case 108:
                AVATAR_IMAGE = R.drawable.avatar108;break;
            case 109:
                AVATAR_IMAGE = R.drawable.avatar109;break;
            case 110:
                AVATAR_IMAGE = R.drawable.avatar110;break;
            case 111:
                AVATAR_IMAGE = R.drawable.avatar111;break;
            case 112:
                AVATAR_IMAGE = R.drawable.avatar112;break;
            case 113:
                AVATAR_IMAGE = R.drawable.avatar113;break;
            case 114:
                AVATAR_IMAGE = R.drawable.avatar114;break;
            case 115:
                AVATAR_IMAGE = R.drawable.avatar115;break;
            case 200:
                AVATAR_IMAGE = R.drawable.avatar_p01;break;
            case 201:
                AVATAR_IMAGE = R.drawable.avatar_p02;break;
            case 202:
                AVATAR_IMAGE = R.drawable.avatar_p03;break;
            case 203:
                AVATAR_IMAGE = R.drawable.avatar_p04;break;
            case 204:
                AVATAR_IMAGE = R.drawable.avatar_p05;break;
            case 205:
                AVATAR_IMAGE = R.drawable.avatar_p06;break;
            case 206:
                AVATAR_IMAGE = R.drawable.avatar_p07;break;
            case 207:
                AVATAR_IMAGE = R.drawable.avatar_p08;break;
            case 208:
                AVATAR_IMAGE = R.drawable.avatar_p09;break;
            case 209:
                AVATAR_IMAGE = R.drawable.avatar_p10;break;
            case 210:
                AVATAR_IMAGE = R.drawable.avatar_p11;break;
            case 211:
                AVATAR_IMAGE = R.drawable.avatar_p12;break;
            case 212:
                AVATAR_IMAGE = R.drawable.avatar_p13;break;
            case 213:
                AVATAR_IMAGE = R.drawable.avatar_p14;break;
            case 214:
                AVATAR_IMAGE = R.drawable.avatar_p15;break;
            case 215:
                AVATAR_IMAGE = R.drawable.avatar_p16;break;
            case 216:
                AVATAR_IMAGE = R.drawable.avatar_p17;break;
            case 217:
                AVATAR_IMAGE = R.drawable.avatar_p18;break;
            case 218:
                AVATAR_IMAGE = R.drawable.avatar_p19;break;
            case 219:
                AVATAR_IMAGE = R.drawable.avatar_p20;break;
            case 220:
                AVATAR_IMAGE = R.drawable.avatar_p21;break;
            case 221:
                AVATAR_IMAGE = R.drawable.avatar_p22;break;
            case 222:
                AVATAR_IMAGE = R.drawable.avatar_p23;break;
            case 223:
                AVATAR_IMAGE = R.drawable.avatar_p24;break;
            case 224:
                AVATAR_IMAGE = R.drawable.avatar_p25;break;
            case 225:
                AVATAR_IMAGE = R.drawable.avatar_p26;break;
            case 226:
                AVATAR_IMAGE = R.drawable.avatar_p27;break;
            case 300:
                AVATAR_IMAGE = R.drawable.avatar_f01;break;
            case 301:
                AVATAR_IMAGE = R.drawable.avatar_f02;break;
            case 302:
                AVATAR_IMAGE = R.drawable.avatar_f03;break;
            case 303:
                AVATAR_IMAGE = R.drawable.avatar_f04;break;
            case 304:
                AVATAR_IMAGE = R.drawable.avatar_f05;break;
            case 305:
                AVATAR_IMAGE = R.drawable.avatar_f06;break;
            case 306:
                AVATAR_IMAGE = R.drawable.avatar_f07;break;
            case 400:
                AVATAR_IMAGE = R.drawable.avatar_o01;break;
            case 401:
                AVATAR_IMAGE = R.drawable.avatar_o02;break;
            case 402:
                AVATAR_IMAGE = R.drawable.avatar_o03;break;
            case 403:
                AVATAR_IMAGE = R.drawable.avatar_o04;break;
            case 404:
                AVATAR_IMAGE = R.drawable.avatar_o05;break;
            case 405:
                AVATAR_IMAGE = R.drawable.avatar_o06;break;
            case 406:
                AVATAR_IMAGE = R.drawable.avatar_o07;break;
            case 407:
                AVATAR_IMAGE = R.drawable.avatar_o08;break;
            case 408:
                AVATAR_IMAGE = R.drawable.avatar_o09;break;
            case 409:
                AVATAR_IMAGE = R.drawable.avatar_o10;break;
            case 410:
                AVATAR_IMAGE = R.drawable.avatar_o11;break;
            case 411:
                AVATAR_IMAGE = R.drawable.avatar_o12;break;
            case 412:
                AVATAR_IMAGE = R.drawable.avatar_o13;break;
            case 413:
                AVATAR_IMAGE = R.drawable.avatar_o14;break;
            case 414:
                AVATAR_IMAGE = R.drawable.avatar_o15;break;
            case 415:
                AVATAR_IMAGE = R.drawable.avatar_o16;break;
            case 416:
                AVATAR_IMAGE = R.drawable.avatar_o17;break;
            case 417:
                AVATAR_IMAGE = R.drawable.avatar_o18;break;
            case 418:
                AVATAR_IMAGE = R.drawable.avatar_o19;break;
            case 419:
                AVATAR_IMAGE = R.drawable.avatar_o20;break;
            // Catches the gaps between groups, such as 116–199, and any negative code.
            default:
                AVATAR_IMAGE = R.drawable.menu_player; break;
        }

        target.setImageResource(AVATAR_IMAGE);
    }

    /**
     * Adds coins to the shared balance; a negative amount lowers it by the same amount. The method
     * then broadcasts the old and new totals and stores the new one. Example: totalCoins 100 and
     * coins 70 broadcast 100 and 170, then save 170.
     */
    public static void addCoins(Activity activity, SharedPreferences.Editor editor, int coins) {

        Intent intentCoins = new Intent("UpdateCoins");
        // Java evaluates arguments left to right, so coinsBefore captures the balance before the
        // next line changes it. Swapping the two lines would make both extras carry the new total.
        intentCoins.putExtra("coinsBefore", totalCoins);
        // The compound assignment both updates the static field and yields the updated value as
        // the extra.
        intentCoins.putExtra("coinsAfter", totalCoins += coins);
        // Only receivers registered with LocalBroadcastManager for the "UpdateCoins" action in
        // this process get it. Delivery is asynchronous, so they may run after the commit below.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intentCoins);

        editor.putInt("total_coins", totalCoins);
        // commit() writes synchronously on the calling thread and also saves anything else the
        // caller had already put on this editor.
        editor.commit();
    }

    /**
     * The first avatar code of each group handled by setAvatarImage, in the same order as the rows
     * of avatarUnlocked and avatarPrices.
     */
    public static int[] avatarGroups = new int[] {200, 300, 400};
}
