/*
 * Coin screen: on creation it shows GameUtils.totalCoins as read then and closes on its button,
 * while pause and resume keep MyApplication.inForeground current.
 */
package com.midetra.oware;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.emoji.GameUtils;

/**
 * Coin screen. It shows the player's coin total and a close button.
 */
public class MarketActivity extends Activity {

    public TextView coinsText;
    public Button closeButton;

    @Override
    public void onPause() {
        super.onPause();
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
        setContentView(R.layout.activity_market);

        coinsText = findViewById(R.id.tvCoins);
        // Read once here, so coins earned while the screen stays open are not shown until it is
        // created again.
        coinsText.setText(String.valueOf(GameUtils.totalCoins));

        closeButton = findViewById(R.id.BotonCerrar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before finishing; finish returns to the screen below this one in the back
                // stack.
                MyApplication.logButtonClick("MarketActivity", "Salir");
                finish();
            }
        });
    }
}
