/*
 * Runs one online match of a sowing board game against a remote opponent, reusing the
 * single-player activity's board, views and turn machinery. onCreate finds the stored match by its
 * online id, rebuilds the board from the stored state string and final status, wires the chat,
 * surrender and replay buttons, and registers receivers for opponent moves and chat messages. A
 * local move goes to SendMoveTask, which posts it to the server and writes the new state through
 * gameDao; an incoming move reloads the stored match and runs the inherited CPU-turn task, with
 * pickCpuMove applying remote hole numbers. The three network tasks share retryCount and retry
 * twice before giving up, and end-of-game screens go through showGameResult and showEndGameDialog.
 */
package com.midetra.oware;

import android.app.AlertDialog;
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
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.CancelClickListener;
import app.RetryClickListener;

import app.store.GameDao;
import app.store.GameEntity;
import app.store.MessageDao;
import app.emoji.Board;
import app.emoji.Cell;
import app.emoji.GameUtils;
import app.emoji.HttpPoster;
import app.emoji.Match;
import app.twitter.OAuthLoginTask;
import app.twitter.TwitterHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aktywność rozgrywki online z przeciwnikiem.
 */
public class OnlinePlayerActivity extends OnePlayerActivity {

    /**
     * Request code for the chat screen opened from the chat icon; onActivityResult below has an
     * empty body, so the code is never compared.
     */
    public static final int ACTIVITY_REQUEST_CODE_CHAT = 1;
    // buforowane referencje
    public GameDao gameDao;
    /**
     * Used only to look for chat rows of this match whose mostrado column is "0", which decides
     * the chat icon image.
     */
    public MessageDao chatDao;

    /**
     * The stored row for this match; it is read in onCreate and reread by moveReceiver, and
     * onCpuTurnStart, SendMoveTask, SurrenderTask and saveResult write it back through gameDao.
     */
    public GameEntity currentGame;
    /**
     * Online id from the "IDPartida" extra, or -1 when the extra is absent, which makes onCreate
     * finish; both receivers drop broadcasts that carry a different id.
     */
    public long gameId;

    /**
     * Set by onDestroy; SendMoveTask's onPostExecute reads it under the same lock before retrying
     * or touching dialogs and views.
     */
    public Boolean destroyedFlag = false;

    /**
     * Blocking spinner shown before SurrenderTask or ChallengeFriendTask starts; their
     * onPostExecute dismisses it on success or after the last retry fails.
     */
    public ProgressDialog progressDialog;

    /**
     * Retry counter shared by the three network tasks: a failed request is resent while the count
     * is below 2, so a request is tried at most three times in a row. Success, final failure,
     * onCreate and onResume set it back to 0.
     */
    public int retryCount = 0;

    /**
     * Cleared by showGameResult, so onWindowFocusChanged shows the result screen and end dialog
     * only on the first focus change after the match is over.
     */
    public boolean canShowResult = true;
    /**
     * Set true when the player sows and false when an opponent move arrives in moveReceiver.
     */
    public boolean waitingForMove = true;
    /**
     * Set when onWindowFocusChanged shows the finished match's result.
     */
    public boolean resultShown = false;
    /**
     * Root view of the board screen; the Twitter helpers receive it for the screenshot and the
     * login task.
     */
    public RelativeLayout rootLayout;
    /**
     * Latest replay animation, kept so onDestroy can cancel it.
     */
    public SowingAnimationTask replayTask = null;


    /**
     * Played on messageText when a replay animation finishes, hiding the replay message.
     */
    public Animation fadeOutAnimation;

    /**
     * skonfiguruj activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The single-player setup runs first; everything below reads inherited fields such as
        // game, chatIcon, replayIcon and messageText.
        super.onCreate(savedInstanceState);

        //zapamiętaj kontekst

        appContext = getApplicationContext();

        // A fresh instance starts as not destroyed, so network tasks started from it may show
        // dialogs.
        destroyedFlag = false;

        //pobierz ID partii
        Intent intent = getIntent();

        // Kept for the Twitter screenshot and login task.
        rootLayout = (RelativeLayout) findViewById(R.id.rootOnePlayer);

        fadeOutAnimation = AnimationUtils.loadAnimation(OnlinePlayerActivity.this, R.anim.fade_out_ivmensaje);

        retryCount = 0;
        // The match is keyed by its online id; a missing extra gives -1 and falls to the final
        // else, which finishes the activity.
        gameId = intent.getLongExtra("IDPartida", -1);

        //jeśli mamy ID partii...
        if (gameId >= 0) {

            try {
                // Both DAOs are created here and used by every later query, update and insert, so
                // nothing below may run if this block returns early.
                gameDao = new GameDao(appContext);
                chatDao = new MessageDao(appContext);

                //wyszukaj wybraną partię
                String args[] = {String.valueOf(gameId)};
                // Limit "1" fetches at most one row; when none matches, the cursor is closed and
                // the activity finishes before any board or button setup.
                Cursor cursor = gameDao.query(" id_online = ? ", args, "1");
                if (cursor.moveToFirst()) {
                    currentGame = GameDao.fromCursor(cursor);
                } else {
                    currentGame = null;
                    cursor.close();
                    finish();
                    return;
                }
                cursor.close();

                // toggle ikony czatu jeśli jest treść do pokazania
                String[] mensArgs = {String.valueOf(gameId), "0"};
                // Any unread message (mostrado = "0") for this match switches the chat icon on;
                // refreshChatIcon repeats the same query on resume and on chat broadcasts.
                Cursor mensCur = chatDao.query(" id_partida = ? AND mostrado = ? ", mensArgs, null, "1");
                if (mensCur.moveToFirst()) {
                    chatIcon.setImageResource(R.drawable.botonmenu_chat_on);
                } else {
                    chatIcon.setImageResource(R.drawable.botonmenu_chat_off);
                }
                mensCur.close();

            } catch (SQLException sqle) {
                // A database error also ends the activity instead of showing a board with no
                // stored match behind it.
                currentGame = null;
                finish();
                return;
            }

            // obsluga instancji gry
            Board.PlayerType turnPlayer = Board.PlayerType.TP_HUMANO;
            // The remote opponent is modelled as the machine player, so the inherited CPU-turn
            // flow animates incoming moves; userTurn false makes the opponent the one to move.
            if (!currentGame.userTurn)
                turnPlayer = Board.PlayerType.TP_MAQUINA;
            // odtwórz rozstawienie nasion z zapisanego stanu
            Board board = game.board;
            // The stored state is "topRow@bottomRow", with underscore-separated counts. Each row
            // needs houses + 1 numbers, and the last one is the store. A shorter row throws
            // here, before the chat and surrender buttons are set up.
            String[] stateRows = currentGame.state.split("@");
            // The first part of the state fills board row 0 and the second part row 1. Example
            // with 6 houses: "4_4_4_4_4_4_0@4_4_4_4_4_4_0" gives four seeds in each house and
            // empty stores.
            String[] topSeeds = stateRows[0].split("_");
            String[] bottomSeeds = stateRows[1].split("_");
            for (int i = 0; i <= board.houses; i++) {
                board.seeds[0][i] = Integer.parseInt(topSeeds[i]);
            }
            for (int i = 0; i <= board.houses; i++) {
                board.seeds[1][i] = Integer.parseInt(bottomSeeds[i]);
            }
            game.currentPlayer = turnPlayer;
            // ustaw wynik zakończonej partii
            if (GameEntity.GameStatus.fromValue(currentGame.finalState) == GameEntity.GameStatus.EST_FIN_GANADA) {
                game.gameOver = true;
                game.outcome = Match.Outcome.EP_GANA_HUMANO;
            } else if (GameEntity.GameStatus.fromValue(currentGame.finalState) == GameEntity.GameStatus.EST_FIN_PERDIDA) {
                game.gameOver = true;
                game.outcome = Match.Outcome.EP_GANA_MAQUINA;
            } else if (GameEntity.GameStatus.fromValue(currentGame.finalState) == GameEntity.GameStatus.EST_FIN_EMPATADA) {
                game.gameOver = true;
                game.outcome = Match.Outcome.EP_EMPATE;
            }
            // The theme is applied after the seeds are loaded from the stored state.
            setBoardTheme(level);


            chatIcon.setVisibility(View.VISIBLE);


            // Throttled clicks are dropped; the chat screen gets the same match id so it shows
            // this match's messages.
            chatIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (GameUtils.isClickThrottled()) return;
                    MyApplication.logButtonClick("OnlinePlayerActivity", "Chat");

                    Intent chatIntent = new Intent(OnlinePlayerActivity.this, ChatActivity.class);
                    chatIntent.putExtra("IDPartida", gameId);
                    startActivityForResult(chatIntent, ACTIVITY_REQUEST_CODE_CHAT);

                }
            });


            surrenderIcon.setVisibility(View.VISIBLE);
            // Surrendering needs confirmation: yes shows a blocking spinner and starts
            // SurrenderTask, no only logs the click.
            surrenderIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (GameUtils.isClickThrottled()) return;
                    MyApplication.logButtonClick("OnlinePlayerActivity", "Surrender");

                    AlertDialog surrenderDialog = new AlertDialog.Builder(OnlinePlayerActivity.this).create();
                    surrenderDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            MyApplication.logButtonClick("OnlinePlayerActivity", "Surrender SI");
                            // The spinner stays up through SurrenderTask's retries and is
                            // dismissed only in its onPostExecute.
                            progressDialog = ProgressDialog.show(OnlinePlayerActivity.this, "", getResources().getString(R.string.chat_loading), true);
                            SurrenderTask surrenderTask = new SurrenderTask();
                            surrenderTask.execute(0);
                        }
                    });
                    surrenderDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            MyApplication.logButtonClick("OnlinePlayerActivity", "Surrender NO");
                        }
                    });
                    surrenderDialog.setMessage(getString(R.string.partidas_surrender_dsc));
                    surrenderDialog.setTitle(getString(R.string.partidas_surrender_tit));
                    surrenderDialog.setIcon(R.drawable.menu_surrender);

                    surrenderDialog.show();
                }
            });

            // The replay button is offered only when it is the user's turn and
            // game.board.matchesSowResult accepts the stored previous state that the replay would
            // start from.
            if (currentGame.userTurn && game.board.matchesSowResult(currentGame.previousState)) {
                replayIcon.setVisibility(View.VISIBLE);
            } else {
                replayIcon.setVisibility(View.GONE);
            }

            replayIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (GameUtils.isClickThrottled()) return;
                    MyApplication.logButtonClick("OnlinePlayerActivity", "Replay");
                    AlertDialog replayDialog = new AlertDialog.Builder(OnlinePlayerActivity.this).create();
                    replayDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            MyApplication.logButtonClick("OnlinePlayerActivity", "Replay SI");

                            //replay

                            String replayState = currentGame.previousState;
                            // The check is repeated at confirm time, since moves may have changed
                            // the board after the icon was shown.
                            if (!game.board.matchesSowResult(replayState))
                                return;

                            replayIcon.setVisibility(View.GONE);
                            messageText.setText(getString(R.string.partidas_replay_mensajecentral));
                            messageText.setVisibility(View.VISIBLE);
                            messageText.startAnimation(fadeInAnim);
                            // The previous state has the form "move:top@bottom". The views are
                            // reset to that earlier position, houses 0 to 5 through setHoleSeeds
                            // and index 6 through setHomeSeeds, before the animation sows the move
                            // again.
                            String[] chunks2 = replayState.split(":");
                            int lastMove = Integer.valueOf(chunks2[0]);
                            String[] replayLines = chunks2[1].split("@");
                            String[] replaySeedChunks1 = replayLines[0].split("_");
                            String[] replaySeedChunks2 = replayLines[1].split("_");
                            for (int i = 0; i < 6; i++) {
                                holeTexts[0][i].setText(replaySeedChunks1[i]);
                                setHoleSeeds(0, i, Integer.parseInt(replaySeedChunks1[i]));
                                holeTexts[1][i].setText(replaySeedChunks2[i]);
                                setHoleSeeds(1, i, Integer.parseInt(replaySeedChunks2[i]));
                            }

                            holeTexts[0][6].setText(replaySeedChunks1[6]);
                            setHomeSeeds(0, 6, Integer.parseInt(replaySeedChunks1[6]));

                            holeTexts[1][6].setText(replaySeedChunks2[6]);
                            setHomeSeeds(1, 6, Integer.parseInt(replaySeedChunks2[6]));


                            // Stored in replayTask so onDestroy can cancel a replay still in
                            // progress.
                            replayTask = new SowingAnimationTask();
                            replayTask.execute(lastMove);

                        }
                    });
                    replayDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            MyApplication.logButtonClick("OnlinePlayerActivity", "Replay NO");
                        }
                    });
                    replayDialog.setMessage(getString(R.string.partidas_replay_dsc));
                    replayDialog.setTitle(getString(R.string.partidas_replay_tit));
                    replayDialog.setIcon(R.drawable.menu_replay);

                    replayDialog.show();
                }
            });

            //establecer receptores de emisiones
            LocalBroadcastManager.getInstance(this).registerReceiver(moveReceiver,
                    new IntentFilter("MensajeRecibido"));
            LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver,
                    new IntentFilter("ChatRecibido"));

            // tura przeciwnika
            if (!currentGame.userTurn && !game.gameOver) {
                // The waiting banner appears only while the opponent is to move and the match is
                // still open.
                messageText.setText(getString(R.string.msg_cputurn, currentGame.opponentName));
                messageText.setVisibility(View.VISIBLE);
                messageText.startAnimation(fadeInAnim);
            }

            // cpuTurnActive blocks onHoleClicked while the opponent is to move, so the player
            // cannot sow out of turn.
            if (game.currentPlayer == Board.PlayerType.TP_HUMANO) {
                cpuTurnActive = false;
            } else {
                logText.setText(getString(R.string.msg_cputurn, currentGame.opponentName));
                cpuTurnActive = true;
            }

            // Landscape is forced only below API 26.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else
            finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground gives network tasks a full set of retries again.
        retryCount = 0;

        MyApplication.inForeground = true;

        //ikona pokazuje, jeśli są nowe wiadomości
        refreshChatIcon();

        // A finished match never shows the surrender button, even when the activity is resumed
        // later.
        if (game.outcome == Match.Outcome.EP_GANA_HUMANO || game.outcome == Match.Outcome.EP_GANA_MAQUINA || game.outcome == Match.Outcome.EP_EMPATE) {
            surrenderIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Data URIs that contain the callback string given to TwitterHelper.postTweet in
        // showEndGameDialog finish the Twitter login; other URIs are ignored.
        Uri uri = intent.getData();
        SharedPreferences prefs = getSharedPreferences("TwitterPrefs", MODE_PRIVATE);
        if (uri != null && uri.toString().indexOf("http://www.callback-return.example") != -1) {
            // The tweet text carries the opponent name and the seeds at index 6 of row 1 and then
            // row 0, the same text showEndGameDialog builds.
            String tweet = getString(R.string.partidas_tweet_msg, currentGame.opponentName, game.board.getSeeds(1, 6), game.board.getSeeds(0, 6));

            OAuthLoginTask oAuthLoginTask = new OAuthLoginTask(OnlinePlayerActivity.this,
                    rootLayout,
                    TwitterHelper.getConsumer(),
                    TwitterHelper.getOAuthProvider(),
                    tweet,
                    OAuthLoginTask.TweetTarget.TWEET_ONLINE,
                    prefs);
            // The login task gets the callback URI plus the tweet to post once login is done.
            oAuthLoginTask.execute(uri);
        }
    }


    /**
     * obsługa wyniku aktywności.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * obsługa przycisku "wstecz", który zamyka aktywność.
     */
    @Override
    public void onBackPressed() {
        // Back closes the screen with no prompt; the match state is already stored by the turn and
        // network callbacks.
        finish();
    }


    /**
     * Empty on purpose for online matches: the stored state changes only through gameDao calls in
     * the turn hooks and network tasks.
     */
    @Override
    public void saveProgress() {
    }

    /**
     * wyrejestruj odbiorniki przy zniszczeniu aktywności
     */
    @Override
    public void onDestroy() {
        // The flag is set under the lock that SendMoveTask's onPostExecute holds while it decides
        // to retry or show a dialog.
        synchronized (destroyedFlag) {
            destroyedFlag = true;
        }

        super.onDestroy();

        if (replayTask != null) {
            // Stops a replay still sowing so it does not touch views after the activity is gone.
            replayTask.cancel(true);
        }


        // The same two receiver objects registered in onCreate are unregistered here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(moveReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes happen repeatedly; canShowResult makes the finished-match screen and
        // dialog appear once.
        super.onWindowFocusChanged(hasFocus);
        // pokaż wynik zakończonej partii tylko raz
        if (canShowResult && game.gameOver) {
            resultShown = true;
            showGameResult();
            showEndGameDialog();
        }
    }

    @Override
    public void onCpuTurnStart() {
        // Stores both rows in the top@bottom format that onCreate parses and marks the user as
        // next to move, then writes the row.
        currentGame.state = game.board.getTop() + "@" + game.board.getBottom();
        currentGame.userTurn = true;
        //Zapisz stan gry

        gameDao.update(currentGame);

        currentGame.describe();
    }

    /**
     * wysyła ruch gracza na serwer
     */
    public class SendMoveTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * Kept so a retry resends the same hole number.
         */
        public Integer move;

        /**
         * Runs off the UI thread; game.board already holds the position after the player's sowing,
         * since onHoleClicked calls sowAt before starting this task.
         */
        protected Boolean doInBackground(Integer... moves) {
            move = moves[0];

            boolean success = false;

            // With no registration id nothing is posted and false is returned, which leads to the
            // retry path.
            if (!GameUtils.registrationId.equals("")) {

                String postUrl = (new StringBuilder()).append(GameUtils.baseUrl).append("realizarMovimiento.php").toString();

                // estadoP1 carries the bottom row and estadoP2 the top row, both read at send
                // time, together with the hole that was played.
                Uri.Builder postParams = (
                        new Uri.Builder()).appendQueryParameter("regId",
                        GameUtils.registrationId).appendQueryParameter("idPartida", String.valueOf(currentGame.idOnline)).appendQueryParameter("estadoP1",
                        game.board.getBottom()).appendQueryParameter("estadoP2",
                        game.board.getTop()).appendQueryParameter("movimiento",
                        String.valueOf(move));

                String paramString = postParams.build().getEncodedQuery();

                HttpPoster poster = new HttpPoster();
                success = poster.postForm(postUrl, paramString);
                if (success) {
                    String jsonString = poster.response;
                    // An empty reply, a reply whose error field is not "0", or JSON without the
                    // expected keys all count as failure.
                    if (jsonString.equals("")) {
                        success = false;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String errCode = jsonObject.getString("error");
                            if (errCode.equals("0")) {

                                // The move is accepted: the new position is stored, previousState
                                // is cleared, and the opponent becomes the one to move.
                                currentGame.state = game.board.getTop() + "@" + game.board.getBottom();
                                currentGame.previousState = "";
                                currentGame.userTurn = false;
                                gameDao.update(currentGame);

                                // An empty or "null" ganada field means the match goes on. 2 marks
                                // it won, 1 lost, 3 drawn; then saveResult writes the board and,
                                // when game.outcome is final, sets finalState from that outcome,
                                // overriding the server value.
                                String ganadaText = jsonObject.getString("ganada");
                                if (ganadaText == null || ganadaText.equals("") || ganadaText.equals("null"))
                                    ganadaText = String.valueOf(0);
                                int ganada = Integer.valueOf(ganadaText);

                                if (ganada != 0) {
                                    if (ganada == 2)
                                        currentGame.finalState = GameEntity.GameStatus.EST_FIN_GANADA.value;
                                    else if (ganada == 1)
                                        currentGame.finalState = GameEntity.GameStatus.EST_FIN_PERDIDA.value;
                                    else if (ganada == 3)
                                        currentGame.finalState = GameEntity.GameStatus.EST_FIN_EMPATADA.value;
                                    saveResult();

                                }

                                success = true;
                            } else {
                                success = false;
                            }
                        } catch (JSONException je4) {
                            success = false;
                        }
                    }
                }
            }

            return success;

        }

        /**
         * Runs on the UI thread after doInBackground, with its success flag.
         */
        protected void onPostExecute(final Boolean result) {

            if (!result) {
                // ponów wysłanie albo zapytaj użytkownika
                synchronized (destroyedFlag) {
                    if (!destroyedFlag) {

                        // Failures resend the same move automatically: counts 0 and 1 retry, and
                        // the third failure in a row shows the retry or cancel dialog and resets
                        // the count.
                        if (retryCount < 2) {
                            retryCount++;
                            SendMoveTask sendMoveTask = new SendMoveTask();
                            sendMoveTask.execute(move);
                        } else {
                            retryCount = 0;

                            AlertDialog sendMoveDialog = new AlertDialog.Builder(OnlinePlayerActivity.this).create();
                            // The listeners get this task; the dialog appears only if the activity
                            // is not destroyed.
                            sendMoveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si), new RetryClickListener(this));
                            sendMoveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), new CancelClickListener(this));
                            sendMoveDialog.setMessage(getString(R.string.partidas_error_movimiento_msg));
                            sendMoveDialog.setTitle(getString(R.string.partidas_error_movimiento_tit));
                            sendMoveDialog.setIcon(R.drawable.error);
                            sendMoveDialog.show();
                        }
                    }
                }
            } else {


                // Stats and awards are updated from game.outcome; on a move that does not end the
                // match none of the outcome branches match and only an empty commit runs.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();

                //zaktualizuj statystyki
                if (game.outcome == Match.Outcome.EP_GANA_HUMANO) {
                    GameUtils.wins += 1;
                    editor.putInt("ganadas_online", GameUtils.wins);


                    // Each award is unlocked once: its preference key is set and the toast shown
                    // only while the key is still false and the win count has reached the award
                    // threshold.
                    if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_1_ONLINE) && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_1_ONLINE), false)) {
                        editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_1_ONLINE), true);
                        Toast.makeText(OnlinePlayerActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_4titulo)), Toast.LENGTH_SHORT).show();

                    }
                    if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_10_ONLINE) && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_10_ONLINE), false)) {
                        editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_10_ONLINE), true);
                        Toast.makeText(OnlinePlayerActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_5titulo)), Toast.LENGTH_SHORT).show();

                    }
                    if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_50_ONLINE) && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_50_ONLINE), false)) {
                        editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_50_ONLINE), true);
                        Toast.makeText(OnlinePlayerActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_6titulo)), Toast.LENGTH_SHORT).show();

                    }
                    if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_100_ONLINE)) {
                        if (!prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_100_ONLINE), false)) {
                            editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_100_ONLINE), true);
                            Toast.makeText(OnlinePlayerActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_7titulo)), Toast.LENGTH_SHORT).show();

                        }
                        // The win percentage is checked only after the hundred-win threshold is
                        // met; the cast truncates, so 120 wins, 30 draws and 50 losses give 120 /
                        // 200 = 0.6, or 60.
                        int winPercentage = (int) (((float) GameUtils.wins / ((float) (GameUtils.wins + GameUtils.draws + GameUtils.losses))) * 100);
                        if (winPercentage >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_PERCENT_ONLINE) && !prefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_PERCENT_ONLINE), false)) {
                            editor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_PERCENT_ONLINE), true);
                            Toast.makeText(OnlinePlayerActivity.this, getString(R.string.awards_unlock, getString(R.string.awards_8titulo)), Toast.LENGTH_SHORT).show();

                        }

                    }

                } else if (game.outcome == Match.Outcome.EP_EMPATE) {
                    GameUtils.draws += 1;
                    editor.putInt("empatadas_online", GameUtils.draws);
                } else if (game.outcome == Match.Outcome.EP_GANA_MAQUINA) {
                    GameUtils.losses += 1;
                    editor.putInt("perdidas_online", GameUtils.losses);
                }

                // commit writes the counters and award flags at once, on the UI thread.
                editor.commit();

                synchronized (destroyedFlag) {
                    if (!destroyedFlag) {
                        //koniec gry
                        showEndGameDialog();
                        replayIcon.setVisibility(View.GONE);
                    }

                    // A successful send restores the full retry budget for the next request.
                    retryCount = 0;
                }
            }

        }

    }


    /**
     * wysyła poddanie partii na serwer
     */
    public class SurrenderTask extends AsyncTask<Integer, Void, Boolean> {

        public Boolean doInBackground(Integer... args) {
            boolean success = false;

            // Same flow as SendMoveTask: no registration id, an empty reply or an error field
            // other than "0" all return false.
            if (!GameUtils.registrationId.equals("")) {

                String postUrl = (new StringBuilder()).append(GameUtils.baseUrl).append("rendirse.php").toString();

                Uri.Builder postParams = (
                        new Uri.Builder()).appendQueryParameter("regId",
                        GameUtils.registrationId).appendQueryParameter("idPartida", String.valueOf(currentGame.idOnline));

                String paramString = postParams.build().getEncodedQuery();

                HttpPoster poster = new HttpPoster();
                success = poster.postForm(postUrl, paramString);
                if (success) {
                    String jsonString = poster.response;
                    if (jsonString.equals("")) {
                        success = false;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String errCode = jsonObject.getString("error");
                            if (errCode.equals("0")) {

                                // A confirmed surrender counts as a loss at once: the loss counter
                                // and preference are saved here, and the stored match is marked
                                // lost.
                                GameUtils.losses += 1;
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();

                                editor.putInt("perdidas_online", GameUtils.losses);
                                editor.commit();

                                currentGame.finalState = GameEntity.GameStatus.EST_FIN_PERDIDA.value;
                                gameDao.update(currentGame);

                                success = true;
                            } else {
                                success = false;
                            }
                        } catch (JSONException je4) {
                            success = false;
                        }
                    }
                }
            }

            return success;

        }

        public void onPostExecute(Boolean result) {

            // Up to two automatic resends; the third failure in a row dismisses the spinner and
            // shows the shared connection error.
            if (!result) {
                // ponów albo pokaż błąd połączenia

                if (retryCount < 2) {
                    retryCount++;
                    SurrenderTask surrenderTask = new SurrenderTask();
                    surrenderTask.execute(0);
                } else {
                    retryCount = 0;
                    progressDialog.dismiss();
                    GameUtils.showConnectionError(OnlinePlayerActivity.this);
                }
            } else {

                surrenderIcon.setVisibility(View.GONE);

                //koniec gry
                retryCount = 0;
                progressDialog.dismiss();
                // The local match ends as a loss, and onGameEnded runs the parent's end-of-match
                // handling.
                game.forfeit();

                onGameEnded();
            }
        }

    }


    /**
     * wysyła przeciwnikowi prośbę o nową partię
     */
    public class ChallengeFriendTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Must be set before execute, since doInBackground reads its value; a retry copies it to
         * the new task.
         */
        public GameEntity.TimeLimit timeLimit;
        /**
         * Kept so a retry can challenge the same opponent again.
         */
        public String opponentId;

        public Boolean doInBackground(String... args) {

            boolean success = false;
            opponentId = args[0];
            if (!GameUtils.registrationId.equals("")) {
                // Posts this player's id, the opponent id and the time limit value to request a
                // new match.
                String postUrl = (new StringBuilder()).append(GameUtils.baseUrl).append("solicitarPartidaAmigo.php").toString();
                Uri.Builder postParams = (
                        new Uri.Builder()).appendQueryParameter("regId", GameUtils.registrationId).appendQueryParameter("regIdAdversario",
                        args[0]).appendQueryParameter("limiteTiempo",
                        String.valueOf(timeLimit.value));


                String paramString = postParams.build().getEncodedQuery();
                HttpPoster poster = new HttpPoster();
                success = poster.postForm(postUrl, paramString);
                if (success) {
                    String jsonString = poster.response;
                    if (jsonString.equals("")) {
                        success = false;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String errCode = jsonObject.getString("error");
                            if (errCode.equals("0")) {

                                // A successful reply describes the new match: its online id,
                                // opponent id, name, avatar and starting position.
                                String jugada = jsonObject.getString("jugada");
                                String id = jsonObject.getString("id");
                                String adversario = jsonObject.getString("adversario");
                                String nombre = jsonObject.getString("nombre");
                                String avatar = jsonObject.getString("avatar");
                                // A missing avatar ("null" or empty) falls back to "0" so the
                                // Integer parse below succeeds.
                                if (avatar.equals("null") || avatar.equals("")) avatar = "0";

                                GameEntity newGame = new GameEntity();

                                newGame.idOnline = Long.valueOf(id);
                                newGame.opponentName = nombre;
                                newGame.idAdversario = adversario;
                                newGame.state = jugada;
                                newGame.started = false;
                                newGame.avatar = Integer.valueOf(avatar);
                                // The new match is stored as waiting for the opponent to accept,
                                // not started, with the opponent to move.
                                newGame.finalState = GameEntity.GameStatus.EST_PENDIENTE_RESP_ACEPTAR_RETO.value;
                                newGame.userTurn = false;
                                newGame.timeLimit = timeLimit.value;

                                gameDao.insert(newGame);
                                success = true;
                            } else
                                success = false;
                        } catch (JSONException je4) {
                            success = false;
                        }
                    }
                }
            }
            return success;
        }

        public void onPostExecute(Boolean result) {


            // Same retry scheme as the other tasks: two automatic retries, then the spinner is
            // dismissed and a connection error shown.
            if (!result) {

                // ponów albo pokaż błąd połączenia
                if (retryCount < 2) {
                    retryCount++;
                    ChallengeFriendTask challengeTask = new ChallengeFriendTask();
                    challengeTask.timeLimit = timeLimit;
                    challengeTask.execute(opponentId);

                } else {
                    retryCount = 0;

                    progressDialog.dismiss();

                    GameUtils.showConnectionError(OnlinePlayerActivity.this);


                }
            } else {
                retryCount = 0;

                progressDialog.dismiss();
                // On success this screen closes and the rematch cost of 70 coins is taken through
                // addCoins.
                finish();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();

                // The 70 here matches the balance check and the button label in showEndGameDialog.
                GameUtils.addCoins(OnlinePlayerActivity.this, editor, -70);


            }
        }

    }


    /**
     * ruch gracza po kliknięciu dołka
     */
    @Override
    public void onHoleClicked(int hole) {

        try {
            // A move is taken only while the match is open, no opponent turn is running and the
            // human is the current player; sowAt returns false for a rejected hole.
            if (!game.gameOver && !cpuTurnActive && game.currentPlayer == Board.PlayerType.TP_HUMANO) {
                if (game.sowAt(hole, logText, Board.PlayerType.TP_HUMANO)) {

                    // The selected cells are copied into a new list of new Cell objects before
                    // animating, so the animation task has its own list.
                    ArrayList<Cell> canales = new ArrayList<Cell>();
                    for (int i = 0; i < game.selectedCells.size(); i++) {
                        canales.add(new Cell(game.selectedCells.get(i)));
                    }
                    waitingForMove = true;


                    // Animation and server send run side by side; SendMoveTask reads the board
                    // already updated by sowAt.
                    moveTask = new MoveAnimationTask();
                    moveTask.execute(canales);

                    SendMoveTask sendMoveTask = new SendMoveTask();
                    sendMoveTask.execute(hole);

                    if (game.gameOver) {
                        // When this move finished the match, the parent's end-of-match moves run
                        // at once.
                        runEndGameMoves();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the move is dropped, and the player can tap again.
            e.getMessage();
        }

    }

    @Override
    public void showCpuTurn() {


        // Blocks player taps until the opponent's move is processed; the banner appears only while
        // the match is open.
        cpuTurnActive = true;
        if (!game.gameOver) {
            messageText.setText(getString(R.string.msg_cputurn, currentGame.opponentName));
            messageText.setVisibility(View.VISIBLE);
            messageText.startAnimation(fadeInAnim);

        }

    }

    @Override
    public void showCpuSowing(final int hole) {
        // post runs the text change on the view's thread, so a background task can call this; the
        // hole is shown from 1, so index 0 reads as 1.
        logText.post(new Runnable() {
            public void run() {


                logText.setText(getString(R.string.cpusiembra, currentGame.opponentName, hole + 1));

            }
        });
    }

    @Override
    public void showPlayerTurn() {
        // Unlike onCreate, userTurn is not checked here, since this runs when the turn passes to
        // the player.
        if (game.board.matchesSowResult(currentGame.previousState)) {
            replayIcon.setVisibility(View.VISIBLE);
        } else
            replayIcon.setVisibility(View.GONE);

    }

    @Override
    public int pickCpuMove(String moveStr) {

        Match matGame = game;
        // moveStr is the raw hole string from the broadcast; a non-numeric value makes
        // Integer.valueOf throw. -1 lets the local engine pick the move.
        int move = Integer.valueOf(moveStr);

        if (move == -1)
            move = matGame.playMachineTurn();
        else {

            // A remote move is applied only when the machine side is to move and the match is
            // still playing; it must pass checkMove as a normal move or an obligatory sowing.
            if (matGame.currentPlayer == Board.PlayerType.TP_MAQUINA
                    && matGame.outcomeFor(Board.PlayerType.TP_MAQUINA) == Match.Outcome.EP_JUGANDO) {
                Board.MoveResult mres = matGame.board.checkMove(move, Board.PlayerType.TP_MAQUINA);
                if (mres == Board.MoveResult.MOV_OK || mres == Board.MoveResult.MOV_OBLIGACIONDESEMBRAR) {
                    // sowSteps gives the cells the animation will play, and the turn counter and
                    // current player advance.
                    matGame.selectedCells = matGame.board.sowSteps(move, Board.PlayerType.TP_MAQUINA);
                    matGame.turnCount++;
                    if (Board.PlayerType.TP_HUMANO == matGame.currentPlayer)
                        matGame.currentPlayer = Board.PlayerType.TP_MAQUINA;
                    else
                        matGame.currentPlayer = Board.PlayerType.TP_HUMANO;
                } else {
                    // An illegal remote move clears the selection and ends the match.
                    matGame.selectedCells.clear();
                    matGame.gameOver = true;
                }
            }
            // The outcome is read from the human side; if it is not final the human is set as the
            // next player, whatever the toggle above chose.
            Match.Outcome humanoOutcome = matGame.outcomeFor(Board.PlayerType.TP_HUMANO);
            if (humanoOutcome == Match.Outcome.EP_GANA_HUMANO || humanoOutcome == Match.Outcome.EP_GANA_MAQUINA || humanoOutcome == Match.Outcome.EP_EMPATE) {
                matGame.gameOver = true;
                matGame.outcome = humanoOutcome;
            } else {
                matGame.currentPlayer = Board.PlayerType.TP_HUMANO;
            }
        }
        return (move);
    }

    @Override
    public void showResult() {
        showGameResult();
    }

    /**
     * Odbiera ruchy i zdarzenia partii od przeciwnika.
     */
    public BroadcastReceiver moveReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            // A missing id gives -1, which never equals a loaded gameId; an empty hole string
            // becomes "-1" and is ignored.
            long receivedGameId = intent.getLongExtra("IDPartida", -1);
            String receivedMove = intent.getStringExtra("hueco");

            if (receivedMove.isEmpty()) {
                receivedMove = "-1";
            }

            //jeśli to ta partia...
            if (receivedGameId == gameId && !receivedMove.equals("-1")) {

                // "40", "44", "43" and "50" are handled as event codes instead of holes: opponent
                // surrender gives a win, "44" forfeits as a time loss, "43" gives a time win, and
                // "50" shows a time warning and the surrender button again.
                if (receivedMove.equals("40")) {
                    // przeciwnik się poddał
                    game.gameOver = true;
                    game.outcome = Match.Outcome.EP_GANA_HUMANO;
                    onGameEnded();

                    Toast.makeText(OnlinePlayerActivity.this, (getString(R.string.push_surrender_tit) + ", " + getString(R.string.push_surrender_dsc, currentGame.opponentName)), Toast.LENGTH_SHORT).show();
                    surrenderIcon.setVisibility(View.GONE);
                } else if (receivedMove.equals("44")) {
                    // przegrana z powodu limitu czasu
                    game.forfeit();
                    onGameEnded();

                    Toast.makeText(OnlinePlayerActivity.this, (getString(R.string.push_timeoutlose_tit) + ", " + getString(R.string.push_timeoutlose_dsc, currentGame.opponentName)), Toast.LENGTH_SHORT).show();
                    surrenderIcon.setVisibility(View.GONE);
                } else if (receivedMove.equals("43")) {
                    // wygrana z powodu limitu czasu
                    game.gameOver = true;
                    game.outcome = Match.Outcome.EP_GANA_HUMANO;

                    onGameEnded();

                    Toast.makeText(OnlinePlayerActivity.this, (getString(R.string.push_timeoutwin_tit) + ", " + getString(R.string.push_timeoutwin_dsc, currentGame.opponentName)), Toast.LENGTH_SHORT).show();
                    surrenderIcon.setVisibility(View.GONE);

                } else if (receivedMove.equals("50")) {
                    // ostrzeżenie o kończącym się czasie
                    Toast.makeText(OnlinePlayerActivity.this, (getString(R.string.push_timeout_warning_tit) + ", " + getString(R.string.push_timeout_warning_dsc_24h)), Toast.LENGTH_SHORT).show();
                    surrenderIcon.setVisibility(View.VISIBLE);

                } else {

                    //aktualizuj obiekt gry
                    String matchIdArg = String.valueOf(gameId);
                    String[] matchArgs = {matchIdArg};
                    Cursor matchCursor = gameDao.query(" id_online = ? ", matchArgs, "1");
                    if (matchCursor.moveToFirst()) {
                        currentGame = GameDao.fromCursor(matchCursor);
                    }
                    matchCursor.close();

                    waitingForMove = false;
                    cpuTask = new CpuTurnTask();
                    cpuTask.execute(receivedMove);


                }

            }

        }
    };

    /**
     * Odbiera powiadomienia o nowych wiadomościach czatu.
     */
    public BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            long msgGameId = intent.getLongExtra("IDPartida", -1);

            // Chat for other matches is ignored; for this match only the icon image is refreshed.
            if (msgGameId == gameId) {
                /*
                 * Nowa wiadomosc!
                 */
                refreshChatIcon();
            }
        }
    };

    /**
     * Zapisuje stan planszy i wynik partii.
     */
    public void saveResult() {
        // Writes the board rows and, only for a final outcome, the matching finished status; an
        // ongoing match keeps its stored status.
        currentGame.state = game.board.getTop() + "@" + game.board.getBottom();
        //Zapisz stan gry

        if (game.outcome == Match.Outcome.EP_GANA_HUMANO) {
            currentGame.finalState = GameEntity.GameStatus.EST_FIN_GANADA.value;
        } else if (game.outcome == Match.Outcome.EP_GANA_MAQUINA) {
            currentGame.finalState = GameEntity.GameStatus.EST_FIN_PERDIDA.value;
        } else if (game.outcome == Match.Outcome.EP_EMPATE) {
            currentGame.finalState = GameEntity.GameStatus.EST_FIN_EMPATADA.value;
        }

        gameDao.update(currentGame);
    }

    /**
     * Pokazuje wynik partii.
     */

    public void showGameResult() {
        // Cleared before the checks, so even a match with no final outcome will not show the
        // result again on a later focus change.
        canShowResult = false;

        if (game.outcome == Match.Outcome.EP_GANA_HUMANO) {

            logText.setText(getString(R.string.gana_humano, GameUtils.userName));
            messageText.setText(getString(R.string.msg_youwin));
            messageText.setVisibility(View.VISIBLE);
            messageText.startAnimation(fadeInAnim);

        } else if (game.outcome == Match.Outcome.EP_GANA_MAQUINA) {

            logText.setText(getString(R.string.gana_maquina, currentGame.opponentName));
            messageText.setText(getString(R.string.msg_youlose));
            messageText.setVisibility(View.VISIBLE);
            messageText.startAnimation(fadeInAnim);

        } else if (game.outcome == Match.Outcome.EP_EMPATE) {
            logText.setText(getString(R.string.gana_empate));
            messageText.setText(getString(R.string.msg_draw));
            messageText.setVisibility(View.VISIBLE);
            messageText.startAnimation(fadeInAnim);

        } else {
            return;
        }

    }

    public void showEndGameDialog() {


        // After a loss against a known opponent a rematch is offered; the status comes from the
        // stored row, not from game.outcome.
        if (GameEntity.GameStatus.fromValue(currentGame.finalState) == GameEntity.GameStatus.EST_FIN_PERDIDA && !currentGame.idAdversario.isEmpty()) {
            /*
             * Po przegranej zaproponuj rewanż za monety.
             */
            if (GameUtils.totalCoins - 70 < 0)
                GameUtils.showMarketPrompt(OnlinePlayerActivity.this, appContext);
            else {

                AlertDialog continueDialog = new AlertDialog.Builder(OnlinePlayerActivity.this).create();

                continueDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        CharSequence[] items = {getString(R.string.adversarios_retar_tiempo_opc1), getString(R.string.adversarios_retar_tiempo_opc2), getString(R.string.adversarios_retar_tiempo_opc3), getString(R.string.adversarios_retar_tiempo_opc4)};

                        // The list preselects the saved time limit by its value, so item positions
                        // must match the TimeLimit values.
                        final AlertDialog time_dialog = new AlertDialog.Builder(OnlinePlayerActivity.this)
                                .setTitle(getString(R.string.adversarios_retar_tiempo_tit))
                                .setSingleChoiceItems(items, GameUtils.timeLimit.value, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        // A pick is saved to preferences at once, before the
                                        // player confirms.
                                        GameUtils.timeLimit = GameEntity.TimeLimit.fromValue(item);
                                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt("limiteTiempo", GameUtils.timeLimit.value);
                                        editor.commit();
                                    }
                                })
                                .create();
                        // Confirming shows the spinner and starts ChallengeFriendTask with the
                        // chosen limit and the opponent id from the stored match.
                        time_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok_coins, -70), new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface time_dialog, int which) {
                                time_dialog.dismiss();
                                MyApplication.logButtonClick("OnlinePlayerActivity", "RepetirPartida SI");
                                progressDialog = ProgressDialog.show(OnlinePlayerActivity.this, "", getResources().getString(R.string.chat_loading), true);
                                ChallengeFriendTask challengeTask = new ChallengeFriendTask();
                                challengeTask.timeLimit = GameUtils.timeLimit;
                                challengeTask.execute(currentGame.idAdversario);
                            }
                        });
                        time_dialog.show();
                    }
                });
                continueDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.logButtonClick("OnlinePlayerActivity", "RepetirPartida NO");

                    }
                });
                continueDialog.setMessage(getString(R.string.adversarios_retar_msg, currentGame.opponentName));
                continueDialog.setTitle(getString(R.string.adversarios_retar_tit));
                continueDialog.setIcon(R.drawable.ic_menu_refresh);
                continueDialog.show();

            }
        } else if (GameEntity.GameStatus.fromValue(currentGame.finalState) == GameEntity.GameStatus.EST_FIN_GANADA) {

            // After a win the player may tweet the result; the login callback comes back through
            // onNewIntent, which builds the same text. Draws and ongoing matches get no dialog.
            AlertDialog twitterDialog = new AlertDialog.Builder(OnlinePlayerActivity.this).create();
            twitterDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    MyApplication.logButtonClick("OnlinePlayerActivity", "Tweet SI");
                    // twittear

                    TwitterHelper.saveScreenshot(appContext, rootLayout);
                    SharedPreferences prefs = getSharedPreferences("TwitterPrefs", MODE_PRIVATE);


                    String toTweet = getString(R.string.partidas_tweet_msg, currentGame.opponentName, game.board.getSeeds(1, 6), game.board.getSeeds(0, 6));
                    TwitterHelper.postTweet(OnlinePlayerActivity.this, rootLayout, toTweet, prefs, "http://www.callback-return.example");


                    Toast.makeText(OnlinePlayerActivity.this, getString(R.string.partidas_tweet_toast_twitteando), Toast.LENGTH_SHORT).show();
                }
            });
            twitterDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("OnlinePlayerActivity", "Tweet NO");

                }
            });
            twitterDialog.setMessage(getString(R.string.partidas_tweet_dsc));
            twitterDialog.setTitle(getString(R.string.partidas_tweet_tit));
            twitterDialog.setIcon(R.drawable.twitter);
            twitterDialog.show();

        } else
            return;
    }

    /**
     * Ustaw ikonę czatu na podstawie obecności/nieobecności nieodczytanych wiadomości czatu.
     */
    public void refreshChatIcon() {
        // The query matches the one in onCreate; the row read by fromCursor is not used, only
        // whether a row exists.
        String[] chatArgsNEW = {String.valueOf(gameId), "0"};
        Cursor cursor1 = chatDao.query(" id_partida = ? AND mostrado = ? ", chatArgsNEW, null, "1");
        if (cursor1.moveToFirst()) {
            MessageDao.fromCursor(cursor1);
            chatIcon.setImageResource(R.drawable.botonmenu_chat_on);
        } else {
            chatIcon.setImageResource(R.drawable.botonmenu_chat_off);
        }
        cursor1.close();

    }

    /**
     * Replays the opponent's last move: the hole is highlighted, then after one second each sowing
     * and capture step is published every 500 ms, with the steps worked out on a scratch board
     * from the stored previous state.
     */
    public class SowingAnimationTask extends AsyncTask<Integer, Cell, String> {

        /**
         * Makes the first non-highlight step reset its hole image, clearing the highlight, only
         * once per run.
         */
        public boolean firstSow = true;

        //region Lifecycle
        @Override
        protected void onCancelled() {
        }
        //endregion

        //region Background work
        @Override
        protected String doInBackground(Integer... turns) {

            String result = null;
            // destroyed is the inherited flag; when set, the task returns null and onPostExecute
            // does nothing.
            if (!destroyed) {

                firstSow = true;

                // The move comes from the replay click handler, taken from the same previous state
                // this method parses again; a negative move skips the animation but still returns
                // "".
                int move = turns[0];
                Cell nextCell;
                if (move >= 0) {
                    // row -1 with seeds -1 marks a highlight-only step. onProgressUpdate only
                    // swaps the image of row 0 at the hole for this step.
                    nextCell = new Cell(-1, move, -1, Cell.CellType.RECOLECTAR);
                    publishProgress(nextCell);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    // Checked after the pause, since the activity may have been destroyed while
                    // the thread slept.
                    if (destroyed) {
                        return null;
                    }


                    ArrayList<Cell> distributionList = new ArrayList<Cell>();

                    // odtwórz siew ostatniego ruchu przeciwnika z zapisanego stanu
                    Board board = game.board;
                    String replayState = currentGame.previousState;
                    Board replayBoard = new Board();
                    String[] replayChunks = replayState.split(":");
                    if (replayChunks.length == 2) {
                        int lastMove = Integer.valueOf(replayChunks[0]);
                        // The previous state must be exactly "move:rows" with 0 <= move <
                        // houses. Otherwise distributionList stays empty and the replay shows
                        // only the highlighted hole.
                        if (lastMove < board.houses && lastMove >= 0) {
                            String[] replayLines = replayChunks[1].split("@");
                            String[] topSeeds = replayLines[0].split("_");
                            String[] bottomSeeds = replayLines[1].split("_");
                            for (int i = 0; i <= board.houses; i++) {
                                replayBoard.setSeeds(0, i, Integer.parseInt(topSeeds[i]));
                                replayBoard.setSeeds(1, i, Integer.parseInt(bottomSeeds[i]));
                            }
                            // Seeds are lifted from row 0 at the moved hole, and the first
                            // published step shows that hole empty.
                            int seedsToSow = replayBoard.getSeeds(0, move);
                            replayBoard.setSeeds(0, move, 0);
                            distributionList.add(new Cell(0, move, 0, Cell.CellType.DISTRIBUIR));
                            int hole = move;
                            int side = 0;
                            // The replay sowing walks counterclockwise. Row 0 counts hole indices
                            // down, and after index 0 it moves to row 1 at index 0. Row 1 counts
                            // up, and after houses - 1 it moves back to row 0 at houses - 1.
                            // Index houses (the store) is never sown. Example with houses 6:
                            // moving hole 2 with 5 seeds drops them in row 0 holes 1 and 0, then
                            // row 1 holes 0, 1 and 2.
                            while (seedsToSow > 0) {
                                if (side == 0) {
                                    if (--hole < 0) {
                                        side = 1;
                                        hole = 0;
                                    }
                                } else if (side == 1) {
                                    hole++;
                                    if (hole >= board.houses) {
                                        hole = board.houses - 1;
                                        side = 0;
                                    }
                                }
                                // pomiń dołek, z którego zebrano nasiona
                                if (side == 0 && hole == move) {
                                    continue;
                                }
                                replayBoard.setSeeds(side, hole, replayBoard.getSeeds(side, hole) + 1);
                                distributionList.add(new Cell(side, hole, replayBoard.getSeeds(side, hole), Cell.CellType.NORMAL));
                                seedsToSow--;
                            }
                            // zbieranie nasion (2 lub 3) w kolejnych dołkach
                            boolean capturing = side != 0;
                            while (capturing) {
                                if (replayBoard.getSeeds(side, hole) > 1 && replayBoard.getSeeds(side, hole) < 4) {
                                    distributionList.addAll(replayBoard.collectSeeds(side, hole, false));
                                    if (side == 0) {
                                        hole++;
                                        if (hole < board.houses) {
                                            continue;
                                        }
                                    } else if (side != 1 || --hole >= 0) {
                                        continue;
                                    }
                                }
                                capturing = false;
                            }
                        }
                    }

                    for (int i = 0; i < distributionList.size(); i++) {
                        // Each step is published under the appContext lock with destroyed checked
                        // around it, so no step is published once destruction is seen.
                        synchronized (appContext) {
                            if (destroyed) {
                                return null;
                            }
                            publishProgress(distributionList.get(i));
                            if (destroyed) {
                                return null;
                            }
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }

                    }
                }
                // An empty string means a normal finish; null means the activity went away during
                // the run.
                result = "";
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Cell[] cells) {

            Cell.CellType collecting = Cell.CellType.RECOLECTAR;
            Cell.CellType normal = Cell.CellType.NORMAL;
            Cell.CellType home = Cell.CellType.CASA;

            int updatedSide = cells[0].row;
            int updatedHole = cells[0].position;
            Cell.CellType updatedType = cells[0].type;

            // The highlight step, row -1 with seeds -1, only swaps the row 0 image at that hole to
            // the hover image.
            if (cells[0].row == -1 && cells[0].seeds == -1) {
                holeViews[0][cells[0].position].setImageDrawable(getResources().getDrawable(R.drawable.hueco_hover));


            } else {

                // animuj siew
                holeTexts[updatedSide][updatedHole].setText(String.valueOf(cells[0].seeds));

                // Normal sowing plays the chop sound, while captures and store updates play the
                // punch sound; sound errors are dropped.
                if (MainActivity.soundOn) {
                    try {
                        if (updatedType == normal)
                            chopSound.start();
                        else if (updatedType == collecting || updatedType == home)
                            punchSound.start();
                    } catch (Exception e) {
                    }
                }

                // Indices below 6 are houses and index 6 is the store, which uses its own seed
                // drawing.
                if (updatedHole < 6) {
                    if (firstSow) {
                        holeViews[updatedSide][updatedHole].setImageDrawable(getResources().getDrawable(R.drawable.hueco));
                        firstSow = false;
                    }

                    setHoleSeeds(updatedSide, updatedHole, cells[0].seeds);
                } else if (updatedHole == 6) {


                    setHomeSeeds(updatedSide, updatedHole, cells[0].seeds);
                }


                // animacja zbierania
                if (updatedType == collecting) {
                    // A capture step that leaves the hole empty starts the hole's collect frame
                    // animation.
                    if (cells[0].seeds == 0) {
                        holeViews[updatedSide][updatedHole].setImageDrawable(getResources().getDrawable(R.drawable.recolectar_plata));
                        AnimationDrawable collectAnimation = (AnimationDrawable) holeViews[updatedSide][updatedHole].getDrawable();
                        collectAnimation.start();
                    }
                }
            }
        }

        //endregion

        @Override
        protected void onPostExecute(String result) {
            // Only a run that finished normally fades out the replay message and shows the replay
            // button again.
            if (result != null) {
                messageText.startAnimation(fadeOutAnimation);
                replayIcon.setVisibility(View.VISIBLE);

            }
        }
    }

}
