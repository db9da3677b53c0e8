/*
 * Shows an auction request held in the shared application state and takes the driver's answer to
 * it. onCreate fills the address, tariff and optional price from the first row of the auction
 * table. It then starts a background thread that posts to a main-thread handler every ten seconds,
 * and the handler replays the alert sound. Each of the four button handlers stops that loop,
 * closes the screen and writes a query fragment into the first free slot of the shared auction
 * queue. Each one then clears the auction data and the static activity reference.
 */
package com.draremex.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class NewAuctionActivity extends Activity {
	/**
	 * Set to this instance in onCreate and reset to null by every button handler.
	 */
	public static Activity activity;
	Global_vars gv;
	private static MediaPlayer mp;
	private File soundID1;
	Handler handelr;
	/**
	 * Flag that the reminder thread polls. Because it is static, a new instance's onCreate sets it
	 * back to true.
	 */
	public static boolean active = true;
	public static Thread timer;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_auction_layout);
		setTitle(getResources().getString(R.string.t_new_auction_request));
		activity = this;
		
		gv = (Global_vars) getApplicationContext();
		// finish() only schedules the close, so the rest of onCreate still runs.
		if (gv.getAuction() == null || gv.getAuction().length == 0) {
			finish();
		}
		
		final Button button_ok_2min = (Button) findViewById(R.id.button_ok_2min);
		// Labels use indexes 0, 2 and 3 of the button array. Each handler sends the same index as
		// its time value.
		button_ok_2min.setText(gv.getButton()[0] + getString(R.string.btn_ok_min));
		final Button button_ok_10min = (Button) findViewById(R.id.button_ok_10min);
		button_ok_10min.setText(gv.getButton()[2] + getString(R.string.btn_ok_min));
		final Button button_ok_15min = (Button) findViewById(R.id.button_ok_15min);
		button_ok_15min.setText(gv.getButton()[3] + getString(R.string.btn_ok_min));
		
		final TextView order_address = (TextView) findViewById(R.id.order_address);
		// Column 1 is the address and a non-empty column 2 is appended, so "Main St" and "5" show
		// "Main St - 5". If column 1 is also empty, the screen closes.
		if (gv.getAuction() != null && gv.getAuction()[0].length > 2
				&& !gv.getAuction()[0][2].equals("")) {
			order_address.setText(gv.getAuction()[0][1] + " - "
					+ gv.getAuction()[0][2]);
		} else if (gv.getAuction() != null && gv.getAuction()[0].length > 1
				&& !gv.getAuction()[0][1].equals("")) {
			order_address.setText(gv.getAuction()[0][1]);
		} else {
			finish();
		}
		
		final TextView order_tarif = (TextView) findViewById(R.id.order_tarif);
		if (gv.getAuction() != null && gv.getAuction()[0].length > 3
				&& !gv.getAuction()[0][3].equals("")) {
			// Column 3 is parsed as a row index into the tariff list, and column 0 of that row is
			// the name shown.
			order_tarif.setText(getResources().getString(R.string.t_tariff)+" "+gv.getTarif_list()[Integer.parseInt(gv.getAuction()[0][3])][0]);
		}
		
		// The price appears only when column 4 is non-empty and not "0". Otherwise its row is
		// hidden, and the handlers read whatever the hidden field holds.
		if (gv.getAuction() != null && gv.getAuction()[0].length > 4
				&& !gv.getAuction()[0][4].equals("") && !gv.getAuction()[0][4].equals("0")) {
			EditText price = (EditText) findViewById(R.id.order_edit_price);
			price.setText(gv.getAuction()[0][4]);
			// Puts the cursor after the prefilled price.
			price.setSelection(price.getText().toString().length());
		} else {
			( (LinearLayout) findViewById(R.id.price_layout)).setVisibility(View.GONE);
		}
		
		// A custom sound in the configured sound folder. play_sound uses the bundled resource when
		// this file does not exist.
		soundID1 = new File(gv.getS_sound_path(), "auction.mp3");
		
		active = true;
		// The handler belongs to the main thread, so play_sound runs on the UI thread even though
		// the timer thread triggers it.
		handelr = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	play_sound();
            }
        };
        // The thread sleeps ten seconds before each post, so the first reminder comes ten seconds
        // after opening. active is checked again after the sleep so that a screen closed mid-sleep
        // plays nothing.
        timer = new Thread(new Runnable(){ 
            public void run(){ 
                while(active){
                	try {
						TimeUnit.SECONDS.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(active){
						handelr.sendEmptyMessage(0);
					}
                }
            } 
        });
        timer.start();
	}
	
	/**
	 * Any earlier player is stopped and released before a new one is made, so reminders never
	 * overlap. mp is static and shared between instances. All exceptions are swallowed, so a
	 * failed create just skips that reminder.
	 */
	protected void play_sound() {
		if(soundID1.exists()){
			try{
				Uri mp3Uri = Uri.fromFile(soundID1);
				if(mp != null){
					if(mp.isPlaying()){
						mp.stop();
					}
				}
				if(mp != null){
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, mp3Uri);
				mp.start();
			}
			catch(Exception e){}
		} else {
			try{
				if(mp != null){
					if(mp.isPlaying()){
						mp.stop();
					}
				}
				if(mp != null){
					mp.release();
					mp = null;
				}
				mp = MediaPlayer.create(this, R.raw.auction);
				mp.start();
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * The price is read before finish(), and the auction row is used before it is cleared.
	 */
	public void button_ok_2min_Click(View v) {
		active = false;
		timer = null;
		EditText price = (EditText) findViewById(R.id.order_edit_price);
		String url_price = price.getText().toString();
		finish();
		int i = 0;
		// Finds the first null slot. The scan stops at the last index, so a full queue overwrites
		// its last entry. For example, with length 5 and slots 0–1 filled, i is 2.
		while (gv.getURL_set_auction()[i] != null && i < gv.getURL_set_auction().length-1) {
			i++;
		}
		// The accept request carries set_auction=1, the minutes from the button label, the order
		// id from column 0, the entered price and the login.
		gv.getURL_set_auction()[i] = "&set_auction=1&time="
				+ gv.getButton()[0] + "&id_order=" + gv.getAuction()[0][0]
				+ "&price=" + url_price + "&login=" + gv.getS_login();
		// With the auction cleared, a recreated screen finishes at once in onCreate.
		gv.setAuction(null);
		activity = null;
	}

	/**
	 * Same as the first accept handler, but the time comes from button index 2.
	 */
	public void button_ok_10min_Click(View v) {
		active = false;
		timer = null;
		EditText price = (EditText) findViewById(R.id.order_edit_price);
		String url_price = price.getText().toString();
		finish();
		int i = 0;
		while (gv.getURL_set_auction()[i] != null && i < gv.getURL_set_auction().length-1) {
			i++;
		}
		gv.getURL_set_auction()[i] = "&set_auction=1&time="
				+ gv.getButton()[2] + "&id_order=" + gv.getAuction()[0][0]
				+ "&price=" + url_price + "&login=" + gv.getS_login();
		gv.setAuction(null);
		activity = null;
	}

	/**
	 * Same as the first accept handler, but the time comes from button index 3.
	 */
	public void button_ok_15min_Click(View v) {
		active = false;
		timer = null;
		EditText price = (EditText) findViewById(R.id.order_edit_price);
		String url_price = price.getText().toString();
		finish();
		int i = 0;
		while (gv.getURL_set_auction()[i] != null && i < gv.getURL_set_auction().length-1) {
			i++;
		}
		gv.getURL_set_auction()[i] = "&set_auction=1&time="
				+ gv.getButton()[3] + "&id_order=" + gv.getAuction()[0][0]
				+ "&price=" + url_price + "&login=" + gv.getS_login();
		gv.setAuction(null);
		activity = null;
	}
	
	/**
	 * Declining queues set_auction=2 with only the order id and the login, with no time or price.
	 */
	public void button_cancel_Click(View v) {
		active = false;
		timer = null;
		finish();
		int i = 0;
		while (gv.getURL_set_auction()[i] != null && i < gv.getURL_set_auction().length-1) {
			i++;
		}
		gv.getURL_set_auction()[i] = "&set_auction=2&id_order="
				+ gv.getAuction()[0][0] + "&login=" + gv.getS_login();
		gv.setAuction(null);
		activity = null;
	}

	protected void onResume() {
		// Records this screen as the last one shown, before the superclass resume runs.
		MenuActivity.writeLastActivity(getBaseContext(),
				NewAuctionActivity.class);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// However the screen closes, the reminder loop ends after its current sleep.
		active = false;
		super.onDestroy();
	}
	

}
