/*
 * Shows the locally stored online games in a list and lets the player open a game, answer a
 * pending challenge, ask the server for a random match, or go to the search, friends and chat
 * screens. Rows come from one GameDao cursor that GamesAdapter renders row by row, checking
 * MessageDao for unread messages to decide whether to show a chat icon. RandomMatchTask and
 * ConfirmChallengeTask post to the server on a background thread, write the outcome into the game
 * table, and then requery the shared cursor so the list redraws. Both tasks share retryCount and
 * progressDialog. Returning from a child screen, resuming, and the two local broadcasts also
 * requery the cursor.
 */
package com.midetra.oware;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.emoji.GameUtils;
import app.emoji.HttpPoster;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.GameEntity.GameStatus;
import app.store.GameEntity.TimeLimit;
import app.store.MessageDao;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectOnlineActivity extends ListActivity {
    public Context appContext;
    public Button randomButton;
    public Button closeButton;
    public Button friendsButton;
    public Button searchButton;
    /**
     * Held in a field because the dialog is opened from a click handler but dismissed later in a
     * task's onPostExecute.
     */
    public ProgressDialog progressDialog;
    public GameDao gameDatabase;
    public MessageDao messageDatabase;
    /**
     * Shared by the list adapter, the item click handler and both tasks; it is null when the query
     * in onCreate threw SQLException.
     */
    public Cursor gamesCursor;
    public GamesAdapter gamesAdapter;
    /**
     * Failed-attempt counter shared by both network tasks. It is reset to 0 on resume, on success
     * and after the final failure, so one chain of attempts makes at most three requests.
     */
    public int retryCount;
    /**
     * Read from the launching intent and cleared again at the end of onCreate, once the requested
     * screen has been started.
     */
    public boolean openChat;
    public boolean openFriends;
    /**
     * Stays -1 when the intent carries no "IDPartida" extra.
     */
    public long initialGameId;
    /**
     * Replaced by an empty string when the extra is missing, so the chat screen is always handed a
     * non-null String.
     */
    public String userRegId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        appContext = getApplicationContext();
        retryCount = 0;

        Intent intent = getIntent();
        openChat = intent.getBooleanExtra("chat", false);
        openFriends = intent.getBooleanExtra("mSelectFriend", false);
        initialGameId = intent.getLongExtra("IDPartida", -1);
        String regId = intent.getStringExtra("regIdUsuario");
        userRegId = (regId != null) ? regId : "";

        // Initialize game database cursor
        try {
            gameDatabase = new GameDao(appContext);
            // Rows sort by final state ascending, then by the user-turn column descending, then
            // newest date first.
            String orderBy = "estado_final ASC, turnousuario DESC,fecha DESC";
            gamesCursor = gameDatabase.queryOrderBy(orderBy);
        } catch (SQLException e) {
            // With both fields null, the adapter below is still built, so the activity opens with
            // an empty list instead of failing.
            gameDatabase = null;
            gamesCursor = null;
        }

        gamesAdapter = new GamesAdapter(this, gamesCursor);
        setListAdapter(gamesAdapter);

        // Initialize message database
        try {
            messageDatabase = new MessageDao(appContext);
        } catch (SQLException e) {
            // Left null on failure; the list adapter queries it whenever a row has a chat icon
            // view.
            messageDatabase = null;
        }

        // Set up custom font
        Typeface gameFont = Typeface.createFromAsset(getAssets(), "Wide Latin.ttf");

        // Set up close button
        closeButton = (Button) findViewById(R.id.BotonCerrar);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.logButtonClick("SelectOnlineActivity", "Salir");
                finish();
            }
        });

        // Set up random match button
        randomButton = (Button) findViewById(R.id.BotonRandom);
        randomButton.setTypeface(gameFont);
        randomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored here, so a second dialog or a second paid request
                // is not opened.
                if (GameUtils.isClickThrottled()) {
                    return;
                }
                // The 70 coins are only checked here; they are deducted later, after the server
                // confirms a match. For example, 69 coins gives -1, so the market prompt opens
                // instead.
                if (GameUtils.totalCoins - 70 >= 0) {
                    // Show time limit selection dialog
                    CharSequence[] timeLimitsCs = {
                            getString(R.string.adversarios_retar_tiempo_opc1),
                            getString(R.string.adversarios_retar_tiempo_opc2),
                            getString(R.string.adversarios_retar_tiempo_opc3),
                            getString(R.string.adversarios_retar_tiempo_opc4)
                    };

                    // The list preselects the option whose index equals the stored time limit
                    // value, so options 0 to 3 map straight back through TimeLimit.fromValue. A
                    // choice is saved under "limiteTiempo" as soon as it is tapped, even if the
                    // dialog is then closed without pressing OK.
                    final AlertDialog dialog = new AlertDialog.Builder(SelectOnlineActivity.this)
                            .setTitle(getString(R.string.adversarios_retar_tiempo_tit))
                            .setSingleChoiceItems(timeLimitsCs, GameUtils.timeLimit.value, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int option) {
                                    GameUtils.timeLimit = TimeLimit.fromValue(option);
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("limiteTiempo", GameUtils.timeLimit.value);
                                    editor.commit();
                                }
                            }).create();

                    // The OK label is formatted with -70 so the player sees the price before
                    // committing.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.dialog_ok_coins, -70),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int option) {
                                    dlg.dismiss();
                                    MyApplication.logButtonClick("SelectOnlineActivity", "NuevaRandom");
                                    progressDialog = ProgressDialog.show(SelectOnlineActivity.this, "",
                                            getResources().getString(R.string.chat_loading), true);
                                    RandomMatchTask task = new RandomMatchTask();
                                    // The chosen limit is copied into the task, and each retry
                                    // copies it again, so every attempt in one chain sends the
                                    // same limit.
                                    task.timeLimit = GameUtils.timeLimit;
                                    task.execute();
                                }
                            });
                    dialog.show();
                } else {
                    GameUtils.showMarketPrompt(SelectOnlineActivity.this, appContext);
                }
            }
        });

        // Set up search button
        searchButton = (Button) findViewById(R.id.BotonBuscar);
        searchButton.setTypeface(gameFont);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameUtils.isClickThrottled()) {
                    return;
                }
                MyApplication.logButtonClick("SelectOnlineActivity", "NuevaBuscar");
                Intent searchIntent = new Intent(SelectOnlineActivity.this, BuscarAdversariosActivity.class);
                // Request code 1 marks the search screen; onActivityResult refreshes the list when
                // it returns.
                startActivityForResult(searchIntent, 1);
            }
        });

        // Set up friends button
        friendsButton = (Button) findViewById(R.id.BotonFriends);
        friendsButton.setTypeface(gameFont);
        friendsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GameUtils.isClickThrottled()) {
                    return;
                }
                MyApplication.logButtonClick("SelectOnlineActivity", "MisAmigos");
                Intent friendsIntent = new Intent(SelectOnlineActivity.this, AmigosActivity.class);
                startActivityForResult(friendsIntent, 4);
            }
        });

        // Register broadcast receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("MensajeRecibido"));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter("ChatRecibido"));

        // Open chat or friends screen if requested
        if (openChat) {
            // Request code 2 is the chat screen; it gets the user's registration id and the game
            // id taken from the launching intent.
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra("regIdUsuario", userRegId);
            chatIntent.putExtra("IDPartida", initialGameId);
            startActivityForResult(chatIntent, 2);
        } else if (openFriends) {
            Intent friendsIntent = new Intent(this, AmigosActivity.class);
            startActivityForResult(friendsIntent, 4);
        }

        // Clearing both flags records that the requested screen was already opened from onCreate.
        openFriends = false;
        openChat = false;

        // Set orientation for older Android versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.inForeground = true;
        // Requery picks up rows that a task, a child screen or a push wrote while this screen was
        // paused.
        if (gamesCursor != null) gamesCursor.requery();
        gamesAdapter.notifyDataSetChanged();
        // Resuming starts a fresh retry budget for the next network request.
        retryCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.inForeground = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refresh game list if returning from search, chat, game or friends screens
        if (requestCode == 1 || requestCode == 2 ||
            requestCode == 3 || requestCode == 4) {
            if (gamesCursor != null) gamesCursor.requery();
            gamesAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onDestroy() {
        // The cursor is closed before the receivers are removed, because either receiver would
        // otherwise requery it.
        if (gamesCursor != null) {
            gamesCursor.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Check if cursor is valid
        if (gamesCursor == null) {
            return;
        }
        if (position >= gamesCursor.getCount()) {
            return;
        }
        if (!gamesCursor.moveToPosition(position)) {
            return;
        }

        // Reads the row at the clicked position, because the adapter does not keep GameEntity
        // objects.
        final GameEntity game = GameDao.fromCursor(gamesCursor);
        GameStatus status = GameStatus.fromValue(game.finalState);

        Intent gameIntent;

        // If game is in progress or finished, open the game screen
        if ((game.started) && ((status == GameStatus.EST_JUGANDO) || (status == GameStatus.EST_FIN_GANADA) ||
                (status == GameStatus.EST_FIN_PERDIDA) || (status == GameStatus.EST_FIN_EMPATADA))) {
            gameIntent = new Intent(this, OnlinePlayerActivity.class);
            gameIntent.putExtra("IDPartida", game.idOnline);
            startActivityForResult(gameIntent, 3);
            return;
        }

        // If pending challenge acceptance, show confirmation dialog
        if (status == GameStatus.EST_PENDIENTE_ACEPTAR_RETO) {
            AlertDialog challengeDialog = new AlertDialog.Builder(this).create();
            challengeDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_si),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int option) {
                            MyApplication.logButtonClick("SelectOnlineActivity", "Aceptar reto=>" + String.valueOf(game.idAdversario));
                            progressDialog = ProgressDialog.show(SelectOnlineActivity.this, "",
                                    getResources().getString(R.string.chat_loading), true);
                            ConfirmChallengeTask task = new ConfirmChallengeTask();
                            task.accept = true;
                            task.execute(String.valueOf(game.idOnline));
                        }
                    });

            challengeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int option) {
                            MyApplication.logButtonClick("SelectOnlineActivity", "Reto rechazado=>" + String.valueOf(game.idAdversario));
                            progressDialog = ProgressDialog.show(SelectOnlineActivity.this, "",
                                    getResources().getString(R.string.chat_loading), true);
                            ConfirmChallengeTask task = new ConfirmChallengeTask();
                            task.accept = false;
                            task.execute(String.valueOf(game.idOnline));
                        }
                    });

            challengeDialog.setMessage(getString(R.string.partidas_retado_msg, game.opponentName));
            challengeDialog.setTitle(getString(R.string.partidas_retado_tit));
            challengeDialog.setIcon(R.drawable.icon_reto);
            challengeDialog.show();
        } else {
            // Show waiting message based on status
            if (!game.started) {
                String waitMessage;
                // A challenge sent to a chosen opponent gets its own waiting text; any other
                // unstarted game is treated as waiting for a random opponent.
                if (status == GameStatus.EST_PENDIENTE_RESP_ACEPTAR_RETO) {
                    waitMessage = getString(R.string.online_esperando);
                } else {
                    waitMessage = getString(R.string.online_esperando_random);
                }
                Toast.makeText(this, waitMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Broadcast receiver for new messages
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gamesCursor != null) gamesCursor.requery();
            gamesAdapter.notifyDataSetChanged();
        }
    };

    // Broadcast receiver for new chat messages
    public BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gamesCursor != null) gamesCursor.requery();
            gamesAdapter.notifyDataSetInvalidated();
        }
    };

    // Cursor adapter for games list
    public class GamesAdapter extends CursorAdapter {
        /**
         * The same object as the activity's gamesCursor, so any requery done through that field is
         * seen here too.
         */
        public Cursor cursor;

        public GamesAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            this.cursor = cursor;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // View binding is not used
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; a new partidalistado row is inflated only when none
            // is offered.
            View view = convertView;
            GameStatus finishedEmpatada = GameStatus.EST_FIN_EMPATADA;
            GameStatus finishedPerdida = GameStatus.EST_FIN_PERDIDA;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.partidalistado, null);
            }

            // If the cursor cannot reach the position, the view goes back unchanged, possibly
            // still showing an older row's content.
            if (cursor != null && cursor.moveToPosition(position)) {
                GameEntity game = GameDao.fromCursor(cursor);
                game.describe();

                TextView titleTextView = (TextView) view.findViewById(R.id.tvTitulo);
                TextView detailTextView = (TextView) view.findViewById(R.id.tvDetalle);
                ImageView avatarImageView = (ImageView) view.findViewById(R.id.ivLogo);
                ImageView chatImageView = (ImageView) view.findViewById(R.id.ivChat);

                // The date pattern comes from a string resource, so its format follows the app's
                // current language.
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.fecha_formato), Locale.getDefault());

                // This default detail line is overwritten by the status branches below for
                // challenges and finished or unstarted games.
                if (detailTextView != null) {
                    detailTextView.setText(getString(R.string.online_partidacreada,
                            dateFormat.format(game.fecha),
                            TimeLimit.getLabel(game.timeLimit, SelectOnlineActivity.this)));
                }

                if (titleTextView != null) {
                    // Background and title colour are reset on every bind because a recycled view
                    // may still carry a previous row's green, red or yellow styling.
                    view.setBackgroundResource(R.drawable.fondo_texto);
                    titleTextView.setTextColor(getResources().getColor(R.color.colorblanco));

                    GameStatus currentStatus = GameStatus.fromValue(game.finalState);
                    // A challenge waiting for this user's answer gets a green title with the
                    // challenged suffix and a detail line asking the user to decide.
                    if (currentStatus == GameStatus.EST_PENDIENTE_ACEPTAR_RETO) {
                        String challengeText = (GameStatus.fromValue(game.finalState) == GameStatus.EST_PENDIENTE_ACEPTAR_RETO)
                                ? getString(R.string.partidas_retado) : "";
                        titleTextView.setText(game.opponentName + challengeText);
                        titleTextView.setTextColor(getResources().getColor(R.color.colorverde));
                        if (detailTextView != null) {
                            detailTextView.setText(getString(R.string.online_partidacreada_decidir,
                                    dateFormat.format(game.fecha),
                                    TimeLimit.getLabel(game.timeLimit, SelectOnlineActivity.this)));
                        }
                    } else if (GameStatus.fromValue(game.finalState) == GameStatus.EST_PENDIENTE_RESP_ACEPTAR_RETO) {
                        String challengeText = (GameStatus.fromValue(game.finalState) == GameStatus.EST_PENDIENTE_RESP_ACEPTAR_RETO)
                                ? getString(R.string.partidas_reto_mandado) : "";
                        titleTextView.setText(game.opponentName + challengeText);
                        titleTextView.setTextColor(getResources().getColor(R.color.colorverde));
                        if (detailTextView != null) {
                            detailTextView.setText(getString(R.string.online_partidacreada_esperando,
                                    dateFormat.format(game.fecha),
                                    TimeLimit.getLabel(game.timeLimit, SelectOnlineActivity.this)));
                        }
                    } else {
                        // Finished games get a result suffix and a coloured background: green for
                        // a win, red for a loss, yellow for a draw. Their detail line shows only
                        // the date.
                        if (GameStatus.fromValue(game.finalState) == GameStatus.EST_FIN_GANADA ||
                            GameStatus.fromValue(game.finalState) == finishedPerdida ||
                            GameStatus.fromValue(game.finalState) == finishedEmpatada) {

                            String resultText = "";
                            GameStatus status = GameStatus.fromValue(game.finalState);
                            if (status == GameStatus.EST_FIN_GANADA) {
                                resultText = getString(R.string.online_partidaganada);
                            } else if (status == finishedPerdida) {
                                resultText = getString(R.string.online_partidaperdida);
                            } else if (status == finishedEmpatada) {
                                resultText = getString(R.string.online_partidaempatada);
                            }
                            titleTextView.setText(game.opponentName + resultText);

                            if (GameStatus.fromValue(game.finalState) == GameStatus.EST_FIN_GANADA) {
                                view.setBackgroundResource(R.drawable.fondo_texto_verde);
                            } else if (GameStatus.fromValue(game.finalState) == finishedPerdida) {
                                view.setBackgroundResource(R.drawable.fondo_texto_rojo);
                            } else if (GameStatus.fromValue(game.finalState) == finishedEmpatada) {
                                view.setBackgroundResource(R.drawable.fondo_texto_amarillo);
                            }

                            if (detailTextView != null) {
                                detailTextView.setText(getString(R.string.online_partidacreada_end,
                                        dateFormat.format(game.fecha)));
                            }
                        } else if (game.started) {
                            // For a game in progress, the title says whether it is the user's turn
                            // or the opponent's.
                            String turnText = game.userTurn ? getString(R.string.online_tuturno) : getString(R.string.online_esperandoplayer);
                            titleTextView.setText(game.opponentName + turnText);
                        } else {
                            // An unstarted game shows its time limit in the title and the creation
                            // date in the detail line.
                            titleTextView.setText(game.opponentName + getString(R.string.online_partidacreada_tiempolimite,
                                    TimeLimit.getLabel(game.timeLimit, SelectOnlineActivity.this)));
                            detailTextView.setText(getString(R.string.online_partidacreada_end,
                                    dateFormat.format(game.fecha)));
                        }
                    }
                }

                if (avatarImageView != null) {
                    GameUtils.setAvatarImage(avatarImageView, game.avatar);
                }

                if (chatImageView != null) {
                    final long matchId = game.idOnline;
                    // Looks for messages of this match whose "mostrado" column is "0", with limit
                    // "1". At most one row comes back, and it only matters whether there is one.
                    String[] whereArgs = {String.valueOf(matchId), "0"};
                    Cursor messageCursor = messageDatabase.query(" id_partida = ? AND mostrado = ?", whereArgs, null, "1");

                    // Show the chat icon only when there are unread messages
                    if (messageCursor.moveToFirst()) {
                        chatImageView.setVisibility(View.VISIBLE);
                        chatImageView.setBackgroundResource(R.drawable.botonmenu_chat_on);
                        // The icon opens the chat for this row's match under request code 2, so
                        // returning from it reloads the list.
                        chatImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent chatIntent = new Intent(SelectOnlineActivity.this, ChatActivity.class);
                                chatIntent.putExtra("IDPartida", matchId);
                                startActivityForResult(chatIntent, 2);
                            }
                        });
                    } else {
                        chatImageView.setVisibility(View.GONE);
                        // The listener is removed so a recycled view cannot open another match's
                        // chat.
                        chatImageView.setOnClickListener(null);
                    }
                    // The message cursor is closed on every bind, since getView runs each time a
                    // row scrolls into view.
                    messageCursor.close();
                }
            }

            return view;
        }
    }

    // Async task to request a random match
    public class RandomMatchTask extends AsyncTask<String, Integer, Object> {
        /**
         * Used when the caller sets no limit; the random-match button and each retry always set it
         * explicitly.
         */
        public TimeLimit timeLimit = TimeLimit.LIM_TIEMPO_NOLIMIT;

        @Override
        public Object doInBackground(String... params) {
            HttpPoster poster;
            boolean hasMatch = false;

            // With an empty registrationId no request is sent. The task reports failure, so the
            // retries and then the connection error follow.
            if (!GameUtils.registrationId.equals("")) {
                // The form body holds the registration id and the numeric time limit, URL-encoded
                // by Uri.Builder.
                String urlString = GameUtils.baseUrl + "solicitarPartida.php";
                Uri.Builder uriBuilder = new Uri.Builder()
                        .appendQueryParameter("regId", GameUtils.registrationId)
                        .appendQueryParameter("limiteTiempo", String.valueOf(timeLimit.value));

                String query = uriBuilder.build().getEncodedQuery();

                poster = new HttpPoster();
                hasMatch = poster.postForm(urlString, query);

                if (hasMatch) {
                    String postResponse = poster.response;
                    // A successful POST only means the server answered. The flag is reset so that
                    // only a response whose "error" field is "0" counts as success.
                    hasMatch = false;

                    if (!postResponse.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(postResponse);
                            // getString throws JSONException when a key is missing, which the
                            // catch below turns into a failure and so into a retry.
                            String error = jsonObject.getString("error");

                            if (error.equals("0")) {
                                String estado = jsonObject.getString("estado");
                                String partida = jsonObject.getString("jugada");
                                String idPartida = jsonObject.getString("id");

                                GameEntity newGame;
                                // When "estado" is "2", the game is stored as started and playing,
                                // with the opponent's id, name and avatar, and with the turn not
                                // the user's. Otherwise it is stored unstarted with a placeholder
                                // name and the turn set to the user.
                                if (estado.equals("2")) {
                                    // Game assigned to opponent
                                    String idAdversario = jsonObject.getString("adversario");
                                    String nombreAdversario = jsonObject.getString("nombre");
                                    String avatar = jsonObject.getString("avatar");
                                    // An avatar of "null" or "" becomes "0", because
                                    // Integer.valueOf would throw NumberFormatException on either.
                                    if (avatar.equals("null") || avatar.equals("")) avatar = "0";

                                    newGame = new GameEntity();
                                    newGame.idOnline = Long.valueOf(idPartida);
                                    newGame.opponentName = nombreAdversario;
                                    newGame.idAdversario = idAdversario;
                                    newGame.state = partida;
                                    newGame.avatar = Integer.valueOf(avatar);
                                    newGame.started = true;
                                    newGame.finalState = GameStatus.EST_JUGANDO.value;
                                    newGame.userTurn = false;
                                    newGame.timeLimit = timeLimit.value;

                                    // The insert runs on the background thread; onPostExecute then
                                    // requeries the list cursor on the UI thread.
                                    gameDatabase.insert(newGame);
                                } else {
                                    // Waiting for opponent
                                    newGame = new GameEntity();
                                    newGame.idOnline = Long.valueOf(idPartida);
                                    newGame.opponentName = getString(R.string.push_esperando_adv);
                                    newGame.idAdversario = "";
                                    newGame.state = partida;
                                    newGame.started = false;
                                    newGame.userTurn = true;
                                    newGame.timeLimit = timeLimit.value;

                                    gameDatabase.insert(newGame);
                                }
                                hasMatch = true;
                            }
                        } catch (JSONException e) {
                            hasMatch = false;
                        }
                    }
                }
            }
            return hasMatch;
        }

        @Override
        public void onPostExecute(Object result) {
            // The result is always a Boolean, because doInBackground returns a boolean that is
            // autoboxed.
            if (!((Boolean) result).booleanValue()) {
                // Retry if failed
                if (retryCount < 2) {
                    retryCount++;
                    RandomMatchTask retryTask = new RandomMatchTask();
                    retryTask.timeLimit = timeLimit;
                    retryTask.execute();
                } else {
                    retryCount = 0;
                    progressDialog.dismiss();
                    GameUtils.showConnectionError(SelectOnlineActivity.this);
                }
            } else {
                retryCount = 0;
                progressDialog.dismiss();
                gamesCursor.requery();
                gamesAdapter.notifyDataSetChanged();

                // Deduct coins for random match
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Coins are deducted only here, once the server has confirmed and the game row
                // exists.
                GameUtils.addCoins(SelectOnlineActivity.this, editor, -70);
            }
        }
    }

    // Async task to confirm challenge response
    public class ConfirmChallengeTask extends AsyncTask<String, Integer, Object> {
        /**
         * Set from params[0] at the start of doInBackground and replaced by the server's returned
         * id on success; it is what onPostExecute uses to find the local row.
         */
        public String matchId = "0";
        public boolean accept = false;

        @Override
        public Object doInBackground(String... params) {
            HttpPoster poster;
            boolean hasMatch = false;

            matchId = params[0];

            if (!GameUtils.registrationId.equals("")) {
                String urlString = GameUtils.baseUrl + "confirmarPartidaAmigo.php";
                // "aceptaLim" is always sent as "1"; only "retoAceptado" depends on the user's
                // answer.
                String acceptStr = accept ? "true" : "false";

                Uri.Builder uriBuilder = new Uri.Builder()
                        .appendQueryParameter("regId", GameUtils.registrationId)
                        .appendQueryParameter("idPartida", params[0])
                        .appendQueryParameter("retoAceptado", acceptStr)
                        .appendQueryParameter("aceptaLim", "1");

                String query = uriBuilder.build().getEncodedQuery();

                poster = new HttpPoster();
                hasMatch = poster.postForm(urlString, query);

                if (hasMatch) {
                    String postResponse = poster.response;
                    hasMatch = false;

                    if (!postResponse.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(postResponse);
                            String error = jsonObject.getString("error");

                            if (error.equals("0")) {
                                // The id echoed by the server replaces the requested one, and
                                // onPostExecute looks up the local row by it.
                                this.matchId = jsonObject.getString("id");
                                hasMatch = true;
                            }
                        } catch (JSONException e) {
                            hasMatch = false;
                        }
                    }
                }
            }
            return hasMatch;
        }

        @Override
        public void onPostExecute(Object result) {
            if (!((Boolean) result).booleanValue()) {
                // Retry if failed
                if (retryCount < 2) {
                    retryCount++;
                    ConfirmChallengeTask retryTask = new ConfirmChallengeTask();
                    retryTask.accept = accept;
                    // A retry follows a failure, and on failure matchId still holds the originally
                    // requested id, so every retry asks about the same match.
                    retryTask.execute(String.valueOf(matchId));
                } else {
                    retryCount = 0;
                    progressDialog.dismiss();
                    GameUtils.showConnectionError(SelectOnlineActivity.this);
                }
            } else {
                retryCount = 0;
                progressDialog.dismiss();

                String selection = " id_online = ? ";
                String[] whereArgs = {String.valueOf(matchId)};
                // Looks up the local row by its server id, limited to one row.
                Cursor gameCursor = gameDatabase.query(selection, whereArgs, "1");

                if (gameCursor.moveToFirst()) {
                    GameEntity game = GameDao.fromCursor(gameCursor);
                    // Accepting turns the row into a started game being played. Declining deletes
                    // the row, so the challenge disappears from the list.
                    if (accept) {
                        game.started = true;
                        game.finalState = GameStatus.EST_JUGANDO.value;
                        gameDatabase.update(game);
                    } else {
                        gameDatabase.delete(game);
                    }
                    // The list is reloaded only when the row was found; the lookup cursor is
                    // closed either way.
                    gamesCursor.requery();
                    gamesAdapter.notifyDataSetChanged();
                }
                gameCursor.close();
            }
        }
    }
}
