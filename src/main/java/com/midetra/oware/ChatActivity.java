/*
 * Shows one chat conversation, either tied to one online match or held with one friend outside any
 * match, using a local message table for storage and a web endpoint for sending. onCreate opens
 * the message store and starts InitTask. InitTask's background step reads the launch intent, loads
 * the match or friend row, looks up the views and registers the broadcast receiver. Its progress
 * step draws the title and the newest page of up to 20 lines, and its final step attaches the
 * click listeners, may start LoadOlderTask for the next page and flags unseen rows as shown.
 * SendTask posts the typed text, stores the accepted message locally and appends it, retrying on
 * failure, while messageReceiver appends lines that arrive while the screen is open. The paging
 * fields pageIndex, lastPageSize and loadedCount and the closed flag form the state shared by
 * these tasks, the listeners and the receiver.
 */
package com.midetra.oware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midetra.oware.clases.EditTextPersonal;

import app.text.emoji.span.TextFormatter;
import app.game.ui.CloseClickListener;
import app.game.ui.EmoticonClickListener;
import app.game.ui.EmoticonGroupClickListener;
import app.game.ui.EmoticonToggleListener;
import app.game.ui.LoadOlderClickListener;
import app.game.ui.RefreshRunnable;
import app.game.ui.SendClickListener;
import app.emoji.GameUtils;
import app.emoji.HttpPoster;
import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.MessageDao;
import app.store.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are public, so the listener objects built in InitTask.onPostExecute and the
 * RefreshRunnable instances, which are handed the task or the activity itself, can reach the views
 * and the paging state kept here.
 */
public class ChatActivity extends Activity {
	/**
	 * Static, so the instance created most recently overwrites it in onCreate. It holds the
	 * application context, which the DAO constructors in InitTask receive instead of the activity.
	 */
	public static Context appContext;
	/**
	 * Left null when the MessageDao constructor throws SQLException in onCreate. Every later
	 * query, insert and update in this class goes through it.
	 */
	public MessageDao chatDb;
	/**
	 * The style resource that createMessageView applies to each line it builds, so all chat lines
	 * share one text appearance.
	 */
	public int textStyle = android.R.style.TextAppearance_Medium;
	/**
	 * Set to true by onBackPressed and by each failed branch of loadInitialData before finish().
	 * While it is true, messageReceiver returns at once and ignores incoming broadcasts.
	 */
	public boolean closed = false;
    /**
     * Filled only in a match chat, from the row whose id_online equals gameId. It stays null in a
     * friend chat, so code must test isUserChat before reading it.
     */
    public GameEntity game;
    /**
     * Filled only in a friend chat, from the row whose regId equals the regIdUsuario extra. It is
     * set to null in a match chat.
     */
    public FriendEntity opponent;
	/**
	 * Read from the IDPartida extra, with -1 when the extra is missing. Only a value above zero
	 * selects a match chat, so 0 and -1 both lead to the friend branch.
	 */
	public long gameId;
	public Button sendButton;
	public TextView titleView;
	/**
	 * Hidden in onCreate and shown by onProgressUpdate only when the first page comes back full.
	 * LoadOlderTask disables it and swaps its text while a page loads.
	 */
	public TextView loadOlderLabel;
	public ScrollView scrollView;
	/**
	 * The text field read twice by SendTask in the background: once to build the form and once for
	 * the stored copy. It is cleared only after a successful send.
	 */
	public EditTextPersonal messageInput;
	/**
	 * The list of chat lines. Pages are inserted at child index 1, while new sent or received
	 * lines are appended at the end.
	 */
	public LinearLayout messagesLayout;
	public ImageView emoticonsButton;
	/**
	 * Five emoticon panels. setEmoticonPanelVisible(false) shows index 0 and hides the other four,
	 * and true hides all five.
	 */
	public LinearLayout[] emoticonPanels;
	public ImageView[] emoticonGroupIcons;
	/**
	 * 846 emoticon views. onPostExecute gives each one a listener built with its index and its
	 * view tag.
	 */
	public ImageView[] emoticonImages;
	/**
	 * Shown together with the emoticon panels and hidden whenever the conversation scroll view is
	 * shown.
	 */
	public LinearLayout emoticonGroupPanel;
	public Button closeButton;
	/**
	 * Not created in this class. SendTask.onPostExecute dismisses it on success and on final
	 * failure, so it must exist before any send finishes.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Read from the regIdUsuario extra and turned from null into "". A friend chat needs it to be
	 * non-empty, or the activity finishes during init.
	 */
	public String regId;
	/**
	 * loadedCount grows by one for each older line that LoadOlderTask adds to messagesLayout. It
	 * is boxed, and LoadOlderTask locks on its current value while updating it.
	 */
	public Integer loadedCount=0,lastCount=0;
	/**
	 * Becomes true when a LoadOlderTask run returns fewer than 20 rows. Nothing in this class
	 * resets it.
	 */
	public boolean allLoaded=false;
	/**
	 * pageIndex selects the 20-row window, as an SQL limit of pageIndex*20 rows skipped and 20
	 * taken. lastPageSize holds how many rows the first window returned, and onPostExecute uses it
	 * to decide whether an older page may exist.
	 */
	public int pageIndex=0,lastPageSize=0;
	/**
	 * Selects friend mode. It is set during init from whether gameId is positive, and it steers
	 * every query, the title, the send parameters and which name a line gets.
	 */
	public boolean isUserChat = false;
	/**
	 * Counts resends after a failed send. It goes back to 0 on success, on the final failure, in
	 * onCreate and in onResume, so each new send starts with its full two retries.
	 */
	public int sendRetries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call here or in InitTask, or the
		// lookups return null.
		setContentView(R.layout.activity_chat);
        sendRetries = 0;
        closed = false;
		titleView = (TextView)findViewById(R.id.tvChatTitulo);
		// A loading text shows until InitTask's progress step replaces it with the title that
		// names the opponent.
		titleView.setText(getString(R.string.chat_loading));
        loadOlderLabel = (TextView)findViewById(R.id.tvCargarMensajes);
        // Starts hidden, so a conversation with fewer than 20 stored lines never offers to load
        // older ones.
        loadOlderLabel.setVisibility(View.GONE);

    	// The application context outlives this activity. It is the context the DAO constructors
    	// in the background task receive.
    	appContext = getApplicationContext();
        // If the message database cannot be opened, chatDb is set to null and startup carries on.
        try {
            chatDb = new MessageDao(appContext);
        } catch(SQLException e1) {
            chatDb = null;
        }
        // Below API level 26 the activity asks for a fixed landscape orientation. From Android O
        // onward the orientation is left to the manifest and the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		// The row lookups and the long run of view lookups happen off the UI thread start-up path.
		// The string argument is ignored by doInBackground.
		InitTask iTask = new InitTask();
		iTask.execute("");
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the end of a successful loadInitialData, so the receiver
        // is not kept alive after this activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

	/**
	 * Runs in three phases whose order matters. loadInitialData runs in the background,
	 * onProgressUpdate draws the title and first page on the UI thread, and onPostExecute wires
	 * the listeners and may start paging. publishProgress is queued to the main thread before the
	 * result, so the progress step runs before onPostExecute and sets lastPageSize in time.
	 */
	public class InitTask extends AsyncTask<String, Object, Boolean> {
        @Override
        public Boolean doInBackground(String... nothing){
        	// The whole background phase is delegated, and its Boolean decides whether
        	// onPostExecute does anything.
        	return loadInitialData();
        }

        /**
         * Returns false right after calling finish() when the intent names no usable match or
         * friend, or when the lookup throws SQLException. It returns true only after every view
         * lookup and the receiver registration. publishProgress fires as soon as the row is found,
         * before most view lookups, so onProgressUpdate can depend only on game or opponent,
         * chatDb, titleView, loadOlderLabel and messagesLayout.
         */
        public Boolean loadInitialData() {
        	// Every early return hands back this false, and onPostExecute then skips all wiring.
        	Boolean result = false;
	        Intent intent = getIntent();
	        // messageInput and messagesLayout are looked up before publishProgress because the
	        // progress step adds lines to messagesLayout.
	        messageInput = (EditTextPersonal)findViewById(R.id.etTexto);
	        messagesLayout = (LinearLayout)findViewById(R.id.llLog);
	        // The -1 default marks a missing extra. For example, an intent with only regIdUsuario
	        // set gives -1 and goes to the friend branch.
	        gameId = intent.getLongExtra("IDPartida", -1);
	        regId = intent.getStringExtra("regIdUsuario");
	        // Turning null into "" lets the friend branch test for a missing friend with
	        // equals("") without a null check.
	        if (regId == null) {
	        	regId = "";
	        }
	        // Only a positive match id selects a match chat.
	        if (gameId > 0) {
	            isUserChat = false;
	            opponent = null;
	            try {
	                GameDao gameDb = new GameDao(appContext);
	                // The query selects on the id_online column with the intent's id as its single
	                // argument, and the limit of "1" returns at most one row.
	                Cursor crsPartidas = gameDb.query(" id_online = ?", new String[]{String.valueOf(gameId)}, "1");
                    // moveToFirst is false for an empty cursor, which means no stored match has
                    // this online id.
                    if (crsPartidas.moveToFirst()) {
                        game = GameDao.fromCursor(crsPartidas);
                        crsPartidas.close();
                        // Queues onProgressUpdate on the UI thread now that game is set. The
                        // argument is unused.
                        publishProgress("");
                    } else {
                        game = null;
                        crsPartidas.close();
                        ChatActivity.this.closed = true;
                        ChatActivity.this.finish();
                        return result;
                    }
                } catch(SQLException e1) {
                    game = null;
                    ChatActivity.this.closed = true;
                    ChatActivity.this.finish();
                    return result;
                }
	        } else {
	            // Friend chats are stored with match id 0 and told apart by the friend's regId, as
	            // the queries below show.
	            isUserChat = true;
	            // An empty regId identifies no friend, so the activity closes before any query
	            // runs.
	            if (regId.equals("")) {
		            game = null;
		            opponent = null;
		            ChatActivity.this.closed = true;
		            ChatActivity.this.finish();
	            	return result;
	            }
	            game = null;
                try {
                    FriendDao friendDb = new FriendDao(appContext);
                    // Looks up at most one friend row whose regId equals the intent's value. The
                    // third argument, null, is passed through to FriendDao.query.
                    Cursor crsAmigos = friendDb.query(" regId = ?", new String[]{String.valueOf(regId)}, null, "1");
                    if (crsAmigos.moveToFirst()) {
                        opponent = FriendDao.fromCursor(crsAmigos);
                        crsAmigos.close();
                        // Queues the progress step now that opponent is set. game was cleared
                        // above, so the title and queries use only opponent.
                        publishProgress("");
                    } else {
                        opponent = null;
                        crsAmigos.close();
                        ChatActivity.this.closed = true;
                        ChatActivity.this.finish();
                        return result;
                    }
                } catch(SQLException e1) {
                    opponent = null;
                    ChatActivity.this.closed = true;
                    ChatActivity.this.finish();
                    return result;
                }
	        }
	        // The remaining views are looked up only after the conversation is known. The early
	        // returns above therefore skip them, and onPostExecute never touches them on those
	        // paths.
	        sendButton = (Button)findViewById(R.id.bSend);
	        scrollView = (ScrollView)findViewById(R.id.scrollTexto);
	        // The five group panels. Their order matters because setEmoticonPanelVisible(false)
	        // always opens index 0 as the first group.
	        emoticonPanels = new LinearLayout[5];
	        emoticonPanels[0] = (LinearLayout)findViewById(R.id.ll_ico_iOS1);
	        emoticonPanels[1] = (LinearLayout)findViewById(R.id.ll_ico_iOS2);
	        emoticonPanels[2] = (LinearLayout)findViewById(R.id.ll_ico_iOS3);
	        emoticonPanels[3] = (LinearLayout)findViewById(R.id.ll_ico_iOS4);
	        emoticonPanels[4] = (LinearLayout)findViewById(R.id.ll_ico_iOS5);
	        // The group icon at index i is paired in onPostExecute with an
	        // EmoticonGroupClickListener that gets the same i. The order of this array therefore
	        // has to match the order of emoticonPanels.
	        emoticonGroupIcons = new ImageView[5];
	        emoticonGroupIcons[0] = (ImageView)findViewById(R.id.ivEmo_IOS1);
	        emoticonGroupIcons[1] = (ImageView)findViewById(R.id.ivEmo_IOS2);
	        emoticonGroupIcons[2] = (ImageView)findViewById(R.id.ivEmo_IOS3);
	        emoticonGroupIcons[3] = (ImageView)findViewById(R.id.ivEmo_IOS4);
	        emoticonGroupIcons[4] = (ImageView)findViewById(R.id.ivEmo_IOS5);
	        emoticonGroupPanel = (LinearLayout)findViewById(R.id.panel_GruposIconos);
	        // Each of the 846 slots must hold a view with a non-null tag, because onPostExecute
	        // calls getTag().toString() on every index from 0 to 845. For most slots the index is
	        // the number in the view id minus one, for example emoticonImages[99] from iv_ios100.
	        emoticonImages = new ImageView[846];
	        emoticonImages[0] = (ImageView)findViewById(R.id.iv_ios1);
	        emoticonImages[1] = (ImageView)findViewById(R.id.iv_ios2);
	        emoticonImages[2] = (ImageView)findViewById(R.id.iv_ios3);
	        emoticonImages[3] = (ImageView)findViewById(R.id.iv_ios4);
	        emoticonImages[4] = (ImageView)findViewById(R.id.iv_ios5);
	        emoticonImages[5] = (ImageView)findViewById(R.id.iv_ios6);
	        emoticonImages[6] = (ImageView)findViewById(R.id.iv_ios7);
	        emoticonImages[7] = (ImageView)findViewById(R.id.iv_ios8);
	        emoticonImages[8] = (ImageView)findViewById(R.id.iv_ios9);
	        emoticonImages[9] = (ImageView)findViewById(R.id.iv_ios10);
	        emoticonImages[10] = (ImageView)findViewById(R.id.iv_ios11);
	        emoticonImages[11] = (ImageView)findViewById(R.id.iv_ios12);
	        emoticonImages[12] = (ImageView)findViewById(R.id.iv_ios13);
	        emoticonImages[13] = (ImageView)findViewById(R.id.iv_ios13);
	        emoticonImages[14] = (ImageView)findViewById(R.id.iv_ios13);
	        emoticonImages[15] = (ImageView)findViewById(R.id.iv_ios16);
	        emoticonImages[16] = (ImageView)findViewById(R.id.iv_ios17);
	        emoticonImages[17] = (ImageView)findViewById(R.id.iv_ios18);
	        emoticonImages[18] = (ImageView)findViewById(R.id.iv_ios19);
	        emoticonImages[19] = (ImageView)findViewById(R.id.iv_ios20);
	        emoticonImages[20] = (ImageView)findViewById(R.id.iv_ios21);
	        emoticonImages[21] = (ImageView)findViewById(R.id.iv_ios22);
	        emoticonImages[22] = (ImageView)findViewById(R.id.iv_ios23);
	        emoticonImages[23] = (ImageView)findViewById(R.id.iv_ios24);
	        emoticonImages[24] = (ImageView)findViewById(R.id.iv_ios25);
	        emoticonImages[25] = (ImageView)findViewById(R.id.iv_ios26);
	        emoticonImages[26] = (ImageView)findViewById(R.id.iv_ios27);
	        emoticonImages[27] = (ImageView)findViewById(R.id.iv_ios28);
	        emoticonImages[28] = (ImageView)findViewById(R.id.iv_ios29);
	        emoticonImages[29] = (ImageView)findViewById(R.id.iv_ios30);
	        emoticonImages[30] = (ImageView)findViewById(R.id.iv_ios31);
	        emoticonImages[31] = (ImageView)findViewById(R.id.iv_ios32);
	        emoticonImages[32] = (ImageView)findViewById(R.id.iv_ios33);
	        emoticonImages[33] = (ImageView)findViewById(R.id.iv_ios34);
	        emoticonImages[34] = (ImageView)findViewById(R.id.iv_ios35);
	        emoticonImages[35] = (ImageView)findViewById(R.id.iv_ios36);
	        emoticonImages[36] = (ImageView)findViewById(R.id.iv_ios37);
	        emoticonImages[37] = (ImageView)findViewById(R.id.iv_ios38);
	        emoticonImages[38] = (ImageView)findViewById(R.id.iv_ios39);
	        emoticonImages[39] = (ImageView)findViewById(R.id.iv_ios40);
	        emoticonImages[40] = (ImageView)findViewById(R.id.iv_ios41);
	        emoticonImages[41] = (ImageView)findViewById(R.id.iv_ios42);
	        emoticonImages[42] = (ImageView)findViewById(R.id.iv_ios43);
	        emoticonImages[43] = (ImageView)findViewById(R.id.iv_ios44);
	        emoticonImages[44] = (ImageView)findViewById(R.id.iv_ios45);
	        emoticonImages[45] = (ImageView)findViewById(R.id.iv_ios46);
	        emoticonImages[46] = (ImageView)findViewById(R.id.iv_ios47);
	        emoticonImages[47] = (ImageView)findViewById(R.id.iv_ios48);
	        emoticonImages[48] = (ImageView)findViewById(R.id.iv_ios49);
	        emoticonImages[49] = (ImageView)findViewById(R.id.iv_ios50);
	        emoticonImages[50] = (ImageView)findViewById(R.id.iv_ios51);
	        emoticonImages[51] = (ImageView)findViewById(R.id.iv_ios52);
	        emoticonImages[52] = (ImageView)findViewById(R.id.iv_ios53);
	        emoticonImages[53] = (ImageView)findViewById(R.id.iv_ios54);
	        emoticonImages[54] = (ImageView)findViewById(R.id.iv_ios55);
	        emoticonImages[55] = (ImageView)findViewById(R.id.iv_ios56);
	        emoticonImages[56] = (ImageView)findViewById(R.id.iv_ios57);
	        emoticonImages[57] = (ImageView)findViewById(R.id.iv_ios58);
	        emoticonImages[58] = (ImageView)findViewById(R.id.iv_ios59);
	        emoticonImages[59] = (ImageView)findViewById(R.id.iv_ios60);
	        emoticonImages[60] = (ImageView)findViewById(R.id.iv_ios61);
	        emoticonImages[61] = (ImageView)findViewById(R.id.iv_ios62);
	        emoticonImages[62] = (ImageView)findViewById(R.id.iv_ios63);
	        emoticonImages[63] = (ImageView)findViewById(R.id.iv_ios64);
	        emoticonImages[64] = (ImageView)findViewById(R.id.iv_ios65);
	        emoticonImages[65] = (ImageView)findViewById(R.id.iv_ios66);
	        emoticonImages[66] = (ImageView)findViewById(R.id.iv_ios67);
	        emoticonImages[67] = (ImageView)findViewById(R.id.iv_ios68);
	        emoticonImages[68] = (ImageView)findViewById(R.id.iv_ios69);
	        emoticonImages[69] = (ImageView)findViewById(R.id.iv_ios70);
	        emoticonImages[70] = (ImageView)findViewById(R.id.iv_ios71);
	        emoticonImages[71] = (ImageView)findViewById(R.id.iv_ios72);
	        emoticonImages[72] = (ImageView)findViewById(R.id.iv_ios73);
	        emoticonImages[73] = (ImageView)findViewById(R.id.iv_ios74);
	        emoticonImages[74] = (ImageView)findViewById(R.id.iv_ios75);
	        emoticonImages[75] = (ImageView)findViewById(R.id.iv_ios76);
	        emoticonImages[76] = (ImageView)findViewById(R.id.iv_ios77);
	        emoticonImages[77] = (ImageView)findViewById(R.id.iv_ios78);
	        emoticonImages[78] = (ImageView)findViewById(R.id.iv_ios79);
	        emoticonImages[79] = (ImageView)findViewById(R.id.iv_ios80);
	        emoticonImages[80] = (ImageView)findViewById(R.id.iv_ios81);
	        emoticonImages[81] = (ImageView)findViewById(R.id.iv_ios82);
	        emoticonImages[82] = (ImageView)findViewById(R.id.iv_ios83);
	        emoticonImages[83] = (ImageView)findViewById(R.id.iv_ios84);
	        emoticonImages[84] = (ImageView)findViewById(R.id.iv_ios85);
	        emoticonImages[85] = (ImageView)findViewById(R.id.iv_ios86);
	        emoticonImages[86] = (ImageView)findViewById(R.id.iv_ios87);
	        emoticonImages[87] = (ImageView)findViewById(R.id.iv_ios88);
	        emoticonImages[88] = (ImageView)findViewById(R.id.iv_ios89);
	        emoticonImages[89] = (ImageView)findViewById(R.id.iv_ios90);
	        emoticonImages[90] = (ImageView)findViewById(R.id.iv_ios91);
	        emoticonImages[91] = (ImageView)findViewById(R.id.iv_ios92);
	        emoticonImages[92] = (ImageView)findViewById(R.id.iv_ios93);
	        emoticonImages[93] = (ImageView)findViewById(R.id.iv_ios94);
	        emoticonImages[94] = (ImageView)findViewById(R.id.iv_ios95);
	        emoticonImages[95] = (ImageView)findViewById(R.id.iv_ios96);
	        emoticonImages[96] = (ImageView)findViewById(R.id.iv_ios97);
	        emoticonImages[97] = (ImageView)findViewById(R.id.iv_ios98);
	        emoticonImages[98] = (ImageView)findViewById(R.id.iv_ios99);
	        emoticonImages[99] = (ImageView)findViewById(R.id.iv_ios100);
	        emoticonImages[100] = (ImageView)findViewById(R.id.iv_ios101);
	        emoticonImages[101] = (ImageView)findViewById(R.id.iv_ios102);
	        emoticonImages[102] = (ImageView)findViewById(R.id.iv_ios103);
	        emoticonImages[103] = (ImageView)findViewById(R.id.iv_ios104);
	        emoticonImages[104] = (ImageView)findViewById(R.id.iv_ios105);
	        emoticonImages[105] = (ImageView)findViewById(R.id.iv_ios106);
	        emoticonImages[106] = (ImageView)findViewById(R.id.iv_ios107);
	        emoticonImages[107] = (ImageView)findViewById(R.id.iv_ios108);
	        emoticonImages[108] = (ImageView)findViewById(R.id.iv_ios109);
	        emoticonImages[109] = (ImageView)findViewById(R.id.iv_ios110);
	        emoticonImages[110] = (ImageView)findViewById(R.id.iv_ios111);
	        emoticonImages[111] = (ImageView)findViewById(R.id.iv_ios112);
	        emoticonImages[112] = (ImageView)findViewById(R.id.iv_ios113);
	        emoticonImages[113] = (ImageView)findViewById(R.id.iv_ios114);
	        emoticonImages[114] = (ImageView)findViewById(R.id.iv_ios115);
	        emoticonImages[115] = (ImageView)findViewById(R.id.iv_ios116);
	        emoticonImages[116] = (ImageView)findViewById(R.id.iv_ios117);
	        emoticonImages[117] = (ImageView)findViewById(R.id.iv_ios118);
	        emoticonImages[118] = (ImageView)findViewById(R.id.iv_ios119);
	        emoticonImages[119] = (ImageView)findViewById(R.id.iv_ios120);
	        emoticonImages[120] = (ImageView)findViewById(R.id.iv_ios121);
	        emoticonImages[121] = (ImageView)findViewById(R.id.iv_ios122);
	        emoticonImages[122] = (ImageView)findViewById(R.id.iv_ios123);
	        emoticonImages[123] = (ImageView)findViewById(R.id.iv_ios124);
	        emoticonImages[124] = (ImageView)findViewById(R.id.iv_ios125);
	        emoticonImages[125] = (ImageView)findViewById(R.id.iv_ios126);
	        emoticonImages[126] = (ImageView)findViewById(R.id.iv_ios127);
	        emoticonImages[127] = (ImageView)findViewById(R.id.iv_ios128);
	        emoticonImages[128] = (ImageView)findViewById(R.id.iv_ios128);
	        emoticonImages[129] = (ImageView)findViewById(R.id.iv_ios130);
	        emoticonImages[130] = (ImageView)findViewById(R.id.iv_ios131);
	        emoticonImages[131] = (ImageView)findViewById(R.id.iv_ios132);
	        emoticonImages[132] = (ImageView)findViewById(R.id.iv_ios133);
	        emoticonImages[133] = (ImageView)findViewById(R.id.iv_ios134);
	        emoticonImages[134] = (ImageView)findViewById(R.id.iv_ios135);
	        emoticonImages[135] = (ImageView)findViewById(R.id.iv_ios136);
	        emoticonImages[136] = (ImageView)findViewById(R.id.iv_ios137);
	        emoticonImages[137] = (ImageView)findViewById(R.id.iv_ios138);
	        emoticonImages[138] = (ImageView)findViewById(R.id.iv_ios139);
	        emoticonImages[139] = (ImageView)findViewById(R.id.iv_ios140);
	        emoticonImages[140] = (ImageView)findViewById(R.id.iv_ios141);
	        emoticonImages[141] = (ImageView)findViewById(R.id.iv_ios142);
	        emoticonImages[142] = (ImageView)findViewById(R.id.iv_ios143);
	        emoticonImages[143] = (ImageView)findViewById(R.id.iv_ios144);
	        emoticonImages[144] = (ImageView)findViewById(R.id.iv_ios145);
	        emoticonImages[145] = (ImageView)findViewById(R.id.iv_ios146);
	        emoticonImages[146] = (ImageView)findViewById(R.id.iv_ios147);
	        emoticonImages[147] = (ImageView)findViewById(R.id.iv_ios148);
	        emoticonImages[148] = (ImageView)findViewById(R.id.iv_ios149);
	        emoticonImages[149] = (ImageView)findViewById(R.id.iv_ios150);
	        emoticonImages[150] = (ImageView)findViewById(R.id.iv_ios151);
	        emoticonImages[151] = (ImageView)findViewById(R.id.iv_ios152);
	        emoticonImages[152] = (ImageView)findViewById(R.id.iv_ios153);
	        emoticonImages[153] = (ImageView)findViewById(R.id.iv_ios154);
	        emoticonImages[154] = (ImageView)findViewById(R.id.iv_ios155);
	        emoticonImages[155] = (ImageView)findViewById(R.id.iv_ios156);
	        emoticonImages[156] = (ImageView)findViewById(R.id.iv_ios157);
	        emoticonImages[157] = (ImageView)findViewById(R.id.iv_ios158);
	        emoticonImages[158] = (ImageView)findViewById(R.id.iv_ios159);
	        emoticonImages[159] = (ImageView)findViewById(R.id.iv_ios160);
	        emoticonImages[160] = (ImageView)findViewById(R.id.iv_ios161);
	        emoticonImages[161] = (ImageView)findViewById(R.id.iv_ios162);
	        emoticonImages[162] = (ImageView)findViewById(R.id.iv_ios163);
	        emoticonImages[163] = (ImageView)findViewById(R.id.iv_ios164);
	        emoticonImages[164] = (ImageView)findViewById(R.id.iv_ios165);
	        emoticonImages[165] = (ImageView)findViewById(R.id.iv_ios166);
	        emoticonImages[166] = (ImageView)findViewById(R.id.iv_ios167);
	        emoticonImages[167] = (ImageView)findViewById(R.id.iv_ios168);
	        emoticonImages[168] = (ImageView)findViewById(R.id.iv_ios169);
	        emoticonImages[169] = (ImageView)findViewById(R.id.iv_ios170);
	        emoticonImages[170] = (ImageView)findViewById(R.id.iv_ios171);
	        emoticonImages[171] = (ImageView)findViewById(R.id.iv_ios172);
	        emoticonImages[172] = (ImageView)findViewById(R.id.iv_ios173);
	        emoticonImages[173] = (ImageView)findViewById(R.id.iv_ios174);
	        emoticonImages[174] = (ImageView)findViewById(R.id.iv_ios175);
	        emoticonImages[175] = (ImageView)findViewById(R.id.iv_ios176);
	        emoticonImages[176] = (ImageView)findViewById(R.id.iv_ios177);
	        emoticonImages[177] = (ImageView)findViewById(R.id.iv_ios178);
	        emoticonImages[178] = (ImageView)findViewById(R.id.iv_ios179);
	        emoticonImages[179] = (ImageView)findViewById(R.id.iv_ios180);
	        emoticonImages[180] = (ImageView)findViewById(R.id.iv_ios181);
	        emoticonImages[181] = (ImageView)findViewById(R.id.iv_ios182);
	        emoticonImages[182] = (ImageView)findViewById(R.id.iv_ios183);
	        emoticonImages[183] = (ImageView)findViewById(R.id.iv_ios184);
	        emoticonImages[184] = (ImageView)findViewById(R.id.iv_ios185);
	        emoticonImages[185] = (ImageView)findViewById(R.id.iv_ios186);
	        emoticonImages[186] = (ImageView)findViewById(R.id.iv_ios187);
	        emoticonImages[187] = (ImageView)findViewById(R.id.iv_ios188);
	        emoticonImages[188] = (ImageView)findViewById(R.id.iv_ios189);
	        emoticonImages[189] = (ImageView)findViewById(R.id.iv_ios190);
	        emoticonImages[190] = (ImageView)findViewById(R.id.iv_ios191);
	        emoticonImages[191] = (ImageView)findViewById(R.id.iv_ios192);
	        emoticonImages[192] = (ImageView)findViewById(R.id.iv_ios193);
	        emoticonImages[193] = (ImageView)findViewById(R.id.iv_ios194);
	        emoticonImages[194] = (ImageView)findViewById(R.id.iv_ios195);
	        emoticonImages[195] = (ImageView)findViewById(R.id.iv_ios196);
	        emoticonImages[196] = (ImageView)findViewById(R.id.iv_ios197);
	        emoticonImages[197] = (ImageView)findViewById(R.id.iv_ios198);
	        emoticonImages[198] = (ImageView)findViewById(R.id.iv_ios199);
	        emoticonImages[199] = (ImageView)findViewById(R.id.iv_ios200);
	        emoticonImages[200] = (ImageView)findViewById(R.id.iv_ios201);
	        emoticonImages[201] = (ImageView)findViewById(R.id.iv_ios202);
	        emoticonImages[202] = (ImageView)findViewById(R.id.iv_ios203);
	        emoticonImages[203] = (ImageView)findViewById(R.id.iv_ios204);
	        emoticonImages[204] = (ImageView)findViewById(R.id.iv_ios205);
	        emoticonImages[205] = (ImageView)findViewById(R.id.iv_ios206);
	        emoticonImages[206] = (ImageView)findViewById(R.id.iv_ios207);
	        emoticonImages[207] = (ImageView)findViewById(R.id.iv_ios208);
	        emoticonImages[208] = (ImageView)findViewById(R.id.iv_ios209);
	        emoticonImages[209] = (ImageView)findViewById(R.id.iv_ios210);
	        emoticonImages[210] = (ImageView)findViewById(R.id.iv_ios211);
	        emoticonImages[211] = (ImageView)findViewById(R.id.iv_ios212);
	        emoticonImages[212] = (ImageView)findViewById(R.id.iv_ios213);
	        emoticonImages[213] = (ImageView)findViewById(R.id.iv_ios214);
	        emoticonImages[214] = (ImageView)findViewById(R.id.iv_ios215);
	        emoticonImages[215] = (ImageView)findViewById(R.id.iv_ios216);
	        emoticonImages[216] = (ImageView)findViewById(R.id.iv_ios217);
	        emoticonImages[217] = (ImageView)findViewById(R.id.iv_ios218);
	        emoticonImages[218] = (ImageView)findViewById(R.id.iv_ios219);
	        emoticonImages[219] = (ImageView)findViewById(R.id.iv_ios220);
	        emoticonImages[220] = (ImageView)findViewById(R.id.iv_ios221);
	        emoticonImages[221] = (ImageView)findViewById(R.id.iv_ios222);
	        emoticonImages[222] = (ImageView)findViewById(R.id.iv_ios223);
	        emoticonImages[223] = (ImageView)findViewById(R.id.iv_ios224);
	        emoticonImages[224] = (ImageView)findViewById(R.id.iv_ios225);
	        emoticonImages[225] = (ImageView)findViewById(R.id.iv_ios226);
	        emoticonImages[226] = (ImageView)findViewById(R.id.iv_ios227);
	        emoticonImages[227] = (ImageView)findViewById(R.id.iv_ios228);
	        emoticonImages[228] = (ImageView)findViewById(R.id.iv_ios229);
	        emoticonImages[229] = (ImageView)findViewById(R.id.iv_ios230);
	        emoticonImages[230] = (ImageView)findViewById(R.id.iv_ios231);
	        emoticonImages[231] = (ImageView)findViewById(R.id.iv_ios232);
	        emoticonImages[232] = (ImageView)findViewById(R.id.iv_ios233);
	        emoticonImages[233] = (ImageView)findViewById(R.id.iv_ios234);
	        emoticonImages[234] = (ImageView)findViewById(R.id.iv_ios235);
	        emoticonImages[235] = (ImageView)findViewById(R.id.iv_ios236);
	        emoticonImages[236] = (ImageView)findViewById(R.id.iv_ios237);
	        emoticonImages[237] = (ImageView)findViewById(R.id.iv_ios238);
	        emoticonImages[238] = (ImageView)findViewById(R.id.iv_ios239);
	        emoticonImages[239] = (ImageView)findViewById(R.id.iv_ios240);
	        emoticonImages[240] = (ImageView)findViewById(R.id.iv_ios241);
	        emoticonImages[241] = (ImageView)findViewById(R.id.iv_ios242);
	        emoticonImages[242] = (ImageView)findViewById(R.id.iv_ios243);
	        emoticonImages[243] = (ImageView)findViewById(R.id.iv_ios244);
	        emoticonImages[244] = (ImageView)findViewById(R.id.iv_ios245);
	        emoticonImages[245] = (ImageView)findViewById(R.id.iv_ios246);
	        emoticonImages[246] = (ImageView)findViewById(R.id.iv_ios247);
	        emoticonImages[247] = (ImageView)findViewById(R.id.iv_ios248);
	        emoticonImages[248] = (ImageView)findViewById(R.id.iv_ios249);
	        emoticonImages[249] = (ImageView)findViewById(R.id.iv_ios250);
	        emoticonImages[250] = (ImageView)findViewById(R.id.iv_ios251);
	        emoticonImages[251] = (ImageView)findViewById(R.id.iv_ios252);
	        emoticonImages[252] = (ImageView)findViewById(R.id.iv_ios253);
	        emoticonImages[253] = (ImageView)findViewById(R.id.iv_ios254);
	        emoticonImages[254] = (ImageView)findViewById(R.id.iv_ios255);
	        emoticonImages[255] = (ImageView)findViewById(R.id.iv_ios256);
	        emoticonImages[256] = (ImageView)findViewById(R.id.iv_ios257);
	        emoticonImages[257] = (ImageView)findViewById(R.id.iv_ios258);
	        emoticonImages[258] = (ImageView)findViewById(R.id.iv_ios259);
	        emoticonImages[259] = (ImageView)findViewById(R.id.iv_ios260);
	        emoticonImages[260] = (ImageView)findViewById(R.id.iv_ios261);
	        emoticonImages[261] = (ImageView)findViewById(R.id.iv_ios262);
	        emoticonImages[262] = (ImageView)findViewById(R.id.iv_ios263);
	        emoticonImages[263] = (ImageView)findViewById(R.id.iv_ios264);
	        emoticonImages[264] = (ImageView)findViewById(R.id.iv_ios265);
	        emoticonImages[265] = (ImageView)findViewById(R.id.iv_ios266);
	        emoticonImages[266] = (ImageView)findViewById(R.id.iv_ios267);
	        emoticonImages[267] = (ImageView)findViewById(R.id.iv_ios268);
	        emoticonImages[268] = (ImageView)findViewById(R.id.iv_ios269);
	        emoticonImages[269] = (ImageView)findViewById(R.id.iv_ios270);
	        emoticonImages[270] = (ImageView)findViewById(R.id.iv_ios271);
	        emoticonImages[271] = (ImageView)findViewById(R.id.iv_ios272);
	        emoticonImages[272] = (ImageView)findViewById(R.id.iv_ios273);
	        emoticonImages[273] = (ImageView)findViewById(R.id.iv_ios274);
	        emoticonImages[274] = (ImageView)findViewById(R.id.iv_ios275);
	        emoticonImages[275] = (ImageView)findViewById(R.id.iv_ios276);
	        emoticonImages[276] = (ImageView)findViewById(R.id.iv_ios277);
	        emoticonImages[277] = (ImageView)findViewById(R.id.iv_ios278);
	        emoticonImages[278] = (ImageView)findViewById(R.id.iv_ios279);
	        emoticonImages[279] = (ImageView)findViewById(R.id.iv_ios280);
	        emoticonImages[280] = (ImageView)findViewById(R.id.iv_ios281);
	        emoticonImages[281] = (ImageView)findViewById(R.id.iv_ios282);
	        emoticonImages[282] = (ImageView)findViewById(R.id.iv_ios283);
	        emoticonImages[283] = (ImageView)findViewById(R.id.iv_ios284);
	        emoticonImages[284] = (ImageView)findViewById(R.id.iv_ios285);
	        emoticonImages[285] = (ImageView)findViewById(R.id.iv_ios286);
	        emoticonImages[286] = (ImageView)findViewById(R.id.iv_ios287);
	        emoticonImages[287] = (ImageView)findViewById(R.id.iv_ios288);
	        emoticonImages[288] = (ImageView)findViewById(R.id.iv_ios289);
	        emoticonImages[289] = (ImageView)findViewById(R.id.iv_ios290);
	        emoticonImages[290] = (ImageView)findViewById(R.id.iv_ios291);
	        emoticonImages[291] = (ImageView)findViewById(R.id.iv_ios292);
	        emoticonImages[292] = (ImageView)findViewById(R.id.iv_ios293);
	        emoticonImages[293] = (ImageView)findViewById(R.id.iv_ios294);
	        emoticonImages[294] = (ImageView)findViewById(R.id.iv_ios295);
	        emoticonImages[295] = (ImageView)findViewById(R.id.iv_ios296);
	        emoticonImages[296] = (ImageView)findViewById(R.id.iv_ios297);
	        emoticonImages[297] = (ImageView)findViewById(R.id.iv_ios298);
	        emoticonImages[298] = (ImageView)findViewById(R.id.iv_ios299);
	        emoticonImages[299] = (ImageView)findViewById(R.id.iv_ios300);
	        emoticonImages[300] = (ImageView)findViewById(R.id.iv_ios301);
	        emoticonImages[301] = (ImageView)findViewById(R.id.iv_ios302);
	        emoticonImages[302] = (ImageView)findViewById(R.id.iv_ios303);
	        emoticonImages[303] = (ImageView)findViewById(R.id.iv_ios304);
	        emoticonImages[304] = (ImageView)findViewById(R.id.iv_ios305);
	        emoticonImages[305] = (ImageView)findViewById(R.id.iv_ios306);
	        emoticonImages[306] = (ImageView)findViewById(R.id.iv_ios307);
	        emoticonImages[307] = (ImageView)findViewById(R.id.iv_ios308);
	        emoticonImages[308] = (ImageView)findViewById(R.id.iv_ios309);
	        emoticonImages[309] = (ImageView)findViewById(R.id.iv_ios310);
	        emoticonImages[310] = (ImageView)findViewById(R.id.iv_ios311);
	        emoticonImages[311] = (ImageView)findViewById(R.id.iv_ios312);
	        emoticonImages[312] = (ImageView)findViewById(R.id.iv_ios313);
	        emoticonImages[313] = (ImageView)findViewById(R.id.iv_ios314);
	        emoticonImages[314] = (ImageView)findViewById(R.id.iv_ios315);
	        emoticonImages[315] = (ImageView)findViewById(R.id.iv_ios316);
	        emoticonImages[316] = (ImageView)findViewById(R.id.iv_ios317);
	        emoticonImages[317] = (ImageView)findViewById(R.id.iv_ios318);
	        emoticonImages[318] = (ImageView)findViewById(R.id.iv_ios319);
	        emoticonImages[319] = (ImageView)findViewById(R.id.iv_ios320);
	        emoticonImages[320] = (ImageView)findViewById(R.id.iv_ios321);
	        emoticonImages[321] = (ImageView)findViewById(R.id.iv_ios322);
	        emoticonImages[322] = (ImageView)findViewById(R.id.iv_ios323);
	        emoticonImages[323] = (ImageView)findViewById(R.id.iv_ios324);
	        emoticonImages[324] = (ImageView)findViewById(R.id.iv_ios325);
	        emoticonImages[325] = (ImageView)findViewById(R.id.iv_ios326);
	        emoticonImages[326] = (ImageView)findViewById(R.id.iv_ios327);
	        emoticonImages[327] = (ImageView)findViewById(R.id.iv_ios328);
	        emoticonImages[328] = (ImageView)findViewById(R.id.iv_ios329);
	        emoticonImages[329] = (ImageView)findViewById(R.id.iv_ios330);
	        emoticonImages[330] = (ImageView)findViewById(R.id.iv_ios331);
	        emoticonImages[331] = (ImageView)findViewById(R.id.iv_ios332);
	        emoticonImages[332] = (ImageView)findViewById(R.id.iv_ios333);
	        emoticonImages[333] = (ImageView)findViewById(R.id.iv_ios334);
	        emoticonImages[334] = (ImageView)findViewById(R.id.iv_ios335);
	        emoticonImages[335] = (ImageView)findViewById(R.id.iv_ios336);
	        emoticonImages[336] = (ImageView)findViewById(R.id.iv_ios337);
	        emoticonImages[337] = (ImageView)findViewById(R.id.iv_ios338);
	        emoticonImages[338] = (ImageView)findViewById(R.id.iv_ios339);
	        emoticonImages[339] = (ImageView)findViewById(R.id.iv_ios340);
	        emoticonImages[340] = (ImageView)findViewById(R.id.iv_ios341);
	        emoticonImages[341] = (ImageView)findViewById(R.id.iv_ios342);
	        emoticonImages[342] = (ImageView)findViewById(R.id.iv_ios343);
	        emoticonImages[343] = (ImageView)findViewById(R.id.iv_ios344);
	        emoticonImages[344] = (ImageView)findViewById(R.id.iv_ios345);
	        emoticonImages[345] = (ImageView)findViewById(R.id.iv_ios346);
	        emoticonImages[346] = (ImageView)findViewById(R.id.iv_ios347);
	        emoticonImages[347] = (ImageView)findViewById(R.id.iv_ios348);
	        emoticonImages[348] = (ImageView)findViewById(R.id.iv_ios349);
	        emoticonImages[349] = (ImageView)findViewById(R.id.iv_ios350);
	        emoticonImages[350] = (ImageView)findViewById(R.id.iv_ios351);
	        emoticonImages[351] = (ImageView)findViewById(R.id.iv_ios352);
	        emoticonImages[352] = (ImageView)findViewById(R.id.iv_ios353);
	        emoticonImages[353] = (ImageView)findViewById(R.id.iv_ios354);
	        emoticonImages[354] = (ImageView)findViewById(R.id.iv_ios355);
	        emoticonImages[355] = (ImageView)findViewById(R.id.iv_ios356);
	        emoticonImages[356] = (ImageView)findViewById(R.id.iv_ios357);
	        emoticonImages[357] = (ImageView)findViewById(R.id.iv_ios358);
	        emoticonImages[358] = (ImageView)findViewById(R.id.iv_ios359);
	        emoticonImages[359] = (ImageView)findViewById(R.id.iv_ios360);
	        emoticonImages[360] = (ImageView)findViewById(R.id.iv_ios361);
	        emoticonImages[361] = (ImageView)findViewById(R.id.iv_ios362);
	        emoticonImages[362] = (ImageView)findViewById(R.id.iv_ios363);
	        emoticonImages[363] = (ImageView)findViewById(R.id.iv_ios364);
	        emoticonImages[364] = (ImageView)findViewById(R.id.iv_ios365);
	        emoticonImages[365] = (ImageView)findViewById(R.id.iv_ios366);
	        emoticonImages[366] = (ImageView)findViewById(R.id.iv_ios367);
	        emoticonImages[367] = (ImageView)findViewById(R.id.iv_ios368);
	        emoticonImages[368] = (ImageView)findViewById(R.id.iv_ios369);
	        emoticonImages[369] = (ImageView)findViewById(R.id.iv_ios370);
	        emoticonImages[370] = (ImageView)findViewById(R.id.iv_ios371);
	        emoticonImages[371] = (ImageView)findViewById(R.id.iv_ios372);
	        emoticonImages[372] = (ImageView)findViewById(R.id.iv_ios373);
	        emoticonImages[373] = (ImageView)findViewById(R.id.iv_ios374);
	        emoticonImages[374] = (ImageView)findViewById(R.id.iv_ios375);
	        emoticonImages[375] = (ImageView)findViewById(R.id.iv_ios376);
	        emoticonImages[376] = (ImageView)findViewById(R.id.iv_ios377);
	        emoticonImages[377] = (ImageView)findViewById(R.id.iv_ios378);
	        emoticonImages[378] = (ImageView)findViewById(R.id.iv_ios379);
	        emoticonImages[379] = (ImageView)findViewById(R.id.iv_ios380);
	        emoticonImages[380] = (ImageView)findViewById(R.id.iv_ios381);
	        emoticonImages[381] = (ImageView)findViewById(R.id.iv_ios382);
	        emoticonImages[382] = (ImageView)findViewById(R.id.iv_ios383);
	        emoticonImages[383] = (ImageView)findViewById(R.id.iv_ios384);
	        emoticonImages[384] = (ImageView)findViewById(R.id.iv_ios385);
	        emoticonImages[385] = (ImageView)findViewById(R.id.iv_ios386);
	        emoticonImages[386] = (ImageView)findViewById(R.id.iv_ios387);
	        emoticonImages[387] = (ImageView)findViewById(R.id.iv_ios388);
	        emoticonImages[388] = (ImageView)findViewById(R.id.iv_ios389);
	        emoticonImages[389] = (ImageView)findViewById(R.id.iv_ios390);
	        emoticonImages[390] = (ImageView)findViewById(R.id.iv_ios391);
	        emoticonImages[391] = (ImageView)findViewById(R.id.iv_ios392);
	        emoticonImages[392] = (ImageView)findViewById(R.id.iv_ios393);
	        emoticonImages[393] = (ImageView)findViewById(R.id.iv_ios394);
	        emoticonImages[394] = (ImageView)findViewById(R.id.iv_ios395);
	        emoticonImages[395] = (ImageView)findViewById(R.id.iv_ios396);
	        emoticonImages[396] = (ImageView)findViewById(R.id.iv_ios397);
	        emoticonImages[397] = (ImageView)findViewById(R.id.iv_ios398);
	        emoticonImages[398] = (ImageView)findViewById(R.id.iv_ios399);
	        emoticonImages[399] = (ImageView)findViewById(R.id.iv_ios400);
	        emoticonImages[400] = (ImageView)findViewById(R.id.iv_ios401);
	        emoticonImages[401] = (ImageView)findViewById(R.id.iv_ios402);
	        emoticonImages[402] = (ImageView)findViewById(R.id.iv_ios403);
	        emoticonImages[403] = (ImageView)findViewById(R.id.iv_ios404);
	        emoticonImages[404] = (ImageView)findViewById(R.id.iv_ios405);
	        emoticonImages[405] = (ImageView)findViewById(R.id.iv_ios406);
	        emoticonImages[406] = (ImageView)findViewById(R.id.iv_ios407);
	        emoticonImages[407] = (ImageView)findViewById(R.id.iv_ios408);
	        emoticonImages[408] = (ImageView)findViewById(R.id.iv_ios409);
	        emoticonImages[409] = (ImageView)findViewById(R.id.iv_ios410);
	        emoticonImages[410] = (ImageView)findViewById(R.id.iv_ios411);
	        emoticonImages[411] = (ImageView)findViewById(R.id.iv_ios412);
	        emoticonImages[412] = (ImageView)findViewById(R.id.iv_ios413);
	        emoticonImages[413] = (ImageView)findViewById(R.id.iv_ios414);
	        emoticonImages[414] = (ImageView)findViewById(R.id.iv_ios415);
	        emoticonImages[415] = (ImageView)findViewById(R.id.iv_ios416);
	        emoticonImages[416] = (ImageView)findViewById(R.id.iv_ios417);
	        emoticonImages[417] = (ImageView)findViewById(R.id.iv_ios418);
	        emoticonImages[418] = (ImageView)findViewById(R.id.iv_ios419);
	        emoticonImages[419] = (ImageView)findViewById(R.id.iv_ios420);
	        emoticonImages[420] = (ImageView)findViewById(R.id.iv_ios421);
	        emoticonImages[421] = (ImageView)findViewById(R.id.iv_ios422);
	        emoticonImages[422] = (ImageView)findViewById(R.id.iv_ios423);
	        emoticonImages[423] = (ImageView)findViewById(R.id.iv_ios424);
	        emoticonImages[424] = (ImageView)findViewById(R.id.iv_ios425);
	        emoticonImages[425] = (ImageView)findViewById(R.id.iv_ios426);
	        emoticonImages[426] = (ImageView)findViewById(R.id.iv_ios427);
	        emoticonImages[427] = (ImageView)findViewById(R.id.iv_ios428);
	        emoticonImages[428] = (ImageView)findViewById(R.id.iv_ios429);
	        emoticonImages[429] = (ImageView)findViewById(R.id.iv_ios430);
	        emoticonImages[430] = (ImageView)findViewById(R.id.iv_ios431);
	        emoticonImages[431] = (ImageView)findViewById(R.id.iv_ios432);
	        emoticonImages[432] = (ImageView)findViewById(R.id.iv_ios433);
	        emoticonImages[433] = (ImageView)findViewById(R.id.iv_ios434);
	        emoticonImages[434] = (ImageView)findViewById(R.id.iv_ios435);
	        emoticonImages[435] = (ImageView)findViewById(R.id.iv_ios436);
	        emoticonImages[436] = (ImageView)findViewById(R.id.iv_ios437);
	        emoticonImages[437] = (ImageView)findViewById(R.id.iv_ios438);
	        emoticonImages[438] = (ImageView)findViewById(R.id.iv_ios439);
	        emoticonImages[439] = (ImageView)findViewById(R.id.iv_ios440);
	        emoticonImages[440] = (ImageView)findViewById(R.id.iv_ios441);
	        emoticonImages[441] = (ImageView)findViewById(R.id.iv_ios442);
	        emoticonImages[442] = (ImageView)findViewById(R.id.iv_ios443);
	        emoticonImages[443] = (ImageView)findViewById(R.id.iv_ios444);
	        emoticonImages[444] = (ImageView)findViewById(R.id.iv_ios445);
	        emoticonImages[445] = (ImageView)findViewById(R.id.iv_ios446);
	        emoticonImages[446] = (ImageView)findViewById(R.id.iv_ios447);
	        emoticonImages[447] = (ImageView)findViewById(R.id.iv_ios448);
	        emoticonImages[448] = (ImageView)findViewById(R.id.iv_ios449);
	        emoticonImages[449] = (ImageView)findViewById(R.id.iv_ios450);
	        emoticonImages[450] = (ImageView)findViewById(R.id.iv_ios451);
	        emoticonImages[451] = (ImageView)findViewById(R.id.iv_ios452);
	        emoticonImages[452] = (ImageView)findViewById(R.id.iv_ios453);
	        emoticonImages[453] = (ImageView)findViewById(R.id.iv_ios454);
	        emoticonImages[454] = (ImageView)findViewById(R.id.iv_ios455);
	        emoticonImages[455] = (ImageView)findViewById(R.id.iv_ios456);
	        emoticonImages[456] = (ImageView)findViewById(R.id.iv_ios457);
	        emoticonImages[457] = (ImageView)findViewById(R.id.iv_ios458);
	        emoticonImages[458] = (ImageView)findViewById(R.id.iv_ios459);
	        emoticonImages[459] = (ImageView)findViewById(R.id.iv_ios460);
	        emoticonImages[460] = (ImageView)findViewById(R.id.iv_ios461);
	        emoticonImages[461] = (ImageView)findViewById(R.id.iv_ios462);
	        emoticonImages[462] = (ImageView)findViewById(R.id.iv_ios463);
	        emoticonImages[463] = (ImageView)findViewById(R.id.iv_ios464);
	        emoticonImages[464] = (ImageView)findViewById(R.id.iv_ios465);
	        emoticonImages[465] = (ImageView)findViewById(R.id.iv_ios466);
	        emoticonImages[466] = (ImageView)findViewById(R.id.iv_ios467);
	        emoticonImages[467] = (ImageView)findViewById(R.id.iv_ios468);
	        emoticonImages[468] = (ImageView)findViewById(R.id.iv_ios469);
	        emoticonImages[469] = (ImageView)findViewById(R.id.iv_ios470);
	        emoticonImages[470] = (ImageView)findViewById(R.id.iv_ios471);
	        emoticonImages[471] = (ImageView)findViewById(R.id.iv_ios472);
	        emoticonImages[472] = (ImageView)findViewById(R.id.iv_ios473);
	        emoticonImages[473] = (ImageView)findViewById(R.id.iv_ios474);
	        emoticonImages[474] = (ImageView)findViewById(R.id.iv_ios475);
	        emoticonImages[475] = (ImageView)findViewById(R.id.iv_ios476);
	        emoticonImages[476] = (ImageView)findViewById(R.id.iv_ios477);
	        emoticonImages[477] = (ImageView)findViewById(R.id.iv_ios478);
	        emoticonImages[478] = (ImageView)findViewById(R.id.iv_ios479);
	        emoticonImages[479] = (ImageView)findViewById(R.id.iv_ios480);
	        emoticonImages[480] = (ImageView)findViewById(R.id.iv_ios481);
	        emoticonImages[481] = (ImageView)findViewById(R.id.iv_ios482);
	        emoticonImages[482] = (ImageView)findViewById(R.id.iv_ios483);
	        emoticonImages[483] = (ImageView)findViewById(R.id.iv_ios484);
	        emoticonImages[484] = (ImageView)findViewById(R.id.iv_ios485);
	        emoticonImages[485] = (ImageView)findViewById(R.id.iv_ios486);
	        emoticonImages[486] = (ImageView)findViewById(R.id.iv_ios487);
	        emoticonImages[487] = (ImageView)findViewById(R.id.iv_ios488);
	        emoticonImages[488] = (ImageView)findViewById(R.id.iv_ios489);
	        emoticonImages[489] = (ImageView)findViewById(R.id.iv_ios490);
	        emoticonImages[490] = (ImageView)findViewById(R.id.iv_ios491);
	        emoticonImages[491] = (ImageView)findViewById(R.id.iv_ios492);
	        emoticonImages[492] = (ImageView)findViewById(R.id.iv_ios493);
	        emoticonImages[493] = (ImageView)findViewById(R.id.iv_ios494);
	        emoticonImages[494] = (ImageView)findViewById(R.id.iv_ios495);
	        emoticonImages[495] = (ImageView)findViewById(R.id.iv_ios496);
	        emoticonImages[496] = (ImageView)findViewById(R.id.iv_ios497);
	        emoticonImages[497] = (ImageView)findViewById(R.id.iv_ios498);
	        emoticonImages[498] = (ImageView)findViewById(R.id.iv_ios499);
	        emoticonImages[499] = (ImageView)findViewById(R.id.iv_ios500);
	        emoticonImages[500] = (ImageView)findViewById(R.id.iv_ios501);
	        emoticonImages[501] = (ImageView)findViewById(R.id.iv_ios502);
	        emoticonImages[502] = (ImageView)findViewById(R.id.iv_ios503);
	        emoticonImages[503] = (ImageView)findViewById(R.id.iv_ios504);
	        emoticonImages[504] = (ImageView)findViewById(R.id.iv_ios505);
	        emoticonImages[505] = (ImageView)findViewById(R.id.iv_ios506);
	        emoticonImages[506] = (ImageView)findViewById(R.id.iv_ios507);
	        emoticonImages[507] = (ImageView)findViewById(R.id.iv_ios508);
	        emoticonImages[508] = (ImageView)findViewById(R.id.iv_ios509);
	        emoticonImages[509] = (ImageView)findViewById(R.id.iv_ios510);
	        emoticonImages[510] = (ImageView)findViewById(R.id.iv_ios511);
	        emoticonImages[511] = (ImageView)findViewById(R.id.iv_ios512);
	        emoticonImages[512] = (ImageView)findViewById(R.id.iv_ios513);
	        emoticonImages[513] = (ImageView)findViewById(R.id.iv_ios514);
	        emoticonImages[514] = (ImageView)findViewById(R.id.iv_ios515);
	        emoticonImages[515] = (ImageView)findViewById(R.id.iv_ios516);
	        emoticonImages[516] = (ImageView)findViewById(R.id.iv_ios517);
	        emoticonImages[517] = (ImageView)findViewById(R.id.iv_ios518);
	        emoticonImages[518] = (ImageView)findViewById(R.id.iv_ios519);
	        emoticonImages[519] = (ImageView)findViewById(R.id.iv_ios520);
	        emoticonImages[520] = (ImageView)findViewById(R.id.iv_ios521);
	        emoticonImages[521] = (ImageView)findViewById(R.id.iv_ios522);
	        emoticonImages[522] = (ImageView)findViewById(R.id.iv_ios523);
	        emoticonImages[523] = (ImageView)findViewById(R.id.iv_ios524);
	        emoticonImages[524] = (ImageView)findViewById(R.id.iv_ios525);
	        emoticonImages[525] = (ImageView)findViewById(R.id.iv_ios526);
	        emoticonImages[526] = (ImageView)findViewById(R.id.iv_ios527);
	        emoticonImages[527] = (ImageView)findViewById(R.id.iv_ios528);
	        emoticonImages[528] = (ImageView)findViewById(R.id.iv_ios529);
	        emoticonImages[529] = (ImageView)findViewById(R.id.iv_ios530);
	        emoticonImages[530] = (ImageView)findViewById(R.id.iv_ios531);
	        emoticonImages[531] = (ImageView)findViewById(R.id.iv_ios532);
	        emoticonImages[532] = (ImageView)findViewById(R.id.iv_ios533);
	        emoticonImages[533] = (ImageView)findViewById(R.id.iv_ios534);
	        emoticonImages[534] = (ImageView)findViewById(R.id.iv_ios535);
	        emoticonImages[535] = (ImageView)findViewById(R.id.iv_ios536);
	        emoticonImages[536] = (ImageView)findViewById(R.id.iv_ios537);
	        emoticonImages[537] = (ImageView)findViewById(R.id.iv_ios538);
	        emoticonImages[538] = (ImageView)findViewById(R.id.iv_ios539);
	        emoticonImages[539] = (ImageView)findViewById(R.id.iv_ios540);
	        emoticonImages[540] = (ImageView)findViewById(R.id.iv_ios541);
	        emoticonImages[541] = (ImageView)findViewById(R.id.iv_ios542);
	        emoticonImages[542] = (ImageView)findViewById(R.id.iv_ios543);
	        emoticonImages[543] = (ImageView)findViewById(R.id.iv_ios544);
	        emoticonImages[544] = (ImageView)findViewById(R.id.iv_ios545);
	        emoticonImages[545] = (ImageView)findViewById(R.id.iv_ios546);
	        emoticonImages[546] = (ImageView)findViewById(R.id.iv_ios547);
	        emoticonImages[547] = (ImageView)findViewById(R.id.iv_ios548);
	        emoticonImages[548] = (ImageView)findViewById(R.id.iv_ios549);
	        emoticonImages[549] = (ImageView)findViewById(R.id.iv_ios550);
	        emoticonImages[550] = (ImageView)findViewById(R.id.iv_ios551);
	        emoticonImages[551] = (ImageView)findViewById(R.id.iv_ios552);
	        emoticonImages[552] = (ImageView)findViewById(R.id.iv_ios553);
	        emoticonImages[553] = (ImageView)findViewById(R.id.iv_ios554);
	        emoticonImages[554] = (ImageView)findViewById(R.id.iv_ios555);
	        emoticonImages[555] = (ImageView)findViewById(R.id.iv_ios556);
	        emoticonImages[556] = (ImageView)findViewById(R.id.iv_ios557);
	        emoticonImages[557] = (ImageView)findViewById(R.id.iv_ios558);
	        emoticonImages[558] = (ImageView)findViewById(R.id.iv_ios559);
	        emoticonImages[559] = (ImageView)findViewById(R.id.iv_ios560);
	        emoticonImages[560] = (ImageView)findViewById(R.id.iv_ios561);
	        emoticonImages[561] = (ImageView)findViewById(R.id.iv_ios562);
	        emoticonImages[562] = (ImageView)findViewById(R.id.iv_ios563);
	        emoticonImages[563] = (ImageView)findViewById(R.id.iv_ios564);
	        emoticonImages[564] = (ImageView)findViewById(R.id.iv_ios565);
	        emoticonImages[565] = (ImageView)findViewById(R.id.iv_ios566);
	        emoticonImages[566] = (ImageView)findViewById(R.id.iv_ios567);
	        emoticonImages[567] = (ImageView)findViewById(R.id.iv_ios568);
	        emoticonImages[568] = (ImageView)findViewById(R.id.iv_ios569);
	        emoticonImages[569] = (ImageView)findViewById(R.id.iv_ios570);
	        emoticonImages[570] = (ImageView)findViewById(R.id.iv_ios571);
	        emoticonImages[571] = (ImageView)findViewById(R.id.iv_ios572);
	        emoticonImages[572] = (ImageView)findViewById(R.id.iv_ios573);
	        emoticonImages[573] = (ImageView)findViewById(R.id.iv_ios574);
	        emoticonImages[574] = (ImageView)findViewById(R.id.iv_ios575);
	        emoticonImages[575] = (ImageView)findViewById(R.id.iv_ios576);
	        emoticonImages[576] = (ImageView)findViewById(R.id.iv_ios577);
	        emoticonImages[577] = (ImageView)findViewById(R.id.iv_ios578);
	        emoticonImages[578] = (ImageView)findViewById(R.id.iv_ios579);
	        emoticonImages[579] = (ImageView)findViewById(R.id.iv_ios580);
	        emoticonImages[580] = (ImageView)findViewById(R.id.iv_ios581);
	        emoticonImages[581] = (ImageView)findViewById(R.id.iv_ios582);
	        emoticonImages[582] = (ImageView)findViewById(R.id.iv_ios583);
	        emoticonImages[583] = (ImageView)findViewById(R.id.iv_ios584);
	        emoticonImages[584] = (ImageView)findViewById(R.id.iv_ios585);
	        emoticonImages[585] = (ImageView)findViewById(R.id.iv_ios586);
	        emoticonImages[586] = (ImageView)findViewById(R.id.iv_ios587);
	        emoticonImages[587] = (ImageView)findViewById(R.id.iv_ios588);
	        emoticonImages[588] = (ImageView)findViewById(R.id.iv_ios589);
	        emoticonImages[589] = (ImageView)findViewById(R.id.iv_ios590);
	        emoticonImages[590] = (ImageView)findViewById(R.id.iv_ios591);
	        emoticonImages[591] = (ImageView)findViewById(R.id.iv_ios592);
	        emoticonImages[592] = (ImageView)findViewById(R.id.iv_ios593);
	        emoticonImages[593] = (ImageView)findViewById(R.id.iv_ios594);
	        emoticonImages[594] = (ImageView)findViewById(R.id.iv_ios595);
	        emoticonImages[595] = (ImageView)findViewById(R.id.iv_ios596);
	        emoticonImages[596] = (ImageView)findViewById(R.id.iv_ios597);
	        emoticonImages[597] = (ImageView)findViewById(R.id.iv_ios598);
	        emoticonImages[598] = (ImageView)findViewById(R.id.iv_ios599);
	        emoticonImages[599] = (ImageView)findViewById(R.id.iv_ios600);
	        emoticonImages[600] = (ImageView)findViewById(R.id.iv_ios601);
	        emoticonImages[601] = (ImageView)findViewById(R.id.iv_ios602);
	        emoticonImages[602] = (ImageView)findViewById(R.id.iv_ios603);
	        emoticonImages[603] = (ImageView)findViewById(R.id.iv_ios604);
	        emoticonImages[604] = (ImageView)findViewById(R.id.iv_ios605);
	        emoticonImages[605] = (ImageView)findViewById(R.id.iv_ios606);
	        emoticonImages[606] = (ImageView)findViewById(R.id.iv_ios607);
	        emoticonImages[607] = (ImageView)findViewById(R.id.iv_ios608);
	        emoticonImages[608] = (ImageView)findViewById(R.id.iv_ios609);
	        emoticonImages[609] = (ImageView)findViewById(R.id.iv_ios610);
	        emoticonImages[610] = (ImageView)findViewById(R.id.iv_ios611);
	        emoticonImages[611] = (ImageView)findViewById(R.id.iv_ios612);
	        emoticonImages[612] = (ImageView)findViewById(R.id.iv_ios613);
	        emoticonImages[613] = (ImageView)findViewById(R.id.iv_ios614);
	        emoticonImages[614] = (ImageView)findViewById(R.id.iv_ios615);
	        emoticonImages[615] = (ImageView)findViewById(R.id.iv_ios616);
	        emoticonImages[616] = (ImageView)findViewById(R.id.iv_ios617);
	        emoticonImages[617] = (ImageView)findViewById(R.id.iv_ios618);
	        emoticonImages[618] = (ImageView)findViewById(R.id.iv_ios619);
	        emoticonImages[619] = (ImageView)findViewById(R.id.iv_ios620);
	        emoticonImages[620] = (ImageView)findViewById(R.id.iv_ios621);
	        emoticonImages[621] = (ImageView)findViewById(R.id.iv_ios622);
	        emoticonImages[622] = (ImageView)findViewById(R.id.iv_ios623);
	        emoticonImages[623] = (ImageView)findViewById(R.id.iv_ios624);
	        emoticonImages[624] = (ImageView)findViewById(R.id.iv_ios625);
	        emoticonImages[625] = (ImageView)findViewById(R.id.iv_ios626);
	        emoticonImages[626] = (ImageView)findViewById(R.id.iv_ios627);
	        emoticonImages[627] = (ImageView)findViewById(R.id.iv_ios628);
	        emoticonImages[628] = (ImageView)findViewById(R.id.iv_ios629);
	        emoticonImages[629] = (ImageView)findViewById(R.id.iv_ios630);
	        emoticonImages[630] = (ImageView)findViewById(R.id.iv_ios631);
	        emoticonImages[631] = (ImageView)findViewById(R.id.iv_ios632);
	        emoticonImages[632] = (ImageView)findViewById(R.id.iv_ios633);
	        emoticonImages[633] = (ImageView)findViewById(R.id.iv_ios634);
	        emoticonImages[634] = (ImageView)findViewById(R.id.iv_ios635);
	        emoticonImages[635] = (ImageView)findViewById(R.id.iv_ios636);
	        emoticonImages[636] = (ImageView)findViewById(R.id.iv_ios637);
	        emoticonImages[637] = (ImageView)findViewById(R.id.iv_ios638);
	        emoticonImages[638] = (ImageView)findViewById(R.id.iv_ios639);
	        emoticonImages[639] = (ImageView)findViewById(R.id.iv_ios640);
	        emoticonImages[640] = (ImageView)findViewById(R.id.iv_ios641);
	        emoticonImages[641] = (ImageView)findViewById(R.id.iv_ios642);
	        emoticonImages[642] = (ImageView)findViewById(R.id.iv_ios643);
	        emoticonImages[643] = (ImageView)findViewById(R.id.iv_ios644);
	        emoticonImages[644] = (ImageView)findViewById(R.id.iv_ios645);
	        emoticonImages[645] = (ImageView)findViewById(R.id.iv_ios646);
	        emoticonImages[646] = (ImageView)findViewById(R.id.iv_ios647);
	        emoticonImages[647] = (ImageView)findViewById(R.id.iv_ios648);
	        emoticonImages[648] = (ImageView)findViewById(R.id.iv_ios649);
	        emoticonImages[649] = (ImageView)findViewById(R.id.iv_ios650);
	        emoticonImages[650] = (ImageView)findViewById(R.id.iv_ios651);
	        emoticonImages[651] = (ImageView)findViewById(R.id.iv_ios652);
	        emoticonImages[652] = (ImageView)findViewById(R.id.iv_ios653);
	        emoticonImages[653] = (ImageView)findViewById(R.id.iv_ios654);
	        emoticonImages[654] = (ImageView)findViewById(R.id.iv_ios655);
	        emoticonImages[655] = (ImageView)findViewById(R.id.iv_ios656);
	        emoticonImages[656] = (ImageView)findViewById(R.id.iv_ios657);
	        emoticonImages[657] = (ImageView)findViewById(R.id.iv_ios658);
	        emoticonImages[658] = (ImageView)findViewById(R.id.iv_ios659);
	        emoticonImages[659] = (ImageView)findViewById(R.id.iv_ios660);
	        emoticonImages[660] = (ImageView)findViewById(R.id.iv_ios661);
	        emoticonImages[661] = (ImageView)findViewById(R.id.iv_ios662);
	        emoticonImages[662] = (ImageView)findViewById(R.id.iv_ios663);
	        emoticonImages[663] = (ImageView)findViewById(R.id.iv_ios664);
	        emoticonImages[664] = (ImageView)findViewById(R.id.iv_ios665);
	        emoticonImages[665] = (ImageView)findViewById(R.id.iv_ios666);
	        emoticonImages[666] = (ImageView)findViewById(R.id.iv_ios667);
	        emoticonImages[667] = (ImageView)findViewById(R.id.iv_ios668);
	        emoticonImages[668] = (ImageView)findViewById(R.id.iv_ios669);
	        emoticonImages[669] = (ImageView)findViewById(R.id.iv_ios670);
	        emoticonImages[670] = (ImageView)findViewById(R.id.iv_ios671);
	        emoticonImages[671] = (ImageView)findViewById(R.id.iv_ios672);
	        emoticonImages[672] = (ImageView)findViewById(R.id.iv_ios673);
	        emoticonImages[673] = (ImageView)findViewById(R.id.iv_ios674);
	        emoticonImages[674] = (ImageView)findViewById(R.id.iv_ios675);
	        emoticonImages[675] = (ImageView)findViewById(R.id.iv_ios676);
	        emoticonImages[676] = (ImageView)findViewById(R.id.iv_ios677);
	        emoticonImages[677] = (ImageView)findViewById(R.id.iv_ios678);
	        emoticonImages[678] = (ImageView)findViewById(R.id.iv_ios679);
	        emoticonImages[679] = (ImageView)findViewById(R.id.iv_ios680);
	        emoticonImages[680] = (ImageView)findViewById(R.id.iv_ios681);
	        emoticonImages[681] = (ImageView)findViewById(R.id.iv_ios682);
	        emoticonImages[682] = (ImageView)findViewById(R.id.iv_ios683);
	        emoticonImages[683] = (ImageView)findViewById(R.id.iv_ios684);
	        emoticonImages[684] = (ImageView)findViewById(R.id.iv_ios685);
	        emoticonImages[685] = (ImageView)findViewById(R.id.iv_ios686);
	        emoticonImages[686] = (ImageView)findViewById(R.id.iv_ios687);
	        emoticonImages[687] = (ImageView)findViewById(R.id.iv_ios688);
	        emoticonImages[688] = (ImageView)findViewById(R.id.iv_ios689);
	        emoticonImages[689] = (ImageView)findViewById(R.id.iv_ios690);
	        emoticonImages[690] = (ImageView)findViewById(R.id.iv_ios691);
	        emoticonImages[691] = (ImageView)findViewById(R.id.iv_ios692);
	        emoticonImages[692] = (ImageView)findViewById(R.id.iv_ios693);
	        emoticonImages[693] = (ImageView)findViewById(R.id.iv_ios694);
	        emoticonImages[694] = (ImageView)findViewById(R.id.iv_ios695);
	        emoticonImages[695] = (ImageView)findViewById(R.id.iv_ios696);
	        emoticonImages[696] = (ImageView)findViewById(R.id.iv_ios697);
	        emoticonImages[697] = (ImageView)findViewById(R.id.iv_ios698);
	        emoticonImages[698] = (ImageView)findViewById(R.id.iv_ios699);
	        emoticonImages[699] = (ImageView)findViewById(R.id.iv_ios700);
	        emoticonImages[700] = (ImageView)findViewById(R.id.iv_ios701);
	        emoticonImages[701] = (ImageView)findViewById(R.id.iv_ios702);
	        emoticonImages[702] = (ImageView)findViewById(R.id.iv_ios703);
	        emoticonImages[703] = (ImageView)findViewById(R.id.iv_ios704);
	        emoticonImages[704] = (ImageView)findViewById(R.id.iv_ios705);
	        emoticonImages[705] = (ImageView)findViewById(R.id.iv_ios706);
	        emoticonImages[706] = (ImageView)findViewById(R.id.iv_ios707);
	        emoticonImages[707] = (ImageView)findViewById(R.id.iv_ios708);
	        emoticonImages[708] = (ImageView)findViewById(R.id.iv_ios709);
	        emoticonImages[709] = (ImageView)findViewById(R.id.iv_ios710);
	        emoticonImages[710] = (ImageView)findViewById(R.id.iv_ios711);
	        emoticonImages[711] = (ImageView)findViewById(R.id.iv_ios712);
	        emoticonImages[712] = (ImageView)findViewById(R.id.iv_ios713);
	        emoticonImages[713] = (ImageView)findViewById(R.id.iv_ios714);
	        emoticonImages[714] = (ImageView)findViewById(R.id.iv_ios715);
	        emoticonImages[715] = (ImageView)findViewById(R.id.iv_ios716);
	        emoticonImages[716] = (ImageView)findViewById(R.id.iv_ios717);
	        emoticonImages[717] = (ImageView)findViewById(R.id.iv_ios718);
	        emoticonImages[718] = (ImageView)findViewById(R.id.iv_ios719);
	        emoticonImages[719] = (ImageView)findViewById(R.id.iv_ios720);
	        emoticonImages[720] = (ImageView)findViewById(R.id.iv_ios721);
	        emoticonImages[721] = (ImageView)findViewById(R.id.iv_ios722);
	        emoticonImages[722] = (ImageView)findViewById(R.id.iv_ios723);
	        emoticonImages[723] = (ImageView)findViewById(R.id.iv_ios724);
	        emoticonImages[724] = (ImageView)findViewById(R.id.iv_ios725);
	        emoticonImages[725] = (ImageView)findViewById(R.id.iv_ios726);
	        emoticonImages[726] = (ImageView)findViewById(R.id.iv_ios727);
	        emoticonImages[727] = (ImageView)findViewById(R.id.iv_ios728);
	        emoticonImages[728] = (ImageView)findViewById(R.id.iv_ios729);
	        emoticonImages[729] = (ImageView)findViewById(R.id.iv_ios730);
	        emoticonImages[730] = (ImageView)findViewById(R.id.iv_ios731);
	        emoticonImages[731] = (ImageView)findViewById(R.id.iv_ios732);
	        emoticonImages[732] = (ImageView)findViewById(R.id.iv_ios733);
	        emoticonImages[733] = (ImageView)findViewById(R.id.iv_ios734);
	        emoticonImages[734] = (ImageView)findViewById(R.id.iv_ios735);
	        emoticonImages[735] = (ImageView)findViewById(R.id.iv_ios736);
	        emoticonImages[736] = (ImageView)findViewById(R.id.iv_ios737);
	        emoticonImages[737] = (ImageView)findViewById(R.id.iv_ios738);
	        emoticonImages[738] = (ImageView)findViewById(R.id.iv_ios739);
	        emoticonImages[739] = (ImageView)findViewById(R.id.iv_ios740);
	        emoticonImages[740] = (ImageView)findViewById(R.id.iv_ios741);
	        emoticonImages[741] = (ImageView)findViewById(R.id.iv_ios742);
	        emoticonImages[742] = (ImageView)findViewById(R.id.iv_ios743);
	        emoticonImages[743] = (ImageView)findViewById(R.id.iv_ios744);
	        emoticonImages[744] = (ImageView)findViewById(R.id.iv_ios745);
	        emoticonImages[745] = (ImageView)findViewById(R.id.iv_ios746);
	        emoticonImages[746] = (ImageView)findViewById(R.id.iv_ios747);
	        emoticonImages[747] = (ImageView)findViewById(R.id.iv_ios748);
	        emoticonImages[748] = (ImageView)findViewById(R.id.iv_ios749);
	        emoticonImages[749] = (ImageView)findViewById(R.id.iv_ios750);
	        emoticonImages[750] = (ImageView)findViewById(R.id.iv_ios751);
	        emoticonImages[751] = (ImageView)findViewById(R.id.iv_ios752);
	        emoticonImages[752] = (ImageView)findViewById(R.id.iv_ios753);
	        emoticonImages[753] = (ImageView)findViewById(R.id.iv_ios754);
	        emoticonImages[754] = (ImageView)findViewById(R.id.iv_ios755);
	        emoticonImages[755] = (ImageView)findViewById(R.id.iv_ios756);
	        emoticonImages[756] = (ImageView)findViewById(R.id.iv_ios757);
	        emoticonImages[757] = (ImageView)findViewById(R.id.iv_ios758);
	        emoticonImages[758] = (ImageView)findViewById(R.id.iv_ios759);
	        emoticonImages[759] = (ImageView)findViewById(R.id.iv_ios760);
	        emoticonImages[760] = (ImageView)findViewById(R.id.iv_ios761);
	        emoticonImages[761] = (ImageView)findViewById(R.id.iv_ios762);
	        emoticonImages[762] = (ImageView)findViewById(R.id.iv_ios763);
	        emoticonImages[763] = (ImageView)findViewById(R.id.iv_ios764);
	        emoticonImages[764] = (ImageView)findViewById(R.id.iv_ios765);
	        emoticonImages[765] = (ImageView)findViewById(R.id.iv_ios766);
	        emoticonImages[766] = (ImageView)findViewById(R.id.iv_ios767);
	        emoticonImages[767] = (ImageView)findViewById(R.id.iv_ios768);
	        emoticonImages[768] = (ImageView)findViewById(R.id.iv_ios769);
	        emoticonImages[769] = (ImageView)findViewById(R.id.iv_ios770);
	        emoticonImages[770] = (ImageView)findViewById(R.id.iv_ios771);
	        emoticonImages[771] = (ImageView)findViewById(R.id.iv_ios772);
	        emoticonImages[772] = (ImageView)findViewById(R.id.iv_ios773);
	        emoticonImages[773] = (ImageView)findViewById(R.id.iv_ios774);
	        emoticonImages[774] = (ImageView)findViewById(R.id.iv_ios775);
	        emoticonImages[775] = (ImageView)findViewById(R.id.iv_ios776);
	        emoticonImages[776] = (ImageView)findViewById(R.id.iv_ios777);
	        emoticonImages[777] = (ImageView)findViewById(R.id.iv_ios778);
	        emoticonImages[778] = (ImageView)findViewById(R.id.iv_ios779);
	        emoticonImages[779] = (ImageView)findViewById(R.id.iv_ios780);
	        emoticonImages[780] = (ImageView)findViewById(R.id.iv_ios781);
	        emoticonImages[781] = (ImageView)findViewById(R.id.iv_ios782);
	        emoticonImages[782] = (ImageView)findViewById(R.id.iv_ios783);
	        emoticonImages[783] = (ImageView)findViewById(R.id.iv_ios784);
	        emoticonImages[784] = (ImageView)findViewById(R.id.iv_ios785);
	        emoticonImages[785] = (ImageView)findViewById(R.id.iv_ios786);
	        emoticonImages[786] = (ImageView)findViewById(R.id.iv_ios787);
	        emoticonImages[787] = (ImageView)findViewById(R.id.iv_ios788);
	        emoticonImages[788] = (ImageView)findViewById(R.id.iv_ios789);
	        emoticonImages[789] = (ImageView)findViewById(R.id.iv_ios790);
	        emoticonImages[790] = (ImageView)findViewById(R.id.iv_ios791);
	        emoticonImages[791] = (ImageView)findViewById(R.id.iv_ios792);
	        emoticonImages[792] = (ImageView)findViewById(R.id.iv_ios793);
	        emoticonImages[793] = (ImageView)findViewById(R.id.iv_ios794);
	        emoticonImages[794] = (ImageView)findViewById(R.id.iv_ios795);
	        emoticonImages[795] = (ImageView)findViewById(R.id.iv_ios796);
	        emoticonImages[796] = (ImageView)findViewById(R.id.iv_ios797);
	        emoticonImages[797] = (ImageView)findViewById(R.id.iv_ios798);
	        emoticonImages[798] = (ImageView)findViewById(R.id.iv_ios799);
	        emoticonImages[799] = (ImageView)findViewById(R.id.iv_ios800);
	        emoticonImages[800] = (ImageView)findViewById(R.id.iv_ios801);
	        emoticonImages[801] = (ImageView)findViewById(R.id.iv_ios802);
	        emoticonImages[802] = (ImageView)findViewById(R.id.iv_ios803);
	        emoticonImages[803] = (ImageView)findViewById(R.id.iv_ios804);
	        emoticonImages[804] = (ImageView)findViewById(R.id.iv_ios805);
	        emoticonImages[805] = (ImageView)findViewById(R.id.iv_ios806);
	        emoticonImages[806] = (ImageView)findViewById(R.id.iv_ios807);
	        emoticonImages[807] = (ImageView)findViewById(R.id.iv_ios808);
	        emoticonImages[808] = (ImageView)findViewById(R.id.iv_ios809);
	        emoticonImages[809] = (ImageView)findViewById(R.id.iv_ios810);
	        emoticonImages[810] = (ImageView)findViewById(R.id.iv_ios811);
	        emoticonImages[811] = (ImageView)findViewById(R.id.iv_ios812);
	        emoticonImages[812] = (ImageView)findViewById(R.id.iv_ios813);
	        emoticonImages[813] = (ImageView)findViewById(R.id.iv_ios814);
	        emoticonImages[814] = (ImageView)findViewById(R.id.iv_ios815);
	        emoticonImages[815] = (ImageView)findViewById(R.id.iv_ios816);
	        emoticonImages[816] = (ImageView)findViewById(R.id.iv_ios817);
	        emoticonImages[817] = (ImageView)findViewById(R.id.iv_ios818);
	        emoticonImages[818] = (ImageView)findViewById(R.id.iv_ios819);
	        emoticonImages[819] = (ImageView)findViewById(R.id.iv_ios820);
	        emoticonImages[820] = (ImageView)findViewById(R.id.iv_ios821);
	        emoticonImages[821] = (ImageView)findViewById(R.id.iv_ios822);
	        emoticonImages[822] = (ImageView)findViewById(R.id.iv_ios823);
	        emoticonImages[823] = (ImageView)findViewById(R.id.iv_ios824);
	        emoticonImages[824] = (ImageView)findViewById(R.id.iv_ios825);
	        emoticonImages[825] = (ImageView)findViewById(R.id.iv_ios826);
	        emoticonImages[826] = (ImageView)findViewById(R.id.iv_ios827);
	        emoticonImages[827] = (ImageView)findViewById(R.id.iv_ios828);
	        emoticonImages[828] = (ImageView)findViewById(R.id.iv_ios829);
	        emoticonImages[829] = (ImageView)findViewById(R.id.iv_ios830);
	        emoticonImages[830] = (ImageView)findViewById(R.id.iv_ios831);
	        emoticonImages[831] = (ImageView)findViewById(R.id.iv_ios832);
	        emoticonImages[832] = (ImageView)findViewById(R.id.iv_ios833);
	        emoticonImages[833] = (ImageView)findViewById(R.id.iv_ios834);
	        emoticonImages[834] = (ImageView)findViewById(R.id.iv_ios835);
	        emoticonImages[835] = (ImageView)findViewById(R.id.iv_ios836);
	        emoticonImages[836] = (ImageView)findViewById(R.id.iv_ios837);
	        emoticonImages[837] = (ImageView)findViewById(R.id.iv_ios838);
	        emoticonImages[838] = (ImageView)findViewById(R.id.iv_ios839);
	        emoticonImages[839] = (ImageView)findViewById(R.id.iv_ios840);
	        emoticonImages[840] = (ImageView)findViewById(R.id.iv_ios841);
	        emoticonImages[841] = (ImageView)findViewById(R.id.iv_ios842);
	        emoticonImages[842] = (ImageView)findViewById(R.id.iv_ios843);
	        emoticonImages[843] = (ImageView)findViewById(R.id.iv_ios844);
	        emoticonImages[844] = (ImageView)findViewById(R.id.iv_ios845);
	        emoticonImages[845] = (ImageView)findViewById(R.id.iv_ios846);
	        // The button that switches between the emoticon panels and the conversation. It gets
	        // an EmoticonToggleListener in onPostExecute.
	        emoticonsButton = (ImageView)findViewById(R.id.emoticons_button);
	        // The close button, which gets a CloseClickListener in onPostExecute.
	        closeButton = (Button)findViewById(R.id.BotonCerrar);
	        // Registered last, when game or opponent is already known, so onReceive can read them.
	        // The action string must match the one the broadcasting code uses. onDestroy removes
	        // the registration.
	        LocalBroadcastManager.getInstance(ChatActivity.this).registerReceiver(messageReceiver, new IntentFilter("ChatRecibido"));
	        return true;
		}

		/**
		 * Runs on the UI thread once the background step has finished. When result is false the
		 * activity is already finishing, so nothing is wired.
		 */
		@Override
		public void onPostExecute(Boolean result) {
			if (result) {
				// The send and load-older listeners receive this InitTask, not the activity, and
				// reach the shared state through it.
				sendButton.setOnClickListener(new SendClickListener(this));
				loadOlderLabel.setOnClickListener(new LoadOlderClickListener(this));
				for (int i = 0; i < 5; i++) {
					// The index i tells the listener which of the five group panels its icon
					// belongs to.
					emoticonGroupIcons[i].setOnClickListener(new EmoticonGroupClickListener(this, i));
				}
				for (int i = 0; i < 846; i++) {
					// The tag is read once here and stored in the listener, with the slot index,
					// for later clicks.
					String tag = emoticonImages[i].getTag().toString();
					emoticonImages[i].setOnClickListener(new EmoticonClickListener(this, i, tag));
				}
				emoticonsButton.setOnClickListener(new EmoticonToggleListener(this));
				closeButton.setOnClickListener(new CloseClickListener(this));
				// Starts a refresh pass with scrollDown true. It runs after the first page has
				// been drawn in onProgressUpdate.
				startRefreshThread(ChatActivity.this, true);
				// Moves from window 0 to window 1, so the next page read, by LoadOlderTask, skips
				// the 20 rows already shown. For example the limit string becomes "20,20" and
				// returns rows 21 to 40, newest first.
				pageIndex++;
				// a full first page means there may be older messages
				if (lastPageSize >= 20) {
					// Started only when onProgressUpdate reported exactly or more than 20 rows.
					// With 7 stored lines, for example, lastPageSize is 7 and no older page is
					// requested.
					new LoadOlderTask().execute("");
				}
				// mark every message of this conversation not yet shown as shown
				Cursor crsMensajes;
				// A friend chat selects rows with match id 0 in which the friend is either sender
				// or recipient. A match chat selects by the match id alone. Each query is limited
				// to 1000 rows.
				if (isUserChat) {
					crsMensajes = chatDb.query(" id_partida = ? AND mostrado = ? AND (idReg_envia = ? OR idReg_recibe = ?)",
							new String[]{"0", "0", opponent.regId, opponent.regId}, null, "1000");
				} else {
					crsMensajes = chatDb.query(" id_partida = ? AND mostrado = ? ",
							new String[]{String.valueOf(gameId), "0"}, null, "1000");
				}
				// Each unseen row is read into an entity, flagged as shown and written back one at
				// a time with chatDb.update.
				if (crsMensajes != null && crsMensajes.moveToFirst()) {
					do {
						MessageEntity message = MessageDao.fromCursor(crsMensajes);
						message.shown = true;
						chatDb.update(message);
					} while (crsMensajes.moveToNext());
				}
				// Closed on every path after the loop.
				crsMensajes.close();
			}
		}
		
		/**
		 * Runs once per InitTask, on the UI thread, when the match or friend row has been found.
		 * It sets the title, draws the newest page and starts a refresh.
		 */
		@Override
		public void onProgressUpdate(Object... values) {
			if (isUserChat) {
				// chat_titulo is a format string that takes the friend's name in a friend chat or
				// the match opponent's name otherwise.
				titleView.setText(getString(R.string.chat_titulo,opponent.nombre));
			} else {
				titleView.setText(getString(R.string.chat_titulo,game.opponentName));
			}        
	        Cursor crsMensajes = null;
	        if (!isUserChat) {
	        	// The rows are sorted by id_online and then _id, both descending, so the newest
	        	// rows come first. The limit string is offset,count: with pageIndex 0 it reads
	        	// "0,20", the 20 newest lines.
	        	crsMensajes = chatDb.query(" id_partida = ? ", new String[]{String.valueOf(game.idOnline)},
	                    "id_online DESC,_id DESC", String.valueOf(pageIndex*20) + "," + String.valueOf(20));
        	} else { 
	        	// Friend lines are the match-0 rows in which the friend's regId is the sender or
	        	// the recipient. The same regId fills both placeholders.
	        	crsMensajes = chatDb.query(" id_partida = ? AND (idReg_envia = ? OR idReg_recibe = ?)", new String[]{"0",opponent.regId,opponent.regId},
	                    "id_online DESC,_id DESC", String.valueOf(pageIndex*20) + "," + String.valueOf(20));
        	}
        	// Reset before the count is read, so an empty cursor leaves 0 and onPostExecute does
        	// not start LoadOlderTask.
        	lastPageSize = 0;
	        if (crsMensajes != null && crsMensajes.moveToFirst()) {
	        	lastPageSize = crsMensajes.getCount();
	        	// A full page of 20 means older lines may exist, so the load-older label is shown.
	        	// A shorter page keeps it hidden.
	        	if (lastPageSize >= 20) {
	        		loadOlderLabel.setVisibility(View.VISIBLE);
	        	}
	            do {
	            	MessageEntity message = MessageDao.fromCursor(crsMensajes) ;
	            	TextView line = createMessageView(message);
	            	// Rows arrive newest first and each one is inserted at index 1, so the order
	            	// is reversed on screen. For rows A (newest), B, C the layout becomes C, B, A
	            	// after whatever child sits at index 0. The oldest line ends up at the top and
	            	// the newest at the bottom.
	            	messagesLayout.addView(line,1);
	            } while (crsMensajes.moveToNext());
	        }
	        // Closed after the loop.
	        crsMensajes.close();
			// This runs on the UI thread, so the new Handler is tied to the main looper, which the
			// refresh runnable is handed along with scrollDown true.
			RefreshRunnable refresher = new RefreshRunnable(ChatActivity.this, new Handler(), true);
			new Thread(refresher).start();
		}
    }

    /**
     * Posts the text in messageInput to the server in the background and stores the accepted
     * message. On the UI thread it then appends the line, or schedules a retry or an error.
     */
    public class SendTask extends AsyncTask<String,Object,Boolean> {
        /**
         * Filled only when the server accepts the message. onPostExecute reads it only when the
         * result is true.
         */
        public MessageEntity pendingMessage;

        public SendTask() {}

    	@Override
    	public Boolean doInBackground(String... nothing)
    	{
    		// Stays false unless the post succeeds, a non-empty response arrives and its error
    		// field equals "0".
    		Boolean result = false;
    		// With an empty registrationId nothing is posted and result stays false, so the caller's
    		// retry and error path runs.
    		if (!GameUtils.registrationId.equals("")) {
    			// The endpoint is built from GameUtils.baseUrl plus the enviarMensaje.php script
    			// name.
    			String serviceURL  = GameUtils.baseUrl + "enviarMensaje.php";
    			// This local shadows the gameId field. A friend chat sends "0", and a match chat
    			// sends the id_online of the loaded match.
    			String gameId = (isUserChat?"0":String.valueOf(game.idOnline));
     	        // The recipient regId is sent only for a friend chat. A match chat sends an empty
     	        // value and is identified by idPartida alone.
     	        String regIdRecipient = (isUserChat?opponent.regId:"");
	            // Uri.Builder percent-encodes each value, so a message such as "a b&c" arrives as
	            // a single mensaje parameter, not as extra fields.
	            Uri.Builder builder = new Uri.Builder()
	            .appendQueryParameter("idPartida", gameId)
	            .appendQueryParameter("regIdEnvia", GameUtils.registrationId)
	            .appendQueryParameter("regIdRecibe",regIdRecipient)
	            .appendQueryParameter("mensaje", ChatActivity.this.messageInput.getText().toString());
	            // getEncodedQuery gives the form body
	            // "idPartida=...&regIdEnvia=...&regIdRecibe=...&mensaje=...", with no leading
	            // question mark.
	            String queryString = builder.build().getEncodedQuery();
                HttpPoster poster = new HttpPoster();
                // postForm reports whether the request itself went through. The server's answer is
                // then read from poster.response.
                result = poster.postForm(serviceURL, queryString);
                if (result) {
                    String response = poster.response;
                    // An empty response is a failure, and the retry path runs.
                    if (!response.equals("")) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The server signals success with the string "0" in its error field.
                            // Any other value counts as a failure.
                            if (json.getString("error").equals("0")) {
                                result = true;
                                // The text is read from the field again. It has not been cleared
                                // yet, so it is the same text that was posted.
                                String message = ChatActivity.this.messageInput.getText().toString();
                                String sIdOnline = json.getString("id_online");
                                pendingMessage = new MessageEntity();
                                // The server's id_online string is turned into the message's
                                // online id. It is the only value taken from the response besides
                                // the error flag.
                                pendingMessage.onlineId = Integer.valueOf(sIdOnline);
                                // A friend message is stored with match id 0 and the friend as
                                // recipient, which is the form the friend-chat queries select.
                                if (isUserChat) {
                                    pendingMessage.matchId = 0L;
                                    pendingMessage.recipientId = opponent.regId;
                                } else {
                                    // A match message is stored under the match's online id, with
                                    // the match's adversary id as recipient.
                                    pendingMessage.matchId = game.idOnline;
                                    pendingMessage.recipientId = game.idAdversario;
                                }
                                pendingMessage.senderId = GameUtils.registrationId;
                                pendingMessage.message = message;
                                // Marked as shown because onPostExecute appends it directly.
                                // Otherwise InitTask's next pass would flag it again.
                                pendingMessage.shown = true;
                                // The row is written before onPostExecute runs, so a later page or
                                // refresh finds it in the table.
                                chatDb.insert(pendingMessage);
                            } else {
                                result = false;
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or that lacks the error or
                            // id_online field, counts as a failure.
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
    		}
    		return result;
    	}

    	@Override
    	public void onPostExecute(Boolean result) {
    		// Up to three posts are made for one send. For example, a first failure moves
    		// sendRetries from 0 to 1, a second from 1 to 2, and a third resets it to 0, closes
    		// the dialog and shows the connection error.
    		if (result == false) {
                // retry up to two times before reporting the connection error
                if (sendRetries < 2) {
                    sendRetries++;
                    // A fresh SendTask is needed because one AsyncTask instance can be executed
                    // only once. The text is still in messageInput, so the retry posts the same
                    // message.
                    new SendTask().execute("");
                } else {
                    sendRetries = 0;
                    // The dialog stays up through retries and is closed only here or on success.
                    progressDialog.dismiss();
                    GameUtils.showConnectionError(ChatActivity.this);
                }
    			return;
    		}
            // Resetting on success gives the next send its full two retries.
            sendRetries = 0;
    		// The sent line goes at the end of the list, below the loaded pages.
    		TextView line = createMessageView(pendingMessage);
    		messagesLayout.addView(line);
            // The field is cleared only after the message is stored, so a failed send leaves the
            // text for the user.
            messageInput.setText("");
            progressDialog.dismiss();
            // Passing true hides the emoticon panels and shows the conversation again.
            setEmoticonPanelVisible(ChatActivity.this, true);
            // A refresh pass with scrollDown true follows each successful send.
            startRefreshThread(ChatActivity.this, true);
    	}
    }

    /**
     * Builds one chat line from a stored message. It is used by the first page, by LoadOlderTask
     * in the background, by SendTask and by the receiver. The line reads "name (time): text", and
     * only the other party's lines are bold.
     */
    public final TextView createMessageView(MessageEntity message) {
        TextView tv;
        // The time pattern comes from the hora_formato string resource and the device's default
        // locale, and it is applied to the message's fecha value.
        SimpleDateFormat sdf = new SimpleDateFormat(this.getString(R.string.hora_formato), Locale.getDefault());
        String fecha = sdf.format(message.fecha);
        tv = new TextView(this);
        // Applies the shared textStyle through the setTextAppearance form that takes a Context,
        // and then forces the text colour from colorblanco.
        tv.setTextAppearance(this, textStyle);
        tv.setTextColor(getResources().getColor(R.color.colorblanco));
        // Starts as the local player's name and is replaced below only for the other party's
        // lines.
        String name = GameUtils.userName;
        // Lines from the local player are matched on GameUtils.registrationId and labeled with
        // GameUtils.userName. Everyone else's lines are bold and labeled with the opponent's name.
        if (!message.senderId.equals(GameUtils.registrationId)) {
            if (isUserChat) {
                name = opponent.nombre;
            } else {
                // In a match chat the match's opponent name labels every line not sent by the
                // local player.
                name = game.opponentName;
            }
            tv.setTypeface(null, Typeface.BOLD);
        }
        // For example, a name N, a pattern that gives 10:30 and the text "hi" produce "N (10:30):
        // hi".
        String texto = name + " (" + fecha + "): " + message.message;
        // The assembled string goes through TextFormatter.format with this context before it is
        // set, so the view shows its formatted result rather than the raw string.
        tv.setText(TextFormatter.format(this,texto));

        // Each line fills the width of the list and is as tall as its wrapped text.
        LinearLayout.LayoutParams txParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        tv.setLayoutParams(txParams);
        return tv;
    }


    /**
     * Reads the window of 20 rows chosen by pageIndex in the background, builds a hidden line for
     * each one and hands each line to the UI thread to be inserted at index 1. When the window
     * comes back short it marks the history as fully loaded.
     */
    public class LoadOlderTask extends AsyncTask<Object,TextView,Boolean>{
        /**
         * The number of rows the last run read. It is reset at the start of each run and compared
         * with 20 in onPostExecute.
         */
        public int fetchedCount = 0;
        @Override
        public Boolean doInBackground(Object... nothing) {
        	fetchedCount = 0;
            Cursor crsMensajes = null;
            // The same two queries as onProgressUpdate, with the same sort and window, so each
            // page continues from where the page before it ended.
            if (isUserChat) {
            	crsMensajes = chatDb.query(" id_partida = ? AND (idReg_envia = ? OR idReg_recibe = ?)", new String[]{"0",opponent.regId,opponent.regId},
	                    "id_online DESC,_id DESC", String.valueOf(pageIndex*20) + "," + String.valueOf(20));
        	} else {
	            crsMensajes = chatDb.query(" id_partida = ? ", new String[]{String.valueOf(game.idOnline)},
	                    "id_online DESC,_id DESC", String.valueOf(pageIndex*20) + "," + String.valueOf(20));
        	}
            if (crsMensajes != null && crsMensajes.moveToFirst()) {
            	// The row count of the window, from 0 up to 20.
            	fetchedCount = crsMensajes.getCount();
                do {
                    MessageEntity message = MessageDao.fromCursor(crsMensajes);
                    TextView line = createMessageView(message);
            		// Each older line is added with visibility GONE, so the insert alone does not
            		// show it.
            		line.setVisibility(View.GONE);
                    // publishProgress hands the view to onProgressUpdate, which adds it on the UI
                    // thread. Rows are published newest first.
                    publishProgress(line);
                } while (crsMensajes.moveToNext());
            }
    		crsMensajes.close();
            // Always true. How complete the page was is judged from fetchedCount in onPostExecute.
            return true;
        }

        /**
         * Disabling the label while the page loads keeps a second click from starting an
         * overlapping load.
         */
        @Override
        public void onPreExecute() {
            loadOlderLabel.setEnabled(false);
            // The label shows the chat_loading_lineas text until onPostExecute restores its normal
            // text.
            loadOlderLabel.setText(getResources().getString(R.string.chat_loading_lineas));
        }

        @Override
        public void onProgressUpdate(TextView[] line) {
        	synchronized (ChatActivity.this.loadedCount){
                messagesLayout.addView(line[0],1);
                ChatActivity.this.loadedCount = ChatActivity.this.loadedCount + 1;
        	}
        }

        @Override
        public void onPostExecute(Boolean nothing) {
            // The label is enabled again, with its normal load-older text, whether or not more
            // pages remain.
            loadOlderLabel.setEnabled(true);
            loadOlderLabel.setText(getResources().getString(R.string.chat_cargar_msgantiguos));
            // a short page means there is nothing older left
            if (fetchedCount < 20) {
            	// For example, a window that returns 13 rows sets allLoaded, while one that
            	// returns 20 leaves it false.
            	allLoaded = true;
            }
        }
    };

    /**
     * Handles the ChatRecibido broadcast on the main thread for one stored message. The line is
     * appended only when the message belongs to this conversation, and it is then marked as shown.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context contexto, Intent intent) {
            // After back is pressed or a failed init, broadcasts are ignored.
            if (closed == true) {
                return;
            }
    	    // Both extras default to -1. A missing IDPartida therefore matches neither 0 nor a
    	    // positive match id, and nothing is drawn.
    	    long idPartida = intent.getLongExtra("IDPartida", -1);
    	    long idMensaje = intent.getLongExtra("IDMensaje", -1);
    	    // The receiver is registered only at the end of a successful loadInitialData. So game
    	    // is non-null whenever this runs for a game chat, and opponent is set for a user chat.
    	    // A user chat accepts only IDPartida 0 sent by its friend, while a game chat needs
    	    // IDPartida equal to game.idOnline.
    	    if (isUserChat ? idPartida == 0L : idPartida == game.idOnline) {
    	    	// Both values go in as strings for the match-id and row-id placeholders.
    	    	String[] argumentos = {String.valueOf(idPartida), String.valueOf(idMensaje)};
                // The row is looked up by match id and local _id, with a limit of 1, so only the
                // message named in the broadcast is read.
                Cursor crsMensajes = chatDb.query(" id_partida = ? AND _id = ? ", argumentos,
                        "id_online DESC,_id DESC", "1");
    	    	// An id with no matching row yields null, and nothing is drawn.
    	    	MessageEntity message = crsMensajes.moveToFirst() ? MessageDao.fromCursor(crsMensajes) : null;
    	    	// Another friend's message stays unseen for that friend's own chat.
    	    	if (message != null && (!isUserChat || opponent.regId.equals(message.senderId))) {
                    TextView tv = createMessageView(message);
                    // A live message is appended at the end, below everything already shown.
                    messagesLayout.addView(tv);
                    // Marking it as shown here stops the next InitTask from treating it as unseen.
                    message.shown = true;
                    chatDb.update(message);
    	    	    // A refresh pass with scrollDown true follows each drawn message.
    	    	    startRefreshThread(ChatActivity.this, true);
    	    	}
        		// The cursor is closed whether or not a line was drawn.
        		crsMensajes.close();
    	    }
    	}
    };

	@Override
    public void onPause(){
       super.onPause();
       // Clears the application-wide inForeground flag as this screen leaves the foreground, and
       // onResume sets it again.
       MyApplication.inForeground = false;
    }
   
    @Override
    public void onResume(){
        super.onResume();
        // Resuming starts any send that follows with no retries counted.
        sendRetries = 0;
        // Sets the flag that onPause clears, marking this screen as the one in the foreground.
        MyApplication.inForeground = true;
    }

    // true hides the emoticon panels and shows the conversation again
    public static void setEmoticonPanelVisible(ChatActivity activity, boolean closeCurrent) {
    	// All five group panels are hidden, not just the open one, so the conversation comes back
    	// whatever group was in view.
    	if (closeCurrent) {
    		for(int i = 0; i < 5; i++) activity.emoticonPanels[i].setVisibility(View.GONE);
    		activity.scrollView.setVisibility(View.VISIBLE);
    		activity.emoticonGroupPanel.setVisibility(View.GONE);
    	} else {
    		// Opening always starts on the first group and hides the list and the other four
    		// groups.
    		activity.emoticonPanels[0].setVisibility(View.VISIBLE);
    		for(int i = 1; i < 5; i++) activity.emoticonPanels[i].setVisibility(View.GONE);
    		activity.scrollView.setVisibility(View.GONE);
    		activity.emoticonGroupPanel.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * The Handler binds to the looper of the calling thread, so callers must be on a thread with a
     * Looper. Every caller in this class runs on the main thread: InitTask.onPostExecute,
     * SendTask.onPostExecute and the receiver.
     */
    public static void startRefreshThread(ChatActivity activity, boolean scrollDown) {
        Handler handler = new Handler();
        RefreshRunnable runnable = new RefreshRunnable(activity, handler, scrollDown);
        // Each call starts a new thread. Calls made close together, for example a send followed by
        // an incoming line, run their refresh passes at the same time.
        new Thread(runnable).start();
    }
    
    /**
     * closed is set before the default back handling finishes the activity, so a broadcast that
     * arrives during teardown is ignored.
     */
    @Override
    public void onBackPressed(){
    	closed = true;
    	super.onBackPressed();
    }


}
