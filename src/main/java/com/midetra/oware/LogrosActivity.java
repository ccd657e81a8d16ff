/*
 * Shows which of fourteen achievements the player has earned, reading one boolean per achievement
 * from the default SharedPreferences. AwardId fixes the order of the achievements, their
 * preference keys and numeric thresholds. onCreate binds an icon, a title and a description view
 * per row into parallel arrays indexed by that order. It then blanks every unearned row and writes
 * the earned count into the header. The pause and resume callbacks keep a shared foreground flag
 * on MyApplication current while this screen is shown.
 */
package com.midetra.oware;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LogrosActivity extends Activity {
	
	public Button closeButton;
	public TextView titleText;
	/**
	 * Row containers, one per award, in the same 0..13 order as AwardId.
	 */
	public LinearLayout[] awardLayouts;
	/**
	 * Icon per award row. An unearned row's icon is swapped for the awards_none drawable.
	 */
	public ImageView[] awardImages;
	/**
	 * Second index 0 is the award title and 1 its description. Both are cleared for unearned
	 * awards.
	 */
	public TextView[][] awardTexts;
	
	/**
	 * The constants' index values run 0..13 in declaration order, and that order must match the
	 * array slots filled in onCreate.
	 */
	public enum AwardId {
		 AWARD_FACIL(0), AWARD_NORMAL(1), AWARD_DIFICIL(2), AWARD_1_ONLINE(3), AWARD_10_ONLINE(4), AWARD_50_ONLINE(5), AWARD_100_ONLINE(6),
		 AWARD_PERCENT_ONLINE(7), AWARD_5_STARS(8), AWARD_25_STARS(9), AWARD_50_STARS(10), AWARD_75_STARS(11), AWARD_100_STARS(12), AWARD_150_STARS(13);
		
		/**
		 * Row position of this award in the view arrays. It is set once by the constructor and
		 * equals the constant's ordinal.
		 */
		public int index;
		
		AwardId(int index) {
	    	this.index = index;
		}
		
		/**
		 * Returns a string identical to the constant's name, used as the SharedPreferences key for
		 * that award's earned flag. Renaming a branch's string would orphan flags already stored
		 * under the old key.
		 */
		public static String prefKey(AwardId award) {
	        if (award == AWARD_FACIL) {
				return "AWARD_FACIL";
			} else if (award == AWARD_NORMAL) {
				return "AWARD_NORMAL";
			} else if (award == AWARD_DIFICIL) {
				return "AWARD_DIFICIL";
			} else if (award == AWARD_1_ONLINE) {
				return "AWARD_1_ONLINE";
			} else if (award == AWARD_10_ONLINE) {
				return "AWARD_10_ONLINE";
			} else if (award == AWARD_50_ONLINE) {
				return "AWARD_50_ONLINE";
			} else if (award == AWARD_100_ONLINE) {
				return "AWARD_100_ONLINE";
			} else if (award == AWARD_PERCENT_ONLINE) {
				return "AWARD_PERCENT_ONLINE";
			} else if (award == AWARD_5_STARS) {
				return "AWARD_5_STARS";
			} else if (award == AWARD_25_STARS) {
				return "AWARD_25_STARS";
			} else if (award == AWARD_50_STARS) {
				return "AWARD_50_STARS";
			} else if (award == AWARD_75_STARS) {
				return "AWARD_75_STARS";
			} else if (award == AWARD_100_STARS) {
				return "AWARD_100_STARS";
			} else if (award == AWARD_150_STARS) {
				return "AWARD_150_STARS";
			}
			// Reached only when award is null, so a null lookup reads the AWARD_FACIL flag.
			return "AWARD_FACIL";
		}
		
		/**
		 * Maps each award to its target count. AWARD_PERCENT_ONLINE gets 60, and the three
		 * difficulty awards and null fall through to 0.
		 */
		public static int threshold(AwardId award) {
			if (award == AWARD_1_ONLINE) {
				return 1;
			} else if (award == AWARD_10_ONLINE) {
				return 10;
			} else if (award == AWARD_50_ONLINE) {
				return 50;
			} else if (award == AWARD_100_ONLINE) {
				return 100;
			} else if (award == AWARD_PERCENT_ONLINE) {
				return 60;
			} else if (award == AWARD_5_STARS) {
				return 5;
			} else if (award == AWARD_25_STARS) {
				return 25;
			} else if (award == AWARD_50_STARS) {
				return 50;
			} else if (award == AWARD_75_STARS) {
				return 75;
			} else if (award == AWARD_100_STARS) {
				return 100;
			} else if (award == AWARD_150_STARS) {
				return 150;
			}
			return 0;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awards);

        titleText = (TextView)findViewById(R.id.tvAwardsTitulo);
        
        closeButton = (Button)findViewById(R.id.BotonCerrar);
        // Logs the click under the "AwardsActivity" screen name and closes this activity,
        // returning to whatever launched it.
        closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyApplication.logButtonClick("AwardsActivity", "Salir");
					finish();
				}
			});
        
        // Slot k holds the view with id awards(k+1), so array position and AwardId.index stay
        // aligned.
        awardLayouts = new LinearLayout[14];
        awardLayouts[0] = (LinearLayout)findViewById(R.id.awards1);
        awardLayouts[1] = (LinearLayout)findViewById(R.id.awards2);
        awardLayouts[2] = (LinearLayout)findViewById(R.id.awards3);
        awardLayouts[3] = (LinearLayout)findViewById(R.id.awards4);
        awardLayouts[4] = (LinearLayout)findViewById(R.id.awards5);
        awardLayouts[5] = (LinearLayout)findViewById(R.id.awards6);
        awardLayouts[6] = (LinearLayout)findViewById(R.id.awards7);
        awardLayouts[7] = (LinearLayout)findViewById(R.id.awards8);
        awardLayouts[8] = (LinearLayout)findViewById(R.id.awards9);
        awardLayouts[9] = (LinearLayout)findViewById(R.id.awards10);
        awardLayouts[10] = (LinearLayout)findViewById(R.id.awards11);
        awardLayouts[11] = (LinearLayout)findViewById(R.id.awards12);
        awardLayouts[12] = (LinearLayout)findViewById(R.id.awards13);
        awardLayouts[13] = (LinearLayout)findViewById(R.id.awards14);
        
        // Views are assigned by slot, not by the number in their id names. Slot 3 belongs to
        // AWARD_1_ONLINE even though its view id says 10.
        awardImages = new ImageView[14];
        awardImages[0] = (ImageView)findViewById(R.id.ivAwardsFacil);
        awardImages[1] = (ImageView)findViewById(R.id.ivAwardsNormal);
        awardImages[2] = (ImageView)findViewById(R.id.ivAwardsDificil);
        awardImages[3] = (ImageView)findViewById(R.id.ivAwards10);
        awardImages[4] = (ImageView)findViewById(R.id.ivAwards50);
        awardImages[5] = (ImageView)findViewById(R.id.ivAwards100);
        awardImages[6] = (ImageView)findViewById(R.id.ivAwards1000);
        awardImages[7] = (ImageView)findViewById(R.id.ivAwards1000_Especial);
        awardImages[8] = (ImageView)findViewById(R.id.ivAwards5Star);
        awardImages[9] = (ImageView)findViewById(R.id.ivAwards25Star);
        awardImages[10] = (ImageView)findViewById(R.id.ivAwards50Star);
        awardImages[11] = (ImageView)findViewById(R.id.ivAwards75Star);
        awardImages[12] = (ImageView)findViewById(R.id.ivAwards100Star);
        awardImages[13] = (ImageView)findViewById(R.id.ivAwards150Star);
        
        // Each slot pairs a title and a description view for the award at that index.
        awardTexts = new TextView[14][2];
        awardTexts[0][0] = (TextView)findViewById(R.id.tvAwardsFacilTitulo);
        awardTexts[0][1] = (TextView)findViewById(R.id.tvAwardsFacilDescripcion);
        awardTexts[1][0] = (TextView)findViewById(R.id.tvAwardsNormalTitulo);
        awardTexts[1][1] = (TextView)findViewById(R.id.tvAwardsNormalDescripcion);
        awardTexts[2][0] = (TextView)findViewById(R.id.tvAwardsDificilTitulo);
        awardTexts[2][1] = (TextView)findViewById(R.id.tvAwardsDificilDescripcion);
        awardTexts[3][0] = (TextView)findViewById(R.id.tvAwards10Titulo);
        awardTexts[3][1] = (TextView)findViewById(R.id.tvAwards10Descripcion);
        awardTexts[4][0] = (TextView)findViewById(R.id.tvAwards50Titulo);
        awardTexts[4][1] = (TextView)findViewById(R.id.tvAwards50Descripcion);
        awardTexts[5][0] = (TextView)findViewById(R.id.tvAwards100Titulo);
        awardTexts[5][1] = (TextView)findViewById(R.id.tvAwards100Descripcion);
        awardTexts[6][0] = (TextView)findViewById(R.id.tvAwards1000Titulo);
        awardTexts[6][1] = (TextView)findViewById(R.id.tvAwards1000Descripcion);
        awardTexts[7][0] = (TextView)findViewById(R.id.tvAwards1000Titulo_Especial);
        awardTexts[7][1] = (TextView)findViewById(R.id.tvAwards1000Descripcion_Especial);
        awardTexts[8][0] = (TextView)findViewById(R.id.tvAwards5STitulo);
        awardTexts[8][1] = (TextView)findViewById(R.id.tvAwards5SDescripcion);
        awardTexts[9][0] = (TextView)findViewById(R.id.tvAwards25STitulo);
        awardTexts[9][1] = (TextView)findViewById(R.id.tvAwards25SDescripcion);
        awardTexts[10][0] = (TextView)findViewById(R.id.tvAwards50STitulo);
        awardTexts[10][1] = (TextView)findViewById(R.id.tvAwards50SDescripcion);
        awardTexts[11][0] = (TextView)findViewById(R.id.tvAwards75STitulo);
        awardTexts[11][1] = (TextView)findViewById(R.id.tvAwards75SDescripcion);
        awardTexts[12][0] = (TextView)findViewById(R.id.tvAwards100STitulo);
        awardTexts[12][1] = (TextView)findViewById(R.id.tvAwards100SDescripcion);
        awardTexts[13][0] = (TextView)findViewById(R.id.tvAwards150STitulo);
        awardTexts[13][1] = (TextView)findViewById(R.id.tvAwards150SDescripcion);
        
        // Counts awards whose stored flag is true. It ends between 0 and 14.
        int awardsCount = 0;
        for (int i = 0; i < 14; i++) {
        	// Default preferences of the application context, the same store the prefKey strings
        	// address.
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        	AwardId award = AwardId.AWARD_FACIL;
        	
        	// Translates loop position i into the AwardId whose index equals i. Any i outside
        	// 0..13 would keep AWARD_FACIL, but the loop bound prevents that.
        	if (i == 0) {
        		award = AwardId.AWARD_FACIL;
        	} else if (i == 1) {
        		award = AwardId.AWARD_NORMAL;
        	} else if (i == 2) {
        		award = AwardId.AWARD_DIFICIL;
        	} else if (i == 3) {
        		award = AwardId.AWARD_1_ONLINE;
        	} else if (i == 4) {
        		award = AwardId.AWARD_10_ONLINE;
        	} else if (i == 5) {
        		award = AwardId.AWARD_50_ONLINE;
        	} else if (i == 6) {
        		award = AwardId.AWARD_100_ONLINE;
        	} else if (i == 7) {
        		award = AwardId.AWARD_PERCENT_ONLINE;
        	} else if (i == 8) {
        		award = AwardId.AWARD_5_STARS;
        	} else if (i == 9) {
        		award = AwardId.AWARD_25_STARS;
        	} else if (i == 10) {
        		award = AwardId.AWARD_50_STARS;
        	} else if (i == 11) {
        		award = AwardId.AWARD_75_STARS;
        	} else if (i == 12) {
        		award = AwardId.AWARD_100_STARS;
        	} else if (i == 13) {
        		award = AwardId.AWARD_150_STARS;
        	}
        	
        	// A missing key reads as false, so an award never saved counts as unearned.
        	if (prefs.getBoolean(AwardId.prefKey(award), false)) {
        		awardsCount++;
        	} else {
        		// Unearned rows keep their layout slot but show the placeholder icon and empty
        		// texts. The row stays in place and its content is hidden.
        		awardImages[i].setImageResource(R.drawable.awards_none);
        		awardTexts[i][0].setText("");
        		awardTexts[i][1].setText("");
        	}
        }

        // The string resource is formatted with the earned count and the fixed total. For example,
        // if only AWARD_FACIL and AWARD_5_STARS are stored as true, awardsCount is 2, the
        // arguments are (2, 14), and the other twelve rows are blanked.
        titleText.setText(getString(R.string.awards_titulo, awardsCount, 14));
        
        // Below API 26 the activity locks itself to landscape at runtime. On newer versions the
        // orientation is left to the manifest or system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Clears the application-wide foreground flag whenever this screen stops being
		// interactive.
		MyApplication.inForeground = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sets the flag again on every return to the foreground, including the first display after
		// onCreate.
		MyApplication.inForeground = true;
	}
}
