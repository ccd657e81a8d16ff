/*
 * Shows the user's friends from the local friends table in a list, refreshes that table from the
 * server once at creation, and lets the user answer or challenge a friend from a row.
 * FetchFriendsTask rebuilds the table in the background and then requeries the shared cursor that
 * FriendsAdapter draws from, and two local broadcast receivers requery it as well. Tapping a row
 * whose estado is pending acceptance opens an accept/reject dialog that runs AcceptFriendTask; any
 * other row opens a challenge flow that runs ChallengeTask. Both tasks share the static retries
 * counter and progressDialog, retry failed requests, and reset the counter when they finish.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.emoji.GameUtils;
import app.emoji.HttpPoster;
import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.MessageDao;

import org.json.JSONException;
import org.json.JSONObject;

public class AmigosActivity extends ListActivity {
	/**
	 * Friend rows sorted by nombre ascending, shared by the adapter, both receivers, the row click
	 * handler and the tasks; null when the friends table could not be opened.
	 */
	public Cursor cursor;
	public FriendDao amigoTable;
	public MessageDao messageTable;
	public GameDao gameTable;
	public FriendsAdapter adapter;
	
	public Button closeButton;
	public Context appContext;
	
	public boolean destroyed = false;
	
	public FetchFriendsTask fetchTask = null;
	public ProgressDialog progressDialog;
	
	/**
	 * Static, so one count is shared by every instance of this activity and by both ChallengeTask
	 * and AcceptFriendTask. With maxRetries 2 a request is tried at most three times: counts 0 and
	 * 1 start a retry, and count 2 gives up.
	 */
	public static int retries;
	public int maxRetries = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amigos);
		
		appContext = getApplicationContext();
		
		destroyed = false;
		
		// Each table is opened in its own try, so one SQLException leaves only that field null and
		// the screen still opens.
		try{
			gameTable = new GameDao(appContext);
		}catch (SQLException e) {
			gameTable = null;		
		}
		
		try{
			amigoTable = new FriendDao(appContext);
			
			// Load the data set
			cursor = amigoTable.queryOrderBy("nombre ASC");
		} catch (SQLException e) {
			amigoTable = null;		
			cursor = null;
		}
		
		try{
			messageTable = new MessageDao(appContext);
		}catch (SQLException e) {
			messageTable = null;		
		}
		
		// Preparamos lista
		adapter = new FriendsAdapter(this, cursor);
		setListAdapter(adapter);	
		
		closeButton = (Button)findViewById(R.id.BotonCerrar);
		
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// anotamos la pulsacion
				MyApplication.logButtonClick("AmigosActivity", "Salir");
				
				finish();
			}			
		});
		
		// The receiver is registered before the fetch starts, and onDestroy unregisters it
		// together with gameReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(friendReceiver, new IntentFilter("AmistadRecibido"));
		
		// Kept in a field so onDestroy can cancel it.
		fetchTask = new FetchFriendsTask();
		fetchTask.execute("");
		
		LocalBroadcastManager.getInstance(this).registerReceiver(gameReceiver, new IntentFilter("ChatRecibido"));
		
		// Landscape is forced only below API 26; from API 26 on, the orientation is left as
		// declared elsewhere.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
		}
	} 
	
	@Override
    public void onDestroy() {
		// Set first so a FetchFriendsTask that finishes later skips the requery on the cursor
		// closed below.
		destroyed = true;
		
		// Cancelling makes isCancelled true, which ends the insert loop in doInBackground early.
		if (fetchTask != null)
			fetchTask.cancel(true);
		
		if (cursor != null)
			cursor.close();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(gameReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(friendReceiver);
		
        super.onDestroy();
        	
        System.gc();
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // anotamos que esta en el foreground
	    MyApplication.inForeground = true;
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    
	    // anotamos que ya no esta en el foreground
	    MyApplication.inForeground = false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the chat icon in a row; invalidating the data redraws the
		// rows, so the unread-chat icons are queried again.
		switch(requestCode) {
			case 1:	
				adapter.notifyDataSetInvalidated();
				break;
		}
	}
	
	public BroadcastReceiver friendReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
			// Requery before notifying, or the adapter would redraw stale rows.
			if (cursor != null) cursor.requery();
			
			// notificamos al adaptador
			adapter.notifyDataSetChanged();
	    }
	};
	
	public BroadcastReceiver gameReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// A missing extra gives -1, so only broadcasts that carry IDPartida 0 refresh this
	    	// list.
	    	long idPartida = intent.getLongExtra("IDPartida", -1);
	    	long idMensaje = intent.getLongExtra("IDMensaje", -1);
	    	
	    	if (idPartida == 0){
				if (cursor != null) cursor.requery();
				
				// notificamos al adaptador
				adapter.notifyDataSetInvalidated();
	    	}
	    }
	};
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Returns quietly if there is no cursor or the position lies beyond its rows, for example
		// after a requery shrank the list.
		if (cursor == null) return;
		
		// obtenemos la posicion
		if (position >= cursor.getCount()) return;
		
		// obtenemos el contenido de la fila
		if (!cursor.moveToPosition(position)) return;			
		
		AlertDialog alertDialog;

		// The entity is read right away because the handlers below use it after the shared cursor
		// may have moved.
		FriendEntity friend = FriendDao.fromCursor(cursor);
		
		// A friend request waiting for this user's answer gets the accept/reject dialog; every
		// other estado goes to the challenge flow.
		if (FriendEntity.FriendStatus.fromValue(friend.estado) == FriendEntity.FriendStatus.EST_PENDIENTE_ACEPTAR_AMISTAD) {
	    	alertDialog = new AlertDialog.Builder(this).create();
	    	// The yes and no buttons differ only in the accept flag passed to AcceptFriendTask;
	    	// both send friend.idOnline as a string.
	    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_si),
			new DialogInterface.OnClickListener() {  	
				public void onClick(DialogInterface dialog, int which) {
					// anotamos la pulsacion
					MyApplication.logButtonClick("AmigosActivity", "Aceptar amistad=>" + String.valueOf(friend.regId));
					
					progressDialog = ProgressDialog.show(AmigosActivity.this, "", 
							getResources().getString(R.string.chat_loading), true);

					AcceptFriendTask acceptFriendTask = new AcceptFriendTask();
					acceptFriendTask.accept = true;
					acceptFriendTask.execute(String.valueOf(friend.idOnline));
		        }
		    });
	    	
	    	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_no),
			new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					// anotamos la pulsacion
					MyApplication.logButtonClick("AmigosActivity", "Aceptar amistad=>" + String.valueOf(friend.regId));
					
					progressDialog = ProgressDialog.show(AmigosActivity.this, "", 
							getResources().getString(R.string.chat_loading), true);

					AcceptFriendTask acceptFriendTask = new AcceptFriendTask();
					acceptFriendTask.accept = false;
					acceptFriendTask.execute(String.valueOf(friend.idOnline));
		        }
		    });
	    	
			alertDialog.setMessage(getString(R.string.adversarios_addfriend_contestar_msg, friend.nombre));
			alertDialog.setTitle(getString(R.string.adversarios_addfriend_contestar_tit));
			alertDialog.setIcon(R.drawable.ios_465);
			
			alertDialog.show();
		}else{
			// comprobar si tenemos monedas para este juego
			if (GameUtils.totalCoins - 70 < 0){
				// no tenemos suficientes monedas
				GameUtils.showMarketPrompt(this, appContext);
			}else{
				alertDialog = new AlertDialog.Builder(this).create();
		    	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Four choices; the list opens with the item at GameUtils.timeLimit.value
						// already checked.
						final CharSequence[] timeOptions = {getString(R.string.adversarios_retar_tiempo_opc1),
															  getString(R.string.adversarios_retar_tiempo_opc2),
															  getString(R.string.adversarios_retar_tiempo_opc3),
															  getString(R.string.adversarios_retar_tiempo_opc4),
        												 	 };

						// creamos dialog de eleccion del tiempo de juego
						AlertDialog timeDialog = new AlertDialog.Builder(AmigosActivity.this)
								.setTitle(getString(R.string.adversarios_retar_tiempo_tit))
								.setSingleChoiceItems(timeOptions, GameUtils.timeLimit.value, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										// guardamos limite de tiempo
										GameUtils.timeLimit = GameEntity.TimeLimit.fromValue(item);
										
										Context appContext = getApplicationContext();
										
										SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
										SharedPreferences.Editor editor = prefs.edit();
										editor.putInt("limiteTiempo", GameUtils.timeLimit.value);
										editor.commit();	
									}
								})
								.create();
						
						// mostramos boton de OK
						timeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok_coins, -70),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								// anotamos la pulsacion
								MyApplication.logButtonClick("AmigosActivity", "Retar SI=>" + friend.regId);
								
								// Create a progressdialog
								progressDialog = ProgressDialog.show(AmigosActivity.this, "", 
										getResources().getString(R.string.chat_loading), true);
								
								ChallengeTask challengeTask = new ChallengeTask();
								// The time limit is copied into the task when OK is pressed, and
								// each retry copies it from the task that failed.
								challengeTask.timeLimit = GameUtils.timeLimit;
								challengeTask.execute(friend.regId);
							}
						});
						
						timeDialog.show();
			        }
			    });
		    	
		    	alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						// anotamos la pulsacion
						MyApplication.logButtonClick("AmigosActivity", "Retar NO=>" + String.valueOf(friend.regId));
			        }
			    });
		    	
				alertDialog.setMessage(getString(R.string.adversarios_retar_msg, friend.nombre));
				alertDialog.setTitle(getString(R.string.adversarios_retar_tit));
				alertDialog.setIcon(R.drawable.ic_launcher);
				
				alertDialog.show();
		    }
		}
	}	
	
	/**
	 * Posts the user's regId and, when the server answers with error "0", replaces every local
	 * friend row with the entries keyed "0" to num_amigos minus one. Returns a Boolean that is
	 * true when a non-empty response parsed as JSON.
	 */
	public class FetchFriendsTask extends AsyncTask<Object, Void, Object> {
		@Override
		public Object doInBackground(Object... params) {
			HttpPoster httpPoster = new HttpPoster();
			Boolean success = httpPoster.postForm(GameUtils.baseUrl + "getAmigos.php",
					new Uri.Builder()
					.appendQueryParameter("regId", GameUtils.registrationId)
					.build()
					.getEncodedQuery());
			
			if (success){
				boolean parsed;
				String line = httpPoster.response;
				
				if (!line.equals("")){
					try {
						JSONObject json = new JSONObject(line);
						
						// Both keys are read before error is checked, so a reply without
						// num_amigos throws JSONException and counts as a failure.
						String error = json.getString("error");
						String numAmigos = json.getString("num_amigos");
						
						// Any other error value still counts as parsed and returns true, so the
						// list is requeried but the table is left unchanged.
						if (error.equals("0")){
							// Without a local table there is nothing to rebuild.
							if (amigoTable == null) return true;
							
							// vaciamos la tabla de amigos
							amigoTable.database.delete("amigos", null, null);
							
							// The server sends the count as a string, which is parsed here.
							int total = Integer.parseInt(numAmigos);
							
							// Cancelling ends the loop early; the rows inserted so far stay in the
							// emptied table.
							for (int n = 0; n < total && !isCancelled(); n++){
								JSONObject friendJson = json.getJSONObject(String.valueOf(n));
								
								String id = friendJson.getString("id");
								String nombre = friendJson.getString("nombre");
								String regId = friendJson.getString("regId");
								String avatar = friendJson.getString("avatar");
								String elo = friendJson.getString("ELO");
								String estado = friendJson.getString("estado");
								
								// Literal "null" or empty values become "0" before the numeric
								// parses below; for example avatar "null" gives avatar 0. nombre
								// and regId are stored as received.
								if (id.equals("null") || id.equals("")) id = "0";
								if (avatar.equals("null") || avatar.equals("")) avatar = "0";
								if (elo.equals("null") || elo.equals("")) elo = "0";
								if (estado.equals("null") || estado.equals("")) estado = "0";
								
								FriendEntity friend = new FriendEntity();
								friend.idOnline = Long.valueOf(id);
								friend.nombre = nombre;
								friend.regId = regId;
								friend.puntuacion = Integer.valueOf(elo);
								friend.avatar = Integer.valueOf(avatar);
								friend.estado = Integer.valueOf(estado);
								
								amigoTable.insert(friend);
							}
						}
						
						parsed = true;
					} catch (JSONException e) {
						parsed = false;
					}
				}else{
					parsed = false;
				}
				
				success = parsed;
			}
			
			return success;
		}
		
		@Override
	    public void onPostExecute(Object result) {
	        // The list is refreshed only on success and only while the activity is still alive; a
	        // failed fetch is not retried.
	        if (((Boolean) result) == true){
	        	if (!destroyed){
	        		// requery the cursor
		    		if (cursor != null) cursor.requery();
		    		
		    		// notificamos al adaptador
		    		adapter.notifyDataSetChanged();
			    }
	        }
	    }
	}
	
	/**
	 * Asks the server to start a game with the friend whose regId is passed in and, when the reply
	 * has error "0", stores a local game that has not started, is not the user's turn and waits
	 * for the opponent to accept.
	 */
	public class ChallengeTask extends AsyncTask<Object, Void, Object> {
    	public String opponentId;
    	public GameEntity.TimeLimit timeLimit;
    	
		@Override
		public Object doInBackground(Object... params) {
            Boolean result = false;
            
            // Saved so onPostExecute can start a retry with the same opponent.
            opponentId = (String) params[0];

			// With no registration id nothing is sent and result stays false. That still goes through
			// the retries and then the connection error.
			if (!GameUtils.registrationId.equals("")) {
	            HttpPoster httpPoster = new HttpPoster();
	            result = httpPoster.postForm(GameUtils.baseUrl + "solicitarPartidaAmigo.php", 
	            		 new Uri.Builder()
	                     .appendQueryParameter("regId", GameUtils.registrationId)
	                     .appendQueryParameter("regIdAdversario", (String) params[0])
	                     .appendQueryParameter("limiteTiempo", String.valueOf(timeLimit.value))
	                     .build()
	                     .getEncodedQuery());
				
				// The HTTP result is cleared here, so true is returned only after the game row is
				// stored.
				if (result){
					result = false;
					String line = httpPoster.response;    
	
					if (!line.equals("")){
						try {
							JSONObject json = new JSONObject(line);
	
							String error = json.getString("error");
							if (error.equals("0")){
								String jugada = json.getString("jugada");
								String id = json.getString("id");
								String adversario = json.getString("adversario");
								String nombre = json.getString("nombre");
								String avatar = json.getString("avatar");
								if (avatar.equals("null") || avatar.equals("")) avatar = "0";
								
								// guardamos la nueva partida
								GameEntity game = new GameEntity();
								game.idOnline = Long.valueOf(id);
								game.opponentName = nombre;
								game.idAdversario = adversario;
								game.state = jugada;
								game.started = false;
								game.avatar = Integer.valueOf(avatar);
								// The new game is stored in the state that waits for the
								// opponent's answer to the challenge.
								game.finalState = GameEntity.GameStatus.EST_PENDIENTE_RESP_ACEPTAR_RETO.value;
								game.userTurn = false;
								game.timeLimit = timeLimit.value;
								gameTable.insert(game);
								
								result = true;
							}else if (error.equals("1")){
							}
						} catch (JSONException e) {
							
						}
					}
				}
			}

            // indicamos exito
            return result;
		}

	    /**
	     * On failure a fresh task is started, because an AsyncTask runs only once; the progress
	     * dialog stays on screen through every retry and is dismissed only on success or when the
	     * retries run out.
	     */
	    @Override
	    public void onPostExecute(Object result) {
	    	Boolean success = (Boolean) result;
	    	
	    	if (success == false){
	    		// si no hemos agotado los intentos
	    		if (retries < maxRetries){
		    		// aumentamos el contador de reintentos
		    		retries++;
		    		
		    		ChallengeTask challengeTask = new ChallengeTask();
	            	challengeTask.timeLimit = timeLimit;
					challengeTask.execute(opponentId);
	    		}else{
					// reseteamos el contador de reintentos
					retries = 0;
					
					// Ocultar progress dialog y termina la carga
					progressDialog.dismiss();
					
					GameUtils.showConnectionError(AmigosActivity.this);
				}
	        } else{
	        	// reseteamos el contador de reintentos
				retries = 0;
				
				// Ocultar progress dialog y termina la carga
				progressDialog.dismiss();
				
				// The screen closes first, then the 70 coins are taken through GameUtils.addCoins
				// with a preferences editor.
				finish();
				
				// restamos monedas
				Context appContext = getApplicationContext();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				
				SharedPreferences.Editor editor = prefs.edit();
				GameUtils.addCoins(AmigosActivity.this, editor, -70);
	        }
	    }
	}
	
	/**
	 * Sends the user's yes or no to a friend request identified by idOnline; the server must
	 * answer with error "0" for the task to succeed.
	 */
	public class AcceptFriendTask extends AsyncTask<Object, Void, Object> {
    	public String idOnline = "0";
    	public boolean accept = false;

		@Override
		public Object doInBackground(Object... params) {
            Boolean result = false;

            // Saved so a retry or the local update in onPostExecute can use the same id.
            idOnline = (String) params[0];
            	
			if (!GameUtils.registrationId.equals("")) {
	            // The flag is sent as the text "true" or "false".
	            String accepted = "false";
	            if (accept) accepted = "true";
        	
	            HttpPoster httpPoster = new HttpPoster();
	            result = httpPoster.postForm(GameUtils.baseUrl + "confirmarSolicitudAmigo.php", 
	            		 new Uri.Builder()
	                     .appendQueryParameter("regId", GameUtils.registrationId)
	                     .appendQueryParameter("idOnline", (String) params[0])
	                     .appendQueryParameter("amistadAceptada", accepted)
	                     .build()
	                     .getEncodedQuery());
				
				if (result){
					result = false;
					String line = httpPoster.response;    
	
					if (!line.equals("")){
						JSONObject json = null;
						try {
							json = new JSONObject(line);
	
							String error = json.getString("error");
							// Only error "0" counts as success; any other value or a JSON error
							// leaves result false and leads to a retry.
							if (error.equals("0")){
								result = true;
							}else if (error.equals("1")){
							}
						} catch (JSONException e) {
							
						}
					}
				}
			}

            // indicamos exito
            return result;
		}

	    @Override
	    public void onPostExecute(Object result) {
	    	Boolean success = (Boolean) result;
	    	
	    	// Same retry rule as ChallengeTask, sharing the static counter; each retry carries the
	    	// same accept flag and idOnline.
	    	if (success == false){
	    		// si no hemos agotado los intentos
	    		if (retries < maxRetries){
		    		// aumentamos el contador de reintentos
		    		retries++;
		    		
		    		AcceptFriendTask acceptFriendTask = new AcceptFriendTask();
		    		acceptFriendTask.accept = accept;
	            	acceptFriendTask.execute(String.valueOf(idOnline));
	    		}else{
					// reseteamos el contador de reintentos
					retries = 0;
					
					// Ocultar progress dialog y termina la carga
					progressDialog.dismiss();
					
					GameUtils.showConnectionError(AmigosActivity.this);
				}
	        } else{
	        	// reseteamos el contador de reintentos
				retries = 0;
				
				// Ocultar progress dialog y termina la carga
				progressDialog.dismiss();
				
				// actualizamos el cursor
				String[] selectionArgs= {String.valueOf(idOnline)};
				// Looks up at most one local row with this id_online so the list matches the
				// server's answer without a full fetch.
				Cursor cursor2 = amigoTable.query(" id_online = ? ", selectionArgs, null, "1");
				
				// si existe, actualizamos
				if (cursor2.moveToFirst()){	
					FriendEntity friend = FriendDao.fromCursor(cursor2);
					
					// Accepting marks the row as a friend; rejecting deletes it. If no local row
					// matches, nothing is changed.
					if (accept){
						friend.estado = FriendEntity.FriendStatus.EST_AMIGO.value;
						amigoTable.update(friend);
					}else{
						amigoTable.delete(friend);
					}
					
					cursor.requery();
					
					adapter.notifyDataSetChanged();
				}
					
				cursor2.close();
	        }
	    }
	}
	
	/**
	 * Draws rows itself in getView, so newView and bindView are never used to build rows. It keeps
	 * the cursor it was given, the same object the activity requeries, so a requery there shows up
	 * here.
	 */
	public class FriendsAdapter extends CursorAdapter {
		public Cursor cursor;
		
		public FriendsAdapter(Context context, Cursor c) {
			super(context, c);
			
			cursor = c;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; only a new row inflates the layout.
			if (convertView == null) {
				// Si es la primera vez, Creamos una nueva vista
				LayoutInflater li = 
			        (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.partidalistado, null);
			}  
		
			// Moves the shared cursor; onListItemClick moves it again before reading, so the two
			// do not depend on each other's position.
			if (cursor != null && cursor.moveToPosition(position)){				
				// rellenamos el layout desde la base de datos	
				// confeccionamos array de datos
				FriendEntity friend = FriendDao.fromCursor(cursor);
				
				// obtenemos referencias
				TextView title = (TextView)convertView.findViewById(R.id.tvTitulo);
				TextView description = (TextView)convertView.findViewById(R.id.tvDetalle);
				ImageView icon = (ImageView)convertView.findViewById(R.id.ivLogo);
				ImageView chat = (ImageView)convertView.findViewById(R.id.ivChat);
	
				// pintamos los datos
				if (title != null) {  
					title.setTextColor(getResources().getColor(R.color.colorblanco));
					
					// Both pending states append a suffix and turn the title green; every other
					// row keeps the white set above.
					if (FriendEntity.FriendStatus.fromValue(friend.estado) == FriendEntity.FriendStatus.EST_PENDIENTE_ACEPTAR_AMISTAD) {
						title.setText(friend.nombre + getString(R.string.amigos_mesolicitan));
						
						title.setTextColor(getResources().getColor(R.color.colorverde));
					}else if (FriendEntity.FriendStatus.fromValue(friend.estado) == FriendEntity.FriendStatus.EST_PENDIENTE_RESP_AMISTAD) {
						title.setText(friend.nombre + getString(R.string.amigos_solicito));
						
						title.setTextColor(getResources().getColor(R.color.colorverde));
					}else{
						title.setText(friend.nombre);
					}
				} 
				
				if (description != null) {
					// Shows puntuacion, the value stored from the server's ELO field, through the
					// perfil_victorias string.
					description.setText(getString(R.string.perfil_victorias, friend.puntuacion));
				} 
	
				if (icon != null) {
					GameUtils.setAvatarImage(icon, friend.avatar);
				}
				
				if (chat != null){
					// The chat icon appears only for accepted friends; pending rows hide it.
					if (FriendEntity.FriendStatus.fromValue(friend.estado) != FriendEntity.FriendStatus.EST_AMIGO) {
						chat.setVisibility(View.GONE);
					}else{
						// Looks for a message with id_partida 0 and mostrado 0 sent by this
						// friend, limited to one row; finding one turns the icon on.
						String[] vectorSQL = {"0", "0", friend.regId};    						    						
						Cursor cursor2 = messageTable.query(" id_partida = ? AND mostrado = ? AND idReg_envia = ? ", vectorSQL, null, "1");
						
						chat.setVisibility(View.VISIBLE);    						
						if (cursor2.getCount() > 0){
							if (cursor2.moveToFirst()){
								chat.setImageResource(R.drawable.botonmenu_chat_on);
							}else{
								chat.setImageResource(R.drawable.botonmenu_chat_off);
							}
						}else{    							
							chat.setImageResource(R.drawable.botonmenu_chat_off);
						}
						
						// boton de mostrar el chat
						chat.setOnClickListener(null);
						// Each time a row is drawn, its listener is replaced by one for this row's
						// friend, so a recycled view never opens the chat of the friend it showed
						// earlier.
						chat.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(AmigosActivity.this, ChatActivity.class);
								// IDPartida "0" matches the id the gameReceiver refreshes on, and
								// request code 1 makes onActivityResult redraw the rows when the
								// chat closes.
								i.putExtra("IDPartida", "0");
								i.putExtra("regIdUsuario", friend.regId);
								
								startActivityForResult(i, 1);
							}			
						});
						cursor2.close();
					}
				}
			}
	
			return convertView;
		}
	}
}
