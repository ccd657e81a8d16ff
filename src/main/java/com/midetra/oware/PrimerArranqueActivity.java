/*
 * First-run screen that asks for a user name and an avatar, then hands off to MainActivity. The
 * name field starts with the stored "usuario" preference or a random string, and the logo blinks
 * until an avatar is set. Send with a valid name either opens AvatarActivity (request 2) or calls
 * completeSetup directly. onActivityResult stores the avatar for both request codes and finishes
 * setup only for request 2. The code shares state through static GameUtils fields and the default
 * SharedPreferences.
 */
package com.midetra.oware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.emoji.GameUtils;

public class PrimerArranqueActivity extends Activity
{
	
	//Botones
	public Button sendButton;
	public EditText nameInput;
	public ImageView logoImage;
	
	public SharedPreferences preferences;
	public Context appContext;
	/**
	 * Tracks which of the two backgrounds the blink loop showed last; each pass flips it.
	 */
	public boolean blinkOn = false;
	/**
	 * Set once an avatar is stored or setup completes, which ends the blink loop on its next pass.
	 */
	public boolean setupDone = false;
	
	@Override
	public void onPause()
    {
		super.onPause();
		MyApplication.inForeground = false;
    }
	
	@Override
	public void onResume()
    {
		super.onResume();
		MyApplication.inForeground = true;
    }
	
	@Override
	public void onStop()
      {
	   super.onStop();
	   
	   // The typed name reaches GameUtils.userName only here, so this also runs after
	   // completeSetup's finish().
	   GameUtils.userName = nameInput.getText().toString();
	   // With no registration id, the updateUser flag is saved to preferences so it survives a process
	   // restart.
	   if(!GameUtils.registrationId.equals(""))
	   {
		   PerfilActivity.RenameUserTask renameUserTask = new PerfilActivity.RenameUserTask();
		   renameUserTask.appContext = appContext;
		   renameUserTask.execute("");
	   }
	   else
	   {
		   GameUtils.updateUser = true;
		   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PrimerArranqueActivity.this).edit();
		   editor.putBoolean("updateUser", GameUtils.updateUser);
		   editor.commit();
	   }
      }

	public void completeSetup() 
	{
		// The flag is cleared both in memory and in the stored "primerArranque" value, and commit
		// writes it before MainActivity starts; finish() then removes this screen from the back
		// stack.
		GameUtils.firstRun = false;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("primerArranque", false);
		editor.commit();

		setupDone = true;
		
		//Para pasar de una actividad a otra
		Intent i = new Intent(PrimerArranqueActivity.this, MainActivity.class);
         startActivity(i);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Back from the avatar screen: stop blinking and store the avatar
        if(requestCode == 1 || requestCode == 2)
        {
			// Request 1 comes from tapping the logo and request 2 from Send; resultCode is not
			// checked, so whatever GameUtils.avatar holds on return is shown and saved.
			setupDone = true;
			logoImage.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.fondo_boton));
			GameUtils.setAvatarImage(logoImage, GameUtils.avatar);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("avatar", GameUtils.avatar);
			editor.commit();
		}
		
		// A logo-tap return (request 1) stays on this screen; only the Send path goes on to
		// MainActivity.
		if(requestCode == 2)
		{
			completeSetup();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_primer_arranque);

		appContext = this.getApplicationContext();
		
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
				
		
		// The random default is computed on every call, even when "usuario" is already stored.
		GameUtils.userName = preferences.getString("usuario", GameUtils.generateRandomString(appContext));
		
		nameInput = (EditText) findViewById(R.id.etNombreUsuario);
		nameInput.setText(GameUtils.userName);
		
		sendButton = (Button) findViewById(R.id.bSend);

		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The length is not trimmed: "abc" shows the format toast and stays here, while
				// "abcd" or "ab  " proceeds.
				if(nameInput.getText().toString().length() < 4)
				{
					Toast.makeText(PrimerArranqueActivity.this, getString(R.string.activity_primerarranque_formato), Toast.LENGTH_SHORT).show();
				}
				else
				{
					MyApplication.logButtonClick("PrimerArranqueActivity","Enviar");
					if(GameUtils.avatar <= 0)
					{
						Intent i = new Intent(PrimerArranqueActivity.this,AvatarActivity.class);
		              	startActivityForResult(i,2);
					}
					else
					{
						completeSetup();
					}
				}
			}
	    });
		
		
		logoImage = (ImageView) findViewById(R.id.ivLogo);

		GameUtils.setAvatarImage(logoImage, GameUtils.avatar);
		
		logoImage.setOnClickListener(new View.OnClickListener() 
		    {
				@Override
				public void onClick(View v) 
				{
					// Repeated quick taps are ignored, so AvatarActivity is not opened twice.
					if(GameUtils.isClickThrottled()) {
					      return;
					    }

					MyApplication.logButtonClick("PrimerArranqueActivity","Logo");
					Intent i = new Intent(PrimerArranqueActivity.this,AvatarActivity.class);
	              	startActivityForResult(i,1);    
				}
		    });
		// Blink the logo until an avatar has been chosen
		final Handler handler = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				 // The blinking stops for good once setup is done, a value above zero is set or the
				 // screen is destroyed, because the runnable then stops rescheduling itself; each
				 // pass swaps the background every 500 ms.
				 if ((!setupDone) && (GameUtils.avatar <= 0) && !isDestroyed()) 
				 {
					 int drawableId;
					 if (blinkOn) {
						 drawableId = R.drawable.fondo_boton;
					 } else {
						 drawableId = R.drawable.fondo_boton_remarcar;
					 }
					 logoImage.setBackgroundDrawable(appContext.getResources().getDrawable(drawableId));
					blinkOn = !blinkOn;
					if (!setupDone)
					    handler.postDelayed(this, 500);
				 }
			}
		};
		// The first pass is posted through the view and later passes through the Handler; both run
		// on the main thread.
		logoImage.postDelayed(run, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
