/*
 * Handles Firebase push data for online Oware play: each data message is matched to a
 * NotificationType by its "tipo" code, and the matching branch updates the local games, friends or
 * chat messages table. It then posts a system notification and a local broadcast so open screens
 * can refresh. All four notification helpers share one channel and notification id 1, so a new
 * push replaces the one already shown. onNewToken and RegistrationTask send the push token to the
 * server and, on success, store it with the app version code for the next token change. Online
 * win, loss and draw totals live in GameUtils static fields, are mirrored to the default
 * SharedPreferences, and can unlock awards.
 */
package com.midetra.oware;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.emoji.EmojiMap;
import app.emoji.GameUtils;
import app.emoji.HttpPoster;
import app.emoji.PushRegistrar;
import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.MessageDao;
import app.store.MessageEntity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase messaging service. The system delivers pushes to onMessageReceived and token changes to
 * onNewToken; every other method here is a helper for those two paths.
 */
public class GCMIntentService extends FirebaseMessagingService {


    /**
     * Counts failed registration attempts. It is shared by every RegistrationTask created from
     * this service instance, because the tasks are inner objects that read and write this field.
     * onPostExecute resets it to 0 after a success or after the last retry.
     */
    public int retryCount = 0;
    /**
     * Channel id used by all four notification builders. On Android O and later it is also the id
     * passed to NotificationChannel, so every notification from this service lands in a single
     * channel.
     */
    public String channelId = "Oware";


    /**
     * Dispatches one push. Data entries drive all the work; the notification payload is not used
     * for anything shown to the user. Most branches parse payload strings with Integer.valueOf or
     * Long.valueOf, so a missing or non-numeric field throws NumberFormatException, and the
     * message is then lost with no notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // A push whose data map is empty skips every branch.
        if (remoteMessage.getData().size() > 0) {
            Map<String,String> data = remoteMessage.getData();

            PushRegistrar pushRegistrar = new PushRegistrar();
            // Runs before any payload field is read, so it happens even for messages that are
            // ignored further down.
            pushRegistrar.ensureRegistered(getApplicationContext());


            // A message meant for another registration is dropped. The check applies only when
            // this device already has a non-empty id. If "regIdNotificar" is missing, equals(null)
            // is false, so a device that has an id ignores the message, while a device with an
            // empty id processes it.
            String idGcmNotificado = data.get("regIdNotificar");
            boolean ejecutaNotificacion = true;
            if (!GameUtils.registrationId.equals("") && !GameUtils.registrationId.equals(idGcmNotificado)) {
                ejecutaNotificacion = false;
            }

            if (ejecutaNotificacion) {
                // A message without "tipo" makes tipoMensaje null, and the first equals call
                // throws. Codes that match nothing keep MSG_NULO, which no branch below handles.
                // "111" maps to MSG_PING_JUGADOR, but no branch acts on it either.
                String tipoMensaje = data.get("tipo");
                GCMIntentService.NotificationType tipoNotificacion = GCMIntentService.NotificationType.MSG_NULO;
                // These literals duplicate the code strings in NotificationType and do not read
                // its code field. A new type must be added in both places, or it falls through as
                // MSG_NULO.
                if (tipoMensaje.equals("0")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_NUEVA_PARTIDA;
                } else if (tipoMensaje.equals("1")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_MOVIMIENTO;
                } else if (tipoMensaje.equals("40")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_SURRENDER;
                } else if (tipoMensaje.equals("111")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_PING_JUGADOR;
                } else if (tipoMensaje.equals("42")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_ANULADA_SINADVERSARIO;
                } else if (tipoMensaje.equals("43")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_ANULADA_TIEMPO_GANADA;
                } else if (tipoMensaje.equals("44")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_ANULADA_TIEMPO_PERDIDA;
                } else if (tipoMensaje.equals("50")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_PARTIDA_WARNING;
                } else if (tipoMensaje.equals("10")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_CHAT_PARTIDA;
                } else if (tipoMensaje.equals("11")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_CHAT_AMIGO;
                } else if (tipoMensaje.equals("20")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_NUEVA_PARTIDA_RETO;
                } else if (tipoMensaje.equals("21")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_PARTIDA_RETO_ACEPTADA;
                } else if (tipoMensaje.equals("22")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_PARTIDA_RETO_RECHAZADA;
                } else if (tipoMensaje.equals("30")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_SOLICITAR_AMISTAD;
                } else if (tipoMensaje.equals("31")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_AMISTAD_ACEPTADA;
                } else if (tipoMensaje.equals("32")) {
                    tipoNotificacion = GCMIntentService.NotificationType.MSG_AMISTAD_RECHAZADA;
                }


                // A fresh DAO of each kind is built per message from the application context. Each
                // branch uses only the ones it needs.
                GameDao gameDao = new GameDao(getApplicationContext());

                MessageDao messageDao = new MessageDao(getApplicationContext());

                FriendDao friendDao = new FriendDao(getApplicationContext());


                // Challenge received: a local game row is created in the pending-acceptance state
                // with the user to move, so it can be accepted or refused from the list.
                if (tipoNotificacion == GCMIntentService.NotificationType.MSG_NUEVA_PARTIDA_RETO) {

                    String idPartida = data.get("id");
                    String nombreAdversario = data.get("adversario");
                    String idAdversario = data.get("id_adversario");
                    String jugada = data.get("jugada");
                    String strAvatar = data.get("avatar");
                    String strTimeLimit = data.get("limiteTiempo");
                    // A time limit sent as the text "null" or as empty becomes "0" before parsing.
                    // A missing "limiteTiempo" key leaves null here, and the equals call throws.
                    if (strTimeLimit.equals("null") || strTimeLimit.equals("")) {
                        strTimeLimit = "0";
                    }
                    // The server id becomes idOnline. Every later push about this game finds the
                    // row through the id_online column.
                    long partidaId = Long.valueOf(idPartida);


                    GameEntity partida = new GameEntity();
                    partida.idOnline = partidaId;
                    partida.finalState = GameEntity.GameStatus.EST_PENDIENTE_ACEPTAR_RETO.value;
                    partida.avatar = Integer.valueOf(strAvatar);
                    partida.opponentName = nombreAdversario;
                    partida.idAdversario = idAdversario;
                    partida.state = jugada;
                    partida.started = false;
                    partida.userTurn = true;
                    // The raw number is passed through TimeLimit.fromValue and stored back as that
                    // constant's value. For example, "0" becomes the value of whatever constant
                    // fromValue returns for 0.
                    partida.timeLimit = GameEntity.TimeLimit.fromValue(Integer.valueOf(strTimeLimit)).value;

                    gameDao.insert(partida);
                    partida.describe();


                    mostrarNotifReto(tipoNotificacion, nombreAdversario, partida.idOnline);

                    // "-1" is the hueco extra for events that are not moves. Receivers get the
                    // game id and can reload it.
                    broadcastGameMessage(partida.idOnline, "-1");

                } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_PARTIDA_RETO_ACEPTADA || tipoNotificacion == GCMIntentService.NotificationType.MSG_PARTIDA_RETO_RECHAZADA) {

                    String idPartida = data.get("id");
                    String aceptaLim = data.get("aceptaLim");
                    if (aceptaLim == null) {
                        aceptaLim = "0";
                    }
                    if (aceptaLim.equals("null") || aceptaLim.equals("")) {
                        aceptaLim = "0";
                    }

                    // The lookup is limited to one row by id_online. When no local game matches,
                    // nothing is updated, shown or broadcast, and the cursor is still closed
                    // below.
                    Cursor cursor = gameDao.query(" id_online = ? ", new String[]{idPartida}, "1");
                    if (cursor.moveToFirst()) {
                        GameEntity partida = GameDao.fromCursor(cursor);
                        long partidaId = partida.idOnline;
                        String nombreAdversario = partida.opponentName;
                        if (tipoNotificacion == GCMIntentService.NotificationType.MSG_PARTIDA_RETO_ACEPTADA) {
                            partida.started = true;
                            partida.finalState = GameEntity.GameStatus.EST_JUGANDO.value;

                            // The game becomes playable. If the time limit was not accepted,
                            // timeLimit is forced to 0, which the trailing comment calls no limit,
                            // before the row is saved.
                            if (aceptaLim.equals("0")) {
                                partida.timeLimit = 0; //Lo cambiamos a "no limit", porque no lo han aceptado
                            }
                            gameDao.update(partida);

                        } else {
                            // A refused challenge removes the game row, but the in-memory object
                            // is still logged and announced.
                            gameDao.delete(partida);
                        }

                        partida.describe();

                        mostrarNotifReto(tipoNotificacion, nombreAdversario, partidaId);
                        broadcastGameMessage(partidaId, "-1");

                    }
                    cursor.close();

                } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_SOLICITAR_AMISTAD) {

                    // Friend request: a new friend row is stored in the pending state with the
                    // sender's registration id. Replies and friend chat use that id to tell
                    // friends apart.
                    String idCollanero = data.get("id");
                    String regIdSolicita = data.get("regIdSolicita");
                    String nomCollanero = data.get("nombre");
                    String strAvatar = data.get("avatar");
                    String strPuntos = data.get("puntuacion");

                    FriendEntity collanero = new FriendEntity();
                    collanero.idOnline = Long.valueOf(idCollanero);
                    collanero.nombre = nomCollanero;
                    collanero.regId = regIdSolicita;
                    // Score and avatar must be numeric strings; a missing key throws here, before
                    // the insert.
                    collanero.puntuacion = Integer.valueOf(strPuntos);
                    collanero.avatar = Integer.valueOf(strAvatar);
                    collanero.estado = FriendEntity.FriendStatus.EST_PENDIENTE_ACEPTAR_AMISTAD.value;  //Pendiente de aceptar

                    friendDao.insert(collanero);

                    mostrarNotifAmistad(tipoNotificacion, nomCollanero);
                    String regId = collanero.regId;
                    // The "AmistadRecibido" broadcast carries the friend's registration id so a
                    // listening screen can refresh that entry.
                    Intent intent = new Intent("AmistadRecibido");
                    intent.putExtra("regId", regId);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_AMISTAD_ACEPTADA || tipoNotificacion == GCMIntentService.NotificationType.MSG_AMISTAD_RECHAZADA) {

                    String idAmigo = data.get("id");
                    String regIdAmigo = data.get("regId");
                    String nomAmigo = data.get("nombre");
                    String strAvatar = data.get("avatar");
                    String strPuntos = data.get("puntuacion");

                    // The reply must match both the online id and the registration id of a stored
                    // friend. If either differs, no row is found, and nothing is changed, shown or
                    // broadcast.
                    Cursor cursor = friendDao.query(" id_online = ? AND regId = ?", new String[]{idAmigo, regIdAmigo}, null, "1");
                    // The avatar and score read above are not written to the row. Only the state
                    // changes, or the row is deleted.
                    if (cursor.moveToFirst()) {
                        FriendEntity collanero = FriendDao.fromCursor(cursor);
                        if (tipoNotificacion == GCMIntentService.NotificationType.MSG_AMISTAD_ACEPTADA) {
                            collanero.estado = FriendEntity.FriendStatus.EST_AMIGO.value;  //Pasa a estar aceptado
                            friendDao.update(collanero);
                        } else {
                            //Borra registro de amistad
                            friendDao.delete(collanero);
                        }

                        // The notification uses the name from the payload, not the name stored in
                        // the row.
                        mostrarNotifAmistad(tipoNotificacion, nomAmigo);
                        String regId = collanero.regId;
                        Intent intent = new Intent("AmistadRecibido");
                        intent.putExtra("regId", regId);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    cursor.close();

                } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_NUEVA_PARTIDA || tipoNotificacion == GCMIntentService.NotificationType.MSG_MOVIMIENTO || tipoNotificacion == GCMIntentService.NotificationType.MSG_ANULADA_SINADVERSARIO || tipoNotificacion == GCMIntentService.NotificationType.MSG_ANULADA_TIEMPO_PERDIDA || tipoNotificacion == GCMIntentService.NotificationType.MSG_ANULADA_TIEMPO_GANADA || tipoNotificacion == GCMIntentService.NotificationType.MSG_SURRENDER || tipoNotificacion == GCMIntentService.NotificationType.MSG_PARTIDA_WARNING) {

                    // Game events: new game, move, cancellation, timeout, surrender and turn
                    // warning. stringTipo becomes the hueco extra of the final broadcast; it stays
                    // "-1" unless a branch sets it.
                    String idPartida = data.get("id");
                    String stringTipo = "-1";
                    Cursor cursor = gameDao.query(" id_online = ? ", new String[]{idPartida}, "1");
                    if (cursor.moveToFirst()) {

                        // When the game is already finished, the whole block is skipped: no
                        // update, no notification and no broadcast.
                        GameEntity partida = GameDao.fromCursor(cursor);
                        // Games already won (7), lost (8) or drawn (9) are left untouched
                        if (!(partida.finalState == GameEntity.GameStatus.EST_FIN_EMPATADA.value || partida.finalState == GameEntity.GameStatus.EST_FIN_PERDIDA.value || partida.finalState == GameEntity.GameStatus.EST_FIN_GANADA.value)) {
                            long partidaId = partida.idOnline;
                            // Every unfinished game touched here is first marked started and
                            // playing. The branches below may then overwrite finalState, for
                            // example with lost, won or cancelled.
                            partida.started = true;
                            partida.finalState = GameEntity.GameStatus.EST_JUGANDO.value;

                            if (tipoNotificacion == GCMIntentService.NotificationType.MSG_NUEVA_PARTIDA || tipoNotificacion == GCMIntentService.NotificationType.MSG_MOVIMIENTO) {
                                String nombreAdversario = data.get("adversario");
                                String jugada = data.get("jugada");
                                // "movimiento" is passed to listeners as hueco and is also used in
                                // previousState. A missing value becomes "-1".
                                stringTipo = data.get("movimiento");
                                if (stringTipo == null) {
                                    stringTipo = "-1";
                                }
                                // A new game fills in the opponent id and avatar. A missing value
                                // or the text "null" becomes "" for the id and "0" for the avatar.
                                if (tipoNotificacion == GCMIntentService.NotificationType.MSG_NUEVA_PARTIDA) {
                                    String strAvatar = data.get("avatar");
                                    String idAdversario = data.get("adversarioID");
                                    if (idAdversario == null) {
                                        idAdversario = "";
                                    }
                                    if (idAdversario.equals("null")) {
                                        idAdversario = "";
                                    }
                                    if (strAvatar == null) {
                                        strAvatar = "0";
                                    }
                                    if (strAvatar.equals("null")) {
                                        strAvatar = "0";
                                    }
                                    partida.idAdversario = idAdversario;
                                    partida.avatar = Integer.valueOf(strAvatar);
                                } else {
                                    // For a move, "ganada" set to "null" means the game goes on. 1
                                    // marks a win, 2 a loss and 3 a draw, and each bumps the
                                    // matching counter. Any other number leaves the game playing.
                                    // A missing key throws at the equals call.
                                    String strGanada = data.get("ganada");
                                    if (!strGanada.equals("null")) {
                                        final int ganada = Integer.valueOf(strGanada);
                                        if (ganada == 2) {
                                            partida.finalState = GameEntity.GameStatus.EST_FIN_PERDIDA.value;
                                            incrementLostOnline();
                                        } else if (ganada == 1) {
                                            partida.finalState = GameEntity.GameStatus.EST_FIN_GANADA.value;
                                            incrementWonOnline();
                                        } else if (ganada == 3) {
                                            partida.finalState = GameEntity.GameStatus.EST_FIN_EMPATADA.value;
                                            SharedPreferences.Editor sharedPrefs = PreferenceManager
                                                    .getDefaultSharedPreferences(getApplicationContext()).edit();
                                            // Draws have no helper method: the static count is
                                            // incremented here and saved under "empatadas_online".
                                            int empatadas = GameUtils.draws;
                                            ++empatadas;
                                            GameUtils.draws = empatadas;
                                            sharedPrefs.putInt("empatadas_online", empatadas);
                                            sharedPrefs.commit();
                                        }
                                    }
                                    partida.previousState = stringTipo + ":" + partida.state;
                                }
                                partida.opponentName = nombreAdversario;
                                // Both new games and moves hand the turn to the user and store the
                                // board sent as "jugada".
                                partida.userTurn = true;
                                partida.state = jugada;
                                gameDao.update(partida);

                                mostrarNotif(tipoNotificacion, nombreAdversario, partidaId);
                            } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_ANULADA_SINADVERSARIO) {
                                // The cancelled state is set, but the row is then deleted. No
                                // notification is posted, and listeners get hueco "-1".
                                partida.finalState = GameEntity.GameStatus.EST_ANULADA_SIN_ADVERSARIO.value;
                                gameDao.delete(partida);

                            } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_ANULADA_TIEMPO_PERDIDA) {

                                partida.finalState = GameEntity.GameStatus.EST_FIN_PERDIDA.value;
                                gameDao.update(partida);
                                incrementLostOnline();
                                // A timeout loss passes an empty name, since that message text
                                // takes no argument.
                                mostrarNotif(tipoNotificacion, "", partidaId);
                                stringTipo = "44";// MSG_ANULADA_TIEMPO_PERDIDA

                            } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_ANULADA_TIEMPO_GANADA) {

                                String nombreAdversario = data.get("adversario");

                                partida.finalState = GameEntity.GameStatus.EST_FIN_GANADA.value;
                                gameDao.update(partida);
                                incrementWonOnline();
                                mostrarNotif(tipoNotificacion, nombreAdversario, partidaId);
                                stringTipo = "43"; // MSG_ANULADA_TIEMPO_GANADA

                            } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_PARTIDA_WARNING) {

                                // The warning carries the current board. When it differs from the
                                // stored one, previousState is cleared so no stale move is paired
                                // with the new board.
                                String jugada = data.get("jugada");
                                String strLimiteTiempo = data.get("limiteTiempo");
                                if (!jugada.equals(partida.state)) {
                                    partida.previousState = "";
                                    partida.state = jugada;
                                }

                                partida.userTurn = true;

                                gameDao.update(partida);
                                // The time limit code travels in the nombre parameter.
                                // mostrarNotif parses it as an integer to choose the warning text.
                                mostrarNotif(tipoNotificacion, strLimiteTiempo, partidaId);
                                stringTipo = "50";// MSG_PARTIDA_WARNING

                            } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_SURRENDER) {
                                // In a surrender, the counter and notification come before the
                                // save. If the update fails, the win has already been counted.
                                final String nombreAdversario = data.get("adversario");

                                partida.finalState = GameEntity.GameStatus.EST_FIN_GANADA.value;
                                incrementWonOnline();
                                mostrarNotif(tipoNotificacion, nombreAdversario, partidaId);

                                gameDao.update(partida);
                                stringTipo = "40";
                            }

                            partida.describe();

                            broadcastGameMessage(partidaId, stringTipo);
                        }
                    }
                    cursor.close();
                } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_CHAT_PARTIDA) {

                    // In-game chat is keyed by "idPartida", unlike the game events above, which
                    // use "id". It is stored only when the game exists locally.
                    String idPartida = data.get("idPartida");
                    String adversario;
                    Cursor cursor = gameDao.query(" id_online = ? ", new String[]{idPartida},  "1");
                    if (cursor.moveToFirst()) {
                        GameEntity partida = GameDao.fromCursor(cursor);
                        adversario = partida.opponentName;

                        String sId = data.get("id");
                        String sMensaje = data.get("mensaje");
                        String regIdEnvia = data.get("regIdEnvia");
                        // Missing message id, text or sender all default to "-1". The id then
                        // parses to -1 as the message's online id.
                        if (sId == null) {
                            sId = "-1";
                        }
                        if (sMensaje == null) {
                            sMensaje = "-1";
                        }
                        if (regIdEnvia == null) {
                            regIdEnvia = "-1";
                        }

                        MessageEntity mnsj = new MessageEntity();
                        mnsj.onlineId = Integer.valueOf(sId);
                        mnsj.matchId = Long.valueOf(idPartida);
                        mnsj.senderId = regIdEnvia;
                        // Incoming messages store this device's current registration id as the
                        // recipient.
                        mnsj.recipientId = GameUtils.registrationId;
                        mnsj.message = sMensaje;
                        mnsj.shown = false;
                        messageDao.insert(mnsj);

                        mnsj.describe();

                        // Passing the game id, which is at least 0 for real games, makes the
                        // notification open that game's chat.
                        mostrarNotifChat(tipoNotificacion, adversario, sMensaje, Long.valueOf(idPartida), "");
                        // The broadcast sends mnsj.id as it stands after the insert. Listeners
                        // match the message by that value and the game id.
                        broadcastChatMessage(Long.valueOf(idPartida), mnsj.id);
                    }
                    cursor.close();

                } else if (tipoNotificacion == GCMIntentService.NotificationType.MSG_CHAT_AMIGO) {

                    String idPartida = data.get("idPartida");
                    String strAdversario = data.get("amigo");
                    String strIdAmigoOnline = data.get("id");
                    String strMensaje = data.get("mensaje");
                    String regIdEnvia = data.get("regIdEnvia");
                    // Friend chat inputs treat missing, empty or "null" the same way: each becomes
                    // "-1".
                    if (strIdAmigoOnline == null || strIdAmigoOnline.equals("") || strIdAmigoOnline.equals("null")) {
                        strIdAmigoOnline = "-1";
                    }
                    if (strMensaje == null || strMensaje.equals("") || strMensaje.equals("null")) {
                        strMensaje = "-1";
                    }
                    if (regIdEnvia == null || regIdEnvia.equals("") || regIdEnvia.equals("null")) {
                        regIdEnvia = "-1";
                    }

                    // Friend chat is stored with match id 0, which separates it from in-game chat.
                    // The same 0 tells mostrarNotifChat to attach the sender's registration id.
                    long idPartidaOnline = 0L;

                    MessageEntity mnsj = new MessageEntity();
                    mnsj.onlineId = Integer.valueOf(strIdAmigoOnline);
                    mnsj.matchId = idPartidaOnline;
                    mnsj.senderId = regIdEnvia;
                    mnsj.recipientId = GameUtils.registrationId;
                    mnsj.message = strMensaje;
                    mnsj.shown = false;
                    messageDao.insert(mnsj);

                    mnsj.describe();

                    mostrarNotifChat(tipoNotificacion, strAdversario, strMensaje, Long.valueOf("0"), regIdEnvia);
                    broadcastChatMessage(idPartidaOnline, mnsj.id);

                }

            }
        }


        if (remoteMessage.getNotification() != null) {
            String notificationBody = remoteMessage.getNotification().getBody();
        }

    }

    /**
     * Called with a new Firebase token. The old id is sent to the server together with the new
     * token, so the server can move the player over.
     */
    @Override
    public void onNewToken(String token) {
        Context context = MyApplication.getContext();
        // Registrar con nuestro servidor

        GameUtils.registrationId = "";

        final SharedPreferences prefs = context.getSharedPreferences(
                MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // The id stored by RegistrationTask is restored only when it was saved under the same
        // version code. The new token replaces it either way once the old one is handed on.
        String registrationId = prefs.getString("registration_id", "");

        if (registrationId.length() != 0) {
            // The stored regID is only reused when it was saved by the current app version.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            // The Integer.MIN_VALUE default means an id saved without a version cannot match a
            // real version code, so it is not reused.
            int currentVersion = getAppVersionCode(context);
            if (registeredVersion == currentVersion) {
                GameUtils.registrationId = registrationId;
            }
        }

        // The post runs in the background, and GameUtils.userName is sent as "nombre". The id
        // restored above goes as regIdOld, so the server moves that player to the new token.
        GCMIntentService.RegistrationTask mRegistrationTask = new GCMIntentService.RegistrationTask();
        mRegistrationTask.context = MyApplication.getContext();
        // With no restored id, regIdOld keeps its default "", and the server gets an empty old id.
        if (!GameUtils.registrationId.equals("")) {
            mRegistrationTask.regIdOld = GameUtils.registrationId;
        }
        // The token must be in GameUtils.registrationId before execute, because doInBackground
        // reads the id to post from that static field, not from the task.
        GameUtils.registrationId = token;
        mRegistrationTask.execute(GameUtils.userName);
    }

    /**
     * Shows a game-event notification. Types with no branch here get empty title and text. For
     * MSG_PARTIDA_WARNING, nombre is a numeric time limit code, and a non-numeric value throws.
     */
    public final void mostrarNotif(NotificationType tipoNotificacion, String nombre, long partidaId) {
        String mensaje = "";
        String submensaje = "";

        if (tipoNotificacion == NotificationType.MSG_NUEVA_PARTIDA) {
            mensaje = getString(R.string.push_nuevapartida_tit);
            submensaje = getString(R.string.push_nuevapartida_dsc, nombre);
        } else if (tipoNotificacion == NotificationType.MSG_MOVIMIENTO) {
            mensaje = getString(R.string.push_nuevomov_tit);
            submensaje = getString(R.string.push_nuevomov_dsc, nombre);
        } else if (tipoNotificacion == NotificationType.MSG_SURRENDER) {
            mensaje = getString(R.string.push_surrender_tit);
            submensaje = getString(R.string.push_surrender_dsc, nombre);
        } else if (tipoNotificacion == NotificationType.MSG_ANULADA_TIEMPO_GANADA) {
            mensaje = getString(R.string.push_timeoutwin_tit);
            submensaje = getString(R.string.push_timeoutwin_dsc, nombre);
        } else if (tipoNotificacion == NotificationType.MSG_ANULADA_TIEMPO_PERDIDA) {
            mensaje = getString(R.string.push_timeoutlose_tit);
            submensaje = getString(R.string.push_timeoutlose_dsc);
        } else if (tipoNotificacion == NotificationType.MSG_PARTIDA_WARNING) {
            mensaje = getString(R.string.push_timeout_warning_tit);
            // The no-limit text is the default. The three known limits replace it, and any other
            // code keeps it.
            submensaje = getString(R.string.push_timeout_warning_dsc_nolimit);
            GameEntity.TimeLimit timeLimit = GameEntity.TimeLimit.fromValue(Integer.valueOf(nombre));
            if (timeLimit == GameEntity.TimeLimit.LIM_TIEMPO_15MIN) {
                submensaje = getString(R.string.push_timeout_warning_dsc_15min);
            } else if (timeLimit == GameEntity.TimeLimit.LIM_TIEMPO_24HORAS) {
                submensaje = getString(R.string.push_timeout_warning_dsc_24h);
            } else if (timeLimit == GameEntity.TimeLimit.LIM_TIEMPO_48HORAS) {
                submensaje = getString(R.string.push_timeout_warning_dsc_48h);
            }
        }
        // prepare intent which is triggered if the
        // notification is selected
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, (String) null);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setContentTitle(mensaje);
        mBuilder.setContentText(submensaje);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            // Runs on every notification. Creating a channel with an id that already exists does
            // not add a second channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }


        // Vibration is added only while the app is not in the foreground. The pattern alternates
        // 300 ms waits and buzzes.
        if (!MyApplication.inForeground) {
            long[] pattern = {300, 300, 300, 300};
            mBuilder.setVibrate(pattern);
        }
        // Blue light with a 1 ms on-time and a 0 ms off-time.
        mBuilder.setLights(Color.BLUE, 1, 0);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ads", false);
        intent.putExtra("IDPartida", partidaId);
        // Request code 0 with FLAG_UPDATE_CURRENT is shared by all four helpers, so the extras of
        // the latest notification replace those in any earlier PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // build notification
        Notification n = mBuilder.build();

        // Default lights, shown lights and auto-cancel are added to the built notification after
        // build(), so they apply on top of the builder settings.
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;

        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // Every helper posts with id 1, so each new notification replaces the one shown before.
        notificationManager.notify(1, n);

    }

    /**
     * Friendship notification. The three checks are separate ifs, but only one can match a given
     * type. Tapping it opens MainActivity with the online and friend sections selected.
     */
    public final void mostrarNotifAmistad(NotificationType tipoNotificacion, String nombre) {
        String mensaje = "";
        String submensaje = "";

        if (tipoNotificacion == NotificationType.MSG_SOLICITAR_AMISTAD) {
            mensaje = getString(R.string.push_amistad_tit);
            submensaje = getString(R.string.push_amistad_dsc, nombre);
        }
        if (tipoNotificacion == NotificationType.MSG_AMISTAD_ACEPTADA) {
            mensaje = getString(R.string.push_amistad_tit_aceptado);
            submensaje = getString(R.string.push_amistad_dsc_aceptado, nombre);
        }
        if (tipoNotificacion == NotificationType.MSG_AMISTAD_RECHAZADA) {
            mensaje = getString(R.string.push_amistad_tit_denegado);
            submensaje = getString(R.string.push_amistad_dsc_denegado, nombre);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, (String) null);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setContentTitle(mensaje);
        mBuilder.setContentText(submensaje);
        // The big-text style is given no text of its own.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        mBuilder.setStyle(bigText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }

        if (!MyApplication.inForeground) {
            long[] pattern = {300, 300, 300, 300};
            mBuilder.setVibrate(pattern);
        }
        mBuilder.setLights(Color.BLUE, 1, 0);


        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("mSelectOnline", true);
        intent.putExtra("mSelectFriend", true);
        intent.putExtra("ads", false);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        Notification n = mBuilder.build();

        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1, n);
    }

    /**
     * Chat notification: emoji keys in the text are replaced with characters before display.
     * Tapping it opens the chat for a game id of 0 or more, and friend chats also get the sender's
     * registration id.
     */
    public final void mostrarNotifChat(NotificationType tipoNotificacion, String adversario, String sMsgNotifCHAT, long idPartidaOnlineMNSJ, String regIdUsuario) {

        String adversario_tit = getString(R.string.push_nuevochat_tit, adversario);

        // Replace every emoji key in the message with the text built from its code points
        Map<String, int[]> map = EmojiMap.getInstance();
        String strItem = sMsgNotifCHAT;
        // Each pass restarts from the text as left by the previous key, so replacements add up
        // over the whole map.
        for (Map.Entry<String, int[]> item : map.entrySet()) {
            if (item != null) {
                strItem = sMsgNotifCHAT;
                String key = item.getKey();// get key
                int[] unicode = item.getValue();
                if (key != null && unicode != null) {
                    // Index 0 of each code array is skipped. The copy keeps position 0 as zero,
                    // and the String is built from index 1 on. For example, a value of three ints
                    // yields a two-character string from the last two. A one-int value yields "",
                    // which removes the key.
                    int[] codig = new int[unicode.length];
                    for (int i = 1; i < unicode.length; i++) {
                        codig[i] = unicode[i];
                    }
                    String emojiText = new String(codig, 1, codig.length - 1);
                    // replaceAll reads the key as a regular expression, so any regex
                    // metacharacters in a key keep their regex meaning.
                    strItem = strItem.replaceAll(key, emojiText);
                }
            }
            sMsgNotifCHAT = strItem;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, (String) null);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setContentTitle(adversario_tit);
        mBuilder.setContentText(sMsgNotifCHAT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }

        if (!MyApplication.inForeground) {
            long[] pattern = {300, 300, 300, 300};
            mBuilder.setVibrate(pattern);
        }
        mBuilder.setLights(Color.BLUE, 1, 0);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ads", false);
        // Game chat passes its game id, which gets IDPartida and the chat flag. Friend chat passes
        // 0, which matches both checks, so it carries IDPartida 0, chat true and regIdUsuario.
        if (idPartidaOnlineMNSJ >= 0) {
            intent.putExtra("IDPartida", idPartidaOnlineMNSJ);
            intent.putExtra("chat", true);
        }
        if (idPartidaOnlineMNSJ == 0) {
            intent.putExtra("regIdUsuario", regIdUsuario);
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        Notification n = mBuilder.build();

        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1, n);

    }

    /**
     * Challenge notification. The text depends on whether the challenge is new, accepted or
     * refused, and tapping it opens the online section.
     */
    public final void mostrarNotifReto(NotificationType tipoNotificacion, String nombre, long partidaId) {
        String mensaje = "";
        String submensaje = "";

        if (tipoNotificacion == NotificationType.MSG_NUEVA_PARTIDA_RETO) {
            mensaje = getString(R.string.push_nuevoreto_tit);
            submensaje = getString(R.string.push_nuevoreto_dsc, nombre);
        }
        if (tipoNotificacion == NotificationType.MSG_PARTIDA_RETO_ACEPTADA) {
            mensaje = getString(R.string.push_nuevoreto_tit_aceptado);
            submensaje = getString(R.string.push_nuevoreto_dsc_aceptado, nombre);
        }
        if (tipoNotificacion == NotificationType.MSG_PARTIDA_RETO_RECHAZADA) {
            mensaje = getString(R.string.push_nuevoreto_tit_denegado);
            submensaje = getString(R.string.push_nuevoreto_dsc_denegado, nombre);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, (String) null);
        mBuilder.setSmallIcon(getNotificationIcon());
        mBuilder.setContentTitle(mensaje);
        mBuilder.setContentText(submensaje);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }

        if (!MyApplication.inForeground) {
            long[] pattern = {300, 300, 300, 300};
            mBuilder.setVibrate(pattern);
        }
        mBuilder.setLights(Color.BLUE, 1, 0);


        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ads", false);
        intent.putExtra("mSelectOnline", true);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        Notification n = mBuilder.build();

        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1, n);
    }

    /**
     * Returns the installed versionCode. That value is stored with the registration id and
     * compared on the next token change. A missing package is rethrown as a RuntimeException.
     */
    public final int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Error al obtener version: " + e);
        }
    }

    /**
     * On Lollipop (API 21) and later, stat_icon is used for the status bar; older versions get
     * ic_launcher10.
     */
    public final int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.stat_icon : R.drawable.ic_launcher10;
    }

    /**
     * "ChatRecibido" tells listeners which game and message to load. The game id is 0 for friend
     * chat.
     */
    public final void broadcastChatMessage(long gameId, long messageId) {
        Intent intent = new Intent("ChatRecibido");
        intent.putExtra("IDPartida", gameId);
        intent.putExtra("IDMensaje", messageId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * "MensajeRecibido" carries the game id and, as "hueco", the move or event code: "-1", the
     * move number, or "40", "43", "44" or "50".
     */
    public final void broadcastGameMessage(long gameId, String tipo) {
        Intent intent = new Intent("MensajeRecibido");
        intent.putExtra("IDPartida", gameId);
        intent.putExtra("hueco", tipo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*
     * Registra el token en el servidor en segundo plano y lo guarda si el
     * servidor responde sin error; si falla se reintenta hasta dos veces.
     */
    public class RegistrationTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Context used to read and write the registration preferences. It must be set before
         * execute, because doInBackground uses it after a successful post.
         */
        public Context context = null;
        /**
         * The id being replaced. It stays "" when there was none, and retries copy it unchanged.
         */
        public String regIdOld = "";

        /**
         * Posts the current id to the server's registrar.php. params[0] is sent as "nombre". When
         * GameUtils.registrationId is empty, it returns false without posting, and that still
         * counts as a failure for the retry logic.
         */
        @Override
        public Boolean doInBackground(String... params) {

            boolean success = false;

            if (!GameUtils.registrationId.equals("")) {
                String nombre = params[0];

                String serverUrl = GameUtils.baseUrl + "registrar.php";

                // This builds the form body, e.g. "regId=…&regIdOld=…&nombre=…&emails=".
                String query = new Uri.Builder()
                        .appendQueryParameter("regId", GameUtils.registrationId)
                        .appendQueryParameter("regIdOld", regIdOld)
                        .appendQueryParameter("nombre", nombre)
                        .appendQueryParameter("emails", "")
                        .build().getEncodedQuery();

                HttpPoster hpost = new HttpPoster();
                // The post counts as a success only if postForm succeeds, the response is not
                // empty, and the JSON field "error" equals "0". A response that is not JSON or has
                // no "error" key fails in the catch.
                success = hpost.postForm(serverUrl, query);

                if (success) {

                    String response = hpost.response;
                    if (response.equals("")) {
                        success = false;

                    } else {

                        // try parse the string to a JSON object
                        try {
                            JSONObject jObj = new JSONObject(response);

                            String estadoPeticion = jObj.getString("error");

                            success = estadoPeticion.equals("0");
                        } catch (JSONException e2) {
                            success = false;
                        }
                    }
                }

                // The saved id and version code are what onNewToken restores the next time the
                // token changes.
                if (success) {
                    final SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                    int appVersion = getAppVersionCode(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("registration_id", GameUtils.registrationId);
                    editor.putInt("appVersion", appVersion);
                    editor.commit();
                } else if (retryCount >= 2) {
                    // The last failed attempt clears the in-memory id; until then the retries
                    // post it again.
                    GameUtils.registrationId = "";
                }
            }

            return success;
        }

        /**
         * Runs after doInBackground. On failure it starts a new task with the same context and
         * regIdOld, up to two times. For example: attempt 1 fails (0→1), attempt 2 fails (1→2),
         * attempt 3 fails while retryCount is 2, so doInBackground clears the id and the counter
         * returns to 0.
         */
        @Override
        public void onPostExecute(Boolean result) {

            if (result) {
                //Se ha registrado correctamente
                retryCount = 0;
                return;
            } else {
                if (retryCount < 2) {
                    retryCount++;
                    GCMIntentService.RegistrationTask tsk = new GCMIntentService.RegistrationTask();
                    tsk.context = context;
                    tsk.regIdOld = regIdOld;
                    // The retry reads GameUtils.userName again rather than reusing the first
                    // task's parameter.
                    tsk.execute(GameUtils.userName);

                } else {
                    retryCount = 0;
                }
            }

        }
    }

    /**
     * Adds one to the in-memory loss total and saves it as "perdidas_online". The new value starts
     * from the static field, not from the stored preference.
     */
    public final void incrementLostOnline() {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        int perdidas = GameUtils.losses;
        ++perdidas;
        GameUtils.losses = perdidas;
        sharedPrefsEditor.putInt("perdidas_online", perdidas);
        sharedPrefsEditor.commit();
    }

    /**
     * Adds one win, saves it as "ganadas_online", and sets each online award flag that has not
     * been set and whose threshold the new total reaches. All writes go into one editor and are
     * committed together at the end.
     */
    public final void incrementWonOnline() {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        int ganadas = GameUtils.wins;
        ++ganadas;
        GameUtils.wins = ganadas;
        sharedPrefsEditor.putInt("ganadas_online", ganadas);
        if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_1_ONLINE) &&
                (!sharedPrefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_1_ONLINE), false))) {
            // unlock the award!
            sharedPrefsEditor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_1_ONLINE), true);
        }
        if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_10_ONLINE) &&
                (!sharedPrefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_10_ONLINE), false))) {
            // unlock the award!
            sharedPrefsEditor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_10_ONLINE), true);
        }
        if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_50_ONLINE) &&
                (!sharedPrefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_50_ONLINE), false))) {
            // unlock the award!
            sharedPrefsEditor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_50_ONLINE), true);
        }
        if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_100_ONLINE) &&
                (!sharedPrefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_100_ONLINE), false))) {
            // unlock the award!
            sharedPrefsEditor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_100_ONLINE), true);
        }
        // The win-rate award is checked only once wins reach the 100-win award threshold. The
        // percentage is computed in float and truncated. For example, 100 wins, 20 draws and 30
        // losses give 100/150 = 66.67, stored as 66.
        if (GameUtils.wins >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_100_ONLINE)) {
            int win_percentage = (int) ((((float) GameUtils.wins) / (GameUtils.wins + GameUtils.draws + GameUtils.losses)) * 100);
            if (win_percentage >= LogrosActivity.AwardId.threshold(LogrosActivity.AwardId.AWARD_PERCENT_ONLINE) &&
                    (!sharedPrefs.getBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_PERCENT_ONLINE), false))) {
                // unlock the award!
                sharedPrefsEditor.putBoolean(LogrosActivity.AwardId.prefKey(LogrosActivity.AwardId.AWARD_PERCENT_ONLINE), true);
            }
        }
        sharedPrefsEditor.commit();
    }

    /**
     * Push message types. Each code is the "tipo" string the server sends, and MSG_NULO stands for
     * an unrecognized code.
     */
    public enum NotificationType {
        MSG_NULO("-1"),
        MSG_NUEVA_PARTIDA("0"),
        MSG_MOVIMIENTO("1"),
        MSG_ANULADA_SINADVERSARIO("42"),
        MSG_ANULADA_TIEMPO_GANADA("43"),
        MSG_ANULADA_TIEMPO_PERDIDA("44"),
        MSG_PARTIDA_WARNING("50"),
        MSG_CHAT_PARTIDA("10"),
        MSG_CHAT_AMIGO("11"),
        MSG_NUEVA_PARTIDA_RETO("20"),
        MSG_PARTIDA_RETO_ACEPTADA("21"),
        MSG_PARTIDA_RETO_RECHAZADA("22"),
        MSG_SOLICITAR_AMISTAD("30"),
        MSG_AMISTAD_ACEPTADA("31"),
        MSG_AMISTAD_RECHAZADA("32"),
        MSG_SURRENDER("40"),
        MSG_PING_JUGADOR("111");

        /**
         * Holds the server code for the type. The mapping in onMessageReceived compares literals
         * instead of reading this field.
         */
        public String code;

        NotificationType(String typeCode) {
            this.code = typeCode;
        }
    }
}
