/*
 * Lets the player search the game server for other users by name, list them, send a friend request
 * to any listed user who is not yet a friend, and challenge one to an online game that costs 70
 * coins. Each network call runs in an AsyncTask. Its doInBackground posts a form to
 * GameUtils.baseUrl plus a PHP script and parses the JSON reply, and its onPostExecute updates the
 * screen on the UI thread. Search results fill the opponents list that PlayerListAdapter draws.
 * Tapping a row starts the challenge dialogs, and tapping a row's add-friend icon starts the
 * friend request dialogs. AddFriendTask and ChallengeTask share the static retries counter and the
 * progressDialog field, and they store accepted results through FriendDao and GameDao.
 */
package com.midetra.oware;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.GameEntity.TimeLimit;
import app.store.Info;
import app.emoji.GameUtils;
import app.emoji.HttpPoster;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarAdversariosActivity extends ListActivity {

    public Button closeButton, searchButton;
    public EditText nameInput;
    /**
     * This is the same ArrayList handed to PlayerListAdapter, so results must be cleared and added
     * into it in place, followed by notifyDataSetChanged, rather than replacing the list.
     */
    public ArrayList<Info> opponents;
    public PlayerListAdapter playerAdapter;
    /**
     * All three tasks share this field. Each flow shows a new dialog here before starting its
     * task, and onPostExecute dismisses whichever dialog the field points to at that moment.
     */
    public ProgressDialog progressDialog;
    public Context context;
    /**
     * Left null when opening the database threw SQLException. ChallengeTask inserts new games
     * through it.
     */
    public GameDao gameDatabase;
    /**
     * Being static, one count covers both AddFriendTask and ChallengeTask and outlives a single
     * activity instance. Each task resets it to 0 on success or after giving up.
     */
    public static int retries = 0;
    /**
     * This counts retries after the first attempt, so a request is sent at most three times.
     * Trace: a failure at retries 0 sets 1 and resends, a failure at 1 sets 2 and resends, and a
     * failure at 2 resets to 0 and shows the connection error.
     */
    public int maxRetries = 2;

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set again in onResume, so the shared flag reads true only while this
        // screen is resumed.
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
        setContentView(R.layout.activity_buscar_adversarios);

        // The application context is used for the databases here and again for FriendDao inside
        // AddFriendTask.
        context = getApplicationContext();
        try {
            gameDatabase = new GameDao(context);
        } catch (SQLException sqlException) {
            gameDatabase = null;
        }

        try {
            FriendDao friendDatabase = new FriendDao(context);
        } catch (SQLException sqlException) {
        }

        opponents = new ArrayList<>();
        // Rows use playerslistado. getView inflates that same layout itself whenever it has no
        // view to recycle.
        this.playerAdapter = new PlayerListAdapter(this, R.layout.playerslistado, this.opponents);
        this.setListAdapter(this.playerAdapter);

        nameInput = (EditText) findViewById(R.id.etNombreUsuario);

        closeButton = (Button) findViewById(R.id.BotonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyApplication.logButtonClick("BuscarAdversariosActivity", "Salir");
                finish();
            }

        });

        searchButton = (Button) findViewById(R.id.bSend);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyApplication.logButtonClick("BuscarAdversariosActivity", "Buscar=>" + searchButton.getText().toString());
                // The dialog stays up until SearchUserTask.onPostExecute dismisses it.
                BuscarAdversariosActivity.this.progressDialog = ProgressDialog.show(BuscarAdversariosActivity.this, "", BuscarAdversariosActivity.this.getResources().getString(R.string.chat_loading), true);
                SearchUserTask searchTask = new SearchUserTask();
                // The argument is never read. doInBackground takes the name from nameInput when it
                // builds the request.
                searchTask.execute(new String[]{""});
            }

        });

        //Forzamos el modo apaisado por debajo de API 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Posts the typed name to buscarUsuario.php and turns the JSON reply into Info rows. It
     * returns true whenever the reply parses, even one with a nonzero error. Only a failed post,
     * an empty reply or JSON missing a key leads to the connection error.
     */
    public class SearchUserTask extends AsyncTask<Object, String, Object> {

        /**
         * Stays null unless the reply had error "0", and onPostExecute copies it into opponents
         * only when it is not null.
         */
        public ArrayList<Info> found = null;

        @Override
        public Object doInBackground(Object[] params) {

            Boolean success = false;

            String response = "";

            // With no registration id, no request is sent and the task returns false, so the user sees
            // the connection error.
            if (!GameUtils.registrationId.equals("")) {
                StringBuilder buf = new StringBuilder();
                String url = buf.append(GameUtils.baseUrl).append("buscarUsuario.php").toString();

                HttpPoster poster = new HttpPoster();

                // Uri.Builder serves only to percent-encode the form body: getEncodedQuery yields
                // regId=...&nombre=... with no scheme or path.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("regId", GameUtils.registrationId)
                        .appendQueryParameter("nombre", nameInput.getText().toString());

                String data = builder.build().getEncodedQuery();
                // The boolean from postForm decides whether the reply is parsed at all, and the
                // body itself is read from poster.response.
                success = poster.postForm(url, data);
                response = poster.response;

                if (success) {

                    // Reset so that only a reply parsed past the loop sets it back to true.
                    success = false;

                    if(!response.equals("")) {

                        try {
                            JSONObject json = new JSONObject(response);
                            String error = json.getString("error");
                            String numUsuarios = json.getString("num_usuarios");
                            String nombre = "";
                            String regId = "";
                            String avatar = "";
                            String victorias = "";
                            String ELO = "";
                            String isFriend = "";
                            Info item;


                            if (error.equals("0")) {

                                // Each user is stored under its index as a key, so a num_usuarios
                                // of "2" expects objects under "0" and "1". A missing key throws
                                // JSONException and fails the whole search.
                                int numUsuariosEntero = Integer.parseInt(numUsuarios);

                                // The results are gathered apart and replace the shown list in
                                // onPostExecute, on the UI thread, only once a reply with error
                                // "0" has been parsed. Any other reply leaves the old list in place.
                                found = new ArrayList<>();

                                for (int i = 0; i < numUsuariosEntero; i++) {
                                    item=null;

                                    JSONObject jo = json.getJSONObject(String.valueOf(i));

                                    nombre = jo.getString("nombre");
                                    regId = jo.getString("regId");
                                    avatar = jo.getString("avatar");
                                    victorias = jo.getString("victorias");
                                    ELO = jo.getString("ELO");
                                    isFriend = jo.getString("isFriend");

                                    // A null or empty field becomes a default before conversion,
                                    // so Integer.valueOf gets "0" rather than "null" or "".
                                    if (avatar.equals("null") || avatar.equals("")) avatar = "0";
                                    if (victorias.equals("null") || victorias.equals("")) victorias = "0";
                                    if (ELO.equals("null") || ELO.equals("")) ELO = "0";
                                    if (isFriend.equals("null") || isFriend.equals("")) isFriend = "false";

                                    item = new Info();
                                    item.label = nombre;
                                    // Info fields carry other meanings here: count holds the ELO,
                                    // total the avatar number, value the regId used for challenges
                                    // and friend requests, and checked whether the user is already
                                    // a friend.
                                    item.count = Integer.valueOf(ELO);
                                    item.total = Integer.valueOf(avatar);
                                    item.value = regId;
                                    // Any value other than the exact string "false" counts as a
                                    // friend, for example "1" or "true".
                                    item.checked = isFriend.equals("false")?false:true;
                                    found.add(item);
                                }
                            }

                                //Si no hay usuarios se vacía la lista
                                if (error.equals("0") && numUsuarios.equals("0")) found.clear();

                                success = true;

                        } catch (final JSONException ignored) {
                        }

                    }

                }
            }

            return success;
        }

        @Override
        public void onPostExecute(Object result) {

            Boolean val = (Boolean) result;

            // Dismissed before either branch, so the dialog closes on both success and failure.
            progressDialog.dismiss();
            if (val) {
                if (found != null) {
                    opponents.clear();
                    opponents.addAll(found);
                }
                // Runs even when found is null, in which case it just redraws the current list.
                playerAdapter.notifyDataSetChanged();
            } else {
                GameUtils.showConnectionError(BuscarAdversariosActivity.this);
            }
        }


    }

    /**
     * Checks the balance first. With exactly 70 coins, 70 - 70 = 0 passes; with 69 the result is
     * -1 and the market prompt opens instead. Confirming leads to a time-limit chooser whose OK
     * button starts ChallengeTask against the tapped row's regId. Coins are taken only later, once
     * the challenge succeeds.
     */
    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {

        // position indexes opponents directly, because the adapter draws that same list.
        final Info info = opponents.get(position);

        if (GameUtils.totalCoins - 70 >= 0) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, BuscarAdversariosActivity.this.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    CharSequence[] seleccion = {BuscarAdversariosActivity.this.getString(R.string.adversarios_retar_tiempo_opc1),
                            BuscarAdversariosActivity.this.getString(R.string.adversarios_retar_tiempo_opc2),
                            BuscarAdversariosActivity.this.getString(R.string.adversarios_retar_tiempo_opc3),
                            BuscarAdversariosActivity.this.getString(R.string.adversarios_retar_tiempo_opc4)};

                    AlertDialog alerta = new AlertDialog.Builder(BuscarAdversariosActivity.this)
                            .setTitle(BuscarAdversariosActivity.this.getString(R.string.adversarios_retar_tiempo_tit))
                            .setSingleChoiceItems(seleccion, GameUtils.timeLimit.value, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int item) {

                                    // Applied and saved under limiteTiempo as soon as a choice is
                                    // tapped, whether or not the challenge is then confirmed.
                                    GameUtils.timeLimit = TimeLimit.fromValue(item);
                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("limiteTiempo", GameUtils.timeLimit.value);
                                    editor.commit();

                                }
                            })
                            .create();

                    // The label is formatted with -70, the amount ChallengeTask deducts on
                    // success.
                    alerta.setButton(DialogInterface.BUTTON_POSITIVE, BuscarAdversariosActivity.this.getString(R.string.dialog_ok_coins, -70), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Closes the chooser before the progress dialog takes over the screen.
                            dialog.dismiss();
                            MyApplication.logButtonClick("BuscarAdversariosActivity", "Retar SI=>" + info.value);
                            BuscarAdversariosActivity.this.progressDialog = ProgressDialog.show(BuscarAdversariosActivity.this, "", BuscarAdversariosActivity.this.getResources().getString(R.string.chat_loading), true);
                            ChallengeTask challengeTask = new ChallengeTask();
                            // The time limit is copied from GameUtils.timeLimit when the user
                            // confirms. Any later change to the shared state does not affect this
                            // request or its retries.
                            challengeTask.timeLimit = GameUtils.timeLimit;
                            challengeTask.execute(new String[]{info.value});

                        }
                    });

                    alerta.show();
                }
            });

            // Cancel only logs the choice, and the dialog then closes as AlertDialog buttons do.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, BuscarAdversariosActivity.this.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.logButtonClick("BuscarAdversariosActivity", "Retar NO=>" + String.valueOf(info.value));

                }
            });

            alertDialog.setMessage(BuscarAdversariosActivity.this.getString(R.string.adversarios_retar_msg, info.label));
            alertDialog.setTitle(BuscarAdversariosActivity.this.getString(R.string.adversarios_retar_tit));
            alertDialog.setIcon(R.drawable.ranu_icon_256px);
            alertDialog.show();

        } else {
            // Reached when the balance is below 70, so no challenge dialog is built.
            GameUtils.showMarketPrompt(this, context);
        }

    }

    /**
     * Draws each Info as a name, a detail line, an avatar and an add-friend icon, holding the same
     * list that the activity refills.
     */
    public class PlayerListAdapter extends ArrayAdapter<Info> {

        public ArrayList<Info> items;

        public PlayerListAdapter(Context context, int textViewResourceId, ArrayList<Info> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses convertView when the list supplies one; otherwise it inflates playerslistado
            // without a parent.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) BuscarAdversariosActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.playerslistado, null);
            }
            final Info info = items.get(position);

            if (info != null) {

                TextView name = (TextView) v.findViewById(R.id.tvTitulo);
                TextView vict = (TextView) v.findViewById(R.id.tvDetalle);
                ImageView imageView = (ImageView) v.findViewById(R.id.ivLogo);
                ImageView imageViewAddFriend = (ImageView) v.findViewById(R.id.ivAddFriend);


                if (name != null) {
                    name.setText(info.label);
                }

                if (vict != null) {
                    // The detail line formats perfil_victorias with info.count.
                    vict.setText(BuscarAdversariosActivity.this.getString(R.string.perfil_victorias, info.count));
                }

                if (imageView != null) {
                    // info.total carries the avatar number parsed in SearchUserTask.
                    GameUtils.setAvatarImage(imageView, info.total);
                }

                if(imageViewAddFriend != null) {
                    // A recycled row keeps its old listener and visibility, so both are set on
                    // every call. Friends get a hidden icon with no listener, and other users get
                    // a visible icon whose listener is bound to this row's Info.
                    if(info.checked){
                        imageViewAddFriend.setVisibility(View.GONE);
                        imageViewAddFriend.setOnClickListener(null);
                    } else {
                        imageViewAddFriend.setVisibility(View.VISIBLE);
                        imageViewAddFriend.setOnClickListener(null);
                        imageViewAddFriend.setOnClickListener(new AddFriendClickListener(this, info, imageViewAddFriend));
                    }
                }
            }

            return v;
        }

        //Pide confirmación antes de enviar la solicitud de amistad
        public class AddFriendClickListener implements View.OnClickListener {
            public final PlayerListAdapter adapter;
            public final Info item;
            /**
             * Passed on to AddFriendTask so the icon can be hidden once the request succeeds.
             */
            public final ImageView addButton;

            public AddFriendClickListener(PlayerListAdapter adapter, Info item, ImageView addButton) {
                this.adapter = adapter;
                this.item = item;
                this.addButton = addButton;
            }

            @Override
            public void onClick(View v) {

                // Asks for confirmation, naming item.label. No does nothing, and Yes runs
                // AddFriendConfirmListener.
                AlertDialog alertDialog = new AlertDialog.Builder(BuscarAdversariosActivity.this).create();

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, BuscarAdversariosActivity.this.getString(R.string.dialog_si), new AddFriendConfirmListener(this));

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, BuscarAdversariosActivity.this.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog.setMessage(BuscarAdversariosActivity.this.getString(R.string.adversarios_addfriend_msg, item.label));
                alertDialog.setTitle(BuscarAdversariosActivity.this.getString(R.string.adversarios_addfriend_tit));
                alertDialog.setIcon(R.drawable.ios_465);
                alertDialog.show();

            }

            //Al confirmar se envía la solicitud de amistad
            public class AddFriendConfirmListener implements DialogInterface.OnClickListener {

                /**
                 * Gives access to the outer listener's item and addButton.
                 */
                public final AddFriendClickListener clickListener;
                public AddFriendConfirmListener(AddFriendClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    MyApplication.logButtonClick("BuscarAdversariosActivity", "AddFriend SI=>" + String.valueOf(clickListener.item.value));
                    BuscarAdversariosActivity.this.progressDialog = ProgressDialog.show(BuscarAdversariosActivity.this, "", BuscarAdversariosActivity.this.getResources().getString(R.string.chat_loading), true);
                    AddFriendTask addFriendTask = new AddFriendTask();
                    addFriendTask.addFriendButton = clickListener.addButton;
                    addFriendTask.execute(new String[]{clickListener.item.value});

                }
            }

        }

    }

    /**
     * Sends a friend request for one regId to solicitarAmistad.php. If the server answers with
     * error "0", it stores the returned user locally as a friend awaiting a reply. Failures are
     * retried through the shared counter before the connection error is shown.
     */
    public class AddFriendTask extends AsyncTask<Object, String, Object> {

        /**
         * When null, a success still closes the dialog but hides nothing.
         */
        public ImageView addFriendButton = null;
        /**
         * Kept so onPostExecute can resend the same request after a failure.
         */
        public String opponentRegId = "";

        @Override
        public Object doInBackground(Object[] params) {

            Boolean success = false;

            String response = "";

            // execute receives the String[] itself as its varargs array, so params is that
            // String[] and the cast holds.
            this.opponentRegId = ((String[]) params)[0];
            if (!GameUtils.registrationId.equals("")) {

                StringBuilder buf = new StringBuilder();
                String url = buf.append(GameUtils.baseUrl).append("solicitarAmistad.php").toString();

                HttpPoster poster = new HttpPoster();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("regId", GameUtils.registrationId)
                        .appendQueryParameter("regIdAdversario", this.opponentRegId);

                String data = builder.build().getEncodedQuery();
                success = poster.postForm(url, data);
                response = poster.response;

                if (success) {

                    success = false;

                    if(!response.equals("")) {

                        try {
                            JSONObject json = new JSONObject(response);
                            String error = json.getString("error");
                            String id = "";
                            String nombre = "";
                            String regId = "";
                            String avatar = "";
                            String puntos = "";

                            // Any other error code leaves success false, which leads to a retry.
                            if (error.equals("0")) {

                                regId = json.getString("regId");
                                id = json.getString("id");
                                nombre = json.getString("nombre");
                                puntos = json.getString("puntuacion");
                                avatar = json.getString("avatar");

                                if (avatar.equals("null") || avatar.equals(""))
                                    avatar = "0";
                                if (puntos.equals("null") || puntos.equals(""))
                                    puntos = "0";
                                if (id.equals("null") || id.equals(""))
                                    id = "0";

                                // idOnline, puntuacion and avatar are parsed with Long.valueOf and
                                // Integer.valueOf after the defaults above are applied.
                                FriendEntity entity = new FriendEntity();
                                entity.idOnline = Long.valueOf(id);
                                entity.nombre = nombre;
                                entity.regId = regId;
                                entity.puntuacion = Integer.valueOf(puntos);
                                entity.avatar = Integer.valueOf(avatar);
                                // Marks the friend as waiting for the other user to answer the
                                // request.
                                entity.estado = FriendEntity.FriendStatus.EST_PENDIENTE_RESP_AMISTAD.value;

                                // A new FriendDao is opened on the background thread. If the
                                // insert throws SQLException, the exception is ignored and the
                                // request still counts as sent.
                                try {
                                    FriendDao friendDatabase = new FriendDao(context);
                                    friendDatabase.insert(entity);
                                } catch (SQLException ignored) {
                                }

                                success = true;
                            }

                        } catch (final JSONException ignored) {
                        }
                    }
                }
            }

            return success;
        }

        @Override
        public void onPostExecute(Object result) {
            Boolean val = (Boolean) result;

            if (val) {
                retries=0;
                progressDialog.dismiss();
                if(addFriendButton != null) addFriendButton.setVisibility(View.GONE);
            } else {
                if(retries < maxRetries){
                    retries = retries + 1;
                    progressDialog.dismiss();
                    // Each retry replaces the progress dialog and carries the same icon and regId
                    // into a new task.
                    progressDialog = ProgressDialog.show(BuscarAdversariosActivity.this, "", BuscarAdversariosActivity.this.getResources().getString(R.string.chat_loading), true);
                    AddFriendTask addFriendTask = new AddFriendTask();
                    addFriendTask.addFriendButton = addFriendButton;
                    addFriendTask.execute(new String[]{opponentRegId});
                } else {
                    // Giving up resets the counter, so the next request starts again with the full
                    // number of retries.
                    retries = 0;
                    progressDialog.dismiss();
                    GameUtils.showConnectionError(BuscarAdversariosActivity.this);
                }
            }
        }
    }

    /**
     * Asks solicitarPartidaAmigo.php for a game against one regId with the chosen time limit. On
     * error "0" the returned game is inserted through GameDao as not started, not the user's turn
     * and waiting for the opponent to accept. The activity then closes and 70 coins are deducted.
     * Failures retry like AddFriendTask, except that the first progress dialog stays up
     * throughout.
     */
    public class ChallengeTask extends AsyncTask<Object, String, Object> {

        public String opponentRegId = "";
        /**
         * Used only if nothing is assigned before execute; onListItemClick and each retry assign
         * it.
         */
        public GameEntity.TimeLimit timeLimit = TimeLimit.LIM_TIEMPO_NOLIMIT;

        @Override
        public Object doInBackground(Object[] params) {

            Boolean success = false;

            String response = "";

            this.opponentRegId = ((String[]) params)[0];
            // With no registration id nothing is posted and the task returns false, which counts
            // toward the retries.
            if (!GameUtils.registrationId.equals("")) {

                StringBuilder buf = new StringBuilder();
                String url = buf.append(GameUtils.baseUrl).append("solicitarPartidaAmigo.php").toString();

                HttpPoster poster = new HttpPoster();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("regId", GameUtils.registrationId)
                        .appendQueryParameter("regIdAdversario", this.opponentRegId)
                        .appendQueryParameter("limiteTiempo", String.valueOf(this.timeLimit.value));

                String data = builder.build().getEncodedQuery();
                success = poster.postForm(url, data);
                response = poster.response;

                if (success) {

                    success = false;

                    if(!response.equals("")) {

                        try {
                            JSONObject json = new JSONObject(response);
                            String error = json.getString("error");
                            String id = "";
                            String adversario = "";
                            String nombre = "";
                            String estadoJugada = "";
                            String avatar = "";

                            if (error.equals("0")) {

                                estadoJugada = json.getString("jugada");
                                id = json.getString("id");
                                adversario = json.getString("adversario");
                                nombre = json.getString("nombre");
                                avatar = json.getString("avatar");
                                if (avatar.equals("null") || avatar.equals("")) avatar = "0";

                                GameEntity entity = new GameEntity();
                                entity.idOnline = Long.valueOf(id);
                                entity.opponentName = nombre;
                                entity.idAdversario = adversario;
                                entity.state = estadoJugada;
                                entity.started = false;
                                entity.avatar = Integer.valueOf(avatar);
                                entity.finalState = GameEntity.GameStatus.EST_PENDIENTE_RESP_ACEPTAR_RETO.value;
                                entity.userTurn = false;
                                // Stores the same number that was sent to the server, so the local
                                // record matches the request.
                                entity.timeLimit = this.timeLimit.value;
                                gameDatabase.insert(entity);

                            }
                            // Only a reply with error "0" is a success. Any other reply stores no
                            // game and is retried, so the activity stays open and no coins are
                            // charged.
                            success = error.equals("0");

                        } catch (final JSONException ignored) {

                        }
                    }
                }
            }

            return success;
        }

        @Override
        public void onPostExecute(Object result) {
            Boolean val = (Boolean) result;

            if (val) {
                retries=0;
                progressDialog.dismiss();
                // finish only schedules the activity's end, so the coin deduction below still
                // runs.
                BuscarAdversariosActivity.this.finish();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(BuscarAdversariosActivity.this.getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // Charges the challenge with -70, the same amount that onListItemClick checks
                // against the balance.
                GameUtils.addCoins(BuscarAdversariosActivity.this, editor, -70);
            } else {
                if(retries < maxRetries){
                    retries = retries + 1;
                    // No new progress dialog is shown here; the one from the first attempt is
                    // dismissed only by the final success or by giving up.
                    ChallengeTask challengeTask = new ChallengeTask();
                    challengeTask.timeLimit = this.timeLimit;
                    challengeTask.execute(new String[]{opponentRegId});
                } else {
                    retries = 0;
                    progressDialog.dismiss();
                    GameUtils.showConnectionError(BuscarAdversariosActivity.this);
                }
            }
        }
    }
}
