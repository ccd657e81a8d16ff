/*
 * Shows the player's profile: an editable name, the avatar, an ELO value and a ranking list read
 * from the local "topplayers" table, which TopPlayersTask rebuilds at start. Tapping a row offers
 * a 70-coin challenge through ChallengeTask, and a row's icon sends a friend request through
 * FriendRequestTask. Both tasks retry with the shared static retryCount and dismiss the activity's
 * single progressDialog when done. Name and avatar edits go into GameUtils, and SaveUserTask posts
 * them once the screen is destroyed, only if they differ from the values captured in onCreate. The
 * network tasks post a form with HttpPoster and parse a JSON reply whose "error" field is "0" on
 * success.
 */
package com.midetra.oware;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.emoji.GameUtils;
import app.emoji.HttpPoster;
import app.store.FriendDao;
import app.store.FriendEntity;
import app.store.GameDao;
import app.store.GameEntity;
import app.store.Info;
import app.store.TopPlayerDao;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfilActivity extends ListActivity {
	
	/**
	 * Set to null when opening the database fails in onCreate, and TopPlayersTask then skips
	 * rebuilding the table.
	 */
	public TopPlayerDao topPlayerDao;
	/**
	 * Rows of topplayers ordered by victorias descending. The adapter gets this same object, and
	 * onListItemClick reads from it too; it is closed in onDestroy.
	 */
	public Cursor cursor;
	public PlayerListAdapter adapter;
	
	public EditText nameEditText;
	public TextView victoriesView;
	public ImageView logoView;
	public Button closeButton;
	
	public Context appContext;
	/**
	 * One dialog reference shared by the tasks; each new show replaces it. TopPlayersTask,
	 * ChallengeTask and FriendRequestTask dismiss whichever dialog it holds when they finish.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Snapshot taken in onCreate. onDestroy compares against it to decide whether to post a save,
	 * and it is restored when a typed name is too short.
	 */
	public String originalName;
	public int originalAvatar;
	
    /**
     * Static, so ChallengeTask and FriendRequestTask share one count, and it outlives the
     * activity; it goes back to 0 on success or after giving up. With maxRetries 2, a request is
     * tried at most three times: failures at count 0 and 1 retry, and a failure at count 2 gives
     * up.
     */
    public static int retryCount = 0;
    public int maxRetries = 2;
    
	@Override
	public void onDestroy() {

		// originalName and originalAvatar are captured in onCreate. onPause has already copied an
		// accepted name into GameUtils.userName, so a change to either value is posted once as the
		// screen is destroyed.
		if (!originalName.equals(GameUtils.userName) || originalAvatar != GameUtils.avatar) {
			// Actualizar nombre y avatar
			SaveUserTask saveUserTask = new SaveUserTask();
			saveUserTask.appContext = appContext;
			// The post runs in the background after the activity starts being destroyed; its
			// onPostExecute only updates GameUtils and shared preferences.
			saveUserTask.execute("");
		}
		
		// The cursor is null when the query failed in onCreate.
		if (this.cursor != null) this.cursor.close();

		super.onDestroy();
		System.gc();
	}

    /**
     * Posts regId, nombre, avatar and an empty emails field to cambiarNombre.php. It returns true
     * only when the reply parses and its "error" is "0". When GameUtils.registrationId is empty,
     * nothing is sent and the result is false.
     */
    public static class RenameUserTask extends AsyncTask<String, String, Boolean> {
    	
    	public Context appContext;

        @Override
        public Boolean doInBackground(String... str) {
 
        	HttpPoster httpPoster;
        			
            // URL de envio
            String URL;
            
            // Envio de datos
    		Uri.Builder builder;
    		String datos;
    		
        	boolean success = false;
    		
    		// Solo si tenemos regId
    		if (!GameUtils.registrationId.equals("")) {
    			
    	        URL = GameUtils.baseUrl + "cambiarNombre.php";
    			
        		// Montar datos
    			builder = new Uri.Builder()
        			.appendQueryParameter("regId", GameUtils.registrationId)
        			.appendQueryParameter("nombre", GameUtils.userName)
        			.appendQueryParameter("avatar", String.valueOf(GameUtils.avatar))
        			.appendQueryParameter("emails", "");            
        		
    			// getEncodedQuery yields the URL-encoded form body, e.g.
    			// regId=...&nombre=Anna&avatar=3&emails= for the name "Anna" and avatar 3.
    			datos = builder.build().getEncodedQuery();

    			// Postear la peticion
    			httpPoster = new HttpPoster();
    			success = httpPoster.postForm(URL, datos);
                
        		if (success) {
        			
        			// Datos devueltos por el servicio web
        			String jsonString = httpPoster.response;
        			// Reset so that a completed transport alone does not count; only a parsed
        			// reply with error "0" sets it back to true.
        			success = false;
        			
        			// Parse de datos
        			if (!jsonString.equals("")) {
        				JSONObject jsonObject;
        				try {
            				jsonObject = new JSONObject(jsonString);
            				
            				// getString throws JSONException when "error" is missing, which is
            				// caught below as a failure.
            				success = jsonObject.getString("error").equals("0");
            				
        				} catch (JSONException e) {
        					success = false;
        				}
        				
        			}
        		}
    		}
    		
            return success;
        }

        @Override
        public void onPostExecute(Boolean result) {

        	// Marcar si queda pendiente actualizar el usuario en el servidor
        	GameUtils.updateUser = !result;
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    		SharedPreferences.Editor edit = prefs.edit();
    		edit.putBoolean("updateUser", GameUtils.updateUser);
    		edit.putString("usuario", GameUtils.userName);
    		edit.commit();
        }
    }

    /**
     * Inner, non-static variant that reuses the inherited post; it differs only in taking the
     * preferences from the enclosing activity's application context instead of appContext.
     */
    public class SaveUserTask extends RenameUserTask {

        @Override
        public void onPostExecute(Boolean result) {

        	// Marcar si queda pendiente actualizar el usuario en el servidor
        	GameUtils.updateUser = !result;
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		SharedPreferences.Editor edit = prefs.edit();
    		edit.putBoolean("updateUser", GameUtils.updateUser);
    		edit.putString("usuario", GameUtils.userName);
    		edit.commit();
        }
    }
    
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        
        if (cursor == null) {
        	return;
        }

        // Ignores a click past the end of the cursor, e.g. position 5 when the cursor has 5 rows.
        if (position >= cursor.getCount()) {
        	return;
        }
        
        if (cursor.moveToPosition(position) == false) {
        	return;
        }
        
        // info.value of this row is what is later sent as regIdAdversario.
        final Info info = TopPlayerDao.fromCursor(cursor);

        // The user's own entry, matched by registration id, cannot be challenged.
        if (info.value.equals(GameUtils.registrationId)) {
        	return;
        }
        
        // A challenge costs 70 coins. With 69 coins, 69 - 70 = -1 and the market prompt opens
        // instead; with 70 the result is 0 and the dialogs continue. Coins are only taken after
        // the server accepts the challenge.
        if ((GameUtils.totalCoins - 70) < 0) {
        	GameUtils.showMarketPrompt(this, appContext);
        	return;
        }
        
        AlertDialog challengeDialog = new AlertDialog.Builder(this).create();
        
        // OK on this first dialog opens a second one to pick the time limit before anything is
        // sent.
        challengeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
  
               	CharSequence[] dialogItems = {
    					getString(R.string.adversarios_retar_tiempo_opc1),
    					getString(R.string.adversarios_retar_tiempo_opc2),
    					getString(R.string.adversarios_retar_tiempo_opc3),
    					getString(R.string.adversarios_retar_tiempo_opc4)};
               	
               	AlertDialog dialogTiempo = new AlertDialog.Builder(PerfilActivity.this)
        			.setTitle(getString(R.string.adversarios_retar_tiempo_tit))
        			.setSingleChoiceItems(dialogItems, GameUtils.timeLimit.value, new DialogInterface.OnClickListener(){

        			@Override
        			public void onClick(DialogInterface dialog, int item) {

        			    // The pick is stored at once, even if the dialog is then closed without
        			    // confirming.
        			    GameUtils.timeLimit = GameEntity.TimeLimit.fromValue(item);
        			    
        		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        				SharedPreferences.Editor edit = prefs.edit();
        				edit.putInt("limiteTiempo", GameUtils.timeLimit.value);
        				edit.commit();
        			    
                        return;
        			}
        			}).create();
               	
                // The label shows the cost as -70. Confirming reads GameUtils.timeLimit, so the
                // latest pick, or the preselected one, is sent.
                dialogTiempo.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok_coins, -70), new DialogInterface.OnClickListener() {
                	
                    public void onClick(DialogInterface dialog, int which) {
                       	
                    	dialog.dismiss();
                    	
                    	MyApplication.logButtonClick("PerfilPlayer", "Retar SI=>" + info.value);
                    	
                    	// Assigned before the task starts because ChallengeTask.onPostExecute
                    	// dismisses this dialog, including after retries.
                    	progressDialog = ProgressDialog.show(PerfilActivity.this, "", getResources().getString(R.string.chat_loading), true);

                    	ChallengeTask challengeTask = new ChallengeTask();
                    	challengeTask.limit = GameUtils.timeLimit;
                    	challengeTask.execute(info.value);
                    }
                });

            	dialogTiempo.show();
            }
        });    
        
        challengeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	MyApplication.logButtonClick("PerfilPlayer", "Retar NO=>" + String.valueOf(info.value));
            	return;
            }
        });
        
        challengeDialog.setMessage(getString(R.string.adversarios_retar_msg, info.label));
        challengeDialog.setTitle(getString(R.string.adversarios_retar_tit));
        challengeDialog.setIcon(R.drawable.info_blue);
        challengeDialog.show();
        
    }

	/**
	 * Sends a challenge for the player id passed to execute and, on success, stores a local game
	 * that waits for the opponent's answer.
	 */
	public class ChallengeTask extends AsyncTask<String, String, Boolean> {

    	/**
    	 * Defaults to no limit; the caller sets it, and a retry copies it to the new task.
    	 */
    	public GameEntity.TimeLimit limit = GameEntity.TimeLimit.LIM_TIEMPO_NOLIMIT;
    	/**
    	 * Kept from doInBackground so that onPostExecute can start a retry for the same player.
    	 */
    	public String targetId;
    	
    	@Override
    	public Boolean doInBackground(String... str) { 
        	
        	HttpPoster httpPoster;
        	
        	boolean success = false;

    		targetId = str[0];

    		// Solo si tenemos regId
    		if (!GameUtils.registrationId.equals("")) {
    			
        		// URL de envio
            	String URL;
                URL = GameUtils.baseUrl + "solicitarPartidaAmigo.php";
        		
        		// Envio de datos
        		Uri.Builder builder;
        		String datos;
        		
        		// Montar datos
    			builder = new Uri.Builder()
    				.appendQueryParameter("regId", GameUtils.registrationId)
    				.appendQueryParameter("regIdAdversario", str[0])
    				.appendQueryParameter("limiteTiempo", String.valueOf(limit.value));
            		
            	datos = builder.build().getEncodedQuery();

    			// Postear la peticion
                httpPoster = new HttpPoster();
            	success = httpPoster.postForm(URL, datos);
                
        		if (success) {
        			
        			// Datos devueltos por el servicio web
        			String jsonString = httpPoster.response;
        			success = false;
        			
        			// Parse de datos
        			if (!jsonString.equals("")) {
        				JSONObject jsonObject;
        				try {
            				jsonObject = new JSONObject(jsonString);
            				String error = jsonObject.getString("error");

		        			if (error.equals("0")) {
		        				
		        				String nombre, id, estado, adversario, avatar;
		        				estado = jsonObject.getString("jugada");
		        				id = jsonObject.getString("id");
		        				adversario = jsonObject.getString("adversario");
		        				nombre = jsonObject.getString("nombre");
		        				avatar = jsonObject.getString("avatar");
		        				if (avatar.equals("null") || avatar.equals("")) avatar = "0";
	                	
		        				GameEntity juego = new GameEntity();
		        				// "id" must be a numeric string here; a missing avatar is 0.
		        				juego.idOnline = Long.valueOf(id);
		        				juego.opponentName = nombre;
		        				juego.idAdversario = adversario;
		        				juego.state = estado;
		        				juego.started = false;
		        				juego.avatar = Integer.valueOf(avatar);
		        				// The game is stored as not started, with neither side's turn to
		        				// the user, and in the pending-accept state.
		        				juego.finalState = GameEntity.GameStatus.EST_PENDIENTE_RESP_ACEPTAR_RETO.value;
		        				juego.userTurn = false;
		        				juego.timeLimit = limit.value;
		        				
		        				// Guardar en la db
		        				try {
		        					// appContext is the activity's field, reachable because this
		        					// is an inner class. An SQLException while saving is ignored,
		        					// so the task still reports success once the server has
		        					// accepted.
		        					GameDao gameDao = new GameDao(appContext);
		        					gameDao.insert(juego);
		        				    
		        				} catch (SQLException e) {
		        				}
		        				
		        				// Todo bien
		        				success = true;
		        			}
            				
        				} catch (JSONException e) {
        			
        				}
        			}
        		}
    		}
    		
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
        	
        	if (!success) {
        		// A fresh task is created for each retry because an AsyncTask instance runs only
        		// once. The progress dialog stays shown across retries.
        		if (retryCount < maxRetries) {
        			retryCount++;
        	    	ChallengeTask challengeTask = new ChallengeTask();
        	    	challengeTask.limit = limit;
        	    	challengeTask.execute(targetId);
        		} else {
        			retryCount = 0;
                	progressDialog.dismiss();
                	GameUtils.showConnectionError(PerfilActivity.this);
        		}
        	}
        	else {
        		retryCount = 0;
            	progressDialog.dismiss();
            	
            	// The 70 coins are removed only here, after a successful reply and after finish()
            	// has been called.
            	finish();
            	
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        		SharedPreferences.Editor edit = prefs.edit();
        		
        		// Quitamos 70 monedas al usuario
        		GameUtils.addCoins(PerfilActivity.this, edit, -70);
        	}
        }
        
    }
    
	/**
	 * Sends a friend request for the player id passed to execute. On success it stores the player
	 * locally as a pending friend and hides the icon held in imageView.
	 */
	public class FriendRequestTask extends AsyncTask<String, String, Boolean> {

    	public String adversarioId;
    	/**
    	 * Null when no icon needs hiding; ConfirmAddFriendListener sets it to the tapped row's
    	 * icon, and retries carry it over.
    	 */
    	public ImageView imageView = null;
    	
    	@Override
    	public Boolean doInBackground(String... str) { 
        	
        	HttpPoster httpPoster;
        	
        	boolean success = false;

    		adversarioId = str[0];
    		
    		// Solo si tenemos regId
    		if (!GameUtils.registrationId.equals("")) {
    			
        		// URL de envio
            	String URL;
                URL = GameUtils.baseUrl + "solicitarAmistad.php";
        		
        		// Envio de datos
        		Uri.Builder builder;
        		String datos;
        		
        		// Montar datos
    			builder = new Uri.Builder()
    				.appendQueryParameter("regId", GameUtils.registrationId)
    				.appendQueryParameter("regIdAdversario", str[0]);
            		
            	datos = builder.build().getEncodedQuery();

    			// Postear la peticion
                httpPoster = new HttpPoster();
            	success = httpPoster.postForm(URL, datos);
                
        		if (success) {
        			
        			// Datos devueltos por el servicio web
        			String jsonString = httpPoster.response;
        			success = false;
        			
        			// Parse de datos
        			if (!jsonString.equals("")) {
        				JSONObject jsonObject;
        				try {
            				jsonObject = new JSONObject(jsonString);
            				String error = jsonObject.getString("error");

		        			if (error.equals("0")) {
		        				
		        				String nombre, id, puntuacion, avatar, regId;
		        				regId = jsonObject.getString("regId");
		        				id = jsonObject.getString("id");
		        				nombre = jsonObject.getString("nombre");
		        				puntuacion = jsonObject.getString("puntuacion");
		        				avatar = jsonObject.getString("avatar");
		        				if (avatar.equals("null") || avatar.equals("")) avatar = "0";
	                	
		        				FriendEntity amigo = new FriendEntity();
		        				amigo.idOnline = Long.valueOf(id);
		        				amigo.nombre = nombre;
		        				amigo.regId = regId;
		        				// Only avatar gets the "0" fallback; id and puntuacion are parsed
		        				// as received.
		        				amigo.puntuacion = Integer.valueOf(puntuacion);
		        				amigo.avatar = Integer.valueOf(avatar);
		        				amigo.estado = FriendEntity.FriendStatus.EST_PENDIENTE_RESP_AMISTAD.value;
		        				
		        				// Guardar en la db
		        				try {
		        					// As in ChallengeTask, an SQLException while saving does not
		        					// change the result.
		        					FriendDao friendDao = new FriendDao(appContext);
		        					friendDao.insert(amigo);
		        				    
		        				} catch (SQLException e) {
		        				}
		        				
		        				// Todo bien
		        				success = true;
		        			}
            				
        				} catch (JSONException e) {
        			
        				}
        			}
        		}
    		}
    		
            return success;
        }

        @Override
        public void onPostExecute(Boolean success) {
        	
        	if (!success) {
        		// Same retry rule as ChallengeTask, using the same static counter.
        		if (retryCount < maxRetries) {
        			retryCount++;
        			FriendRequestTask friendRequest = new FriendRequestTask();
        			friendRequest.imageView = imageView;
        			friendRequest.execute(adversarioId);
        		} else {
        			retryCount = 0;
                	progressDialog.dismiss();
                	GameUtils.showConnectionError(PerfilActivity.this);
        		}
        	}
        	else {
        		retryCount = 0;
            	progressDialog.dismiss();
            	
            	// The icon is hidden directly; getView sets its visibility again from info.checked
            	// whenever a row is rebound.
            	if (imageView != null) {
        			imageView.setVisibility(View.GONE);
        		}
        	}
        }
        
    }
    
	/**
	 * A name shorter than 4 characters is not applied; only a toast is shown. For example, "Ana"
	 * (3) keeps the previous GameUtils.userName, while "Anna" (4) replaces it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		String tmpUsuario;
		tmpUsuario = nameEditText.getText().toString();

		// Comprobar si cumple con el formato correcto
		if (tmpUsuario.length() < 4) {
			Toast.makeText(PerfilActivity.this, getString(R.string.activity_primerarranque_formato), Toast.LENGTH_SHORT).show();
		}
		else {
			GameUtils.userName = nameEditText.getText().toString();
		}
		
		// Mirrors this screen's visibility: false here, true again in onResume.
		MyApplication.inForeground = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // Request code 1 is the avatar picker started from the logo click. resultCode is not
	    // checked: the image and the stored "avatar" are refreshed from GameUtils.avatar on
	    // any result.
	    if (requestCode == 1) {
		
			GameUtils.setAvatarImage(logoView, GameUtils.avatar);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("avatar", GameUtils.avatar);
			edit.commit();
    	}
	}
    
	@Override
	public void onResume() {
		super.onResume();

		MyApplication.inForeground = true;
	}
    
	/**
	 * Back never calls super. A name of at least 4 characters closes the screen with finish(). A
	 * shorter one, such as "Al", shows the format toast, restores the name captured in onCreate
	 * and keeps the screen open.
	 */
	@Override
    public void onBackPressed() {

		String tmpUsuario;
		tmpUsuario = nameEditText.getText().toString();

		// Comprobar si cumple con el formato correcto
		if (tmpUsuario.length() < 4) {
			Toast.makeText(PerfilActivity.this, getString(R.string.activity_primerarranque_formato), Toast.LENGTH_SHORT).show();
			nameEditText.setText(originalName);
		} else {
			finish();
		}
		
		return;
	}
	
	/**
	 * Captures the starting name and avatar before any edit, then builds the list from the local
	 * table, wires the close button and the avatar picker, and starts TopPlayersTask behind a
	 * progress dialog that the task dismisses.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        
        originalName = GameUtils.userName;
        originalAvatar = GameUtils.avatar;
        
        appContext = getApplicationContext();
        
        // Establecer el adaptador de la base de datos
        try {
        	topPlayerDao = new TopPlayerDao(PerfilActivity.this);
	    	cursor = topPlayerDao.queryOrderBy("victorias DESC");

        } catch (SQLException e) {
        	// When the database cannot be opened, both stay null: the adapter shows no rows, list
        	// clicks return early and TopPlayersTask skips the rebuild.
        	topPlayerDao = null;
	    	cursor = null;
        }
        
        adapter = new PlayerListAdapter(appContext, cursor);
        setListAdapter(adapter);

        nameEditText = (EditText) findViewById(R.id.etNombreUsuario);
        nameEditText.setText(GameUtils.userName);
        
        closeButton = (Button) findViewById(R.id.BotonCerrar);
        // Applies the same 4-character rule as back, and also logs the exit before closing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		String tmpUsuario;
        		tmpUsuario = nameEditText.getText().toString();

        		// Comprobar si cumple con el formato correcto
        		if (tmpUsuario.length() < 4) {
        			Toast.makeText(PerfilActivity.this, getString(R.string.activity_primerarranque_formato), Toast.LENGTH_SHORT).show();
        			nameEditText.setText(originalName);
        		} else {
        			MyApplication.logButtonClick("PerfilPlayer", "Salir");
        			finish();
        		}
            }
		});

        logoView = (ImageView) findViewById(R.id.ivLogo);
        
        GameUtils.setAvatarImage(logoView, GameUtils.avatar);

        logoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (GameUtils.isClickThrottled()) {
                    return;
                }
                
                MyApplication.logButtonClick("PerfilPlayer", "Avatar");
        	    Intent launchNewIntent = new Intent(PerfilActivity.this, AvatarActivity.class);
        	    // Request code 1 links this launch to the branch in onActivityResult that
        	    // refreshes the avatar.
        	    startActivityForResult(launchNewIntent, 1);
            }
		});

        victoriesView = (TextView) findViewById(R.id.tvVictorias);
        // Shows GameUtils.elo; TopPlayersTask replaces it with the server's value on success.
        victoriesView.setText(String.valueOf(GameUtils.elo));
        
		// Dismissed in TopPlayersTask.onPostExecute whatever the result.
		progressDialog = ProgressDialog.show(PerfilActivity.this, "", getResources().getString(R.string.chat_loading), true);
		
		TopPlayersTask topPlayers = new TopPlayersTask();
		topPlayers.execute("");

		// Landscape is forced only below Android 8.0 (VERSION_CODES.O, API 26).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
     * Clase interna para la adaptacion del listado
     */
    public class PlayerListAdapter extends CursorAdapter {

    	/**
    	 * The same cursor object the activity holds; getView moves it directly to each row's
    	 * position.
    	 */
    	public Cursor cursor;
    	
    	public PlayerListAdapter(Context context, Cursor c) {
            super(context, c);
            this.cursor = c;

        }

        /**
         * Fill each row of the listview
         */
    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// A recycled convertView is reused, so every field below is set again, which removes
        	// data left from the row it showed before.
        	View row = null;

        	// Ensure we have a row view
        	if (convertView == null) {
        		
        		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		row = mInflater.inflate(R.layout.playerslistado, null);
        	} else {
        		row = convertView;
        	}
        	
        	// Si tenemos un cursor y podemos mover el cursor hasta la ubicacion 
        	if (cursor != null) {
            	if (cursor.moveToPosition(position) == true) {
            		
	    	        // Obtener datos
	                Info info = TopPlayerDao.fromCursor(cursor);

	                // Punteros
	                TextView detailsTextView = null, labelTextView = null;
	                ImageView avatarImageView = null, addFriendImageView = null;
	                
	                // Obtener referencias hacia los objetos
	        		labelTextView = (TextView) row.findViewById(R.id.tvTitulo);
	        		detailsTextView = (TextView) row.findViewById(R.id.tvDetalle);
	        		avatarImageView = (ImageView) row.findViewById(R.id.ivLogo);
	        		addFriendImageView = (ImageView) row.findViewById(R.id.ivAddFriend);
	                
	                // Actualizar el objeto
	                if (labelTextView != null) {
	                    labelTextView.setText(info.label);
	                }
	                
	                if (detailsTextView != null) {
	                	// info.count fills the victories text, and info.total selects the avatar
	                	// image.
	                	detailsTextView.setText(getString(R.string.perfil_victorias, info.count));
	                }
	                
	                if (avatarImageView != null) {
	                	GameUtils.setAvatarImage(avatarImageView, info.total);
	                }
	                
	                if (addFriendImageView != null) {
	                	// The add-friend icon is hidden when info.checked is true or when the row
	                	// is the user's own entry.
	                	if (info.checked == true || info.value.equals(GameUtils.registrationId)) {
	                		addFriendImageView.setVisibility(View.GONE);
	                		addFriendImageView.setOnClickListener(null);
	                	} else {
	                		addFriendImageView.setVisibility(View.VISIBLE);
	                		// The old listener is cleared before a new one is bound, since a
	                		// recycled row may still carry another player's listener.
	                		addFriendImageView.setOnClickListener(null);
	                		addFriendImageView.setOnClickListener(new AddFriendClickListener(PerfilActivity.this, info, addFriendImageView));
	                		
	                	}
	                }
            	}
        	}
        	
        	return row;
        }

		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
			
		}

		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
			
			return null;
		}
        
    }

    /**
	 * Clase interna para actualizar el listado de jugadores
	 */
	public class TopPlayersTask extends AsyncTask<String, String, Boolean> {


    	/**
    	 * Fetches the ranking from getTopPlayers.php and rebuilds the "topplayers" table. Unlike
    	 * the other tasks, it posts even when GameUtils.registrationId is empty.
    	 */
    	@Override
	    public Boolean doInBackground(String... str) {
	        
	        HttpPoster httpPoster;
			Boolean result, envio;
	
	        // URL de envio
	    	String URL;
	        URL = GameUtils.baseUrl + "getTopPlayers.php";
	
	    	// Envio de datos
	    	Uri.Builder builder;
			String datos;
	    		
	    	// Montar datos
	        builder = new Uri.Builder()
	        	.appendQueryParameter("regId", GameUtils.registrationId);
	       	
	        datos = builder.build().getEncodedQuery();

			// Envio de la peticion
			httpPoster = new HttpPoster();
			envio = httpPoster.postForm(URL, datos);
	
			// Si no hubo problemas con el envio
			if (envio) {
				
	        	// Obtener la respuesta
	        	String jsonString = httpPoster.response;
	    		
	        	if (!(jsonString.equals(""))) {
	        		
					JSONObject jsonObject;

	        		try {
		            	jsonObject = new JSONObject(jsonString);
	        			String error = jsonObject.getString("error");
	        			// num_usuarios and ELO are read before error is checked, so a reply
	        			// missing either field ends in JSONException and a false result.
	        			String num = jsonObject.getString("num_usuarios");
	        			String eloString = jsonObject.getString("ELO");
	        			
	        			if (error.equals("0")) {

	        				if (eloString != null) {
	        					// Also stored as "ELO_online" in preferences, so the value is kept
	        					// beyond this screen.
	        					GameUtils.elo = Integer.valueOf(eloString);
	        			    	
	        			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        					SharedPreferences.Editor edit = prefs.edit();
	        					edit.putInt("ELO_online", GameUtils.elo);
	        					edit.commit();
	        				}

	        				// Without a local table there is nothing to rebuild.
	        				if (topPlayerDao == null) return true;

	        				// Eliminar tabla
	        				topPlayerDao.database.delete("topplayers", null, null);
	        				
	        				// Integer por num de usuarios!
		        			int numero = Integer.parseInt(num);
		        			
	        				// Players arrive as child objects keyed "0", "1", and so on; with
	        				// num_usuarios "3" the loop reads keys "0" to "2". The table was
	        				// emptied first, so the list is fully replaced.
	        				String nome, regIdo, avat, victo, elos, isFriend;
	        				JSONObject playerObject;
	        				// Repoblar tabla
	        				for (int i = 0; i < numero; i++) {
	        					playerObject = jsonObject.getJSONObject( String.valueOf(i));
        						nome = playerObject.getString("nombre");
        						regIdo = playerObject.getString("regId");
        						avat = playerObject.getString("avatar");
        						victo = playerObject.getString("victorias");
        						elos = playerObject.getString("ELO");
        						isFriend = playerObject.getString("isFriend");
        						
        						// A JSON null is read as the text "null". Such values and empty
        						// strings are turned into "0" before parsing, or into "false" for
        						// the friend flag.
        						if (avat.equals("null") || avat.equals("")) {
        	        				avat = "0";
        	        			}
        						
        						if (victo.equals("null") || victo.equals("")) {
        							victo = "0";
        	        			}
        						
        						if (elos.equals("null") || elos.equals("")) {
        	        				elos = "0";
        	        			}
        						
        						if (isFriend.equals("null") || isFriend.equals("")) {
        	        				isFriend = "false";
        	        			}
        						
        						int elo = Integer.valueOf(elos);
        						int avatar = Integer.valueOf(avat);
        						int check;
        						// Any isFriend text other than "false", such as "true" or "1",
        						// stores 1.
        						check = isFriend.equals("false") ? 0 : 1;
    		        			
    		        			// Columns are bound in order: name, registration id, ELO, avatar
    		        			// and friend flag. The one compiled statement is reused for every
    		        			// row.
    		        			topPlayerDao.insertStatement.bindString(1, nome);
    		        			topPlayerDao.insertStatement.bindString(2, regIdo);
    		        			topPlayerDao.insertStatement.bindLong(3, elo);
    		        			topPlayerDao.insertStatement.bindLong(4, avatar);
    		        			topPlayerDao.insertStatement.bindLong(5, check);
    		        			topPlayerDao.insertStatement.executeInsert();
	        				}
	        			}
				        
	        			// Also reached when error is not "0"; the table is then left as it was and
	        			// the task still returns true.
	        			result = true;
	        			
	        		} catch (JSONException e) {
						result = false;
					} 
	        		
				// La respuesta esta vacia!!!
				} else {
					result = false;
				}
			} else {
				result = false;
			}
	        return result;
	    }
	
	    @Override
	    public void onPostExecute(Boolean result) {
	
			// The dialog shown in onCreate is dismissed on every outcome.
			progressDialog.dismiss();
	    	
			if (result) {
				
				victoriesView.setText(String.valueOf(GameUtils.elo));
		    	
				// requery reloads the rebuilt table into the same cursor, and notifyDataSetChanged
				// redraws the rows from it.
				if (cursor != null) cursor.requery();
				adapter.notifyDataSetChanged();
				
			} else {
				GameUtils.showConnectionError(PerfilActivity.this);
			}
	    }
	}
}
